/*
 * Runs a virus scan screen. It checks storage permission, starts the scan through VirusScanManager
 * and shows counts of risky installed apps and risky package files as results arrive. The static
 * ScanListener receives scan callbacks through a weak reference and reaches the screen mainly by
 * posting numbered messages to the static uiHandler on the main looper. When the scan view's
 * closing animation ends, the screen opens either a finish page (no risks) or ScanResultActivity,
 * whose returned lists are re-checked in onActivityResult. A delayed message ends the scan after
 * 90 seconds if the scanner never reports finishing.
 */
package com.bravimex.smartassist.features.virusclean;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseActivity;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.util.PackageUtils;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.main.util.VirusNotifier;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.bravimex.smartassist.features.virusclean.ani.ScanLayout;
import com.bravimex.smartassist.features.virusclean.ani.ScanView;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;
import com.bravimex.smartassist.features.virusclean.manager.ScanTimePrefs;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;

public class ScannerActivity extends BaseActivity {

    private final static String TAG = ScannerActivity.class.getSimpleName();
    private Context context;
    private TextView installedCountView;
    private TextView uninstalledCountView;
    /**
     * Static so that the static ScanListener can post to it without holding the activity. Message
     * codes: 1 ends the scan and routes to a result page, 2 shows the all-clear view, 3 shows the
     * live threat count, 4 recolors after returning from results, and 5 is the scan timeout.
     */
    static Handler uiHandler = null;
    /**
     * The handler this instance created; onDestroy compares against it so a closing instance never
     * clears a handler that a newer instance installed.
     */
    private Handler ownHandler;
    private ScanLayout scanLayout;
    private LinearLayout startResultLayout;
    private RelativeLayout scanMainLayout;
    private RelativeLayout scanContentLayout;
    private LinearLayout scanLayoutBelow;
    private View scanBottomView;
    /**
     * Risky installed apps from the installed-app phase; narrowed in onActivityResult to packages
     * that are still installed.
     */
    private List<ScanRiskInfo> installedResults = new ArrayList<>();
    /**
     * Risky package files, appended during the package phase and narrowed to files that still
     * exist after the results screen returns.
     */
    private List<ScanRiskInfo> uninstalledResults = new ArrayList<>();
    /**
     * Set when the scan-end animation completes; it gates both the results-area click and the use
     * of lists returned by ScanResultActivity.
     */
    private boolean scanFinished = false;
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Starts with the common status bar color; applyRiskColor later repaints it by risk
            // level.
            getWindow().setStatusBarColor(getResources().getColor(R.color.common_statusbar_bg));
        }
        setContentView(R.layout.qscanner_activity);
        this.context = this;
        packageManager = getPackageManager();

        bindViews();
        AppHelper.initStatistics(this,true);
        AppHelper.onEvent("ANTIVIRUS_MANAGER");
        // Each instance builds its own handler; an earlier instance's handler is emptied and
        // replaced here, and onDestroy clears it only while it is still this instance's.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (uiHandler == null) {
            uiHandler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        refreshCounts();
                    } else if (msg.what == 1) {
                        // Message 1 can come from a normal finish, a scan error or the timeout
                        // itself; removing the pending message 5 keeps the timeout from ending the
                        // scan a second time.
                        if (uiHandler != null) {
                            uiHandler.removeMessages(5);
                        }

                        // Results are judged only when the scan view's disappear animation ends,
                        // not when message 1 arrives.
                        scanLayout.startScan(new ScanView.DisappearCallback() {
                            @Override
                            public void onDisappear() {
                                // Setting this first lets the results-area click work and lets
                                // onActivityResult accept returned lists.
                                scanFinished = true;
                                refreshCounts();
                                // With no risks the finish page opens, and openFinishPage finishes
                                // this activity in either of its branches.
                                if(installedResults.size() == 0
                                        && uninstalledResults.size() == 0){
                                    scanLayout.setVirusFound(false);
                                    openFinishPage(R.string.str_virus_phone_safe);
                                    AppHelper.onEvent("ANTIVIRUS_SECURE_COUNT");
                                }
                                // Any package file raises the color to the highest level;
                                // installed-only risks keep the color already set, such as level 1
                                // from message 3.
                                if(uninstalledResults.size() > 0){
                                    applyRiskColor(2);
                                }
                                if(installedResults.size() > 0
                                        || uninstalledResults.size() > 0){
                                    scanLayout.setVirusFound(true);
                                    openScanResult();
                                    AppHelper.onEvent("ANTIVIRUS_FINDTHREATS");
                                }
                            }
                        });
                    } else if (msg.what == 2) {
                        // Sent only from onActivityResult once every listed risk is gone: the scan
                        // view is swapped for the completion view, colors return to normal, the
                        // badge animates and the finish page opens.
                        scanMainLayout.setVisibility(View.GONE);
                        virusKillFinishLayout.setVisibility(View.VISIBLE);
                        applyRiskColor(0);
                        setNavigationBarColor2();
                        playFinishAnimation();
                        openFinishPage(R.string.str_virus_safe_state);
                    }else if(msg.what == 3){
                        // Shows the live count of enabled risky apps gathered in onScanProgress,
                        // before the filtered installed list exists.
                        installedCountView.setText(String.valueOf(threatCount));
                        applyRiskColor(1);

                    } else if (msg.what == 4) {
                        // Sent after the results screen returns with risks left. Counts show the
                        // narrowed lists and the color follows the most severe kind left: 3 apps
                        // and 0 files gives level 1, and any remaining file gives level 2.
                        refreshCounts();

                        if(uninstalledResults.size() > 0){
                            applyRiskColor(2);
                        }
                        if(installedResults.size() > 0
                                && uninstalledResults.size() == 0){
                            applyRiskColor(1);

                        }
                    } else if (msg.what == 5) {
                        // Timeout path: asks the manager to release the scan, then ends it the
                        // same way as a normal finish through message 1.
                        VirusScanManager.getInstance().requestFree();
                        if (uiHandler != null) {
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                }
            };
            ownHandler = uiHandler;
        }
        // The listener is attached only when the privacy agreement is accepted; startScan checks
        // the same condition again before scanning.
        if (PrivacyAgreement.initIfAccepted(this)) {
            VirusScanManager.getInstance().setScanListener(new ScanListener(this));
        }
        // Without storage access the scan waits for onRequestPermissionsResult, which starts it on
        // a full grant or closes the screen.
        if (AppHelper.hasPermissions(this, AppHelper.STORAGE_PERMISSIONS)) {
            scanLayout.setVisibility(View.VISIBLE);
            scanLayout.invalidate();
            startScan();
        }else {
            String[] strings = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            AppHelper.requestPermissions(this,strings,0);
        }
        VirusNotifier.saveLastUseTime(this);
        Intent intent = getIntent();
        if(intent != null){
            // Forwards the launching intent's event extra to the statistics helper.
            AppHelper.onEvent(intent.getStringExtra(AppHelper.EXTRA_EVENT));
        }
    }



    /**
     * Passes both lists as serializable extras under the same keys ScanResultActivity sends them
     * back with; the reply is handled in onActivityResult.
     */
    private void openScanResult(){
        Intent intent = new Intent(context,ScanResultActivity.class);
        intent.putExtra("key_result_install", (Serializable)installedResults);
        intent.putExtra("key_result_uninstall", (Serializable)uninstalledResults);
        startActivityForResult(intent, 1);
    }

    /**
     * Counts come from the list sizes and replace the live threatCount shown by message 3.
     */
    private void refreshCounts() {
        installedCountView.setText(String.valueOf(installedResults.size()));
        uninstalledCountView.setText(String.valueOf(uninstalledResults.size()));
    }

    /**
     * Scans only when the privacy agreement allows it, and arms message 5 so the scan is ended
     * even if no finish or error callback ever arrives.
     */
    private void startScan() {
        if (PrivacyAgreement.initIfAccepted(this)) {
            VirusScanManager.getInstance().startScan2();
            // Force the scan to end if it has not finished within 90 seconds
            if (uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(5, 90000);
            }
        }
    }

    /**
     * Both onScanProgress and filterScanResults use this test, so the live count and the final
     * lists apply the same exclusions: two scanResult codes and three package names, one of them
     * equal to this code's own Java package name.
     */
    private static boolean isReportedRisk(QScanResultEntity result) {
        return result.scanResult != 257
                && result.scanResult != 263
                && !result.packageName.equals("com.bravimex.smartassist")
                && !result.packageName.equals("com.rock.gota")
                && !result.packageName.equals("bd.g.salestracker");
    }

    /**
     * Only scanType 4 is handled, and the manager's current state picks the list: 102 rebuilds
     * installedResults from scratch, 104 appends to uninstalledResults. Every reported risk is
     * saved to VirusRecordStore, including frozen installed apps that are left off the list.
     */
    private void filterScanResults(int scanType, List<QScanResultEntity> results) {
        if (scanType == 4) {
            if (VirusScanManager.getInstance().getState() == 102) {//已安装APK扫描结果
                // A fresh list replaces earlier installed results, so a repeated 102 report does
                // not duplicate entries.
                installedResults = new ArrayList<>();

                for (QScanResultEntity result : results) {
                    if (isReportedRisk(result)) {
                        // The second argument tags the source: 0 here for installed apps, 1 below
                        // for package files.
                        ScanRiskInfo info = ScanTimePrefs.fromScanResult(result, 0);
                        VirusRecordStore.getInstance(this).saveRecord(info);
                        LogUtil.logWarn(TAG,"filterResult risk soft name:"+ info.getSoftName() + " ,path:"+ info.getPath()+" ,result:"+info.getScanResult());
                        // Frozen apps are not listed
                        if(!FreezeUtil.isPackageFreezed2(result.packageName)){
                            installedResults.add(info);
                        }
                    }
                }

            } else if (VirusScanManager.getInstance().getState() == 104) {//安装包扫描结果

                // Unlike the installed phase, this list is not reset first, so new entries add to
                // whatever it already holds.
                for (QScanResultEntity result : results) {
                    if (isReportedRisk(result)) {
                        LogUtil.logWarn(TAG, "filterResult risk APK name:"+ result.softName + " ,path:"+ result.path+" ,result:"+result.scanResult);
                        ScanRiskInfo info = ScanTimePrefs.fromScanResult(result, 1);
                        VirusRecordStore.getInstance(this).saveRecord(info);
                        uninstalledResults.add(info);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the scan view each time the screen is shown again, including after returning from
        // the results screen.
        if (scanLayout != null) {
            scanLayout.reset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan animation, clears the shared handler only if this instance still owns it,
        // then asks the manager to release the scan.
        if (scanLayout != null) {
            scanLayout.cancelScan();
        }
        if (uiHandler != null && uiHandler == ownHandler) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        VirusScanManager.getInstance().requestFree();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logWarn(TAG,"onActivityResult-scanFinish:" + scanFinished);
        // Returned lists are used only after the scan has ended and the results screen replied OK;
        // any other reply leaves the current lists unchanged.
        if(scanFinished && resultCode == Activity.RESULT_OK) {
            installedResults = new ArrayList<>();
            uninstalledResults = new ArrayList<>();

            List<ScanRiskInfo> return_install = (List<ScanRiskInfo>) data.getSerializableExtra("key_result_install");
            List<ScanRiskInfo> return_uninstall = (List<ScanRiskInfo>) data.getSerializableExtra("key_result_uninstall");

            // Entries survive only while still present: apps must still be installed and package
            // files must still exist. For example, 2 returned apps with one since uninstalled
            // leaves 1.
            if(return_install.size() > 0){
                for(ScanRiskInfo info : return_install){
                    if(PackageUtils.isPackageInstalled(packageManager,info.getPackageName())){
                        installedResults.add(info);
                    }
                }
            }
            if(return_uninstall.size() > 0){
                for(ScanRiskInfo info : return_uninstall){
                    if(FileAndAppManager.getInstance(context).fileExists(info.getPath())){
                        uninstalledResults.add(info);
                    }
                }
            }
            // key_normal_return defaults to true; only an explicit false closes this screen
            // without updating it.
            if(!data.getBooleanExtra("key_normal_return",true)){
                finish();
            }else {
                // With nothing left, the scan view is emptied and message 2 shows the all-clear
                // view; otherwise message 4 refreshes counts and color.
                if(installedResults.size() == 0 && uninstalledResults.size() == 0){
                    scanLayout.removeAllViews();
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(2);
                    }
                }else {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(4);
                    }
                }
            }
        }
    }

    /**
     * Installs the layout's framework Toolbar as the action bar, with navigation clicks calling
     * onBackPressed. In empty-title mode the toolbar title is blanked; otherwise, when
     * displayHomeAsUpEnabled is set, the separate title TextView is hidden instead. If neither
     * branch runs, the toolbar is not installed.
     */
    private void setupToolbar(int toolbarId, boolean displayHomeAsUpEnabled) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        if (AppHelper.useEmptyToolbarTitle()) {
            toolbar.setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            setActionBar(toolbar);
        } else if (displayHomeAsUpEnabled) {
            TextView titleName = (TextView) findViewById(R.id.toolbar_text_title);
            if (titleName != null) {
                titleName.setVisibility(View.GONE);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            setActionBar(toolbar);
        }
        // Hides the home icon and shows the up arrow on whatever action bar the window has at this
        // point.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void bindViews() {
        // finish() does not return, so under a test monkey the view lookups below still run.
        if(ActivityManager.isUserAMonkey()){
            finish();
        }
        setupToolbar(R.id.toolbar,true);
        installedCountView = (TextView) findViewById(R.id.risk_installed_apk_num);
        uninstalledCountView = (TextView) findViewById(R.id.risk_uninstalled_apk_num);
        scanLayout = (ScanLayout)findViewById(R.id.layout_scan);
        startResultLayout = (LinearLayout)findViewById(R.id.start_result_layout);
        scanMainLayout = (RelativeLayout)findViewById(R.id.scan_main_layout);
        scanContentLayout = (RelativeLayout)findViewById(R.id.scan_layout);
        scanLayoutBelow = (LinearLayout)findViewById(R.id.scan_layout_below);
        scanBottomView = findViewById(R.id.layout_scan_bottom);
        startResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps open results only after the scan has ended and found something; earlier
                // taps are ignored.
                if ((installedResults.size() > 0 || uninstalledResults.size() > 0)
                        && scanFinished) {
                    Intent intent = new Intent(context,ScanResultActivity.class);
                    intent.putExtra("key_result_install", (Serializable)installedResults);
                    intent.putExtra("key_result_uninstall", (Serializable)uninstalledResults);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // The scan view's own text link opens the results without the checks above.
        scanLayout.setOnScanTextClickListener(new ScanLayout.ScanTextClickListener() {
            @Override
            public void onClick2() {
                openScanResult();
            }
        });


        virusKillFinishLayout = (RelativeLayout)findViewById(R.id.virus_kill_finish_layout);
        finishStar1 = (ImageView)findViewById(R.id.cleanup_finish_animation_star1);
        finishStar2 = (ImageView)findViewById(R.id.cleanup_finish_animation_star2);
        finishStar3 = (ImageView)findViewById(R.id.cleanup_finish_animation_star3);
        finishStar4 = (ImageView)findViewById(R.id.cleanup_finish_animation_star4);
        finishStar5 = (ImageView)findViewById(R.id.cleanup_finish_animation_star5);
        finishRight = (ImageView)findViewById(R.id.cleanup_finish_animation_right);
        finishCenter = (RelativeLayout)findViewById(R.id.cleanup_finish_animation_center);
        finishContainer = (RelativeLayout)findViewById(R.id.cleanup_finish_animation_container);
        finishText = (TextView)findViewById(R.id.cleanup_finish_animation_tv);
    }

    /**
     * Maps a level to a color: 0 normal, 1 risk, 2 high risk, and any other value falls back to
     * normal. The color goes to the status bar (Lollipop and later), the action bar and its
     * stacked background, and the scan content area.
     */
    private void applyRiskColor(int level) {
        int colorId = getResources().getColor(R.color.virus_clean_normal_color);

        switch (level) {
            case 0:
                colorId = getResources().getColor(R.color.virus_clean_normal_color);
                break;
            case 1:
                colorId = getResources().getColor(R.color.virus_clean_risk_color);
                break;
            case 2:
                colorId = getResources().getColor(R.color.virus_clean_high_risk_color);
                break;
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(colorId);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ColorDrawable newColor = new ColorDrawable(colorId);
            actionBar.setBackgroundDrawable(newColor);
            actionBar.setStackedBackgroundDrawable(newColor);
        }

        scanContentLayout.setBackgroundColor(colorId);


    }

    /**
     * Views of the completion screen shown by message 2, bound in bindViews.
     */
    RelativeLayout virusKillFinishLayout ;
    ImageView finishStar1;
    ImageView finishStar2;
    ImageView finishStar3;
    ImageView finishStar4;
    ImageView finishStar5;
    ImageView finishRight;
    RelativeLayout finishCenter;
    RelativeLayout finishContainer;
    TextView finishText;
    /**
     * Risky installed apps whose enabled setting is exactly ENABLED, counted during scan progress
     * and shown by message 3; nothing in this class resets it.
     */
    int threatCount = 0;
    /**
     * Sets only the navigation bar, and only on Lollipop and later, to the normal color.
     */
    private void setNavigationBarColor2() {
        int colorId = getResources().getColor(R.color.virus_clean_normal_color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(colorId);
        }
    }

    /**
     * Opens the shared finish screen with jump type 2, the scan title, the main background color
     * and the given description string, then finishes this activity. Under a test monkey it only
     * finishes.
     */
    private void openFinishPage(int string) {
        if(ActivityManager.isUserAMonkey()){
            finish();
        }else {
            Intent intent = new Intent(context,GarbageCleanFinishAdvActivity.class);
            intent.putExtra("CleanJumpType", 2);
            intent.putExtra("CleanFinishedTitle", R.string.str_scan_title);
            intent.putExtra("CleanFinishBgColor", getResources().getColor(R.color.main_activity_background));
            intent.putExtra("CleanRubbishesDescriptionDetail", string);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Holds the activity only weakly, so the scan manager keeping this listener does not keep a
     * destroyed screen alive; each callback checks the reference and only logs once the activity
     * is gone.
     */
    private static class ScanListener extends QScanListener {
        WeakReference<ScannerActivity> activityRef = null;

        private ScanListener(ScannerActivity activity) {
            this.activityRef = new WeakReference<ScannerActivity>(activity);
        }

        private ScannerActivity getActivity() {
            return (activityRef != null) ? activityRef.get() : null;
        }

        @Override
        public void onScanStarted(int scanType) {
            ScannerActivity activity = getActivity();
            if (activity == null) {
                LogUtil.logWarn(TAG, "onScanStarted(), activity destroyed");
            }
        }

        @Override
        public void onScanProgress(int scanType, int progress, int total, QScanResultEntity result) {
            ScannerActivity activity = getActivity();
            if (activity == null) {
                LogUtil.logDebug(TAG, "onScanProgress(), activity destroyed");
            } else {
                LogUtil.logWarn(TAG, "onScanProgress11, currentScan:" + VirusScanManager.getInstance().getState()
                        + "scanType:[" + scanType + "]curr:[" + progress + "]total:[" + total + "] ,path:" + result.path +" ,scanResult:"+result.scanResult);
                // Live counting happens only in the installed-app phase (state 102); package-file
                // risks are collected only at finish.
                if (VirusScanManager.getInstance().getState() == 102) {//扫描已安装APK
                    if (isReportedRisk(result)) {
                        try {
                            // Apps at the default or disabled setting are still saved as records
                            // below but are not counted.
                            if(activity.getPackageManager().getApplicationEnabledSetting(result.packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
                                activity.threatCount++;
                                if(uiHandler != null){
                                    uiHandler.sendEmptyMessage(3);
                                }
                            }
                            VirusRecordStore.getInstance(activity.getApplicationContext())
                                    .saveRecord(ScanTimePrefs.fromScanResult(result,0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onScanError(int errCode) {
            LogUtil.logWarn(TAG, "onScanError, errCode:[" + errCode + "]");
            ScannerActivity activity = getActivity();
            if (activity == null) {
                LogUtil.logDebug(TAG, "onScanFinished(), activity destroyed");
            } else {
                // Error code -206 is ignored; any other error ends the scan through message 1, as
                // a normal finish would.
                if (errCode != -206) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        }

        @Override
        public void onScanPaused(int scanType) {
            LogUtil.logWarn(TAG, "onScanPaused, scanType:[" + scanType + "]");
        }

        @Override
        public void onScanContinue(int scanType) {
            LogUtil.logWarn(TAG, "onScanContinue, scanType:[" + scanType + "]");
        }

        @Override
        public void onScanCanceled(int scanType) {
            LogUtil.logWarn(TAG, "onScanCanceled, scanType:[" + scanType + "]");
        }

        @Override
        public void onScanFinished(int scanType, List<QScanResultEntity> results) {
            ScannerActivity activity = getActivity();
            if (activity == null) {
                LogUtil.logDebug(TAG, "onScanFinished(), activity destroyed");
            } else {
                LogUtil.logWarn(TAG, "onScanFinished1, scanType:[" + scanType + "]" + " ,currentScan:" +
                        VirusScanManager.getInstance().getState() + " ,result.size:"+results.size());
                // Results are filtered into the activity's lists at every finish, but only state
                // 104 with scanType 4 closes the scan, so the installed phase's finish just fills
                // installedResults.
                activity.filterScanResults(scanType, results);

                if (VirusScanManager.getInstance().getState() == 104
                        && scanType == 4) {
                    LogUtil.logWarn(TAG, "scanResult, install.size:" + activity.installedResults.size() + " ,uninstall.size:" + activity.uninstalledResults.size());
                    // Records the finish time of the completed scan before the ending animation
                    // starts.
                    ScanTimePrefs.saveLastScanTime(getActivity(), System.currentTimeMillis());
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.75 is 17.5,
     * plus 0.5 gives 18.
     */
    private int dpToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Scales the completion badge so its 200 dp height becomes the screen width divided by 1.82,
     * and shifts the text by half the height change so it follows the bottom edge of the badge,
     * which scales about its center. With a width of 1080 px at density 3 the height is 600 px,
     * the scale is 593.4/600 ≈ 0.989 and the shift ≈ -3.3 px.
     */
    private void playFinishAnimation() {
        WindowManager wm = getWindowManager();
        float width = wm.getDefaultDisplay().getWidth();
        float rContainerHeight = dpToPx(this, 200);
        float scale =  (width / 1.82f) / rContainerHeight;

        finishContainer.setScaleX(scale);
        finishContainer.setScaleY(scale);
        finishText.setTranslationY(rContainerHeight * (scale - 1.0f) / 2);

        ObjectAnimator actionX6 = ObjectAnimator.ofFloat(finishCenter, "scaleX", 1f, 1.1f, 1f);
        actionX6.setDuration(300);
        actionX6.setInterpolator(new LinearInterpolator());
        ObjectAnimator actionY6 = ObjectAnimator.ofFloat(finishCenter, "scaleY", 1f, 1.1f, 1f);
        actionY6.setDuration(300);
        actionY6.setInterpolator(new LinearInterpolator());
        ObjectAnimator actionX7 = ObjectAnimator.ofFloat(finishRight, "scaleX", 0.2f, 1f);
        actionX7.setDuration(300);
        actionX7.setInterpolator(new LinearInterpolator());
        ObjectAnimator actionY7 = ObjectAnimator.ofFloat(finishRight, "scaleY", 0.2f, 1f);
        actionY7.setDuration(300);
        actionY7.setInterpolator(new LinearInterpolator());
        ObjectAnimator actionX8 = ObjectAnimator.ofFloat(finishStar1, "ScaleX", 0.0f, 1f);
        actionX8.setDuration(300);
        actionX8.setStartDelay(500);
        ObjectAnimator actionY8 = ObjectAnimator.ofFloat(finishStar1, "ScaleY", 0.0f, 1f);
        actionY8.setDuration(300);
        actionY8.setStartDelay(500);
        ObjectAnimator actionX9 = ObjectAnimator.ofFloat(finishStar2, "ScaleX", 0.0f, 1f);
        actionX9.setDuration(300);
        actionX9.setStartDelay(550);
        ObjectAnimator actionY9 = ObjectAnimator.ofFloat(finishStar2, "ScaleY", 0.0f, 1f);
        actionY9.setDuration(300);
        actionY9.setStartDelay(550);
        ObjectAnimator actionX10 = ObjectAnimator.ofFloat(finishStar3, "ScaleX", 0.0f, 1f);
        actionX10.setDuration(300);
        actionX10.setStartDelay(700);
        ObjectAnimator actionY10 = ObjectAnimator.ofFloat(finishStar3, "ScaleY", 0.0f, 1f);
        actionY10.setDuration(300);
        actionY10.setStartDelay(700);
        ObjectAnimator actionX11 = ObjectAnimator.ofFloat(this.finishStar4, "ScaleX", 0.0f, 1f);
        actionX11.setDuration(300);
        actionX11.setStartDelay(300);
        ObjectAnimator actionY11 = ObjectAnimator.ofFloat(this.finishStar4, "ScaleY", 0.0f, 1f);
        actionY11.setDuration(300);
        actionY11.setStartDelay(300);
        ObjectAnimator actionX12 = ObjectAnimator.ofFloat(finishStar5, "ScaleX", 0.0f, 1f);
        actionX12.setDuration(300);
        actionX12.setStartDelay(650);
        ObjectAnimator actionY12 = ObjectAnimator.ofFloat(finishStar5, "ScaleY", 0.0f, 1f);
        actionY12.setDuration(300);
        actionY12.setStartDelay(650);
        // The check mark grows from 0.2 to full size after the 300 ms set delay, and when it ends
        // the center pulses to 1.1 and back. The stars run outside the set, each growing from zero
        // after its own delay of 300 to 700 ms.
        AnimatorSet set = new AnimatorSet();
        set.play(actionX7).with(actionY7);
        set.play(actionX6).after(actionY7);
        set.play(actionY6).after(actionY7);
        set.setStartDelay(300);
        set.start();
        actionX8.start();
        actionY8.start();
        actionX9.start();
        actionY9.start();
        actionX10.start();
        actionY10.start();
        actionX11.start();
        actionY11.start();
        actionX12.start();
        actionY12.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single denied permission, or an interrupted request, closes the screen without scanning.
        if (grantResults.length == 0) {
            finish();
            return;
        }
        // Each permission is checked against the grant result at the same index; all must be
        // granted.
        for(int i=0;i<permissions.length;i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                finish();
                return;
            }
        }
        // With every permission granted, the scan view is shown and the scan starts just as
        // onCreate does when access already exists.
        scanLayout.setVisibility(View.VISIBLE);
        scanLayout.invalidate();
        startScan();
    }
}
