/*
 * Shows every message from the messages provider, newest first, as a multi-select list, and either
 * restores or deletes the selected entries. onCreate binds a remote SmsBlockService over AIDL,
 * builds a custom action bar with a count and a select-all toggle, and loads the messages into
 * smsList, which the adapter and every selection method share. Each CallLogRecord's read flag
 * serves as its selection mark here: item taps flip it, and select-all and deselect-all set it.
 * Restore passes each selected record to SmsInfoDispatcher with the bound service and removes it
 * through BlockListManager, while delete only removes it; both close the page when anything was
 * selected.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.bravimex.smartassist.features.interception.utils.SmsInfoDispatcher;
import com.bravimex.smartassist.features.interception.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * list all sms.
 *
 */
public class SmsSafeSelectActivity extends Activity implements View.OnClickListener {
    private static final String TAG = SmsSafeSelectActivity.class.getSimpleName();
    private ListView smsListView = null;
    private Intent serviceIntent;
    /**
     * Null until onServiceConnected runs and again after a disconnect; the restore button passes
     * it on as it stands.
     */
    private SmsBlockService smsBlockService = null;
    private SmsAdapter adapter;
    private List<CallLogRecord> smsList;
    private BlockListManager smsHelper;
    private TextView emptyView;
    private Button recoveryButton;
    private Button deleteButton;

    private TextView countView;
    private Button selectButton;
    private long lastClickTime = 0;
    /**
     * Passed to the adapter; what 1000 redraws the list, what 2000 refreshes the count and the
     * select button label, and anything else is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    adapter.notifyDataSetChanged();
                    break;
                case 2000:
                    updateSelectionLabel();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * asInterface wraps the raw binder in the SmsBlockService interface; the disconnect callback
     * clears the field again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            smsBlockService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            smsBlockService = SmsBlockService.Stub.asInterface(service);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsHelper = new BlockListManager(this);
        // The intent names an explicit component, and BIND_AUTO_CREATE starts that service if it
        // is not running; binding completes later in serviceConnection, and onDestroy unbinds it.
        serviceIntent = new Intent(SmsBlockService.class.getName());
        serviceIntent.setComponent(new ComponentName("com.android.mms",
                "com.tinno.aidl.SmsBlockService"));
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.guard_sms_multi);

        initActionBar();
        emptyView = (TextView) findViewById(R.id.sms_empty);
        smsListView = (ListView) findViewById(R.id.smslist_multi);
        smsListView.setEmptyView(emptyView);


        recoveryButton = (Button) findViewById(R.id.sms_multi_recovery);
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean found = false;
                // smsList is assigned further down in onCreate, before any click can be delivered
                // to this listener.
                for (int i = 0; i < smsList.size(); i++) {
                    if (smsList.get(i).isRead()) {
                        // For each selected record, it is first dispatched through the service and
                        // then removed from the block list.
                        SmsInfoDispatcher.dispatchSmsInfo(smsList.get(i), smsBlockService);
                        smsHelper.removeBlockedSms(smsList.get(i));
                        found = true;
                    }
                }
                // Three records with two selected give two dispatches, two removals, one success
                // toast and then finish; with none selected the page stays open with the
                // select-none tip.
                if (found) {
                    ToastUtil.showToast(SmsSafeSelectActivity.this,
                            R.string.guard_call_recovery_success);
                    finish();
                } else {
                    ToastUtil.showToast(SmsSafeSelectActivity.this,
                            R.string.guard_select_none);
                }


            }
        });



        deleteButton = (Button) findViewById(R.id.sms_multi_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean found = false;
                for (int i = 0; i < smsList.size(); i++) {
                    if (smsList.get(i).isRead()) {
                        // Delete removes selected records from the block list without dispatching
                        // them anywhere.
                        smsHelper.removeBlockedSms(smsList.get(i));
                        found = true;
                    }
                }
                if (found) {
                    finish();
                } else {
                    ToastUtil.showToast(SmsSafeSelectActivity.this,
                            R.string.guard_select_none);
                }
            }
        });

        smsList = new ArrayList<CallLogRecord>();

        // Messages load on the main thread before the adapter is created, so the adapter starts
        // with the full list.
        loadSmsFromPhone();

        adapter = new SmsAdapter(this, smsList, handler, null, true);
        smsListView.setAdapter(adapter);
        smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips only this record's selection mark and redraws the list; the count
                // label changes only when the handler gets message 2000.
                smsList.get(position).setRead(!smsList.get(position).isRead());
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ic_up:
                finish();
                break;

            case R.id.ic_select:
                long curTime = System.currentTimeMillis();
                // Ignore repeated taps within 180 ms
                if (curTime - lastClickTime <= 180L) {
                    lastClickTime = curTime;
                    return;
                }
                lastClickTime = curTime;
                // When every record is selected the tap clears them all; otherwise, a partial
                // selection included, it selects all.
                if (isAllSelected()) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;

        }
    }


    private void initActionBar() {
        ActionBar actionBar;
        actionBar = getActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customActionBarView = inflater.inflate(
                R.layout.guard_custom_action_bar, null);
        ImageButton up = (ImageButton) customActionBarView.findViewById(R.id.ic_up);
        up.setOnClickListener(this);
        TextView home = (TextView) customActionBarView.findViewById(R.id.ic_home);
        home.setText(R.string.guard_sms);
        countView = (TextView) customActionBarView.findViewById(R.id.ic_count);
        selectButton = (Button) customActionBarView.findViewById(R.id.ic_select);
        selectButton.setOnClickListener(this);
        // The mask covers custom view, home and title while the value sets only the custom flag,
        // so the home icon and title are hidden and the custom bar is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(customActionBarView);
    }

    /**
     * update SelectionLabel.
     */
    public void updateSelectionLabel() {
        // countView stays null until initActionBar has run; the label shows the selected count as
        // "(2)", and the button reads unselect only when every record is selected.
        if (countView != null) {
            if (isAllSelected()) {
                selectButton.setText(R.string.guard_sms_unselect);
            } else {
                selectButton.setText(R.string.guard_sms_select);
            }
            countView.setText("(" + getSelectedCount() + ")");
        }
    }

