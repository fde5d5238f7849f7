/*
 * Shows the intercepted call log, newest first. A refresh starts either from onResume, through
 * handler message 1000 after 500 ms, or from the update broadcast. Each refresh runs an
 * asynchronous provider query through QueryHandler, whose cursor is handed to a fresh
 * CallLogLoadTask. That task turns rows into MessageRecord items off the main thread and passes
 * them to updateList, which builds the adapter on the first result and reuses it after that. The
 * receiver is registered in onCreate; onDestroy unregisters it, clears pending handler messages
 * and cancels any running task.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.ListFragment;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.interception.Guard.adapter.CallLogAdapter;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.utils.ContactHelper;
import com.bravimex.smartassist.features.interception.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class CallLogFragment extends ListFragment {
	private static final String TAG = CallLogFragment.class.getSimpleName();
	
	private Context context;
	private AsyncQueryHandler queryHandler;
	
	private CallLogAdapter callLogAdapter;
	/**
	 * Passed to CallLogAdapter when it is first built; nothing in this file changes it.
	 */
	private boolean showAll = false;
	
	private View rootView;
	private ListView listView;
	private TextView emptyView;
	
	private UpdateReceiver2 receiver;
	
	/**
	 * Message 1000 is the only one handled, and it restarts the query; updateList also hands this
	 * handler to the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1000:
				startQuery();
				
				if (callLogAdapter != null)
					callLogAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	private CallLogLoadTask loadTask = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = this.getActivity();
		
		if (receiver == null) {
			receiver = new UpdateReceiver2();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bravimex.cleanassist.interception.UPDATE_CALLLOGLIST");
			// Registered against the activity; it must be matched by the unregisterReceiver call
			// in onDestroy.
			getActivity().registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		
		// Drops a pending delayed 1000 message so that no query starts after destroy.
		handler.removeCallbacksAndMessages(null);
		
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.guard_call, null);
		
		emptyView = (TextView) rootView.findViewById(R.id.call_empty);
		
		return rootView;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		listView = this.getListView();
		listView.setEmptyView(emptyView);
		
		// startQuery depends on this handler, which is built only once the activity exists; the
		// first query is posted later, from onResume.
		queryHandler = new QueryHandler(context.getContentResolver());
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Opening the call log cancels the blocked-call notification and passes 0 to the
		// blocked-call count.
		GuardNotifier.getInstance(getActivity()).resetCallBlocked();
		// The query is delayed 500 ms through the handler instead of running at once.
		handler.sendEmptyMessageDelayed(1000, 500);
	}
	
	private void startQuery() {
		Uri callUri = MobileSafeContract.CALLLOGS_URI;
		// Token 0 and the null cookie are not read by onQueryComplete; rows come back sorted by
		// date, descending.
		queryHandler.startQuery(0, null, callUri, MobileSafeContract.CALLLOG_COLUMNS, null, null, "date DESC");
	}

	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
			// Set to 1 when the previous task is still pending or running, and to 0 when there is
			// none or it has finished.
			int using = 0;
			if (loadTask != null)  {
				using = loadTask.getStatus() != AsyncTask.Status.FINISHED ? 1 : 0;
			}
			
			// A new task is built for every result. A previous task that is still running is
			// cancelled, so only the newest cursor is shown.
			if (using == 1) {
				loadTask.cancel(false);
			}
			// Resources for the empty-number label come from the application context, while
			// contact lookups still go through getActivity().
			loadTask = new CallLogLoadTask(cursor, context.getApplicationContext());
			
			try {
				// execute uses AsyncTask's default serial executor, so a task cancelled with false
				// finishes its current work before the new one starts.
				loadTask.execute(new Void[0]);
			} catch (Exception e) {
				// not expected: a new task is built for every result
			}
			
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	private class CallLogLoadTask extends AsyncTask {

		private Cursor cursor = null;
		private Context context;
		public CallLogLoadTask(Cursor cursor, Context context) {
			this.cursor = cursor;
			this.context = context;
		}

		@Override
		protected List<MessageRecord> doInBackground(Object... params) {
			return buildItems((Void[]) params);
		}
		
		/**
		 * Closes the cursor of a cancelled task, since onPostExecute does not run after
		 * cancellation.
		 */
		@Override
		protected void onCancelled() {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			publishItems((List<MessageRecord>) result);
		}
		
		protected List<MessageRecord> buildItems(Void... params) {
			
			Cursor c = cursor;
			List<MessageRecord> calllogList = new ArrayList<MessageRecord>();
			
			// A null or empty cursor yields an empty list, which leaves the empty view showing.
			if(c != null && c.getCount() > 0){
				
			    c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					
					c.moveToPosition(i);
					int calllogID = c.getInt(c.getColumnIndex("_id"));
					int calllogType = c.getInt(c.getColumnIndex("type"));
					long calllogDate = c.getLong(c.getColumnIndex("date"));
					
					DateHelper.setAppContext(CallLogFragment.this.getActivity());
					String calllogTime = DateHelper.formatCallDate(calllogDate);
					String calllogNumber = c.getString(c.getColumnIndex("number"));
					String calllogName = c.getString(c.getColumnIndex("name"));
					String location = c.getString(c.getColumnIndex("location"));
					
					MessageRecord bean = new MessageRecord();

					bean.setId(calllogID);
					bean.setName(calllogName);
					// A null number, the literal "null", or BlockListManager.maxCountText is
					// replaced by the guard_call_empry_number string, used as both name and
					// number, with no location and no contact lookup.
					if (calllogNumber == null || calllogNumber.equals("null")
							|| BlockListManager.maxCountText.equals(calllogNumber)) {
						calllogNumber = context.getResources().getString(R.string.guard_call_empry_number);
						bean.setName(calllogNumber);
					} else {
						if (!TextUtils.isEmpty(location)) {
							bean.setContent(location);
						}
						calllogName = ContactHelper.queryNameByNumber(calllogNumber, CallLogFragment.this.getActivity());
						// When no contact matches, the record is flagged and the number doubles as
						// the name, so "5550100" shows as "5550100".
						if (calllogName == null) {
							bean.setFlagged(true);
							calllogName = calllogNumber;
						}
						bean.setName(calllogName);
					}

					bean.setNumber(calllogNumber);
					// The call type column is stored as the priority and the formatted date string
					// as the sender, next to the raw timestamp.
					bean.setPriority(calllogType);
					bean.setTimestamp(calllogDate);
					bean.setSender(calllogTime);
					calllogList.add(bean);
				}
			}
			if (c != null) {
				c.close();
			}
			return calllogList;
		}
		
		protected void publishItems(List<MessageRecord> calllogList) {
			updateList(calllogList);
		}
	}

	private void updateList(List<MessageRecord> calllogList) {
		// The first result builds the adapter with the shared handler and attaches it to the list;
		// later results only replace its items.
		if (callLogAdapter == null) {
			callLogAdapter = new CallLogAdapter(getActivity(), handler, showAll);
			callLogAdapter.setItems(calllogList);
			listView.setAdapter(callLogAdapter);
		} else {
			callLogAdapter.setItems(calllogList);
			callLogAdapter.notifyDataSetChanged();
		}
	}

	private class UpdateReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Same refresh as message 1000, but run at once; notifyDataSetChanged redraws the
			// current items until the new query result arrives.
			startQuery();
			
			if (callLogAdapter != null) {
				callLogAdapter.notifyDataSetChanged();
			}
		}
	}
}
