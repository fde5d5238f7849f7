/*
 * Reacts to install, full-removal and in-app action broadcasts by keeping the freeze database and
 * caches in step, and by opening the freeze or settings screens. Every broadcast must first pass
 * the privacy-agreement check and ForceStopLauncher.canLaunch. It then refreshes the DAO and
 * PackageManager fields that the switch cases share. Notification taps and buttons posted by
 * FreezeJobService come back here as the skin-setting and freeze or unfreeze fragment actions. The
 * push action hands work back to FreezeJobService as job event 1.
 */
package com.bravimex.smartassist.features.freezeapp.receiver;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.app.AppManager;
import com.bravimex.smartassist.common.app.AppUtils;
import com.bravimex.smartassist.common.freeze.ForceStopLauncher;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.freezeapp.FreezeMainActivity;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.model.FreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.model.UnfreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.service.FreezeJobService;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

/**
 * 广播处理
 * <p>
 * Intent.ACTION_PACKAGE_ADDED: 安装应用
 * Intent.ACTION_PACKAGE_FULLY_REMOVED: 删除应用
 */
public class FreezerReceiver extends BroadcastReceiver {

    private static final String TAG = "FreezerReceiver";
    private FreezeAppDao freezeDao;
    private PackageManager packageManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is handled until the privacy agreement is accepted, or while
        // ForceStopLauncher.canLaunch reports false, so installs and removals in that window leave
        // the database untouched.
        if (!PrivacyAgreement.isAgreementAccepted(context)) {
            return;
        }
        if (!ForceStopLauncher.canLaunch(context)) {
            return;
        }

        // Reassigned on every broadcast before the switch, so each case works with the DAO and
        // PackageManager of the current broadcast's context.
        freezeDao = FreezeAppDao.getInstance(context);
        packageManager = context.getPackageManager();

