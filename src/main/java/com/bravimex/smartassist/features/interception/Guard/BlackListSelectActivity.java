/*
 * Lists phone numbers from one source, chosen by the "type" extra (call log, contacts or SMS), so
 * the user can tick several and add them to the block list. Loading first checks or requests the
 * needed permissions, then runs an asynchronous query. Its QueryHandler callback turns the rows
 * into MessageRecord items, splitting ';'-joined numbers and skipping repeats, placeholder numbers
 * and numbers already blocked. Each query method sets numberColumn and nameColumn before starting,
 * and the callback reads them back. Ticked numbers are saved in onPause and ticked again when
 * onResume reloads the list, and confirming adds them through BlockListManager and returns
 * RESULT_OK.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.AppConstants;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.interception.Guard.adapter.BlacklistSelectAdapter;
import com.bravimex.smartassist.features.interception.Guard.model.MessageRecord;
import com.bravimex.smartassist.features.interception.utils.ContactHelper;
import com.bravimex.smartassist.features.interception.utils.DateHelper;
import com.bravimex.smartassist.features.interception.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择黑名单 
 * 
 */
public class BlackListSelectActivity extends Activity {
    /**
     * Replaced on every startQuery and kept so that onDestroy can cancel the pending query.
     */
    private AsyncQueryHandler queryHandler = null;

    private Context context;

    private ProgressDialog progressDialog;
    private ListView listView;
    private TextView emptyView;

    /**
     * The rows currently shown. Every query rebuilds this list, and list clicks toggle its items
     * in place.
     */
    private List<MessageRecord> items;
    /**
     * Snapshot of the ticked numbers taken in onPause. It is null until the first pause and is
     * used to tick the same numbers again after a reload.
     */
    private List<String> selectedNumbers;
    /**
     * Numbers already added during the current load, so each number appears once even if several
     * rows contain it.
     */
    private List<String> seenNumbers;

    private int type = 0; // 0:CallLog, 1:contact,2:sms;

    private BlacklistSelectAdapter adapter;
    private BlockListManager blacklistManager;

    /**
     * Cursor column names for the number and the display name. They must be set before startQuery,
     * because onQueryComplete reads them.
     */
    private String numberColumn;
    private String nameColumn;

    /**
     * Default permission sets. In custom permission mode, the sets from AppConstants are requested
     * instead.
     */
    private String[] callLogPermissions = { Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG };
    private String[] contactsPermissions = { Manifest.permission.READ_CONTACTS };
    private String[] smsPermissions = { Manifest.permission.READ_SMS };

    /**
     * Separate codes let onRequestPermissionsResult tell which source to load after a grant.
     */
    private int callLogRequestCode = 1;
    private int contactsRequestCode = 2;
    private int smsRequestCode = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        items = new ArrayList<MessageRecord>();

        blacklistManager = new BlockListManager(this);

        Bundle extras = getIntent().getExtras();
        // If the key is missing, Bundle.getInt returns 0, which means the call log.
        type = extras.getInt("type");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        updateTitle(type);

        setContentView(R.layout.guard_blacklist_select);

        emptyView = (TextView) findViewById(android.R.id.empty);

        listView = (ListView) findViewById(R.id.blacklist_select_list);
        // The ListView shows this view whenever its adapter has no rows.
        listView.setEmptyView(emptyView);

        AppHelper.applyWindowStyle(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a UI test monkey is driving the app, no permission is requested and nothing is
        // loaded.
        if (!ActivityManager.isUserAMonkey()) {
            checkPermissionAndLoad(type);
        }

       // This is assigned after the query starts, but before its result arrives. AsyncQueryHandler
       // posts onQueryComplete to this thread's looper, so the callback only runs after onResume
       // returns.
       seenNumbers = new ArrayList<String>();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the ticked numbers so the list rebuilt on the next onResume can tick them again.
        // For example, two ticked numbers stay ticked after the user leaves for another app and
        // returns.
        selectedNumbers = new ArrayList<String>();
        for(MessageRecord item : items){
            if(item.isChecked()){
                selectedNumbers.add(item.getNumber());
            }
        }
    }