    public void selectAll() {
        for (int i = 0; i < smsList.size(); i++) {
            smsList.get(i).setRead(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < smsList.size(); i++) {
            smsList.get(i).setRead(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list counts as all selected, since 0 equals 0, so the select toggle calls
     * deselectAll.
     */
    public boolean isAllSelected() {
        return getSelectedCount() == smsList.size();
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < smsList.size(); i++) {
            if (smsList.get(i).isRead()) {
                count++;
            }
        }
        return count;
    }

    private void loadSmsFromPhone() {
        Cursor smsCursor = null;
        try {
            ContentResolver cr = getContentResolver();
            String[] projection = new String[] { "_id", "address", "person", "body",
                    "date", "type", "service_center" };
            String where = null;
            // All messages are requested with no selection, newest first by date.
            smsCursor = cr.query(MobileSafeContract.MESSAGES_URI, projection, where, null, "date desc");
            if (smsCursor != null) {
                if (smsCursor.moveToFirst()) {
                    // Column indexes are resolved once before the loop; _id is looked up on each
                    // row.
                    int addressCol = smsCursor.getColumnIndex("address");
                    int smsbodyCol = smsCursor.getColumnIndex("body");
                    int dateCol = smsCursor.getColumnIndex("date");
                    int typeCol = smsCursor.getColumnIndex("type");
                    int threadIdCol = smsCursor.getColumnIndex("service_center");

                    do {
                        int id = smsCursor.getInt(smsCursor.getColumnIndex("_id"));
                        String dateString = "";
                        String name = "";
                        String address = "";
                        String smsbody = "";
                        Long millis = 0L;
                        String threadId = "";
                        int type = 0;

                        address = smsCursor.getString(addressCol);
                        // A null address, or the literal text "null", is replaced by a resource
                        // string used as both address and name; otherwise the contact name for the
                        // number is looked up, falling back to the number itself.
                        if (address == null || address.equals("null")) {
                            address = getResources().getString(
                                    R.string.guard_call_empry_number);
                            name = address;
                        } else {
                            String content = ContactHelper.queryNameByNumber(address, this);
                            if (content == null) {
                                name = address;
                            } else {
                                name = content;
                            }
                        }
                        smsbody = smsCursor.getString(smsbodyCol);
                        // The date column is read as text, parsed into milliseconds for the
                        // timestamp, and also formatted by DateHelper for display.
                        millis = Long.parseLong(smsCursor.getString(dateCol));
                        dateString = DateHelper.formatCallDate(smsCursor.getString(dateCol));
                        type = smsCursor.getInt(typeCol);
                        threadId = smsCursor.getString(threadIdCol);

                        if (smsbody == null) {
                            smsbody = "";
                        }

                        // The record takes the body through setNumber, the formatted date through
                        // setName and service_center through setLocation.
                        CallLogRecord sms = new CallLogRecord();
                        sms.setId(id);
                        sms.setDisplayName(name);
                        sms.setAddress(address);
                        sms.setNumber(smsbody);
                        sms.setTimestamp(millis);
                        sms.setName(dateString);
                        sms.setType(type);
                        sms.setLocation(threadId);

                        smsList.add(sms);
                    } while (smsCursor.moveToNext());
                }
            }
        } catch (SQLiteException e) {
            // On SQLiteException the message is logged, rows added so far stay in the list, and
            // finally closes the cursor either way.
            LogUtil.logDebug("SQLiteException in getSmsInPhone", e.getMessage());
        } finally {
            if (smsCursor != null) {
                smsCursor.close();
            }
        }
    }
}
