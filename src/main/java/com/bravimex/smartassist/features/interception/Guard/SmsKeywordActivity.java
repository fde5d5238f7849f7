/*
 * Lists the blocked SMS keywords from the keywords content provider and lets the user add new ones
 * through a dialog. The list fills asynchronously: onResume and refreshKeywords start the same
 * query, and when it completes KeywordQueryHandler rebuilds the shared keywords list and notifies
 * the adapter. The adapter is handed refreshHandler, and a message with what 1000 sent to that
 * handler runs the query again. A new keyword is checked for duplicates through BlockListManager,
 * stored there if it is new, and the list is then queried again.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.interception.Guard.adapter.SmsKeywordAdapter;
import com.bravimex.smartassist.features.interception.Guard.model.StatusEntry;
import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;
import com.bravimex.smartassist.features.interception.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SmsKeywordActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SmsKeywordActivity.class.getSimpleName();
    private AsyncQueryHandler queryHandler;
    /**
     * Shared by reference with the adapter; onQueryComplete clears and refills it in place, so the
     * adapter's reference stays valid.
     */
    private List<StatusEntry> keywords = new ArrayList<StatusEntry>();
    private SmsKeywordAdapter adapter;
    private BlockListManager keywordHelper;
    private ListView keywordListView;
    private Button addButton;
    /**
     * Passed to the adapter below; what 1000 re-runs the keyword query, and any other message is
     * ignored.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    refreshKeywords();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.guard_setting_keyword);

        keywordHelper = new BlockListManager(this);
        keywordListView = (ListView) findViewById(R.id.sms_keyword_list);
        addButton = (Button) findViewById(R.id.add_sms_keyword);
        addButton.setOnClickListener(this);

        // Created in onCreate so it exists before onResume starts the first query.
        queryHandler = new KeywordQueryHandler(getContentResolver());
        adapter = new SmsKeywordAdapter(this, keywords, refreshHandler);
        keywordListView.setAdapter(adapter);

    }


    @Override
    protected void onResume() {
        // Queries all keyword rows unsorted, with token 0 and no cookie; the list is reloaded on
        // every resume.
        queryHandler.startQuery(0, null, MobileSafeContract.KEYWORDS_URI, MobileSafeContract.KEYWORD_COLUMNS, null, null, null);

        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_sms_keyword:
                showAddKeywordDialog();
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With CLEAR_TOP, if a GuardSettingActivity is already in the task, the activities
                // above it, this one included, are closed instead of a new copy being stacked.
                Intent intent = new Intent(SmsKeywordActivity.this, GuardSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void refreshKeywords() {
        queryHandler.startQuery(0, null, MobileSafeContract.KEYWORDS_URI, MobileSafeContract.KEYWORD_COLUMNS, null, null, null);
    }

    /**
     * Process when add button is clicked.
     */
    private void showAddKeywordDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.guard_setting_add_keyword, null);
        final EditText nameEdt = (EditText) view.findViewById(R.id.guard_setting_add_sms_keyword_edit);

        // The filters run in array order: the length filter caps input at 6 characters, then
        // AllowedCharFilter drops anything else, so typing "ab-12" leaves "ab12".
        final InputFilter filter2 = new AllowedCharFilter();
        InputFilter filter = new InputFilter.LengthFilter(6);
        InputFilter[] filters = { filter, filter2 };
        nameEdt.setFilters(filters);

        AlertDialog keywordDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.guard_setting_add_sms_keyword).setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field shows the empty tip; otherwise the duplicate check
                        // decides between the duplicate tip and storing the keyword.
                        if (nameEdt.getText().toString().length()>0) {
                            if(keywordHelper.isKeywordBlocked(nameEdt.getText().toString())){
                                ToastUtil.showToast(SmsKeywordActivity.this,
                                        R.string.guard_setting_keyword_duplicate_tips);
                            }else{


                                // The keyword is stored first and the query re-run afterwards, so
                                // the reloaded list includes the new entry.
                                keywordHelper.addKeyword(nameEdt.getText().toString());

                                dialog.dismiss();
                                refreshKeywords();
                            }
                        } else {
                            ToastUtil.showToast(SmsKeywordActivity.this,
                                    R.string.guard_setting_keyword_empty_tips);
                        }

                    }
                }).create();

        // The focus listener forces the soft keyboard to stay visible whenever the field gains
        // focus.
        nameEdt.requestFocus();
        nameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keywordDialog.getWindow().setSoftInputMode(
                            LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // okButton is looked up on the first text change and reused; the check uses the trimmed
        // text, so the button is enabled only while the field holds a non-blank keyword.
        nameEdt.addTextChangedListener(new TextWatcher() {
            Button okButton;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If we have an OK button, update its enabled state based on text state.
                if (okButton == null) {
                    okButton = keywordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                }
                String currText = nameEdt.getText().toString().trim();
                okButton.setEnabled(currText.length() > 0);
            }
        });

        // The dialog is shown before getButton is called, because AlertDialog builds its buttons
        // when it is shown.
        keywordDialog.show();
        keywordDialog.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // OK starts disabled because the field starts empty; the text watcher enables it once text
        // is entered.
        final Button okButton = keywordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setEnabled(false);
        }

    }

    /**
     * AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete on the
     * thread that created it, here the main thread, so the adapter can be updated directly.
     */
    private class KeywordQueryHandler extends AsyncQueryHandler {

        public KeywordQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Clearing first means a null or empty cursor leaves an empty list, which the adapter
            // is still told about.
            keywords.clear();
            if (cursor == null || cursor.getCount() <= 0) {
            } else {
                cursor.moveToFirst();
                // Each row becomes one StatusEntry with _id parsed as its code and keyword as its
                // label; a row with _id "7" and keyword "loan" gives code 7 and label "loan".
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String _id = cursor
                            .getString(cursor.getColumnIndex("_id"));
                    String keyword = cursor
                            .getString(cursor.getColumnIndex("keyword"));
                    StatusEntry entry = new StatusEntry();
                    entry.setCode(Integer.parseInt(_id));
                    entry.setLabel(keyword);
                    keywords.add(entry);
                }
            }

                adapter.notifyDataSetChanged();

                // The cursor is closed here once every row has been copied into the list.
                super.onQueryComplete(token, cookie, cursor);
                if (cursor != null) {
                    cursor.close();
                }
            }
    }

    /**
     * Passing false to the superclass means rejected characters are dropped from the input instead
     * of kept.
     */
    public static class AllowedCharFilter extends LoginFilter.UsernameFilterGeneric {
        public AllowedCharFilter() {
            super(false);
        }

        @Override
        public boolean isAllowed(char c) {
            // ASCII digits and letters pass; any other character is matched alone against U+4E00
            // to U+9FA5 of the CJK Unified Ideographs block, and everything else, spaces and
            // punctuation included, is rejected.
            if (('0' <= c && c <= '9') || ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                return true;
            }else if (Pattern.compile("[\u4e00-\u9fa5]").matcher(Character.toString(c)).matches()) {
                return true;
            } else {
                return false;
            }
        }
    }
}