    /**
     * Any value other than 0, 1 or 2 leaves the activity's default title.
     */
    public void updateTitle(int type) {

        switch (type) {
        case 0:
            setTitle(R.string.guard_add_blacklist_calllog);
            break;
        case 1:
            setTitle(R.string.guard_add_blacklist_contacts);
            break;
        case 2:
            setTitle(R.string.guard_add_blacklist_sms);
            break;
        }
    }

    /**
     * If the permissions are held, the matching query runs at once. Otherwise a request is made,
     * and loading waits for onRequestPermissionsResult. An unknown type does nothing, so the list
     * stays empty.
     */
    public void checkPermissionAndLoad(int type) {
        switch (type) {
        case 0:
            if (AppHelper.hasPermissions(getApplicationContext(), callLogPermissions)) {
                queryCallLog();
            } else if(AppHelper.isCustomPermissionMode()) {
                AppHelper.requestPermissions(this, AppConstants.CALL_LOG_PERMISSIONS, callLogRequestCode);
            }else{
                AppHelper.requestPermissions(this, callLogPermissions, callLogRequestCode);
            }
            break;
        case 1:
            if (AppHelper.hasPermissions(getApplicationContext(), contactsPermissions)) {
                queryContacts();
            } else if(AppHelper.isCustomPermissionMode()) {
                AppHelper.requestPermissions(this, AppConstants.CONTACTS_PERMISSIONS, contactsRequestCode);
            }else{
                AppHelper.requestPermissions(this, contactsPermissions, contactsRequestCode);
            }
            break;
        case 2:
            if (AppHelper.hasPermissions(getApplicationContext(), smsPermissions)) {
                querySms();
            } else if(AppHelper.isCustomPermissionMode()) {
                AppHelper.requestPermissions(this, AppConstants.SMS_PERMISSIONS, smsRequestCode);
            }else{
                AppHelper.requestPermissions(this, smsPermissions, smsRequestCode);
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from an interrupted request, closes the screen too.
        if (grantResults.length == 0) {
            finish();
            return;
        }
        // A denial closes the screen only for permissions listed by
        // AppHelper.getRequiredPermissions. A denied permission outside that list is ignored.
        for(int i=0; i<permissions.length; i++){
            if(AppHelper.getRequiredPermissions().contains(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED){
                finish();
                return;
            }
        }
        // required permissions granted, load the requested data
        if(callLogRequestCode == requestCode){
            queryCallLog();
        }

        if(contactsRequestCode == requestCode){
            queryContacts();
        }

        if(smsRequestCode == requestCode){
            querySms();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.guard_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Returning RESULT_CANCELED tells the opener that no numbers were added.
            this.setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case R.id.menu_blacklist_select_sure:
            // Every ticked row is counted, including rows already blocked, so the screen still
            // closes with RESULT_OK when all the ticks were duplicates. For example, three ticked
            // rows with one already blocked add two numbers, show the duplicate toast once and end
            // with selected = 3.
            int selected = 0;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked()) {
                    if (!blacklistManager.isNumberInBlacklist(items.get(i).getNumber())) {
                        blacklistManager.addBlacklistNumber(items.get(i).getNumber(), items.get(i).getName());
                    } else {
                        ToastUtil.showToast(this, R.string.guard_add_blacklist_duplicate_tips);
                    }
                    selected++;
                }
            }
            // With nothing ticked, a hint is shown and the screen stays open.
            if (selected == 0) {
                ToastUtil.showToast(this, R.string.guard_select_none);

            } else {
                BlockListManager.debug = true;
                this.setResult(Activity.RESULT_OK);
                finish();
            }
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /**
     * Query results arrive on the thread that started the query, so this callback can update views
     * directly.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Starts from an empty list each time, so rows from an earlier load never remain.
            items = new ArrayList<MessageRecord>();
            seenNumbers.clear();

            if (cursor != null && cursor.getCount() > 0) {

                String formatCallDate = null;
                cursor.moveToFirst();

                // Rows are visited in the query's sort order. The first row that carries a number
                // decides that number's date, name and id, and later rows with the same number are
                // skipped through seenNumbers.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String number = cursor.getString(cursor.getColumnIndex(numberColumn));
                    int id = -1;
                    String name = null;

                    // A number field holding several numbers joined by ';' becomes one item per
                    // number. For example, "123;456" gives two items that share this row's id,
                    // name and date.
                    if(null!=number&&number.contains(";")){
                        String[] numberS = number.split(";");
                        for(String num : numberS){
                            // A piece is kept only if it is non-empty, not yet seen in this load,
                            // not the placeholder string checked by isEmptyNumber, and not already
                            // blocked.
                            if (num!=null&&num.length() != 0 && !seenNumbers.contains(num)&&!isEmptyNumber(num)) {
                                if (!blacklistManager.isNumberInBlacklist(num)) {
                                    // The contacts query has no date column, so a date is read
                                    // only for the call log and SMS.
                                    if (type != 1) {
                                        long date = cursor.getLong(cursor.getColumnIndex("date"));
                                        DateHelper.init(BlackListSelectActivity.this);
                                        formatCallDate = DateHelper.formatCallDate(Long.valueOf(date));
                                    }

                                    name = cursor.getString(cursor.getColumnIndex(nameColumn));
                                    id = cursor.getInt(cursor.getColumnIndex("_id"));

                                    final MessageRecord item = new MessageRecord();

                                    item.setId(id);
                                    item.setNumber(num);
                                    item.setName(name);
                                    // Ticks the item again if its number was ticked before the
                                    // last pause.
                                    if (selectedNumbers != null) {
                                        for(String selectedNumber : selectedNumbers){
                                            if (num.equals(selectedNumber)) {
                                                item.setChecked(true);
                                                break;
                                            }
                                        }
                                    }

                                    // Uses the number as the name when the source row has no name.
                                    if (name == null || "".equals(name)) {
                                        item.setName(num);
                                    }

                                    // For the call log and SMS, the name is replaced by a contact
                                    // lookup on the number, which again falls back to the number.
                                    // This overrides the source's own name column.
                                    if (type == 2 || type == 0) {
                                        String contactName = ContactHelper.queryNameByNumber(num,
                                                context);
                                        if (contactName == null) {
                                            contactName = num;
                                        }
                                        item.setName(contactName);
                                    }

                                    if (type != 1) {
                                        item.setDate(formatCallDate);
                                    }
                                    items.add(item);

                                    seenNumbers.add(num);
                                }
                            }
                        }
                    }else if (number!=null&&number.length() != 0 && !seenNumbers.contains(number)&&!isEmptyNumber(number)) {
                        if (!blacklistManager.isNumberInBlacklist(number)) {
                            if (type != 1) {
                                long date = cursor.getLong(cursor.getColumnIndex("date"));
                                DateHelper.init(BlackListSelectActivity.this);
                                formatCallDate = DateHelper.formatCallDate(Long.valueOf(date));
                            }

                            name = cursor.getString(cursor.getColumnIndex(nameColumn));
                            id = cursor.getInt(cursor.getColumnIndex("_id"));

                            final MessageRecord item = new MessageRecord();
                            item.setId(id);
                            item.setNumber(number);
                            item.setName(name);
                            if (selectedNumbers != null) {
                                for(String seletedNumber : selectedNumbers) {
                                    if (number.equals(seletedNumber)) {
                                        item.setChecked(true);
                                        break;
                                    }
                                }
                            }

                            if (name == null || "".equals(name)) {
                                item.setName(number);
                            }

                            if (type == 2 || type == 0) {
                                String contactName = ContactHelper.queryNameByNumber(number,
                                        context);
                                if (contactName == null) {
                                    contactName = number;
                                }
                                item.setName(contactName);
                            }

                            if (type != 1) {
                                item.setDate(formatCallDate);
                            }
                            items.add(item);

                            seenNumbers.add(number);
                        }
                    }
                }

                // Both outcomes still call showList, so any earlier adapter is replaced, even when
                // the new list is empty.
                if (items.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    showList(items);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.guard_add_blacklist_empty);
                    showList(items);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.guard_add_blacklist_empty);
                showList(items);
            }

            // Closes the progress dialog that startQuery opened.
            hideProgress();

            // Closes the cursor here, after all rows have been read.
            if (cursor != null) {
                cursor.close();
            }

            super.onQueryComplete(token, cookie, cursor);
        }
    }

    private void queryCallLog() {
        Uri uri = CallLog.Calls.CONTENT_URI;
        String[] projection = new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, "_id" };
        String selection = null;
        String[] selectionArgs = null;
        // The call log's default order puts newest calls first, so the entry kept for a number
        // shows its latest call date.
        String orderBy = CallLog.Calls.DEFAULT_SORT_ORDER;

        numberColumn = CallLog.Calls.NUMBER;
        nameColumn = CallLog.Calls.CACHED_NAME;

        // With no selection, every call log row is read.
        startQuery(0, null, uri, projection, selection, selectionArgs, orderBy);
    }

    private void queryContacts() {
        // Returns one row per phone number, so a contact with several numbers gives several items.
        Uri uri = Phone.CONTENT_URI;

        String[] projection_phone = {

        Phone._ID,

        Phone.DISPLAY_NAME,

        Phone.NUMBER,

        Phone.SORT_KEY_PRIMARY,

        Phone.CONTACT_ID,

        Phone.PHOTO_ID, Phone.LOOKUP_KEY, };

        String selection = null;
        String[] selectionArgs = null;

        // Orders the rows by the contact sort key using localized collation.
        String orderBy = "sort_key COLLATE LOCALIZED asc";

        numberColumn = Phone.NUMBER;
        nameColumn = Phone.DISPLAY_NAME;

        startQuery(0, null, uri, projection_phone, selection, selectionArgs, orderBy);
    }

    private void querySms() {
        // Reads SMS rows from every folder. Ascending date order means each number's entry shows
        // the date of its earliest message.
        Uri uri = Uri.parse("content://sms/");
        String[] projection = new String[] { "_id", "date", "address", "person", "type" };
        String orderBy = "date asc";

        numberColumn = "address";
        nameColumn = "person";

        // Clears the empty-list text while loading.
        emptyView.setText(null);

        startQuery(0, null, uri, projection, null, null, orderBy);
    }

    private void startQuery(int token, Object cookie, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        // The dialog stays up until onQueryComplete hides it.
        showProgress(R.string.loading);
        // Each load gets a new handler and always uses token 0, which matches the
        // cancelOperation(0) call in onDestroy.
        queryHandler = new QueryHandler(getContentResolver());
        queryHandler.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
    }

    private boolean isEmptyNumber(String num) {
        // Compares with a localized placeholder string. TextUtils.equals treats two nulls as equal
        // and a null against text as unequal.
        return TextUtils.equals(num, context.getResources().getString(R.string.guard_call_empry_number));
    }

    /**
     * Builds a new adapter for each load. The click listener toggles the checked flag on the same
     * list object held in items, so the confirm handler sees every toggle.
     */
    private void showList(final List<MessageRecord> items) {
        adapter = new BlacklistSelectAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                items.get(position).setChecked(!items.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * The message is set only when the dialog is first created, and later calls reuse it
     * unchanged.
     */
    protected void showProgress(int resId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(resId));
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Not cancelable, so the user cannot dismiss it while a query is running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideProgress() {
        // Does nothing if no load has ever started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queryHandler != null) {
            // Cancels any pending query and drops the reference.
            queryHandler.cancelOperation(0);
            queryHandler = null;
        }
        // Dismisses the dialog so it is not left attached to the destroyed activity's window.
        hideProgress();
    }
}
