/*
 * Lets the user pick entries from the blocked-call log and either write them back to the system
 * call log or just remove them from the block list. A CallLogQueryHandler reads
 * MobileSafeContract.CALLLOGS_URI in the background and turns each row into a MessageRecord in
 * mCallList. That list is handed to a new CallLogAdapter, and each record's read flag doubles as
 * its selection mark. Row taps and the action-bar select button flip those flags, and
 * mUpdateHandler, which is passed to the adapter, can re-query or refresh the count label. The
 * recovery and delete buttons act on every flagged record and then close the screen.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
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
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.interception.Guard.adapter.CallLogAdapter;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.utils.CallLogHelper;
import com.bravimex.smartassist.features.interception.utils.ContactHelper;
import com.bravimex.smartassist.features.interception.utils.DateHelper;
import com.bravimex.smartassist.features.interception.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CallSafeSelectActivity extends Activity implements View.OnClickListener {
    private final boolean DEBUG = true;
    private final String TAG = "CallSafeFragment";
    /**
     * Replaced by a new list each time a non-empty query result arrives; the adapter and the
     * row-click listener keep the list they were given at that moment.
     */
    private List<MessageRecord> mCallList = new ArrayList<MessageRecord>();
    private Context mContext;
    private CallLogAdapter mAdapter;
    private TextView mCount;
    private TextView mEmptyView;
    /**
     * Time of the last select-button tap, used to drop bursts of taps.
     */
    private long mLastClicktime = 0;
    private View mActionView;
    private Button mRecovery;
    private Button mDelete;
    private ListView mList;
    private BlockListManager mInterceptionManager;
    /**
     * Not reassigned anywhere in this class, so queryCalls always makes the recovery/delete bar
     * visible.
     */
    private boolean mMultiMode = true;
    private AsyncQueryHandler mQueryHandler;
    private Button mSelect;

    /**
     * Runs on the main thread. The adapter receives this handler in showCallList, so messages
     * posted to it drive a re-query or a refresh of the selection count.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-query: the notify call only redraws the current adapter; the new rows arrive
                // later through onQueryComplete, which installs a fresh adapter.
                case 1000: {
                    LogUtil.logError(TAG, "mUpdateHandler()>>>>>>>>>" +
                            "RESCAN");
                    queryCalls();
                    mAdapter.notifyDataSetChanged();
                }
                break;

                // Updates only the count and the select button label; the list rows are not
                // redrawn.
                case 2000: {
                    refreshSelectionUi();
                }
                break;

                default:
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Shared by both button handlers to drop records from the block list.
        mInterceptionManager = new BlockListManager(this);
        setContentView(R.layout.guard_call_multi);
        initActionBar();
        mEmptyView = (TextView) findViewById(R.id.call_empty);
        mActionView = findViewById(R.id.call_action);
        mRecovery = (Button) findViewById(R.id.call_recovery);
        // Recovery: each flagged record is first written back to the system call log and then
        // removed from the block list. The screen closes only if at least one record was flagged;
        // with none flagged it shows a toast and stays open.
        mRecovery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean needCleanCalls = false;
                for (int i = 0; i < mCallList.size(); i++) {
                    if (mCallList.get(i).isRead()) {
                        needCleanCalls = true;
                        CallLogHelper.addCallLogEntry(CallSafeSelectActivity.this,
                                mCallList.get(i));
                        mInterceptionManager.removeBlockedCall(mCallList.get(i));
                    }
                }
                if (needCleanCalls) {
                    ToastUtil.showToast(CallSafeSelectActivity.this, R.string.guard_call_recovery_success);
                    finish();
                } else {
                    ToastUtil.showToast(CallSafeSelectActivity.this, R.string.guard_select_none);
                }
            }
        });
        mDelete = (Button) findViewById(R.id.call_delete);
        // Delete: like recovery, but records are only removed from the block list and not written
        // back, and no success toast is shown.
        mDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean needCleanCalls = false;
                for (int i = 0; i < mCallList.size(); i++) {
                    if (DEBUG) {
                        LogUtil.logError(TAG, "onCreate()>>>>>>>mDelete>>>>getStatus:" +
                                mCallList.get(i).isRead());
                    }
                    if (mCallList.get(i).isRead()) {
                        needCleanCalls = true;
                        mInterceptionManager.removeBlockedCall(mCallList.get(i));
                    }
                }
                if (needCleanCalls) {
                    finish();
                } else {
                    ToastUtil.showToast(CallSafeSelectActivity.this, R.string.guard_select_none);
                }
            }
        });
        mList = ((ListView) findViewById(R.id.calllist_multi));
        // ListView shows mEmptyView while it has no adapter or an empty one; showCallList is only
        // reached with at least one row, so an empty log leaves this view visible.
        mList.setEmptyView(mEmptyView);
        // Must be created before queryCalls below, which starts its query.
        mQueryHandler = new CallLogQueryHandler(mContext.getContentResolver());
        AppHelper.applyWindowStyle(this, true);
        // Results arrive asynchronously in onQueryComplete; until then the list has no adapter.
        queryCalls();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            LogUtil.logError(TAG, "onResume()>>>>>>>>>>>mMultiMode:" + mMultiMode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                consumed = true;
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_up:
                finish();
                break;
            case R.id.ic_select:
                // ignore repeated taps within 180 ms
                if (System.currentTimeMillis() - mLastClicktime <= 180) {
                    // A dropped tap still moves the timestamp forward, so a steady burst stays
                    // ignored: taps at 0, 150 and 300 ms accept only the first, since each gap is
                    // 150 ms.
                    mLastClicktime = System.currentTimeMillis();
                    break;
                } else {
                    mLastClicktime = System.currentTimeMillis();
                    // Toggles the whole list. selectAll and deselectAll only notify the adapter;
                    // the count and label change when refreshSelectionUi runs. An empty list
                    // counts as all selected, so deselectAll runs and changes nothing.
                    if (isAllSelected()) {
                        deselectAll();
                    } else {
                        selectAll();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sets mCount and mSelect, which refreshSelectionUi relies on, so it runs in onCreate before
     * any query result can arrive.
     */
    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.guard_custom_action_bar, null);
        ImageButton up = (ImageButton) customView.findViewById(R.id.ic_up);
        up.setOnClickListener(this);
        TextView actionBarTitle = (TextView) customView.findViewById(R.id.ic_home);
        actionBarTitle.setText(R.string.guard_call);
        mCount = (TextView)customView.findViewById(R.id.ic_count);
        mSelect = (Button) customView.findViewById(R.id.ic_select);
        mSelect.setOnClickListener(this);
        // Within the given mask, only the custom view stays enabled; the title and home icon are
        // switched off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(customView);
    }

    /**
     * The mCount null check skips the update if the action bar has not been built. Example: 3
     * records with 2 flagged gives the "select" label and the text "(2)"; with all 3 flagged, the
     * label switches to "unselect".
     */
    public void refreshSelectionUi() {
        if (mCount != null) {
            if (isAllSelected()) {
                mSelect.setText(R.string.guard_sms_unselect);
            } else {
                mSelect.setText(R.string.guard_sms_select);
            }
            mCount.setText("(" + getSelectedCount() + ")");
        }
    }

    public void selectAll() {
        for (int i = 0; i < mCallList.size(); i++) {
            mCallList.get(i).setRead(true);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void deselectAll() {
        for (int i = 0; i < mCallList.size(); i++) {
            mCallList.get(i).setRead(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the flagged count with the list size, so an empty list returns true.
     */
    public boolean isAllSelected() {
        return getSelectedCount() == mCallList.size();
    }

    public int getSelectedCount() {

        int selectAll = 0;
        for (int i = 0; i < mCallList.size(); i++) {
            if (mCallList.get(i).isRead()) {
                selectAll++;
            }
        }
        return selectAll;
    }

    /**
     * Reads every row with no filter, newest first by CallLog's default sort order. Token 0 and
     * the null cookie are not read back in onQueryComplete.
     */
    private void queryCalls() {
        Uri callUri = MobileSafeContract.CALLLOGS_URI;
        String[] projection = MobileSafeContract.CALLLOG_COLUMNS;
        String selection = null;
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        mQueryHandler.startQuery(0, null, callUri, projection, selection, null,
                sortOrder);
        mActionView.setVisibility(mMultiMode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A new adapter is built each time, so selection state lives only in the records. A row tap
     * flips that record's flag and redraws the rows.
     */
    private void showCallList(final List<MessageRecord> list) {
        mAdapter = new CallLogAdapter(this, mUpdateHandler, true);
        mAdapter.setItems(list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list.get(position).setRead(!list.get(position).isRead());
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created on the main thread in onCreate, so onQueryComplete also runs there and can touch
     * views directly.
     */
    private class CallLogQueryHandler extends AsyncQueryHandler {

        public CallLogQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor leaves the previous mCallList and adapter untouched.
            if (cursor != null && cursor.getCount() > 0) {
                mCallList = new ArrayList<MessageRecord>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int id = cursor.getInt((cursor
                            .getColumnIndex(CallLog.Calls._ID)));
                    long timeStamp = cursor.getLong(cursor
                            .getColumnIndex(CallLog.Calls.DATE));
                    int type = cursor.getInt(cursor
                            .getColumnIndex(CallLog.Calls.TYPE));
                    // Must be called before formatCallDate.
                    DateHelper.init(CallSafeSelectActivity.this);
                    String date = DateHelper.formatCallDate(cursor
                            .getLong(cursor
                                    .getColumnIndex(CallLog.Calls.DATE)));
                    String number = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    String name = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                    String geocoded = cursor.getString(cursor
                            .getColumnIndex("location"));
                    MessageRecord info = new MessageRecord();
                    // A missing number, the literal text "null", or BlockListManager.maxCountText
                    // is replaced by a placeholder string that also serves as the number. A number
                    // with no matching contact shows as itself and is flagged.
                    if ((number != null) && (!number.equals("null"))
                            && !BlockListManager.maxCountText.equals(number)) {
                        // If no contact matches, the raw number becomes the display name and the
                        // record is flagged.
                        String displayName = ContactHelper.queryNameByNumber(
                                number, mContext);
                        if (displayName == null) {
                            displayName = number;
                            info.setFlagged(true);
                        }
                        info.setDisplayName(displayName);
                    } else {
                        String address = mContext
                                .getResources()
                                .getString(R.string.guard_call_empry_number);
                        info.setDisplayName(address);
                        number = address;
                    }
                    // Fields are stored under other names: the geocoded location goes in content,
                    // the call type in priority, and the formatted date in sender.
                    info.setId(id);
                    info.setNumber(number);
                    info.setContent(geocoded);
                    info.setPriority(type);
                    info.setTimestamp(timeStamp);
                    info.setSender(date);
                    mCallList.add(info);
                }
                if (mCallList.size() > 0) {
                    showCallList(mCallList);
                }
            }
            // The cursor is closed only after every row has been copied into MessageRecords.
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
