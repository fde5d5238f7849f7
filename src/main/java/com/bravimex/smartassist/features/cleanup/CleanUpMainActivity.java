/*
 * Runs a disk junk scan through the clean manager, shows the results as expandable groups, and
 * then runs the clean and hands off to a finish screen. Startup either schedules a scan with
 * delayed retries or flags the activity to leave on resume. Scan callbacks fill a RubbishHolder
 * and post messages to uiHandler, which does all view updates. Once the scan ends,
 * dealWithScanResult builds the real groups, and the Handler swaps them in for the four
 * placeholders. The clean callback then drives the exit animation and the launch of
 * CleanUpFinishAdvActivity, while selectedSize, scanDone and activityFinished are shared by the
 * callbacks, the Handler and the click handlers.
 */
package com.bravimex.smartassist.features.cleanup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.cleanup.callback.SizeListener;
import com.bravimex.smartassist.features.cleanup.list.adapter.ExpandableAdapter;
import com.bravimex.smartassist.features.cleanup.list.adapter.ShowMode;
import com.bravimex.smartassist.features.cleanup.list.item.ExpandableItem;
import com.bravimex.smartassist.features.cleanup.model.CleanupGroup;
import com.bravimex.smartassist.features.cleanup.model.CleanupItem;
import com.bravimex.smartassist.features.cleanup.model.GroupItemView;
import com.bravimex.smartassist.features.cleanup.model.SizeText;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.cleanup.util.ColorUtils;
import com.bravimex.smartassist.features.cleanup.util.ImageLoader;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;
import com.bravimex.smartassist.features.mobileslimming.MobileSlimmingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tmsdk.common.creator.ManagerCreatorC;
import tmsdk.common.module.lang.MultiLangManager;
import tmsdk.fg.creator.ManagerCreatorF;
import tmsdk.fg.module.cleanV2.CleanManager;
import tmsdk.fg.module.cleanV2.ICleanTaskCallBack;
import tmsdk.fg.module.cleanV2.IScanTaskCallBack;
import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

