/*
 * Runs one-shot commands: either building the freeze database from the installed third-party apps
 * on a worker thread, or delegating to FreezeUtil.freezeExpiredApps. onCreate sets the context,
 * DAO and PackageManager fields that later calls use, and loads the notification period. The init
 * thread inserts any missing records, reloads the frozen and unfrozen caches from the result, then
 * announces completion by broadcast.
 */
package com.bravimex.smartassist.features.freezeapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.app.AppManager;
import com.bravimex.smartassist.common.app.AppUtils;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.model.FreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.model.UnfreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;
import com.bravimex.smartassist.features.freezeapp.util.XmlConfig;

import java.util.HashMap;
import java.util.List;

/**
 * control the frozen or unfrozen status.
 */
public class FreezeService extends Service {

    private static final String TAG = FreezeService.class.getSimpleName();
    private Context context;
    private PackageManager packageManager;
    private FreezeAppDao freezeDao;
    private int periodMode = 5;
    /**
     * Defaults to 28 days, 2,419,200,000 ms. The L on the last factor makes the product long
     * before it passes the int range. startTimerPush overwrites it from FreezeUtil in onCreate.
     */
    private long pushPeriod = 28 * 24 * 60 * 60 * 1000L;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * create the init service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        freezeDao = FreezeAppDao.getInstance(context);
        packageManager = context.getPackageManager();
        startTimerPush();
    }

    /**
     * start the service.
     *
     * @param intent  the intent.
     * @param flags   the flags.
     * @param startId the startId.
     * @return the state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            LogUtil.logWarn(TAG, "onStartCommand-action:" + intent.getAction());
            if (intent.getAction().equals("com.bravimex.freezer.INIT_DATA")) {
                // 初始化数据
                InitDataThread initDataThread = new InitDataThread();
                initDataThread.start();
            } else if (intent.getAction().equals("com.bravimex.freeze.unfreeze.all")) {
                FreezeUtil.freezeExpiredApps(context, packageManager);
            }
        }
        // The service stops itself right after dispatch. The init thread started above carries on
        // independently, using this service as its context.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initDb(List<AppInfo> queryData) {
        // Installed third-party apps, keyed by package name and minus input methods, form the set
        // that the database is compared against.
        HashMap<String, com.bravimex.smartassist.common.app.AppInfo> tempMap = AppManager.getInstance()
                .getThirdPartyApps();
        // Input methods are never offered for freezing, as in FreezeUtil.shouldAddToDb.
        tempMap.keySet().removeAll(AppUtils.getInputMethodPackages(context));

        // 当且仅当第一次进入
        if (queryData.size() == 0) {
            // An empty table is treated as the first run, and every app in the set gets a record.
            LogUtil.logWarn(TAG, "initDB, tempMap.size:" + tempMap.size());

            // allThirdApps保存的应用即第三方的用户应用
            for (com.bravimex.smartassist.common.app.AppInfo tempApp : tempMap.values()) {
                saveAppInfo(tempApp);
            }
        } else {
            // 保存的数据与真实不符
            // 遍历内存中第三方应用，然后查找数据集合，如果没有找到就保存数据
            if (queryData.size() != tempMap.size()) {
                // Differing counts trigger a scan that inserts each app whose package matches no
                // stored record; for example, 10 records against 12 apps inserts the 2 unmatched
                // ones. Records for packages missing from the set are kept, and equal counts are
                // taken as in sync without a per-package check.
                LogUtil.logWarn(TAG, "queryData.size() != allThirdApps.size()");
                // 从第三方应用中找到遗漏的应用
                for (com.bravimex.smartassist.common.app.AppInfo tempApp : tempMap.values()) {
                    boolean packageIsFound = false;
                    for (AppInfo tempDB : queryData) {
                        if (tempApp.getPackageName().equals(tempDB.getPackageName())) {
                            packageIsFound = true;
                            break;
                        }
                    }
                    if (!packageIsFound) { // 数据库中查找不到，但是第三方应用里面有的应用才会增加
                        saveAppInfo(tempApp);
                    }
                }
            } else {
                LogUtil.logWarn(TAG, "queryData.size() == allThirdApps.size()");
            }
        }
    }

    private void saveAppInfo(com.bravimex.smartassist.common.app.AppInfo appInfo) {
        if (appInfo != null) {
            // New records start with the current time. They take state 1 when the system reports
            // the package DISABLED and 0 otherwise, matching the state 1 that the frozen lists
            // query.
            AppInfo freezeAppInfo = new AppInfo();
            freezeAppInfo.setPackageName(appInfo.getPackageName());
            freezeAppInfo.setLabel(appInfo.getLabel());
            freezeAppInfo.setFreezeTime(System.currentTimeMillis());
            LogUtil.logWarn(TAG, "appName:" + appInfo.getLabel() +
                    " ,startTime:" + freezeAppInfo.getFreezeTime());
            freezeAppInfo.setState(packageManager.getApplicationEnabledSetting(
                    freezeAppInfo.getPackageName()) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ?
                    1 : 0);
            freezeDao.insert(freezeAppInfo);
        }
    }


    /**
     * start timerPush.
     */
    private void startTimerPush() {
        // The unit and size from the config are only logged. The values kept come from
        // FreezeUtil.loadPeriodMillis and FreezeUtil.periodUnit.
        int periodUnit = XmlConfig.getNotifyPeriodUnit(context);
        int periodSize = XmlConfig.getNotifyPeriodSize(context);
        LogUtil.logWarn(TAG, "startTimerPushFreezeApp-periodUnit from config:"
                + periodUnit + " ,periodSize:" + periodSize);

        pushPeriod = FreezeUtil.loadPeriodMillis(context);
        periodMode = FreezeUtil.periodUnit;

        LogUtil.logWarn(TAG, "startTimerPushFreezeApp-PERIOD_MODE:" + periodMode + " ,PUSH_PERIOD:" + pushPeriod);
    }

    /**
     * Init data.
     */
    class InitDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Attaches a Looper to this worker thread before the database and cache work runs.
            Looper.prepare();
            List<AppInfo> queryData = freezeDao.getAll();
            // 初始化数据
            initDb(queryData);

            // The caches are reloaded after initDb so they include the rows just inserted. The
            // completion broadcast goes last, so its receivers see the loaded caches.
            FreezeAppCache.getInstance().loadFrozenApps(context);
            UnfreezeAppCache.getInstance().loadUnfrozenApps(context);

            LogUtil.logWarn(TAG, "sendBroadcast-FREEZE_LOAD_COMPLETE");
            context.sendBroadcast(new Intent("freeze_load_complate"));
        }
    }
}
