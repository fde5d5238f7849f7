/*
 * Checks for a newer app version, shows an upgrade dialog and starts the download. Checks and
 * downloads run on a shared static TaskExecutor. Each result comes back through a TaskCallback,
 * becomes a Message with a numeric what code, and is handled on the main looper by the Handler
 * built in init. A background check stores a found UpgradeInfo in upgradeInfoCache under a
 * timestamp id and passes that id to the CheckCallback; the caller then hands the id to
 * showBackgroundUpgradeDialog. On Android Q and later a download may first need the
 * unknown-sources install permission. In that case the info is parked in pendingUpgradeInfo and
 * the download resumes from onActivityResult.
 */
package com.common.upgrade.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.common.upgrade.R;
import com.common.upgrade.bean.LanguageDescription;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.bean.VersionDescription;
import com.common.upgrade.core.report.DownloadStatusReporter;
import com.common.upgrade.task.CheckTask;
import com.common.upgrade.task.DownloadTask;
import com.common.upgrade.callback.MessageCallback;
import com.common.upgrade.callback.ProgressCallback;
import com.common.upgrade.callback.UpgradeInfoCallback;
import com.common.upgrade.utils.DialogUtils;
import com.common.upgrade.utils.UpgradeLogger;
import com.common.upgrade.utils.UpgradePrefs;
import com.common.upgrade.utils.async.TaskCallback;
import com.common.upgrade.utils.async.TaskExecutor;
import com.common.upgrade.utils.async.TaskResult;
import com.common.upgrade.network.NetworkHelper;
import com.bravimex.jwt.token.TokenConfig;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.common.upgrade.receiver.DownloadCompleteReveiver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpgradeManager {

    /**
     * Used for resources and toasts, and also as the Activity for the install-permission request
     * when it is one.
     */
    private Context appContext;
    private String productId;
    /**
     * Static, so each new instance overwrites the key that is shared by every instance.
     */
    public static String appKey;
    public String channelId;

    /**
     * Main-looper handler; every task result and download request is routed through it so that
     * dialogs and callbacks run on the UI thread.
     */
    private Handler handler;
    /**
     * Written by handler case 3 before the permission check and read again in onActivityResult
     * when the settings screen returns.
     */
    private UpgradeInfo pendingUpgradeInfo;

    private FlagCallback flagListener;
    private CheckCallback checkCallback;
    private ProgressCallback progressCallback;
    private UpgradeInfoCallback upgradeCallback;
    private MessageCallback messageCallback;

    private ProgressDialog progressDialog;
    private AlertDialog promptDialog;
    private AlertDialog forceDialog;

    /**
     * Static and null-checked at each use; when it is null, checks and downloads still run but
     * nothing is reported.
     */
    private static DownloadStatusReporter downloadTracker;

    private static TaskResult<UpgradeInfo> pendingResult;
    /**
     * Static and created only by the first init, so all instances share one executor.
     */
    private static TaskExecutor taskExecutor;

    /**是否显示消息通知栏， 默认true */
    private boolean showNotification = true;

    /**
     * Created lazily by the first checkNewVersionInBackground call; it holds at most one entry
     * because it is cleared before each put.
     */
    private Map<Long, UpgradeInfo> upgradeInfoCache;

    /**
     * Passed to every DownloadTask and to DownloadCompleteReveiver.
     */
    private boolean silentMode = false;

    private UpgradeManager(Context context, String id, String appKey) {
        this(context, id, appKey, null);
    }

    /**
     * Fields are set before init() because init reads appContext to build the handler and the
     * token config.
     */
    private UpgradeManager(Context context, String id, String appKey, String chId) {
        this.productId = id;
        this.appContext = context;
        UpgradeManager.appKey = appKey;
        this.channelId = chId;
        init();
    }

    /**
     * Returns null when productId or appKey is empty, so callers must check the result before
     * using it.
     */
    public static UpgradeManager create(Context applicationContext, String productId, String appKey) {
        if (StringUtils.isEmpty(productId) || StringUtils.isEmpty(appKey)) {
            return null;
        }

        return new UpgradeManager(applicationContext, productId, appKey);
    }

    /**
     * 帮您构造默认的升级提醒
     */
    private String buildUpdateMessage(Context context, UpgradeInfo upgradeInfo) {
        // Builds the version line, a newline, then the optional language paragraph framed by blank
        // lines, then the question line. With no language text the result is "<version
        // line>\n<question>"; with "Fixes" it is "<version line>\n\nFixes\n\n<question>".
        StringBuilder m = new StringBuilder();
        if (upgradeInfo == null) {
            return "";
        }
        m.append(context.getString(R.string.auto_update_check_new_version, getVersionDescription(upgradeInfo)));
        m.append("\n");
        String languageDescription = getLanguageDescription(upgradeInfo);
        if (!StringUtils.isEmpty(languageDescription)) {
            m.append("\n");
            m.append(languageDescription);
            m.append("\n\n");
        }
        m.append(context.getString(R.string.auto_update_ask_update));
        return m.toString();
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        if(taskExecutor == null){
            taskExecutor = new TaskExecutor();
        }
        configureTokenAuth();

        /*
         * 声明这个handler 处理当收到新的提醒， 显示对话框， 开始下载新的版本等
         */
        handler = new Handler(appContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 有新版本
                    case 1:
                        // A NumberFormatException from parsing the upgrade type in
                        // handleUpgradeInfo is caught here, so a bad type only logs a stack trace.
                        try {
                            DialogUtils.dismiss(progressDialog);
                            UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;
                            handleUpgradeInfo(upgradeInfo);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // 没有新版本
                    case 2:
                        try {
                            DialogUtils.dismiss(progressDialog);
                            // A registered messageCallback takes precedence over the toast.
                            if (messageCallback != null) {
                                messageCallback.onMessage(getUpdateToastMessage());
                            } else {
                                DialogUtils.showToast(appContext, getUpdateToastMessage(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // 获取安装权限后下载
                    case 3:
                        // Stored before the check because checkInstallPermission returns false
                        // once it has opened the settings screen; onActivityResult then reuses
                        // this info.
                        pendingUpgradeInfo = (UpgradeInfo) msg.obj;
                        if (checkInstallPermission(65535)) {
                            downloadNewVersion(pendingUpgradeInfo);
                        }
                        break;
                    // 是否正在下载
                    case 4:
                        Boolean isDown = (Boolean) msg.obj;
                        flagListener.onResult(isDown);
                        break;
                    // 后台检查的结果
                    case 5:
                        // checkCallback is assigned before the CheckTask is started, so it is set
                        // for any what-5 message from that path.
                        if (msg.obj == null) {
                            checkCallback.onError("can not get upgradeinfo object");
                            if (upgradeCallback != null) {
                                upgradeCallback.onUpgradeInfo(null);
                            }
                        } else if (msg.obj instanceof UpgradeInfo) {
                            UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;

                            if (!StringUtils.isEmpty(upgradeInfo.getErrorMessage())) {
                                checkCallback.onError(upgradeInfo.getErrorMessage());
                            } else {
                                // The id stays -1 when there is no new version. Otherwise the
                                // current millis becomes the key, and clearing first means a later
                                // successful check invalidates ids handed out earlier.
                                long id = -1;
                                if (Boolean.parseBoolean(upgradeInfo.getHaveNewVersion())) {
                                    id = System.currentTimeMillis();
                                    upgradeInfoCache.clear();
                                    upgradeInfoCache.put(id, upgradeInfo);
                                }
                                checkCallback.onCheckFinished(Boolean.parseBoolean(upgradeInfo.getHaveNewVersion()), id);
                                // The check time is saved only when the result has no error
                                // message, whether or not an update was found.
                                UpgradePrefs.saveCheckTime(appContext, System.currentTimeMillis());
                            }

                            // upgradeCallback receives the info even when it carries an error
                            // message.
                            if (upgradeCallback != null) {
                                upgradeCallback.onUpgradeInfo(upgradeInfo);
                            }
                        }
                        break;
                    // 出错
                    case 6:
                        try {
                            DialogUtils.dismiss(progressDialog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (messageCallback != null) {
                            messageCallback.onMessage(getErrorToastMessage());
                        } else {
                            DialogUtils.showToast(appContext, getErrorToastMessage(), Toast.LENGTH_SHORT);
                        }

                        break;
                }
            }
        };

    }

    /**
     * Returns true when the download may go ahead: below Q, when the context is not an Activity,
     * or when installs are already allowed. Returns false after launching the settings screen; the
     * outcome then arrives in onActivityResult.
     */
    private boolean checkInstallPermission(int requestCode) {
        // 　拿到Activity 或者supportVersion的activity
        Activity activity = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // 我们只处理 Android Q及以后的新规则
            return true;
        }

        if (appContext instanceof Activity) {
            activity = (Activity) appContext;
        } else {
            // 没有Activity， 无法请求授权
            return true;
        }
        // 判断是否需要授权
        if (activity.getPackageManager().canRequestPackageInstalls()) {
            return true;
        }
        // 请求该app的授权
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // This request code must match the case value checked in onActivityResult, or the download
        // never resumes.
        activity.startActivityForResult(intent, requestCode);
        return false;
    }

    /**
     * Configures the process-wide TokenConfig singleton with fixed authority and path values each
     * time a manager is built.
     */
    private void configureTokenAuth() {
        TokenConfig cfg = TokenConfig.getInstance();
        cfg.init(appContext.getApplicationContext());
        cfg.setAuthority("upgrade.example");
        cfg.setPathWhitelist("uploadapk/auth/whitelist");
        cfg.setPathUuid("uploadapk/auth/uuid");
    }

    /**
     * Type 0 uses promptDialog and any other type uses forceDialog. Either is shown only if it
     * exists and needUpdate parses as true; parseBoolean ignores case, and any other text counts
     * as false.
     */
    private void handleUpgradeInfo(UpgradeInfo upgradeInfo) {
        // 显示升级信息
        int upgradetype = Integer.valueOf(upgradeInfo.getUpgradeType());
        boolean hasNewVersion = Boolean.parseBoolean(upgradeInfo.getNeedUpdate());
        String lang = getLanguageDescription(upgradeInfo);
        if (upgradetype == 0) {
            if (promptDialog != null) {
                if (hasNewVersion) {
                    promptDialog.setMessage(buildUpdateMessage(appContext, upgradeInfo));
                    promptDialog.show();
                }
            }

        } else {
            if (forceDialog != null) {
                if (hasNewVersion) {
                    forceDialog.setMessage(buildUpdateMessage(appContext, upgradeInfo));
                    forceDialog.show();
                }
            }

        }
    }

    /**
     * 如果有gp的market地址， 跳转gp的market
     */
    private boolean jumpToGooglePlay(Context context, UpgradeInfo upgradeInfo) {
        // A false result makes the caller fall back to a direct download through handler case 3.
        UpgradeLogger.getInstance().debug("UpgradeManager", "[jumpGpDownload]");

        if (context == null) {
            return false;
        }

        if (upgradeInfo == null) {
            return false;
        }

        // 需要去gp查找
        if (!upgradeInfo.isGooglePlay()) {
            return false;
        }

        // 没有url地址
        if (StringUtils.isEmpty(upgradeInfo.getMarketUrl())) {
            return false;
        }

        // 空串也返回
        if (StringUtils.isEmpty(upgradeInfo.getMarketUrl().trim())) {
            return false;
        }

        boolean haveOpenedGooglePlay = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (upgradeInfo.getMarketUrl().toLowerCase(Locale.ENGLISH).startsWith("http")) {
            intent.setData(Uri.parse(upgradeInfo.getMarketUrl()));
        } else {
            intent.setData(Uri.parse("market://details?id=" + upgradeInfo.getMarketUrl()));
        }
        // If no activity can handle the intent, startActivity throws, and the false result leads
        // to the direct download.
        try {
            UpgradeLogger.getInstance().debug("UpgradeManager", "[jumpGpDownload startActivity]");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            UpgradeLogger.getInstance().error("UpgradeManager", "[jumpGpDownload error] : " + e.toString());
            haveOpenedGooglePlay = false;
        }
        return haveOpenedGooglePlay;
    }

    /**
     * 获取当前语言环境 zh_CN en_US ....
     */
    private String getLocaleName() {
        // Locale.toString gives forms such as "en", "en_US" or "zh_CN_#Hans".
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    /**
     * Maps language tags to descriptions, and a later duplicate tag overwrites an earlier one.
     * Lookup tries language_country, then the bare language, then "default", and returns null when
     * none match. For example, with locale "en_US" and entries "en" and "default", the "en" text
     * is returned.
     */
    private String getLanguageDescription(UpgradeInfo upgradeInfo) {
        String language = "";
        List<LanguageDescription> descriptions = upgradeInfo.getLanguageDescriptions();
        if (descriptions == null || descriptions.size() == 0) {
            return language;
        }
        Map<String, String> maps = new HashMap<String, String>();
        for (int i = 0; i < descriptions.size(); i++) {
            LanguageDescription desc = descriptions.get(i);
            maps.put(desc.getLanguage(), desc.getDescription());
        }

        String localLang = getLocaleName();
        String simpleLocalLang = null;

        UpgradeLogger.getInstance().debug("UpgradeManager", "getLanguageDescription : Phone localLang:" + localLang);
        // Keeps only the first two parts, so "zh_CN_#Hans" is looked up as "zh_CN", then "zh". A
        // locale without an underscore, such as "fr", leaves simpleLocalLang null and goes
        // straight to "default".
        String[] langArr = localLang.split("_");
        // 如果为区域化语言， 将语言和简短语言都列出， 如果不是区域化语言， 只有简单语言
        if (langArr.length > 1) {
            localLang = langArr[0] + "_" + langArr[1];
            simpleLocalLang = langArr[0];
        }

        if (maps.get(localLang) != null) {
            language = maps.get(localLang);
        } else if (simpleLocalLang != null && maps.get(simpleLocalLang) != null) {
            language = maps.get(simpleLocalLang);
        } else {
            language = maps.get("default");
        }

        return language;
    }

    /**
     * 没有新版本的时候， 给用户的提示
     */
    private String getUpdateToastMessage() {
        return appContext.getString(R.string.common_update_toast_message);
    }

    /**
     * Uses the same fallback order as getLanguageDescription, but the first lookup uses the whole
     * locale string. "zh_CN_#Hans" therefore tries that exact key, then "zh", then "default".
     */
    private String getVersionDescription(UpgradeInfo upgradeInfo) {
        String language = "";
        List<VersionDescription> descriptions = upgradeInfo.getVersionDescriptions();
        if (descriptions == null || descriptions.size() == 0) {
            return language;
        }
        Map<String, String> maps = new HashMap<String, String>();
        for (int i = 0; i < descriptions.size(); i++) {
            VersionDescription desc = descriptions.get(i);
            maps.put(desc.getLanguage(), desc.getDescription());
        }

        if (maps.get(getLocaleName()) != null) {
            language = maps.get(getLocaleName());
        } else {
            String localeName = getLocaleName();
            int index = localeName.indexOf("_");
            if (index != -1) {
                localeName = localeName.substring(0, index);
            }
            if (maps.get(localeName) != null) {
                language = maps.get(localeName);
            } else {
                language = maps.get("default");
            }
        }

        return language;
    }

    /**
     * 当出现网络或者其他错误的时候， 给用户的提示
     */
    private String getErrorToastMessage() {
        return appContext.getString(R.string.common_update_toast_message);
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE this only logs, and no callback is told. Otherwise it submits
     * the task with no result callback, so progress reaches the caller only through
     * progressCallback. It also primes the completion receiver with the info and reporter, or only
     * with silentMode when there is no reporter.
     */
    public void downloadNewVersion(UpgradeInfo upgradeInfo) {
        UpgradeLogger.getInstance().info("UpgradeManager", "downloadNewVersion");

        if (AppHelper.hasPermission(appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            taskExecutor.execute(new DownloadTask(appContext, upgradeInfo, showNotification, progressCallback, silentMode), null, 1);
            if (downloadTracker != null) {
                downloadTracker.reportDownload(true, upgradeInfo.getId(), upgradeInfo.getUrl(), upgradeInfo.getVersion());
                DownloadCompleteReveiver.setDownloadInfo(upgradeInfo, downloadTracker, silentMode);
            } else {
                DownloadCompleteReveiver.setSilentMode(silentMode);
            }
        } else {
            UpgradeLogger.getInstance().info("UpgradeManager", "downloadNewVersion no storage permission !!");
        }
    }

    /**
     * A null callback makes this do nothing. When offline, onError is called synchronously. Each
     * call replaces checkCallback, so only the latest caller gets the result, which arrives
     * through BackgroundResultListener as handler case 5.
     */
    public void checkNewVersionInBackground(CheckCallback res) {
        UpgradeLogger.getInstance().info("UpgradeManager", "askForNewVersionBackground");

        UpgradeLogger.init(appContext);
        if (downloadTracker != null) {
            downloadTracker.setProductId(productId);
        }

        if (null != res) {
            if (upgradeInfoCache == null) {
                upgradeInfoCache = new HashMap<Long, UpgradeInfo>();
            }

            if (NetworkHelper.isNetworkAvailable(appContext)) {
                this.checkCallback = res;
                BackgroundResultListener resultListener = new BackgroundResultListener();
                taskExecutor.executeTagged(new CheckTask(appContext, productId, channelId, downloadTracker), resultListener, 2, "askForNewVersionBackground");
            }else {
                res.onError("Network is not connected !!");
            }
        }
    }

    /**
     * 返回该次检查更新的返回信息
     */
    private TaskCallback<UpgradeInfo> resultListener = new TaskCallback<UpgradeInfo>() {
        @Override
        public void onComplete(TaskResult<UpgradeInfo> result) {
            Message msg = handler.obtainMessage();
            UpgradeInfo upgradeInfoResult = result.getData();
            if (upgradeInfoResult != null) {
                if (upgradeInfoResult.getErrorMessage() != null) {
                    msg.what = 6;
                } else {
                    if (Boolean.parseBoolean(upgradeInfoResult.getHaveNewVersion())) {
                        pendingResult = result;
                        msg.what = 1;
                        msg.obj = upgradeInfoResult;
                    } else if (!Boolean.parseBoolean(upgradeInfoResult.getHaveNewVersion())) {
                        msg.what = 2;
                    }
                }
            } else {
                msg.what = 2;
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * Always sends what 5. The payload stays null when the task returned no data, which the
     * handler reports as an error.
     */
    public class BackgroundResultListener implements TaskCallback<UpgradeInfo> {

        @Override
        public void onComplete(TaskResult<UpgradeInfo> result) {
            Message msg = handler.obtainMessage();
            msg.what = 5;

            UpgradeInfo upgradeInfoResult = result.getData();
            if (upgradeInfoResult != null) {
                msg.obj = upgradeInfoResult;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 是否打开日志
     *
     * @param enabled
     */
    public void setLogEnabled(boolean enabled) {
        UpgradeLogger.getInstance().setEnabled(enabled);
    }

    /**
     * 更新activity中onActivityResult的结果调用此方法。
     *
     * @return 如果是调用installPermissions，返回true。  只需要特殊处理，其他Activity的返回不需要处理
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (resultCode != Activity.RESULT_OK) {
            return false;
        } else {
            switch (requestCode) {
                case 65535:
                    if (pendingUpgradeInfo != null) {
                        downloadNewVersion(pendingUpgradeInfo);
                    }
                    result = true;
                    break;
            }
        }
        return result;
    }

    /**
     * Theme 0 lets AlertDialog.Builder use the activity's default dialog theme.
     */
    public boolean showBackgroundUpgradeDialog(final Activity activity, long id) {
        return showBackgroundUpgradeDialog(activity, id, 0);
    }

    /**
     * Returns false when nothing is cached, the id is unknown, the activity is null or finishing,
     * or the version was ignored. Returns true otherwise, even for an upgrade type other than 0 or
     * 1, where no dialog is shown.
     */
    public boolean showBackgroundUpgradeDialog(final Activity activity, long id, int pTheme) {
        UpgradeLogger.getInstance().debug("UpgradeManager", "showBackgroundUpgradeDialog : themeid == " + pTheme);

        if (upgradeInfoCache == null || upgradeInfoCache.size() < 1) {
            return false;
        }

        final UpgradeInfo upgradeInfo = upgradeInfoCache.get(id);
        if (upgradeInfo == null) {
            return false;
        }

        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // Despite the variable name, this holds the version the user chose to ignore; a match with
        // the offered version suppresses the dialog.
        String channelId = UpgradePrefs.getIgnoredVersion(activity);
        if (!StringUtils.isEmpty(channelId)) {
            if (channelId.equals(upgradeInfo.getVersion())) {
                return false;
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, pTheme);
        dialog.setMessage(buildUpdateMessage(activity, upgradeInfo));

        // Integer.valueOf throws NumberFormatException for a non-numeric type, and nothing here
        // catches it.
        int upgradeType = Integer.valueOf(upgradeInfo.getUpgradeType());
        if (upgradeType == 0) {
            dialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View checklayout = inflater.inflate(R.layout.update_new_version_dialog, null);
            CheckBox checkboxId = (CheckBox) checklayout.findViewById(R.id.new_version_checkbox);
            // Checking the box stores this version as ignored; unchecking stores "", which the
            // emptiness check above treats as nothing ignored.
            checkboxId.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        UpgradePrefs.saveIgnoredVersion(activity, upgradeInfo.getVersion());
                    } else {
                        UpgradePrefs.saveIgnoredVersion(activity, "");
                    }
                }

            });
            dialog.setView(checklayout);

            // With an upgradeCallback the info is handed over and nothing else happens. Otherwise
            // Google Play is tried first, and the handler's permission check and download follow
            // only if it could not be opened.
            dialog.setPositiveButton(android.R.string.yes, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 如果有回调的， 就回调，不要管update sdk的逻辑了
                    if (upgradeCallback != null) {
                        upgradeCallback.onUpgradeInfo(upgradeInfo);
                    } else {
                        if (!jumpToGooglePlay(activity, upgradeInfo)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = upgradeInfo;
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
            // Declining only closes the dialog, so the same version is offered again unless the
            // checkbox was ticked.
            dialog.setNegativeButton(android.R.string.no, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        } else if (upgradeType == 1) {
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.yes, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 如果有回调的， 就回调，不要管update sdk的逻辑了
                    if (upgradeCallback != null) {
                        upgradeCallback.onUpgradeInfo(upgradeInfo);
                    } else {
                        if (!jumpToGooglePlay(activity, upgradeInfo)) {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = upgradeInfo;
                            handler.sendMessage(msg);
                        }

                        if (activity != null && activity.isFinishing() != true) {
                            activity.finish();
                        }
                    }
                }
            });
            // The created dialog is made non-cancelable below, overriding the builder's setting,
            // so this listener runs only if the dialog is cancelled in code.
            dialog.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (activity != null && activity.isFinishing() != true) {
                        activity.finish();
                    }
                }
            });

            AlertDialog dialogCreate = dialog.create();
            dialogCreate.setCanceledOnTouchOutside(false);
            dialogCreate.setCancelable(false);
            dialogCreate.show();
        }
        return true;
    }

}
