/*
 * Lists blocked SMS rows from the MobileSafeContract messages table, newest first. The list is
 * rebuilt, with a new SmsAdapter each time, in onResume, on an UPDATE_SMSLIST broadcast, and when
 * the adapter posts message 1000 to the handler. The fragment binds to an SmsBlockService in
 * another package over AIDL and hands the interface to every adapter it creates. onActivityCreated
 * must run before any reload, because it sets context and listView, which loadSmsList and
 * showSmsList use. onDestroy unregisters the receiver and unbinds the service.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.interception.Guard.adapter.SmsAdapter;
import com.bravimex.smartassist.features.interception.Guard.aidl.SmsBlockService;
import com.bravimex.smartassist.features.interception.Guard.model.CallLogRecord;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.utils.ContactHelper;
import com.bravimex.smartassist.features.interception.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 封锁短信清单Fragment
 */
public class BlockedSmsFragment extends ListFragment{
	
	private static final String TAG = BlockedSmsFragment.class.getSimpleName();

	private TextView emptyView;
	private Context context;
	private View rootView;
	private SmsUpdateReceiver smsReceiver;
	
	private ListView listView = null;
    private SmsBlockService service = null;
	
	private SmsAdapter adapter;
	
	private List<CallLogRecord> smsList;
	
	/**
	 * The adapter receives this handler; message 1000 reloads the list and any other what value is
	 * ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			   case 1000: {
				   loadSmsList();
				   adapter.notifyDataSetChanged();
				   break;
			   }
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps the receiver from being registered twice on the same instance.
        if(smsReceiver == null){
            smsReceiver = new SmsUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bravimex.cleanassist.interception.UPDATE_SMSLIST");
            getActivity().registerReceiver(smsReceiver, filter);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(smsReceiver != null){
            getActivity().unregisterReceiver(smsReceiver);
        }
        // context is the same Activity that bindService was called on in onActivityCreated.
        context.unbindService(serviceConnection);
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
        rootView=inflater.inflate(R.layout.guard_sms,null);
        
        emptyView = (TextView) rootView.findViewById(R.id.sms_empty);
        
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		context=getActivity();
		
		listView = getListView();
        // The empty view appears whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.toggleExpanded(view,position);
				// Tapping the top row, which is the newest message, also clears the notifier's
				// blocked-SMS state.
				if (position == 0 ){
					GuardNotifier.getInstance(getActivity()).resetSmsBlocked();
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press opens the selection screen through an implicit action, whatever row
				// was pressed.
				Intent i = new Intent("com.bravimex.cleanassist.interception.GUARD_SELECT_SMS");
				startActivity(i);
				return true;
			}
		});
		Intent smsBlockServiceIntent = new Intent(
        		"com.tinno.action.SmsBlockService");  
        // setComponent makes the intent explicit, targeting the service class inside the
        // com.android.mms package.
        smsBlockServiceIntent.setComponent(new ComponentName("com.android.mms",  
        		"com.bravimex.interception.aidl.SmsBlockService"));
        getActivity().bindService(smsBlockServiceIntent,
                serviceConnection,Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Clears the notifier every time the list comes into view, then rebuilds the list.
		GuardNotifier.getInstance(getActivity()).resetSmsBlocked();
		loadSmsList();
		adapter.notifyDataSetChanged();
	}
	
	private void loadSmsList(){
		smsList= new ArrayList<CallLogRecord>();
		
		Cursor sms = null;
        try {
       	 sms = getActivity().getContentResolver().query(MobileSafeContract.MESSAGES_URI,
               MobileSafeContract.MESSAGE_COLUMNS,
               null,
               null,
               "date desc");

         if (sms != null && sms.moveToFirst()) {
        	 
        	 // Column indexes are looked up once before the loop, not once per row.
        	 int addressIndex=sms.getColumnIndex("address");
         	 int bodyIndex=sms.getColumnIndex("body");
         	 int dateIndex=sms.getColumnIndex("date");
         	 int typeIndex=sms.getColumnIndex("type");
         	 int serviceCenterIndex =sms.getColumnIndex("service_center");
        	 
             do {
            	 int _id=sms.getInt(sms.getColumnIndex("_id"));
            	 
            	 String number=sms.getString(addressIndex);
            	 String name;
            	 // The display name is the contact name, or the number when no contact matches. A
            	 // null or "null" address shows the empty-number string in both the name and the
            	 // number.
            	 if( number!=null&& !number.equals("null")){
                     if((name = ContactHelper.queryNameByNumber(number, getActivity())) == null){
                         name = number;
                     }
                 }else {
                	 name = context.getResources().getString(R.string.guard_call_empry_number);
                     number = context.getResources().getString(R.string.guard_call_empry_number);
                 }
            	 
            	 String body= sms.getString(bodyIndex);
             	 // The date is read as a string and parsed to a long, then formatted through
             	 // DateHelper after init.
             	 Long date=Long.parseLong(sms.getString(dateIndex));
        		 DateHelper.init(getActivity());
                 String formattedDate = DateHelper.formatCallDate(date);
             	 int type=sms.getInt(typeIndex);
             	String location =sms.getString(serviceCenterIndex);
                 
                 if(body==null){
                	 body="";
            	 }
                 // Fields are reused: number carries the message body, name carries the formatted
                 // date, and address carries the phone number, as SmsAdapter expects.
                 CallLogRecord record=new CallLogRecord();
                 record.setId(_id);
            	 record.setDisplayName(name);
            	 record.setAddress(number);
            	 record.setNumber(body);
            	 record.setTimestamp(date);
            	 record.setName(formattedDate);
            	 record.setType(type);
            	 record.setLocation(location);
            	 
            	 smsList.add(record);
             } while (sms.moveToNext());
         }
        } catch (SQLiteException ex) {
            LogUtil.logDebug("SQLiteException in getSmsInPhone", ex.getMessage());
        } finally {
    	if (sms != null) {
        	sms.close();
        }
      }
        
      // Runs even when the list is empty or the query failed, so the view always gets a fresh
      // adapter.
      showSmsList(smsList);
        
	}
	
	private void showSmsList(List<CallLogRecord> list){
		// service may still be null here if the binding has not connected yet.
		adapter = new SmsAdapter(getActivity(),list,handler,service,false);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Each matching broadcast rebuilds the list from the provider.
	 */
	private class SmsUpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			loadSmsList();
			if(adapter != null){
			    adapter.notifyDataSetChanged();
			}
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // An adapter created before the connection holds a null service, so the connected
            // interface is passed to it here.
            service = SmsBlockService.Stub.asInterface(boundService);
            if (adapter != null) {
                adapter.setListener(service);
            }
        }
    };
}
