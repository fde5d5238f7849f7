/*
 * Shows the blacklisted numbers as a list. Creating the fragment starts a LoadTask that shows a
 * progress dialog and reads every row of the blacklist provider on a worker thread. Each row
 * becomes a KeywordRule whose label is the matching contact name, or the number when no contact
 * matches. On the main thread the result goes to the adapter built in onActivityCreated. The
 * loadTask field holds the running task until it publishes, so cancelLoad, called from onDestroy,
 * can stop it and dismiss its dialog.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.adapter.BlacklistAdapter;
import com.bravimex.smartassist.features.interception.Guard.model.KeywordRule;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.utils.ContactHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class BlacklistFragment extends ListFragment {

	private Context context;
	private BlacklistAdapter adapter;
	/**
	 * Kept so cancelLoad can reach the running task; publishResult sets it back to null once the
	 * result is delivered.
	 */
	private AsyncTask loadTask = null;
	
	private View rootView;
	private ListView listView;
	private TextView emptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		context = getActivity();
		loadBlacklist();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = this.getListView();
		// The adapter starts with no items, and the loaded list arrives later through setItems in
		// publishResult; the empty view set next is shown while the adapter holds nothing.
		adapter = new BlacklistAdapter(getActivity(), null);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.guard_blacklist, null);
		
		emptyView = (TextView) rootView.findViewById(R.id.blacklist_empty);
		
		return rootView;
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}

	public void loadBlacklist() {
		loadTask = new LoadTask(context);
		// Each call runs the task on a new cached thread pool rather than on AsyncTask's default
		// serial executor.
		loadTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	public void cancelLoad() {
		// Only an unfinished task is cancelled. After cancel, onPostExecute is not called, so the
		// dialog would stay up unless it is dismissed here.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			ProgressDialog dialog = ((LoadTask) loadTask).progressDialog;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		
		cancelLoad();
		
		super.onDestroy();
	}

	private class LoadTask extends AsyncTask {

		/**
		 * Created in onPreExecute and dismissed in publishResult or by cancelLoad.
		 */
		private ProgressDialog progressDialog = null;
		
		private Context context = null;
		
		public LoadTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected List<KeywordRule> doInBackground(Object... params) {
			return queryBlacklist(params);
		}
		
		protected List<KeywordRule> queryBlacklist(Object... params) {
			
			LogUtil.logWarn("BlackListFragment", "doInBackground(), ---- start ----");
			// Null selection and sort order return every blacklist row in provider order; a null
			// cursor or zero rows yields an empty list.
			Cursor cursor = getActivity().getContentResolver().query(MobileSafeContract.BLACKLISTS_URI, 
					MobileSafeContract.BLACKLIST_COLUMNS, null, null, null);
			
			List<KeywordRule> items = new ArrayList<KeywordRule>();
			if (cursor != null && cursor.getCount() > 0) {
				
				Activity ac = getActivity();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					
					cursor.moveToPosition(i);
					// The _id column is read as a string and parsed to int below; a non-numeric
					// value would throw NumberFormatException.
					String records = cursor.getString(cursor.getColumnIndex("_id"));
					String phoneNumbers = cursor.getString(cursor.getColumnIndex("number"));
					String location = cursor.getString(cursor.getColumnIndex("location"));

					KeywordRule keywordRuleBean = new KeywordRule();
					keywordRuleBean.setText(phoneNumbers);
					String name = ContactHelper.queryNameByNumber(phoneNumbers, ac);
					// When no contact matches, the rule is marked enabled and labelled with the
					// raw number, so "5550100" stays "5550100".
					if (name == null) {
						keywordRuleBean.setEnabled(true);
						name = phoneNumbers;
					}
					keywordRuleBean.setLabel(name);
					keywordRuleBean.setId(Integer.parseInt(records));

					if (location == null || "".equals(location)) {
						keywordRuleBean.setContent("");
					} else {
						keywordRuleBean.setContent(location);
					}
					
					// The name is non-null here; this catches an empty name returned by the
					// contact lookup and falls back to the number.
					if (name == null || "".equals(name))
						keywordRuleBean.setLabel(phoneNumbers);
					
					items.add(keywordRuleBean);
				}
			}
			
			if (cursor != null) {
				cursor.close();
			}
			
			LogUtil.logWarn("BlackListFragment", "doInBackground(), ---- end ----");
			return items;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The dialog is indeterminate and not cancelable, so back does not close it; only
			// publishResult or cancelLoad dismisses it.
			progressDialog = ProgressDialog.show(context, null, 
					BlacklistFragment.this.getResources().getString(R.string.loading), true, false);
			LogUtil.logWarn("BlackListFragment", "onPreExecute(), ");
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			publishResult((List<KeywordRule>) result);
		}
		
		protected void publishResult(List<KeywordRule> receiverBeans) {
			// Clearing the field first lets cancelLoad treat the task as gone.
			loadTask = null;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			LogUtil.logWarn("BlackListFragment", "onPostExecute(), ");
			// The adapter is only created in onActivityCreated; while it is still null, the loaded
			// list is dropped.
			if (adapter != null) {
				adapter.setItems(receiverBeans);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(receiverBeans);
		}
	}
}