        LogUtil.logWarn(TAG + "_CA", "onReceive-action:" + intent.getAction());
        switch (intent.getAction()) {
            // A launch request names a package and an optional gameId. A target that FreezeUtil
            // reports as frozen is first recorded as state 0 with a fresh timestamp and passed to
            // FreezeUtil.freezeApp with 0. The app is opened only after that.
            case "com.bravimex.smartassist.START_APPLICATION":
                String packageName = intent.getStringExtra("package");
                String gameId = intent.getStringExtra("gameId");
                if (FreezeUtil.isPackageFreezed2(packageName)) {
                    AppInfo appFreezeObject = new AppInfo();
                    appFreezeObject.setPackageName(packageName);
                    appFreezeObject.setState(0);
                    appFreezeObject.setFreezeTime(System.currentTimeMillis());
                    FreezeUtil.freezeApp(context, packageManager, appFreezeObject,
                            0);
                    freezeDao.update(appFreezeObject);
                }
                LogUtil.logWarn(TAG + "_CA", "ACTION_START_APPLICATION, gameId=" + gameId);
                // An empty or missing gameId launches the app normally. Otherwise an ACTION_VIEW
                // intent restricted to the package carries a details URI built from the id; for
                // example, gameId 42 gives a URI ending in details?id=42.
                if (TextUtils.isEmpty(gameId)) {
                    AppUtils.startApplication2(context, packageName);
                } else {
                    String uri = "FunHub://details?id=" + gameId;
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.setPackage(packageName);
                    launchIntent.setData(Uri.parse(uri));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // If the target has no activity for that URI, or starting it fails in any
                    // other way, the app is still launched the plain way through
                    // startApplication2.
                    try {
                        context.startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.logDebug(TAG + "_CA", "ACTION_START_APPLICATION, ActivityNotFoundException" + e);
                        AppUtils.startApplication2(context, packageName);
                    } catch (Exception e) {
                        LogUtil.logDebug(TAG + "_CA", "ACTION_START_APPLICATION, Exception" + e);
                        AppUtils.startApplication2(context, packageName);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                // Package broadcast data has the form package:<name>, so dropping the first 8
                // characters leaves the bare name; for example, package:com.example.app becomes
                // com.example.app.
                String pkgAdd = intent.getDataString().substring(8);
                // Protected packages are skipped entirely. Every other package gets a new record
                // stamped with the current time.
                if (!AppManager.isProtectedPackage(pkgAdd)) {
                    AppInfo appFreezeObject = new AppInfo();
                    appFreezeObject.setFreezeTime(System.currentTimeMillis());
                    appFreezeObject.setPackageName(pkgAdd);
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(pkgAdd,
                                PackageManager.GET_META_DATA);
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        appFreezeObject.setLabel(appInfo.loadLabel(packageManager).toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    AppInfo queryAppFreezeObject = freezeDao.getByPackageName(pkgAdd);
                    LogUtil.logWarn(TAG + "_CA", "pkgAdd:" + pkgAdd +
                            " ,queryAppFreezeObject==null? " + (queryAppFreezeObject == null) +
                            " ,isNeedAddInDB:" + FreezeUtil.shouldAddToDb(context, pkgAdd));
                    // A package with no record is inserted only when FreezeUtil.shouldAddToDb
                    // allows it. A package that already has a record is rewritten as state 0 with
                    // the new label and time. If that old record was in state 1, as with an app
                    // reinstalled while frozen, it is first passed to freezeApp with 0.
                    if (queryAppFreezeObject == null) {
                        if (FreezeUtil.shouldAddToDb(context, pkgAdd)) {
                            freezeDao.insert(appFreezeObject);
                        }
                    } else {
                        if (queryAppFreezeObject.getState() == 1) {
                            FreezeUtil.freezeApp(context, packageManager, appFreezeObject,
                                    0);
                        }
                        appFreezeObject.setState(0);
                        freezeDao.update(appFreezeObject);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                // The package: prefix is stripped the same way as for installs.
                String pkgRemove = intent.getDataString().substring(8);
                LogUtil.logWarn(TAG + "_CA", "pkgRemove:" + pkgRemove);
                AppInfo queryAppFreezeObject = freezeDao.getByPackageName(pkgRemove);
                // Only packages with a record are touched. After deletion, the cache matching the
                // removed record's old state is reloaded: the frozen cache for state 1, the
                // unfrozen cache otherwise.
                if (queryAppFreezeObject != null) {
                    freezeDao.delete(pkgRemove);
                    if (queryAppFreezeObject.getState() == 1) {
                        FreezeAppCache.getInstance().loadFrozenApps(context);
                    } else {
                        UnfreezeAppCache.getInstance().loadUnfrozenApps(context);
                    }
                }
                break;
            // Boot needs no work here beyond the checks and field setup above.
            case Intent.ACTION_BOOT_COMPLETED:
                break;
            case "com.bravimex.smartassist.receiver.ACTION.PUSH":
                // Hands the periodic push to FreezeJobService as event 1, which posts the
                // frozen-apps notification.
                FreezeJobService.startJob2(context, 1);
                break;
            case "com.bravimex.smartassist.start.skin.setting":
                // Sent by the settings button of the auto-freeze notification. It opens
                // SettingsActivity by class name inside this package.
                Intent launchIntent = new Intent();
                launchIntent.setComponent(new ComponentName(context.getPackageName(),
                        "com.bravimex.smartassist.features.main.settings.SettingsActivity"));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

                //cancel the notification in statusbar.
                NotificationManager manager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // Tag "tag" with id 4098 is the pair that
                    // FreezeJobService.showAutoFreezeNotification2 posts under, so this removes
                    // that notification once its button is used.
                    manager.cancel("tag", 4098);
                }

                AppHelper.refresh(context);
                break;
            case "action.launch.freeze.fragment":
                // Both fragment actions start FreezeMainActivity from a receiver context, which
                // needs FLAG_ACTIVITY_NEW_TASK. show_page_two is false for the freeze page and
                // true for the unfreeze page.
                Intent intentFreeze = new Intent(context, FreezeMainActivity.class);
                intentFreeze.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentFreeze.putExtra("show_page_two", false);
                context.startActivity(intentFreeze);
                break;
            case "action.launch.unfreeze.fragment":
                Intent intentUnfreeze = new Intent(context, FreezeMainActivity.class);
                intentUnfreeze.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentUnfreeze.putExtra("show_page_two", true);
                context.startActivity(intentUnfreeze);
                break;
        }
    }
}