public class CleanUpMainActivity extends BaseCompatActivity implements
        View.OnClickListener, SizeListener {
    private static final String TAG = "CleanUpMainActivity";
    private final ColorDrawable scrimDrawable = new ColorDrawable(0x70b525);
    private static final int MSG_SDSCANNER_START = 34;
    private static final int MSG_SDSCANNER_END = 25;
    private static final int MSG_CLEAN_START = 38;
    private static final int MSG_SDSCAN_ERROR = 36;
    private static final int MSG_CLEAN_FINISHED = 39;
    private static final int MSG_START_SCAN_IF_NEED = 40;
    private static final int MSG_START_SCAN_DELAY = 37;

    /**
     * Real groups built by dealWithScanResult from the scan result. They are only shown once
     * MSG_SDSCANNER_END copies them into displayGroups.
     */
    ArrayList<ExpandableItem> rubbishGroups = new ArrayList<ExpandableItem>();
    /**
     * The list the adapter is bound to. initGroups fills it with four placeholder groups, and
     * MSG_SDSCANNER_END replaces them with rubbishGroups.
     */
    ArrayList<ExpandableItem> displayGroups = new ArrayList<ExpandableItem>();
    private RecyclerView recyclerView;
    private ExpandableAdapter<ExpandableItem> adapter;
    /**
     * Model groups behind the views. The placeholders are added here first, and dealWithScanResult
     * clears the list before adding the scanned groups.
     */
    private ArrayList<CleanupGroup> groupList = new ArrayList<CleanupGroup>();
    private RelativeLayout headerBgContainer;
    private AnimatorSet rotateAnimator;
    private int screenWidth;
    private RelativeLayout fadeLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView suggestTextView;
    private TextView suggestSizeText;
    private TextView suggestUnitText;
    private TextView powerByText;
    private TextView operateButton;
    /**
     * Bytes currently checked for cleaning. It is increased by suggested entities during the scan,
     * replaced by suggestedSize when results arrive, and adjusted through onSizeChanged after
     * that.
     */
    private long selectedSize = 0;
    /**
     * Sum of the selected sizes of every group added by dealWithScanResult. It is copied into
     * selectedSize when the results are shown.
     */
    private long suggestedSize = 0;
    private ScanTaskCallBack scanCallback = new ScanTaskCallBack();
    private CleanTaskCallBack cleanCallback = new CleanTaskCallBack();
    /**
     * Holder the clean runs on. startScan creates it empty, onRubbishFound adds to it, and
     * dealWithScanResult replaces it with the scanner's holder.
     */
    private RubbishHolder rubbishHolder;
    /**
     * Set once results are final, whether the scan finished or the user cancelled it. It makes the
     * scan callbacks ignore later events and switches the operate button from cancel to clean.
     */
    private boolean scanDone = false;
    /**
     * Set only in onBackPressed. Once set, scheduling, scan callbacks and every Handler message
     * are ignored.
     */
    private boolean activityFinished = false;
    /**
     * Number of delayed waits made before scanning. startScanIfNeed caps it at 10 before forcing
     * the scan.
     */
    private int dataWaitCount = 0;
    /**
     * Number of failed scanDisk attempts. After 5 retries the next failure leaves for the finish
     * screen.
     */
    private int scanRetryCount = 0;
    /**
     * Set when the clean checks fail, so that onResume goes straight to the finish screen.
     */
    private boolean finishOnResume = false;
    /**
     * Set once startScanIfNeed hands off to startScan. Any later retries call startScan directly
     * and skip the wait logic.
     */
    private boolean scanPending = false;
    /**
     * Set when cleanRubbish is accepted. onDestroy then leaves releasing the clean manager to the
     * clean callback.
     */
    private boolean cleanStarted = false;
    /**
     * Set only when scanDisk accepts the request, so startScan never starts a second scan.
     */
    private boolean scanStarted = false;

    /**
     * Builds the views with placeholder groups and a disabled operate button, starts the header
     * animation, and gets the clean manager. It then starts the scan checks only when the stored
     * flag is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLanguage();
        setContentView(R.layout.cleanup_activity_main_layout);
        setupToolbar(R.id.toolbar);
        fadeLayout = (RelativeLayout) findViewById(R.id.cleanup_header_fade_rl);
        headerBgContainer = (RelativeLayout) findViewById(R.id.cleanup_header_bg_container);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.cleanup_header_collapsing_toolbar);
        // Size 0 gives the starting header color before any rubbish is found.
        updateHeaderColor(0);
        recyclerView = (RecyclerView) findViewById(R.id.cleanup_act_main_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        initGroups();

        // Binds displayGroups, which at this point holds only the four placeholders from
        // initGroups.
        adapter = new ExpandableAdapter<ExpandableItem>(this, displayGroups,
                ShowMode.SHOW_COLLAPSE_CHILDS);
        recyclerView.setAdapter(adapter);
        suggestSizeText = (TextView) findViewById(R.id.cleanup_act_main_suggest_size);
        suggestSizeText.setText(String.format("%d", 0));
        suggestTextView = (TextView) findViewById(R.id.cleanup_act_main_suggest_text);
        suggestUnitText = (TextView) findViewById(R.id.cleanup_act_main_suggest_unit);
        // use arial font for size layout.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
        // The size number and its unit share one font, so the two parts look like one value.
        suggestSizeText.setTypeface(typeface);
        suggestUnitText.setTypeface(typeface);
        powerByText = (TextView) findViewById(R.id.cleanup_act_main_powerby);
        powerByText.setOnClickListener(this);
        operateButton = (TextView) findViewById(R.id.cleanup_act_main_btn);
        operateButton.setOnClickListener(this);
        // The button stays disabled until a suggested size above zero is known.
        setOperateBtnClickable(false);
        // createRotateAnimator starts the looping header animation itself. This call just keeps
        // the set so it can be cancelled later.
        rotateAnimator = createRotateAnimator();

        // The manager must exist before checkPermissionAndScan, because startScan calls scanDisk
        // on it and treats null as a failed start.
        cleanManager = ManagerCreatorF.getManager(CleanManager.class);

        // Scanning is started here only when the flag is set. In this class, the only other caller
        // of checkPermissionAndScan is onRequestPermissionsResult.
        if (AppHelper.hasFlag(
                this, AppHelper.FLAG_KEY)) {
            checkPermissionAndScan();
        }
        // The flag is cleared right after it is read, so a later recreation of the activity does
        // not trigger the check again.
        AppHelper.setFlag(this, AppHelper.FLAG_KEY, 0);

        Intent intent = getIntent();
        if (intent != null) {
            // When the launching intent names a source, that source is recorded as an event.
            String srcId = intent.getStringExtra(AppHelper.EXTRA_SOURCE);
            if (!TextUtils.isEmpty(srcId)) {
                AppHelper.recordEvent(srcId);
            }
        }
    }

    /**
     * Starts the scan when both clean checks pass, otherwise finishes on resume.
     */
    public void checkPermissionAndScan() {
        // Both checks must be true to scan. A false isCleanFinished, which CleanTaskCallBack
        // writes while a clean is running, also sends the activity to the finish screen. Leaving
        // is deferred to onResume, so it takes effect once the activity is resumed.
        boolean cleanDue = CleanupUtils.isCleanDue(this);
        if (cleanDue && CleanupUtils.isCleanFinished(this)) {
            startScanIfNeed();
        } else {
            finishOnResume = true;
        }
    }

    /**
     * Any denied permission, or an empty result array from an interrupted request, finishes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checked first, because with zero results the per-permission loop would have nothing to
        // reject.
        if (grantResults.length == 0) {
            finish();
            return;
        }
        //if user does not grant permissions, close this activity.
        for (int i = 0; i < permissions.length; i++) {
            // Indexes grantResults by position in permissions, so the two arrays are expected to
            // have matching lengths.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        LogUtil.logWarn(TAG, "onRequestPermissionsResult successfully");
        // Every permission was granted, so the same clean checks as onCreate decide whether to
        // scan.
        checkPermissionAndScan();
    }

    // Active actionbar overflow menu(three point).
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The extra menu only appears when a pre-install time is known, meaning the value is not
        // zero.
        if (MenuInfoParser.getPreInstallTime(this) != 0) {
            getMenuInflater().inflate(R.menu.cleanup_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means handled. Only the slimming item is handled here, and every other item goes to
        // the superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_mobile_slimming:
                Intent intent = new Intent(this, MobileSlimmingActivity.class);
                startActivity(intent);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleanup_act_main_powerby:
                try {
                    // Opens a fixed store link with a VIEW intent. If no app can handle it, the
                    // ActivityNotFoundException is logged and nothing else happens.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.cleaner&referrer=utm_source%3Dexample"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    logDebug("" + anfe.toString());
                }
                break;
            case R.id.cleanup_act_main_btn:
                AppHelper.recordEvent("ONETAP_CLEAN");
                // The one button has two roles. Before results it cancels the scan, and after
                // scanDone it starts the clean.
                if (scanDone) {
                    logDebug("onClick startClean");
                    startClean();
                } else {
                    logDebug("onClick cancelScan");
                    // Disabled before cancelling, so repeated taps cannot cancel twice.
                    // refreshCheckedSize enables it again if the partial results have a checked
                    // size.
                    operateButton.setClickable(false);
                    operateButton.setEnabled(false);
                    cancelScan();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Cancels one notification with a fixed id each time the screen resumes.
            nm.cancel(17485421);
        }
        // Set by checkPermissionAndScan when the checks fail. startFinishActivity launches the
        // finish screen and ends this one.
        if (finishOnResume) {
            startFinishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the header animation and any running scan, then drops queued Handler messages so
        // none of them touches views after destruction.
        cancelRotateAnimator();
        // Passes 0 to cancelScan, the same argument cancelScan() uses.
        if (cleanManager != null) {
            cleanManager.cancelScan(0);
        }
        ImageLoader.getInstance().clearCache();
        uiHandler.removeCallbacksAndMessages(null);
        //make cleanManager onDestroy
        if (!cleanStarted && cleanManager != null) {
            logDebug("cleanManager onDestroy");
            // Only released when no clean was started. A running clean keeps the manager, and
            // CleanTaskCallBack releases it through releaseCleanManager when the clean ends. The
            // field is nulled so later null checks treat it as gone.
            try {
                cleanManager.onDestroy();
                cleanManager = null;
            } catch (Exception e) {
                logDebug("cleanManager onDestroy exception:" + e.toString());
            }
        }
        super.onDestroy();
    }

    /**
     * Gate before scanning. It waits on a background thread while the rubbish data is being
     * updated, and runs at most once per activity because of scanPending.
     */
    private void startScanIfNeed() {
        if (activityFinished || scanPending) {
            return;
        }
        logDebug("startScanIfNeed prepare");
        // on the first try, or while the scan data is updating, wait before scanning.
        if (dataWaitCount == 0 || !CleanupUtils.isRubbishUpdateState(getApplicationContext())) {
            logDebug("startScanIfNeed but dat is updating...after try " + dataWaitCount + " times");
            // Worked trace: count 0 waits 1 s, and counts 1 to 9 wait 2 s each while the update
            // state stays false. That gives at most 1 + 9 × 2 = 19 s before count reaches 10 and
            // the scan is forced.
            if (dataWaitCount < 10) {
                startScanDelay((dataWaitCount == 0));
                dataWaitCount++;
                return;
            } else {
                // reset updating state
                logDebug("startScanIfNeed try times out, fouce start scan");
                // Writing true ends the waiting, so the next checks no longer see an update in
                // progress.
                CleanupUtils.setRubbishUpdateState(this, true);
            }
        }
        // Set before startScan, so later retries, which come in through MSG_START_SCAN_DELAY, skip
        // these waits.
        scanPending = true;
        startScan();
    }

    private void startScan() {
        // scanStarted prevents a second scanDisk call if a retry message arrives after a scan has
        // started.
        if (activityFinished || scanStarted) {
            return;
        }
        // A fresh holder receives the entities from onRubbishFound while the scan runs.
        rubbishHolder = new RubbishHolder();
        // These directory paths are handed to scanDisk together with the scan callback.
        Set<String> whiteDirs = new HashSet<String>();
        whiteDirs.add("/Android/data/com.bravimex.ufogames/files/Games");
        whiteDirs.add("/mtklog");
        whiteDirs.add("/Logs");
        whiteDirs.add("/Recording");
        logDebug("startScan prepare");
        // A null manager or a false return from scanDisk both count as a failed start. On success
        // the button becomes the stop-scan button and the running total restarts at 0.
        if (cleanManager != null && cleanManager.scanDisk(scanCallback, whiteDirs)) {
            logDebug("startScan success");
            operateButton.setText(getResources().getString(R.string.cleanup_stop_scan));
            selectedSize = 0;
            scanStarted = true;
        } else {
            logDebug("startScan failed and startScanDelay");
            // Failures go to the bounded retry, not back to startScanIfNeed, so the data-update
            // waits are not repeated.
            retryScanDelay();
        }
    }

    private void startScanDelay(final boolean isFirstInit) {
        // Sleeps on a plain thread rather than the UI thread. It then returns to the UI thread
        // through MSG_START_SCAN_IF_NEED, whose handler calls startScanIfNeed again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int init_sleep_wait_time = 1000;
                    final int update_sleep_wait_time = 2000;
                    if (isFirstInit) {
                        logDebug("startScanIfNeedDelay when first init sleep 1s");
                        Thread.sleep(init_sleep_wait_time);
                    } else {
                        logDebug("startScanIfNeedDelay when wait update 2s");
                        Thread.sleep(update_sleep_wait_time);
                    }
                    // Sent through the Handler, so startScanIfNeed and its view updates run on the
                    // Handler's thread.
                    uiHandler.sendEmptyMessage(MSG_START_SCAN_IF_NEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void retryScanDelay() {
        final int wait_time_ms = 1000;
        // Worked trace: failures with counts 0 to 4 each schedule a retry 1 s later. The sixth
        // failure, at count 5, goes to the finish screen instead.
        if (scanRetryCount < 5) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(wait_time_ms);
                        uiHandler.sendEmptyMessage(MSG_START_SCAN_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Retries are used up, so whatever selectedSize holds is passed on to the finish
            // screen.
            startFinishActivity();
        }
        scanRetryCount++;
    }

    private void startClean() {
        logDebug("startClean prepare");
        // Cleans the holder from the scan result. Only an accepted request marks the clean time,
        // locks the list and hides the button. The animation and exit are driven by
        // CleanTaskCallBack.
        if (cleanManager != null && cleanManager.cleanRubbish(rubbishHolder, cleanCallback)) {
            logDebug("cancelScan success");
            cleanStarted = true;
            CleanupUtils.markCleanTime(getApplicationContext());
            // stop scroll with velocity.
            recyclerView.stopScroll();
            // disable touch event.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes every touch, so the list cannot be scrolled or
                    // toggled while its rows animate away.
                    return true;
                }
            });
            operateButton.setClickable(false);
            operateButton.setEnabled(false);
            // Hidden rather than only disabled, so nothing of the button stays visible during the
            // clean.
            operateButton.setVisibility(View.INVISIBLE);
        } else {
            logDebug("cancelScan failed");
        }
        logDebug("cancelScan end");
    }

    private void cancelScan() {
        logDebug("cancelScan");
        // scanDone is set before the result is handled, so any later finish or error callback from
        // the scan is ignored. The partial holder built so far is shown as the result.
        scanDone = true;
        dealWithScanResult(rubbishHolder);
        // The scan is cancelled after the partial results are queued, so the UI update does not
        // wait on the scanner.
        cleanManager.cancelScan(0);
    }

    private void dealWithScanResult(RubbishHolder rubbishHolder) {
        // Records the scan time and rebuilds groupList and rubbishGroups from the holder. The view
        // swap is left to MSG_SDSCANNER_END on the Handler.
        CleanupUtils.markScanTime(this);
        this.rubbishHolder = rubbishHolder;
        // Removes the placeholders from initGroups, so groupList then holds only scanned groups.
        groupList.clear();
        logDebug("dealWithScanResult");
        if (rubbishHolder != null) {
            suggestedSize = 0;
            // Groups are added in this order: installed packages, apk files, system rubbish, and
            // uninstalled packages. This is the same order as the placeholders. Each builder adds
            // to suggestedSize.
            addPackageGroups(rubbishHolder.getmInstallRubbishes(), true);
            addApkGroup(rubbishHolder);
            addSystemGroup(rubbishHolder);
            addPackageGroups(rubbishHolder.getmUnInstallRubbishes(), false);
            logDebug("mCurrentSelectRubbishInResult = " + suggestedSize);
        }
        logDebug("dealWithScanResult sendEmptyMessage");
        // The view update always goes through the Handler, even when the holder is null. In that
        // case the Handler finds no rubbish and leaves for the finish screen.
        uiHandler.sendEmptyMessage(MSG_SDSCANNER_END);
        logDebug("dealWithScanResult end");
    }

    private void refreshCheckedSize() {
        logDebug("setCkeckedRubbishesSize");
        // Shows selectedSize split into number and unit, and puts the formatted size in the button
        // label. The button is enabled only when the size is above 0.
        SizeText checkedSizeText = CleanupUtils.formatSizeParts(selectedSize);
        suggestSizeText.setText(checkedSizeText.getText());
        suggestUnitText.setText(checkedSizeText.getUnit());
        operateButton.setText(getResources().getString(R.string.cleanup_one_click_clean) + "(" +
                CleanupUtils.formatSize(selectedSize) + ")");
        setOperateBtnClickable(selectedSize > 0);
    }


    /**
     * Adds the suggested system rubbish as one group.
     */
    private void addSystemGroup(RubbishHolder rubbishHolder) {
        // Keeps only system entries that have a size and are suggested. The group therefore starts
        // fully checked, with its selected size equal to its total.
        CleanupGroup systemGroup = new CleanupGroup();
        long systemSize = 0;
        long systemSelectedSize = 0;
        if (rubbishHolder.getmSystemRubbishes() != null) {
            List<CleanupItem> itemList = new ArrayList<CleanupItem>();
            for (Map.Entry<String, RubbishEntity> entry : rubbishHolder
                    .getmSystemRubbishes().entrySet()) {
                CleanupItem item;
                RubbishEntity rubbishEntity = entry.getValue();
                long entitySize = rubbishEntity.getSize();
                // Because the entity must be suggested to get here, setChecked always receives
                // true and each size is counted as selected.
                if (entitySize != 0 && rubbishEntity.isSuggest()) {
                    item = new CleanupItem();
                    item.setChecked(rubbishEntity.isSuggest());
                    item.setType(0);
                    item.setSize(entitySize);
                    item.setPackageName(rubbishEntity.getDescription());
                    item.setEntity(rubbishEntity);
                    itemList.add(item);
                    systemSize += entitySize;
                    // Example: suggested entries of 4 MB and 6 MB give systemSize 10 MB and
                    // systemSelectedSize 10 MB. A 0-byte or unsuggested entry adds nothing to
                    // either.
                    systemSelectedSize = rubbishEntity.isSuggest() ?
                            systemSelectedSize + entitySize : systemSelectedSize;
                }
            }
            systemGroup.setChildren(itemList);
        }

        // An empty or missing child list adds no group at all, so the system group disappears from
        // the results.
        if (systemGroup.getChildren() == null || systemGroup.getChildren().isEmpty()) {
            return;
        }
        systemGroup.setIconRes(R.drawable.cleanup_rubbish_type_system);
        systemGroup.setType(0);
        systemGroup.setTitle(getResources().getString(R.string.cleanup_system_rubbish_file));
        systemGroup.setSelectedSize(systemSelectedSize);
        systemGroup.setTotalSize(systemSize);
        groupList.add(systemGroup);

        GroupItemView view = new GroupItemView(systemGroup, this);
        view.setSizeListener(this);
        // Called with the same (false, false) states as the uninstalled group. The installed
        // package group and the apk group do not call setStates.
        view.setStates(false, false);
        rubbishGroups.add(view);
        // Only the selected part feeds the total that is shown when results arrive.
        suggestedSize += systemSelectedSize;
    }

    /**
     * Adds the apk files found by the scan as one group.
     */
    private void addApkGroup(RubbishHolder rubbishHolder) {
        // One child per non-empty apk file found. Unlike the other groups, unsuggested files are
        // kept as unchecked children, so the selected size can be less than the total.
        CleanupGroup apkGroup = new CleanupGroup();
        long apkSize = 0;
        long apkSelectedSize = 0;
        CleanupItem apkItem;
        List<CleanupItem> itemList = new ArrayList<CleanupItem>();
        if (rubbishHolder.getmApkRubbishes() != null) {
            for(RubbishEntity rubbishEntity : rubbishHolder.getmApkRubbishes()){
                long size = rubbishEntity.getSize();
                if (size != 0) {
                    apkItem = new CleanupItem();
                    // The title is the first element of the entity's rubbish key list.
                    apkItem.setTitle((String) rubbishEntity.getRubbishKey().get(0));
                    apkItem.setChecked(rubbishEntity.isSuggest());
                    apkItem.setType(1);
                    apkItem.setSize(size);
                    apkItem.setPackageName(rubbishEntity.getAppName());
                    String desc = rubbishEntity.getDescription();
                    logDebug("" + desc);
                    // The scanner's description is compared with the English and Chinese texts for
                    // uninstalled, newer version and older version, and replaced with the
                    // localized text. Any other description is shown as installed.
                    if (desc.equals(getResources().getString(R.string.cleanup_apk_uninstalled_en)) ||
                            desc.equals(getResources().getString(R.string.cleanup_apk_uninstalled_cn))) {
                        desc = getResources().getString(R.string.cleanup_apk_uninstalled);
                    } else if (desc.equals(getResources().getString(R.string.cleanup_apk_new_version_en))
                            || desc.equals(getResources().getString(R.string.cleanup_apk_new_version_cn))) {
                        desc = getResources().getString(R.string.cleanup_apk_new_version);
                    } else if (desc.equals(getResources().getString(R.string.cleanup_apk_old_version_en)) ||
                            desc.equals(getResources().getString(R.string.cleanup_apk_old_version_cn))) {
                        desc = getResources().getString(R.string.cleanup_apk_old_version);
                    } else {
                        desc = getResources().getString(R.string.cleanup_apk_installed);
                    }

                    // The description is stored with a leading slash.
                    apkItem.setDescription("/" + desc);
                    apkItem.setEntity(rubbishEntity);
                    itemList.add(apkItem);
                    apkSelectedSize = rubbishEntity.isSuggest() ? apkSelectedSize + size : apkSelectedSize;
                    apkSize += size;
                }
            }
        }

        // When every apk file is empty or none was found, no apk group is added.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        apkGroup.setChildren(itemList);
        apkGroup.setIconRes(R.drawable.cleanup_rubbish_type_apk);
        apkGroup.setType(0);
        apkGroup.setTitle(getResources().getString(R.string.cleanup_rubbish_apk));
        apkGroup.setSelectedSize(apkSelectedSize);
        apkGroup.setTotalSize(apkSize);
        groupList.add(apkGroup);

        GroupItemView view = new GroupItemView(apkGroup, this);
        view.setSizeListener(this);
        rubbishGroups.add(view);
        // Only the sizes of suggested apk files are added to the total that starts selected.
        suggestedSize += apkSelectedSize;
    }

    /**
     * Collects suggested, non-empty entities that name a package, and merges them into one child
     * per package. The result is a single group, marked installed or uninstalled by the flag.
     */
    private void addPackageGroups(Map<String, RubbishEntity> rubbishEntitys, boolean isInstalled) {
        if (rubbishEntitys == null) {
            return;
        }
        Map<String, List<RubbishEntity>> uninstallEntitys = new HashMap<String, List<RubbishEntity>>();
        for (Map.Entry<String, RubbishEntity> entry : rubbishEntitys.entrySet()) {
            RubbishEntity entity = entry.getValue();
            String pkg = entity.getPackageName();
            // Entities without a package name, with zero size or not suggested are left out. Every
            // child built below is therefore fully suggested.
            if (pkg == null || entity.getSize() == 0 || !entity.isSuggest()) {
                continue;
            }
            // Example: entities of 3 MB and 2 MB for the same package end up in one list, which
            // becomes a single 5 MB child. The child order follows HashMap iteration order.
            if (uninstallEntitys.containsKey(pkg)) {
                uninstallEntitys.get(pkg).add(entity);
            } else {
                List<RubbishEntity> r = new ArrayList<RubbishEntity>();
                r.add(entity);
                uninstallEntitys.put(pkg, r);
            }
        }

        if (uninstallEntitys.size() <= 0) {
            return;
        }
        CleanupGroup pkg = new CleanupGroup();
        long allsize = 0;
        List<CleanupItem> itemList = new ArrayList<CleanupItem>();
        CleanupItem item;
        for (Map.Entry<String, List<RubbishEntity>> entry : uninstallEntitys.entrySet()) {
            List<RubbishEntity> rubbishEntityList = entry.getValue();
            long size = 0;
            for (RubbishEntity rubbishEntity : rubbishEntityList) {
                size += rubbishEntity.getSize();
            }
            // The first entity supplies the app name and package name for the whole merged child.
            RubbishEntity firstRubbish = rubbishEntityList.get(0);
            if (size == 0) {
                continue;
            }
            item = new CleanupItem();
            item.setSize(size);
            item.setPackageName(firstRubbish.getAppName());
            item.setTitle(firstRubbish.getPackageName());
            item.setType(2);
            // Checked without condition, because every merged entity was suggested.
            item.setChecked(true);
            item.setEntities(rubbishEntityList);
            itemList.add(item);
            allsize += size;
        }

        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        pkg.setChildren(itemList);
        pkg.setType(0);
        if (isInstalled) {
            pkg.setIconRes(R.drawable.cleanup_rubbish_type_install);
            pkg.setTitle(getResources().getString(R.string.cleanup_application_rubbish_file));
        } else {
            pkg.setIconRes(R.drawable.cleanup_rubbish_type_uninstall);
            pkg.setTitle(getResources().getString(R.string.cleanup_rubbish_uninstall));
        }
        // Selected and total are the same, since each child starts checked.
        pkg.setSelectedSize(allsize);
        pkg.setTotalSize(allsize);
        groupList.add(pkg);

        GroupItemView view = new GroupItemView(pkg, this);
        view.setSizeListener(this);
        // The uninstalled variant gets setStates(false, false). The installed variant keeps its
        // default states.
        if (!isInstalled) {
            view.setStates(false, false);
        }
        rubbishGroups.add(view);
        // The whole group size counts toward the suggested total.
        suggestedSize += allsize;
    }

    /**
     * Builds the four placeholder groups shown while scanning, with type 2 and no children. Their
     * order matches the order in which dealWithScanResult adds the real groups.
     */
    private void initGroups() {
        // package group.
        CleanupGroup pkg = new CleanupGroup();
        pkg.setTitle(getResources().getString(R.string.cleanup_application_rubbish_file));
        pkg.setIconRes(R.drawable.cleanup_rubbish_type_install);
        pkg.setType(2);
        groupList.add(pkg);
        // apk group.
        CleanupGroup apkGroup = new CleanupGroup();
        apkGroup.setTitle(getResources().getString(R.string.cleanup_rubbish_apk));
        apkGroup.setIconRes(R.drawable.cleanup_rubbish_type_apk);
        apkGroup.setType(2);
        groupList.add(apkGroup);
        // system junk group.
        CleanupGroup systemGroup = new CleanupGroup();
        systemGroup.setTitle(getResources().getString(R.string.cleanup_system_rubbish_file));
        systemGroup.setIconRes(R.drawable.cleanup_rubbish_type_system);
        systemGroup.setType(2);
        groupList.add(systemGroup);
        // uninstall group.
        CleanupGroup uninstallGroup = new CleanupGroup();
        uninstallGroup.setTitle(getResources().getString(R.string.cleanup_rubbish_uninstall));
        uninstallGroup.setIconRes(R.drawable.cleanup_rubbish_type_uninstall);
        uninstallGroup.setType(2);
        groupList.add(uninstallGroup);

        // Wraps each placeholder in a view for the adapter. They stay on screen until
        // MSG_SDSCANNER_END.
        for (int i = 0; i < groupList.size(); i++) {
            displayGroups.add(new GroupItemView(groupList.get(i), this));
        }

    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Used as the distance the header shape slides across.
        return wm.getDefaultDisplay().getWidth();
    }

    private void updateHeaderColor(long size) {
        // The same color goes to the collapsed scrim and the expanded background, so the header
        // looks the same in both states.
        int color = ColorUtils.sizeToColor(size);
        scrimDrawable.setColor(color);
        collapsingToolbar.setContentScrim(scrimDrawable);
        headerBgContainer.setBackgroundColor(color);
    }

    private AnimatorSet createRotateAnimator() {
        // Stored before the animators are built, because every translation is measured in whole
        // screen widths.
        screenWidth = getScreenWidth();
        ObjectAnimator translateLeftAnim;
        ObjectAnimator translateRightAnim;
        ObjectAnimator translateLeftAnim2;
        ObjectAnimator translateRightAnim2;

        ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(
                fadeLayout,
                "rotationY",
                0,
                180
        );
        // Zero duration makes the flip instant between slides.
        rotateAnimator1.setDuration(0);

        translateLeftAnim = ObjectAnimator.ofFloat(
                fadeLayout,
                "translationX",
                -screenWidth,
                0);
        translateLeftAnim.setDuration(1200);

        translateRightAnim = ObjectAnimator.ofFloat(
                fadeLayout,
                "translationX",
                0,
                screenWidth);
        translateRightAnim.setDuration(400);

        ObjectAnimator rotateAnimator2 = ObjectAnimator.ofFloat(
                fadeLayout,
                "rotationY",
                180,
                0
        );
        rotateAnimator2.setDuration(0);

        translateLeftAnim2 = ObjectAnimator.ofFloat(
                fadeLayout,
                "translationX",
                screenWidth,
                0);
        translateLeftAnim2.setDuration(1200);

        translateRightAnim2 = ObjectAnimator.ofFloat(
                fadeLayout,
                "translationX",
                0,
                -screenWidth);
        translateRightAnim2.setDuration(400);

        // Chained order: flip to 180 degrees, slide in from the left (1200 ms), slide out to the
        // right (400 ms), flip back, slide in from the right (1200 ms), slide out to the left (400
        // ms). One cycle lasts 3200 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateRightAnim2).after(translateLeftAnim2);
        animatorSet.play(translateLeftAnim2).after(rotateAnimator2);
        animatorSet.play(rotateAnimator2).after(translateRightAnim);
        animatorSet.play(translateRightAnim).after(translateLeftAnim);
        animatorSet.play(translateLeftAnim).after(rotateAnimator1);
        // Starts immediately on creation. The listener added below only affects restarts after
        // this first run ends.
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Loops the set by starting it again whenever it ends, for as long as the field is
                // still set.
                if (rotateAnimator != null) {
                    rotateAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return animatorSet;
    }

    private void cancelRotateAnimator() {
        if (rotateAnimator != null) {
            AnimatorSet animator = rotateAnimator;
            // The field is nulled before cancel, because cancelling also ends the set. The end
            // listener then sees null and does not restart it.
            rotateAnimator = null;
            animator.cancel();
        }
    }

    @Override
    public void onSizeChanged(long changeSize) {
        // changeSize is a signed change reported by a group view through the size listener. The
        // button label, the number and the header color all follow the new total.
        selectedSize += changeSize;
        logDebug("onRubbishCheckChange changeSize = " + changeSize
                + " mCurrentSelectedRubbishesSize = " + selectedSize);
        refreshCheckedSize();
        SizeText sizeText = CleanupUtils.formatSizeParts(selectedSize);
        suggestSizeText.setText(sizeText.getText());
        suggestUnitText.setText(sizeText.getUnit());
        // The header color follows the checked total, the same way it does during the scan.
        updateHeaderColor(selectedSize);
    }

    private void startFinishActivity() {
        // Launches at most once. Both a finished activity and a destroyed one are skipped, so a
        // late message or callback does nothing.
        if (!activityFinished && !isDestroyed()) {
            Intent intent = new Intent();
            intent.setClass(this, CleanUpFinishAdvActivity.class);
            // Size details are only passed when something was selected. A zero size sends only the
            // title, the ads flag and the background color.
            if (selectedSize != 0) {
                intent.putExtra("CleanRubbishesSize", selectedSize);
                // The unit is read from the header view, so it matches the number the user last
                // saw.
                intent.putExtra("CleanRubbishesUnit", suggestUnitText.getText().toString());
                intent.putExtra("CleanRubbishesDescription", R.string.cleanup_rubbish_cleaned);
                intent.putExtra("CleanRubbishesDescriptionDetail", R.string.cleanup_finish_clean_size);
            }
            intent.putExtra("CleanFinishedTitle", R.string.cleanup_title);
            intent.putExtra("CleanIgnoreLocalAds", -1);
            intent.putExtra("CleanFinishBgColor", getResources().getColor(R.color.cleanup_bg_green));
            startActivity(intent);
            logDebug("startCleanUpFinishActivity and this finish");
            // This activity ends right after starting the finish screen.
            finish();
        }
    }

    private void setOperateBtnClickable(boolean isClickable) {
        // The button's current clickable state is used as the stored state, so repeated calls with
        // the same value do nothing.
        if (isClickable != operateButton.isClickable()) {
            if (isClickable) {
                logDebug("setOperateBtnClickable set isClickable = true");
                operateButton.setClickable(true);
                operateButton.setEnabled(true);
            } else {
                logDebug("setOperateBtnClickable set isClickable = false");
                operateButton.setClickable(false);
                operateButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logDebug("onBackPressed hasActFinished = true");
        // Set after the superclass handles back. Pending Handler messages and scan callbacks are
        // ignored from then on.
        activityFinished = true;
    }

    /*****************************************************************************************/
    // handler message.
    /*****************************************************************************************/
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Every message is dropped once the user has pressed back. This covers delayed retries
            // still sleeping on background threads.
            if (activityFinished) {
                logDebug("handleMessage:receive msg btn Act has finished,so do not deal this msg");
                return;
            }
            switch (msg.what) {
                case MSG_SDSCANNER_END:
                    // Results are shown only when the holder reports some rubbish and at least one
                    // group was built. Otherwise the activity goes straight to the finish screen.
                    if (rubbishHolder != null && rubbishHolder.getAllRubbishFileSize() != 0
                            && !rubbishGroups.isEmpty()) {
                        logDebug("handleMessage MSG_SDSCANNER_END getAllRubbishFileSize() != 0");
                        scanDone = true;
                        // The running total from the scan is replaced by the sum of the groups, so
                        // the header and button match the checked children.
                        selectedSize = suggestedSize;
                        refreshCheckedSize();
                        suggestTextView.setText(getResources().getString(
                                R.string.cleanup_suggest_clean));
                        powerByText.setVisibility(View.GONE);
                        fadeLayout.setVisibility(View.GONE);
                        cancelRotateAnimator();
                        // Swaps the placeholders for the real groups in the list the adapter
                        // holds, then refreshes it.
                        displayGroups.clear();
                        displayGroups.addAll(rubbishGroups);
                        adapter.notifyDataSetChanged();
                    } else {
                        logDebug("handleMessage MSG_SDSCANNER_END getAllRubbishFileSize() == 0");
                        startFinishActivity();
                    }
                    break;
                // Sent by onRubbishFound for each suggested entity. It shows the running
                // selectedSize while scanning and enables the button once that is above 0.
                case 33:
                    // a suggested rubbish was found while scanning, refresh the header.
                    SizeText sizeText = CleanupUtils.formatSizeParts(selectedSize);
                    suggestSizeText.setText(sizeText.getText());
                    suggestUnitText.setText(sizeText.getUnit());
                    updateHeaderColor(selectedSize);
                    if (selectedSize > 0) {
                        setOperateBtnClickable(true);
                    }
                    break;
                case MSG_START_SCAN_IF_NEED:
                    logDebug("handleMessage MSG_START_SCAN_IF_NEED:start prepare scan error "
                            + "because of *dat update,restart prepare scan delay by 1s");
                    // Runs the wait and retry logic again on the Handler's thread.
                    startScanIfNeed();
                    break;
                case MSG_START_SCAN_DELAY:
                    // Retry path after a failed scanDisk, scheduled by retryScanDelay.
                    startScan();
                    break;
                case MSG_SDSCAN_ERROR:
                    logDebug("handleMessage MSG_SDSCAN_ERROR:start scan error,restart scan delay by 1s");
                    // Handled by the same bounded retry as a failed scanDisk.
                    retryScanDelay();
                    break;
                case MSG_CLEAN_START:
                    logDebug("handleMessage MSG_CLEAN_START");
                    // Sent from onCleanStarted. Each visible row slides up by twice the list
                    // height, staggered 100 ms apart.
                    int height = recyclerView.getHeight();
                    List<ObjectAnimator> translateAnims = new ArrayList<ObjectAnimator>();
                    for (int index = 0; index < recyclerView.getChildCount(); index++) {
                        View childView = recyclerView.getChildAt(index);
                        if (childView == null) {
                            break;
                        }
                        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(
                                childView,
                                "translationY",
                                0,
                                -height * 2);
                        translateAnim.setDuration(400);
                        // Example: with 5 rows, the last starts at 400 ms and ends at 800 ms, so
                        // the rows leave one after another.
                        translateAnim.setStartDelay(index * 100);
                        translateAnims.add(translateAnim);
                    }

                    if (!translateAnims.isEmpty()) {
                        // Only the last row has a listener, because it ends last. Its end sends
                        // MSG_CLEAN_FINISHED.
                        translateAnims.get(translateAnims.size() - 1).
                                addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        uiHandler.sendEmptyMessage(MSG_CLEAN_FINISHED);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                    }
                    for (ObjectAnimator animator : translateAnims) {
                        animator.start();
                    }
                    break;
                case MSG_CLEAN_FINISHED:
                    // The finish screen opens only after the row animation, not when the clean
                    // itself reports an end.
                    logDebug("handleMessage MSG_CLEAN_FINISHED:startCleanUpFinishActivity after animation finish");
                    startFinishActivity();
                    break;
                default:
                    break;
            }


        }

        ;
    };
    /*****************************************************************************************/
    // clean up callback
    /*****************************************************************************************/
    CleanManager cleanManager;

    /**
     * Receives scanner events. Found entities go into rubbishHolder, and a finish or an error
     * hands the holder to dealWithScanResult, at most once because of scanDone.
     */
    class ScanTaskCallBack implements IScanTaskCallBack {

        public void onDirectoryChange(String dir, int count) {
        }

        public void onRubbishFound(RubbishEntity rubbishEntity) {
            // Entities arriving after back, or after the results are final, are ignored, so the
            // shown results do not change.
            if (activityFinished || scanDone) {
                return;
            }
            try {
                // A clone of each entity is stored, not the object passed in. If cloning fails,
                // the entity is only logged and is not stored.
                RubbishEntity entity = (RubbishEntity) rubbishEntity.clone();
                if (null != entity) {
                    rubbishHolder.addRubbish(entity);
                }
            } catch (CloneNotSupportedException e) {
                logDebug("ScanTaskCallBack onRubbishFound CloneNotSupportedException");
                e.printStackTrace();
            }

            // Suggested sizes add to the running total whether or not the clone was stored. Views
            // are updated through a Handler message, not from here.
            if (rubbishEntity.isSuggest()) {
                selectedSize += rubbishEntity.getSize();
                uiHandler.obtainMessage(33).sendToTarget();
            }
        }

        public void onScanCanceled(RubbishHolder rubbishHolder) {
            logDebug("ScanTaskCallBack onScanCanceled");
        }

        public void onScanError(int errorCode, RubbishHolder rubbishHolder) {
            logDebug("ScanTaskCallBack onScanError and error code = " + errorCode);
            // An error is treated like a finish, so whatever the scanner holds is shown. scanDone
            // is not set here, so a later finish can still replace it.
            if (!activityFinished && !scanDone) {
                dealWithScanResult(rubbishHolder);
            }
        }

        public void onScanFinished(RubbishHolder rubbishHolder) {
            logDebug("ScanTaskCallBack onScanFinished getSelectedRubbishFileSize = "
                    + rubbishHolder.getSelectedRubbishFileSize());
            logDebug("ScanTaskCallBack onScanFinished getSuggetRubbishFileSize = "
                    + rubbishHolder.getSuggetRubbishFileSize());
            logDebug("ScanTaskCallBack onScanFinished getAllRubbishFileSize = "
                    + rubbishHolder.getAllRubbishFileSize());
            // scanDone is set before handling, so a later cancel or error does not process a
            // second result.
            if (!activityFinished && !scanDone) {
                scanDone = true;
                dealWithScanResult(rubbishHolder);
            }
        }

        public void onScanStarted() {
            logDebug("ScanTaskCallBack onScanStarted");
            // The Handler has no case for MSG_SDSCANNER_START, so this message goes to the default
            // branch.
            uiHandler.sendEmptyMessage(MSG_SDSCANNER_START);
        }

    }

    /**
     * Tracks the clean: stores the clean-finished flag, collects cleaned paths for media deletion,
     * and releases the manager when the clean ends.
     */
    class CleanTaskCallBack implements ICleanTaskCallBack {
        /**
         * Paths reported during the clean. A HashSet means a path reported twice is deleted once.
         */
        private Set<String> cleanedPaths = new HashSet<>();
        private Context appContext;

        public void onCleanCanceled() {
            logDebug("CleanTaskCallBack onCleanCanceled");
            releaseCleanManager();
        }

        /**
         * An error still counts as finished, so checkPermissionAndScan allows a new scan later.
         * Media deletion is skipped on an error.
         */
        public void onCleanError(int errorCode) {
            CleanupUtils.setCleanFinished(appContext, true);
            releaseCleanManager();
            logDebug("CleanTaskCallBack onCleanError");
        }

        public void onCleanFinished() {
            logDebug("CleanTaskCallBack onCleanFinished");
            CleanupUtils.setCleanFinished(appContext, true);
            // Only the paths collected by onCleanProcessChange are passed on for media deletion.
            CleanupUtils.deleteMediaFiles(appContext, cleanedPaths);
            releaseCleanManager();
        }

        public void onCleanProcessChange(int process, String rubbishPath) {
            logDebug("CleanTaskCallBack onCleanProcessChange path = " + rubbishPath);
            // Every reported path is remembered for the media deletion in onCleanFinished.
            cleanedPaths.add(rubbishPath);

        }

        public void onCleanStarted() {
            // The application context is captured here because the other callbacks use it. Writing
            // false makes checkPermissionAndScan refuse to scan until an end callback writes true.
            appContext = getApplicationContext();
            CleanupUtils.setCleanFinished(appContext, false);
            logDebug("CleanTaskCallBack onCleanStarted");
            uiHandler.sendEmptyMessage(MSG_CLEAN_START);
        }

    }

    /**
     * Chooses the scanner's language from the locale's country. CN, HK and TW select 1, and any
     * other country selects 2. The notify calls are skipped when the language already matches.
     */
    private void initLanguage() {
        MultiLangManager multiLangManager = ManagerCreatorC.getManager(MultiLangManager.class);
        // Init language to Chinese as default
        multiLangManager.onCurrentLangNotify(1);
        String language = getResources().getConfiguration().locale.getCountry();
        logDebug("onCreate initLanguage = " + language);
        // Only the country code is checked, not the language code.
        if ("CN".equals(language) || "HK".equals(language) || "TW".equals(language)) {
            if (multiLangManager.getCurrentLang() != 1) {
                multiLangManager.onCurrentLangNotify(1);
            }
        } else {
            if (multiLangManager.getCurrentLang() != 2) {
                multiLangManager.onCurrentLangNotify(2);
            }
        }
    }

    /**
     * Destroys the manager, and also nulls it when it was already null, so onDestroy does not
     * destroy it a second time. An exception is logged instead of being passed on.
     */
    private void releaseCleanManager() {
        try {
            if (cleanManager != null) {
                cleanManager.onDestroy();
            }
            // Nulling it makes later calls that check for null treat the manager as gone.
            cleanManager = null;
        } catch (Exception e) {
            logDebug("cleanManager recycleCleanManager exception:" + e.toString());
        }
    }

    /**
     * Prefixes each message with a fixed marker under this class's tag, so these lines can be
     * filtered in the log.
     */
    private void logDebug(String msg) {
        LogUtil.logDebug(TAG, "@####@-" + msg);
    }

}
