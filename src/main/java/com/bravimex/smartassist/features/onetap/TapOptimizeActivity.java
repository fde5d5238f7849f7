/*
 * Runs a timed, three-stage one-tap optimize screen with rows for memory speedup, garbage cleanup
 * and a risk check. onCreate binds a remote clean service and a OneTapServiceConnector, starts a
 * thread that sorts stored risk records, and starts an ad load. A main-thread ScanHandler then
 * steps through numbered messages, each updating one row and posting the next step after a fixed
 * delay. The service callback, the record thread and the handler share plain fields (sizes in MB,
 * virusNum, the two risk lists, garbageCleanFinished, finishCount) that the last step reads. Step
 * 14 calls showResult, which opens ScanResultActivity or GarbageCleanFinishAdvActivity and
 * finishes this one, or defers that to onResume through pendingResult.
 */
package com.bravimex.smartassist.features.onetap;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.AppConstants;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.AdPlacement;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.garbageclean.module.service.ICallBack;
import com.bravimex.smartassist.features.garbageclean.module.service.IGarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.onetap.connector.OneTapServiceConnector;
import com.bravimex.smartassist.features.onetap.garbage.StorageUtil;
import com.bravimex.smartassist.features.onetap.widget.TapItemLayout;
import com.bravimex.smartassist.features.onetap.widget.WaveView;
import com.bravimex.smartassist.features.virusclean.ScanResultActivity;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TapOptimizeActivity extends BaseCompatActivity {

    final String logTag = "TapOptimizeActivity";

    /**
     * Rows found in onCreate and set up by initTapItems before any message touches them; messages
     * 1–4 drive this row, 5–8 cleanupItem and 10–13 safeProtectItem.
     */
    TapItemLayout memorySpeedupItem = null;
    TapItemLayout cleanupItem = null;
    TapItemLayout safeProtectItem = null;

    WaveView waveView;
    TextView countText;
    LinearLayout adsLayout;
    /**
     * Built with the no-argument Handler constructor in onCreate, so it uses the main looper and
     * every step may touch views directly.
     */
    ScanHandler scanHandler;

    /**
     * Bound in onCreate and unbound in onDestroy; steps 2, 3 and 4 read its getCacheSize,
     * getStatus and getCleanSize.
     */
    OneTapServiceConnector optimizeManager = null;

    // clean module
    IGarbageCleanService cleanService = null;
    private AdLoader2 adManager;

    /**
     * Only these two storage permissions are checked before the first scan message; a missing one
     * leads to a request for AppConstants.PERMISSIONS instead.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tap_optimize);
        // waveView must be found here, because step 7 calls startWave on it.
        waveView = (WaveView) findViewById(R.id.icon_main);

        // Step 1. init ui elements of TapOptimize
        memorySpeedupItem = (TapItemLayout) findViewById(R.id.item_memory_speedup);
        cleanupItem = (TapItemLayout) findViewById(R.id.item_cleanup);
        safeProtectItem = (TapItemLayout) findViewById(R.id.item_safe_protect);
        countText = (TextView) findViewById(R.id.info_optimize_count);
        // initTapItems dereferences all three rows, so it must follow the three lookups above.
        initTapItems();

        // Step 2. connect clean service
        bindCleanService();

        // Step 3. load the virus scan records
        startVirusScan();

        // Step 4. load ads
        initAds();

        // Step 5. connect optimize service
        optimizeManager = new OneTapServiceConnector(this);
        // Bound before the handler exists, giving the connector time before step 2 reads its cache
        // size 3000 ms after message 1.
        optimizeManager.bindService();

        // Step 6. main scan handler
        scanHandler = new ScanHandler();
        // The handler is created before this check so onRequestPermissionsResult, which posts
        // message 1, never finds it null; when the permissions are missing, nothing is posted
        // until the user answers.
        if (AppHelper.hasPermissions(getApplicationContext(), permissions)) {
            // all permission allowed, send  scan message
            scanHandler.sendEmptyMessage(1);
        } else {
            // permission not allowed, send request
            AppHelper.requestPermissions(this, AppConstants.PERMISSIONS, requestCode);
        }

        // Step 7. start scan animation
        waveView.startWave();

        setupToolbar(R.id.toolbar);

        // report log
        AppHelper.reportEvent("ONETAP_OPTIMIZE_MANAGER");
        // If the intent lacks EXTRA_FROM, getStringExtra returns null and that null is what gets
        // reported.
        AppHelper.setShownFlag(this, true);
        Intent i = getIntent();
        if (i != null) {
            String from = i.getStringExtra(AppHelper.EXTRA_FROM);
            AppHelper.reportEvent(from);
        }
    }

    /**
     * Installs the given toolbar as the support action bar and shows the up arrow without the app
     * icon; getSupportActionBar can return null, hence the check.
     */
    public void setupToolbar(int toolbarID) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarID);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only permissions in the required set decide the outcome, and any denial among them
        // finishes the activity, as do empty arrays from an interrupted request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            finish();
            return;
        }
        boolean isAllPermissionAllowed = true;
        for (int i = 0; i < permissions.length; i++) {
            if (AppHelper.getRequiredPermissions().contains(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionAllowed = false;
                }
            }
        }
        if (isAllPermissionAllowed) {
            // Posts the same message 1 that the granted path in onCreate posts, so the chain
            // starts from exactly one place per launch.
            scanHandler.sendEmptyMessage(1);
        } else {
            // one of not allowed, finish the activity
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The second call matches bindCleanService; serviceConnection stays the same object, as
        // unbindService requires.
        optimizeManager.unbindService();
        unbindService(serviceConnection);

        // A null token removes every pending message, so no delayed step fires on a destroyed
        // activity; handleMessage also checks isDestroyed as a second guard.
        scanHandler.removeCallbacksAndMessages(null);

        if (adsLayout != null) {
            adsLayout.removeAllViews();
        }
        // Listeners are cleared before destroy so a late ad event cannot call showAds or hide
        // adsLayout afterwards.
        if (adManager != null) {
            adManager.setCloseListener(null);
            adManager.setStateListener(null);
            adManager.destroy();
        }

        // cleanService is null when the service never connected or has disconnected, and then
        // there is nothing to unregister.
        if (cleanService != null) {
            try {
                cleanService.unregisterCallBack(cleanListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives each row its normal and pressed icons and title, then resetState, before the handler
     * starts any animation on it.
     */
    private void initTapItems() {
        memorySpeedupItem.setIconResources(R.drawable.ic_one_tap_ram_boost_normal,
                R.drawable.ic_one_tap_ram_boost_pressed);
        memorySpeedupItem.getContentView().setText(R.string.memory_su_memory_speed_up);
        memorySpeedupItem.resetState();

        cleanupItem.setIconResources(R.drawable.ic_one_tap_cleanup_normal,
                R.drawable.ic_one_tap_cleanup_pressed);
        cleanupItem.getContentView().setText(R.string.cleanup_title);
        cleanupItem.resetState();

        safeProtectItem.setIconResources(R.drawable.ic_one_tap_virus_normal,
                R.drawable.ic_one_tap_virus_pressed);
        safeProtectItem.getContentView().setText(R.string.one_tap_safe_guard);
        safeProtectItem.resetState();
    }

    private void bindCleanService() {
        // The package is set because bindService rejects implicit service intents from Android 5.0
        // on; BIND_AUTO_CREATE creates the service if needed, and work begins in
        // onServiceConnected.
        Intent serviceIntent = new Intent("ape.intent.action.EASY_SCAN_GARBAGE");
        serviceIntent.setPackage(AppHelper.getCleanPackage());
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startVirusScan() {
        // The thread is never joined; its results are first read at step 11, which runs at least
        // 3000 + 800 + 2000 + 6000 + 800 + 2000 + 800 ms after message 1.
        new Thread(virusScanRunnable).start();
    }

    private void startScanResultActivity2() {
        Intent intent = new Intent(getApplicationContext(), ScanResultActivity.class);
        // The lists are ArrayLists, which are Serializable, so the cast holds; ScanResultActivity
        // reads them under these two keys.
        intent.putExtra("key_result_install", (Serializable) installApks);
        intent.putExtra("key_result_uninstall", (Serializable) unInstallApks);
        startActivity(intent);
        finish();
        // finish only schedules the close, so the log line after it still runs.
        LogUtil.logWarn(logTag, "startScanResultActivity(), virusNum=" + virusNum +
                ", installApks=" + installApks.size() + ", unInstallApks=" + unInstallApks.size());
    }

    private int getColorCompat(int resId) {
        int color;

        // Context.getColor(int) exists from API 23 on, so older devices fall back to
        // Resources.getColor(int).
        if (Build.VERSION.SDK_INT > 22) {
            color = getColor(resId);
        } else {
            color = getResources().getColor(resId);
        }
        return color;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by step 14 when the activity was finishing or not in the foreground, so the result
        // opens once the user returns.
        if (pendingResult) {
            showResult();
        }
    }

    // Start display result
    private void showResult() {
        // risky apps found: open the scan result, else the clean finish page
        if (virusNum == 0) {
            // rubbishSizeMb is not part of this check: with freedMemoryMb 0, systemSizeMb 0 and
            // uninstallSizeMb 0 the finish page gets 0, and if any is nonzero it gets finishCount.
            if (freedMemoryMb == 0 && systemSizeMb == 0 && uninstallSizeMb == 0) {
                startCleanFinish(0);
            } else {
                startCleanFinish(finishCount);
            }
        } else {
            // Every loaded record lands in one of the two lists, so with virusNum above 0 this
            // usually opens ScanResultActivity.
            if (installApks.size() == 0 && unInstallApks.size() == 0) {
                startCleanFinish(finishCount);
            } else {
                startScanResultActivity2();
            }
        }
        AppHelper.reportEvent("ONETAP_OPTIMIZE_COMPLETE");
    }

    private void startCleanFinish(long finishCount) {
        // open the clean finish page, or just finish under a monkey test
        if (ActivityManager.isUserAMonkey()) {
            finish();
        } else {
            Intent finishIntent = new Intent();
            finishIntent.setClass(this, GarbageCleanFinishAdvActivity.class);
            // The finish page receives the count, jump type 3, the title resource id and the
            // background color under these keys.
            finishIntent.putExtra("CleanOneTapItemSize", finishCount);
            finishIntent.putExtra("CleanJumpType", 3);
            finishIntent.putExtra("CleanFinishedTitle", R.string.one_tap_optimize);
            finishIntent.putExtra("CleanFinishBgColor", getColorCompat(R.color.color_window_bg));
            startActivity(finishIntent);
            LogUtil.logWarn(logTag, "startCleanUpFinishActivity()");
            finish();
        }
    }

    private void initAds() {
        adsLayout = (LinearLayout) findViewById(R.id.layout_ads);
        // Hidden until onAdSuccess; onAdFailed calls the empty onAdSkipped, so a failed load
        // leaves it hidden.
        adsLayout.setVisibility(View.GONE);

        adManager = new AdLoader2(this, AdPlacement.ONE_TAB);
        adManager.setStateListener(new AdLoader2.AdStateListener() {
            @Override
            public void onAdSuccess() {
                showAds();
            }

            @Override
            public void onAdFailed() {
                onAdSkipped();
            }
        });
        adManager.setCloseListener(new AdLoader2.CloseListener() {
            @Override
            public void onClosed() {
                adsLayout.setVisibility(View.GONE);
            }
        });

        // Starts the load; the outcome arrives only through the state listener set above.
        adManager.loadConfigs();
    }

    private void showAds() {
        if (adsLayout != null) {
            adsLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps a second success from stacking a second ad view.
            adsLayout.removeAllViews();

            adsLayout.addView(adManager.getAdRootView());
        }
    }

    private void onAdSkipped() {

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cleanService = IGarbageCleanService.Stub.asInterface(service);
            // Both remote calls run on a separate thread, so the main thread does not wait on the
            // service.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Registering before startClean lets onStart and onStatsUpdate for this
                        // clean reach cleanListener.
                        cleanService.registerCallBack(cleanListener);
                        cleanService.startClean();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onDestroy and step 6 skip remote calls on a lost service.
            cleanService = null;
        }
    };

    /**
     * Filled by virusScanRunnable on its own thread and read on the main thread by step 11,
     * showResult and startScanResultActivity2.
     */
    private int virusNum = 0;
    private List<ScanRiskInfo> installApks = new ArrayList<>();
    private List<ScanRiskInfo> unInstallApks = new ArrayList<>();

    private Runnable virusScanRunnable = new Runnable() {
        @Override
        public void run() {
            List<ScanRiskInfo> risk = VirusRecordStore.getInstance(getApplicationContext()).loadAllRecords();
            virusNum = risk.size();
            for (ScanRiskInfo scanInfo : risk) {
                // Records with category 0 go to installApks, every other category to
                // unInstallApks.
                if (scanInfo.getCategory() == 0) {
                    installApks.add(scanInfo);
                } else {
                    unInstallApks.add(scanInfo);
                }
            }
            LogUtil.logWarn(logTag, "virusScanRunnable(), virusNum=" + virusNum +
                    ", installApks=" + installApks.size() + ", unInstallApks=" + unInstallApks.size());
        }
    };

    /**
     * MB values are byte counts divided by 1048576 (1024 × 1024) and truncated, so anything under
     * 1 MB shows as 0.
     */
    private int freedMemoryMb = 0;
    private int rubbishSizeMb = 0;
    private long cleanedBytes = 0;
    private int systemSizeMb = 0;
    private int uninstallSizeMb = 0;
    /**
     * Set by onStart; step 6 goes straight to the cleanup result once it is true.
     */
    private boolean garbageCleanFinished = false;
    /**
     * Bumped once per handled message, repeat step 6 polls included, and passed to the finish page
     * as the item count.
     */
    private long finishCount = 0;

    private ICallBack cleanListener = new ICallBack.Stub() {

        @Override
        public void onStart() {
            // The flag is set and the clean paused as soon as the service reports a start; step 6
            // calls resumeClean only while this flag is still false.
            garbageCleanFinished = true;
            if (cleanService != null) {
                try {
                    RubbishCache.getInstance().setScanTime(0L);
                    cleanService.pauseClean();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStatsUpdate(long totalSize, long systemSize, long uninstallSize) {
            cleanedBytes = totalSize;
            // For example 1572864 bytes (1.5 MB) gives rubbishSizeMb 1.
            rubbishSizeMb = (int) (totalSize / 1048576L);
            systemSizeMb = (int) (systemSize / 1048576L);
            uninstallSizeMb = (int) (uninstallSize / 1048576L);
        }

        @Override
        public void onSizeUpdate(long size) {

        }

        @Override
        public void onStateChanged(int status) {

        }

        @Override
        public void onMessage(int type, String pkgName) {

        }

        @Override
        public void onFinish() {
            LogUtil.logWarn(logTag, "onRubbishCleanEnd");
        }
    };

    private class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A message that survives to this point after finish or destroy is dropped before any
            // view is touched.
            if (isFinishing() || isDestroyed()) {
                // just return
                return;
            }
            LogUtil.logWarn(logTag, "ScanTaskCallBack(), msg.what=" + msg.what + ", msg.arg=" + msg.arg1);
            // Shows the count before the increment: the first message shows 0 and leaves
            // finishCount at 1.
            countText.setText(getString(R.string.one_tap_finish_num, finishCount));
            finishCount++;

            switch (msg.what) {
                case 1: {
                    // start memory speedup display
                    memorySpeedupItem.startLinkAnimation();
                    memorySpeedupItem.getSubTextView().setText(R.string.one_tap_scanning);
                    // Step 2 reads the memory result 3000 ms later, giving the connector time to
                    // measure.
                    scanHandler.sendEmptyMessageDelayed(2, 3000);
                }
                break;
                case 2: {
                    // A cache size under 1 MB gives 0 and takes the "no memory free" path to step
                    // 4, skipping step 3.
                    freedMemoryMb = (int) (optimizeManager.getCacheSize() / 1048576L);
                    if (freedMemoryMb > 0) {
                        // !0, start release running process
                        memorySpeedupItem.getSubTextView().setText(getString(R.string.one_tap_free_memory, freedMemoryMb));
                        scanHandler.sendEmptyMessageDelayed(3, 800);
                    } else {
                        memorySpeedupItem.getSubTextView().setText(R.string.one_tap_no_memory_free);
                        scanHandler.sendEmptyMessageDelayed(4, 800);
                    }
                }
                break;
                case 3: {
                    // getStatus is shown as the number of released processes.
                    int freedProcessNum = optimizeManager.getStatus();
                    memorySpeedupItem.getSubTextView().setText(getString(R.string.one_tap_release_process, freedProcessNum));
                    scanHandler.sendEmptyMessageDelayed(4, 800);
                }
                break;
                case 4: {
                    // show memory speedup clean result
                    memorySpeedupItem.getSubTextView().setTextColor(getColorCompat(R.color.color_window_bg));
                    if (freedMemoryMb == 0) {
                        memorySpeedupItem.getSubTextView().setText(R.string.cleanup_optimal);
                    } else {
                        // Example: cache 200 MB of clean size 800 MB gives 25; a result that
                        // truncates to 0 is shown as 1.
                        int speedUpPercent = (int) (optimizeManager.getCacheSize() * 100L / optimizeManager.getCleanSize());
                        speedUpPercent = speedUpPercent > 0 ? speedUpPercent : 1;
                        memorySpeedupItem.getSubTextView().setText(getString(R.string.one_tap_speedup, speedUpPercent));
                    }
                    scanHandler.sendEmptyMessageDelayed(5, 2000);
                    memorySpeedupItem.startWaveAnimation();
                }
                break;
                case 5: {
                    // start garbage cleanup display
                    cleanupItem.startLinkAnimation();
                    cleanupItem.getSubTextView().setText(R.string.one_tap_scanning);
                    scanHandler.sendEmptyMessageDelayed(6, 6000);
                }
                break;
                // The position of default among the cases does not change matching; values such as
                // 9, which no step posts, fall here.
                default:
                    break;
                case 6: {
                    // until the garbage scan is done: poll once more, then resume the
                    // clean service and show the result on the last poll anyway
                    if (!garbageCleanFinished && msg.arg1 != 2) {
                        // Poll trace: message 6 first arrives with arg1 0 and is reposted with
                        // arg1 1 after 8000 ms; if still unfinished, the clean is resumed and a
                        // last poll with arg1 2 comes 2000 ms later and reaches the else branch
                        // anyway.
                        if (msg.arg1 == 0) {
                            Message message = new Message();
                            message.what = 6;
                            message.arg1 = 1;
                            scanHandler.sendMessageDelayed(message, 8000);
                            break;
                        }
                        if (cleanService != null) {
                            try {
                                cleanService.resumeClean();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        message.what = 6;
                        message.arg1 = 2;
                        scanHandler.sendMessageDelayed(message, 2000);
                    } else {
                        // Reached when onStart set the flag or on the final poll; rubbish of 0 MB
                        // skips step 7.
                        if (rubbishSizeMb == 0) {
                            cleanupItem.getSubTextView().setText(R.string.one_tap_no_rubbish);
                            scanHandler.sendEmptyMessageDelayed(8, 800);
                        } else {
                            cleanupItem.getSubTextView().setText(getString(R.string.one_tap_clean_system_size, systemSizeMb));
                            scanHandler.sendEmptyMessageDelayed(7, 800);
                        }
                    }
                }
                break;
                case 7: {
                    cleanupItem.getSubTextView()
                            .setText(getString(R.string.one_tap_clean_uninstall_size, uninstallSizeMb));
                    scanHandler.sendEmptyMessageDelayed(8, 800);
                }
                break;
                case 8: {
                    // show garbage clean result
                    cleanupItem.getSubTextView().setTextColor(getColorCompat(R.color.color_window_bg));
                    if (systemSizeMb == 0 && uninstallSizeMb == 0) {
                        cleanupItem.getSubTextView().setText(R.string.cleanup_optimal);
                    } else {
                        // Only computed when system or uninstall garbage was found, and shown as
                        // the free percentage of data storage.
                        int memoryPercent = StorageUtil.getDataFreePercent(getApplicationContext());
                        cleanupItem.getSubTextView().setText(getString(R.string.one_tap_available_memory_size, memoryPercent));
                    }
                    cleanupItem.startWaveAnimation();
                    // Posts 10 directly; no step uses 9.
                    scanHandler.sendEmptyMessageDelayed(10, 2000);
                }
                break;
                case 10: {
                    // show virus scan start
                    safeProtectItem.startLinkAnimation();
                    safeProtectItem.getSubTextView().setText(R.string.one_tap_scanning);
                    scanHandler.sendEmptyMessageDelayed(11, 800);
                }
                break;
                case 11: {
                    // show virus scan result, with risks go straight to the result
                    if (virusNum == 0) {
                        safeProtectItem.getSubTextView().setText(R.string.one_tap_system_no_vulnerability);
                        scanHandler.sendEmptyMessageDelayed(12, 800);
                    } else {
                        safeProtectItem.getSubTextView().setText(getString(R.string.one_tap_n_risk_found, virusNum));
                        safeProtectItem.getSubTextView().setTextColor(Color.RED);
                        // With risks, steps 12 and 13 are skipped and the red count stays on
                        // screen until step 14.
                        scanHandler.sendEmptyMessageDelayed(14, 800);
                    }
                }
                break;
                case 12: {
                    // no virus found
                    safeProtectItem.getSubTextView().setText(R.string.one_tap_no_risk);
                    scanHandler.sendEmptyMessageDelayed(13, 800);
                }
                break;
                case 13: {
                    // show virus scan safe result
                    safeProtectItem.getSubTextView().setTextColor(getColorCompat(R.color.color_window_bg));
                    safeProtectItem.getSubTextView().setText(R.string.str_scan_safe);
                    safeProtectItem.startWaveAnimation();
                    scanHandler.sendEmptyMessageDelayed(14, 2000);
                }
                break;
                case 14: {
                    // When isInForeground() returns false, pendingResult defers showResult until
                    // onResume.
                    if (isFinishing() || !isInForeground()) {
                        // show the result once the activity is resumed
                        pendingResult = true;
                        break;
                    }
                    showResult();
                }
                break;

            }
        }
    }

    /**
     * Set only by step 14 and checked in onResume.
     */
    private boolean pendingResult = false;

}
