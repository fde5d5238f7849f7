/*
 * Shows the apps that have upgrade entries and lets the user refresh the list, open an entry's
 * detail screen, launch an installed app, start a bulk update and choose the auto-download mode. A
 * refresh runs refreshAppList, then sendGetAppListRequest and a CheckMultipleVersionTask, whose
 * answer reaches WeakRequestCallback and then showAppList. showAppList merges that answer with the
 * entries stored in AppUpdateHelper, sorts them, inserts marker rows and hands the list to an
 * AppListAdapter placed behind a header view. The update count and the last refresh time are kept
 * in the update_save_data preferences, which feed the 12-hour stale check and the result returned
 * when the screen closes. A collapsing top area (topSpace and topImage) is moved by scrollToHeight
 * and scrollRunnable, and listLocked decides whether the list itself may scroll.
 */
package com.bravimex.smartassist.features.upgrade.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.base.ChildActivity;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.model.AppListBean;
import com.bravimex.smartassist.features.upgrade.core.model.BaseBean;
import com.bravimex.smartassist.features.upgrade.core.monitor.UpgradeNotifier;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateListener;
import com.bravimex.smartassist.features.upgrade.core.net.request.CheckMultipleVersionTask;
import com.bravimex.smartassist.features.upgrade.core.setting.DownloadSettings;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;
import com.bravimex.smartassist.features.upgrade.util.PermissionChecker;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.bravimex.smartassist.features.upgrade.util.TimeUtils;
import com.bravimex.smartassist.features.upgrade.ui.adapter.AppListAdapter;
import com.bravimex.smartassist.features.upgrade.ui.callback.DataCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.IndexCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.SelectionCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.SimpleCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.Tag;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.widget.CustomToast;
import com.bravimex.smartassist.features.upgrade.widget.RippleView;
import com.bravimex.smartassist.features.upgrade.widget.UpdateRebootDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pull-to-refresh, clicks, list item clicks and the adapter and
 * header callbacks, so the same fields (refreshLayout, appListView, the height bounds) are read
 * from all those entry points on the UI thread.
 */
public class AppListActivity extends ChildActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,AdapterView.OnItemClickListener,
        DataCallback, SimpleCallback, SelectionCallback, Tag, IndexCallback {
    private static final String TAG = "AppListActivity";

    /**
     * Request code for the single permission request made in onCreate; onRequestPermissionsResult
     * only starts loading for this code.
     */
    private static final int REQUEST_ASK_ALL_PERMISSIONS = 0;

    /**
     * Message codes for replies to replyMessenger, handled in MessengerHandler: 6 reloads the list
     * from stored entries and 8 starts an automatic update of all items.
     */
    private static final int NOTIFY_UPDATE_RETURN = 6;
    private static final int AUTO_UPDATE_RETURN = 8;
    /**
     * One preferences file holds the update count, the last refresh time in ms and the first-start
     * flag, so writes from saveUpdateCount, saveRefreshTime and handleFirstStart all land in the
     * same place.
     */
    private static final String PREFS_NAME = "update_save_data";
    private static final String PREF_UPDATE_COUNT = "update_count";
    private static final String PREF_UPDATE_REFRESH_TIME = "update_refresh_time";
    private static final String PREF_UPDATE_FIRST_START = "first_start";

    /**
     * Milliseconds between animation ticks of scrollRunnable; it is also a factor in scrollStep,
     * so changing it changes both the tick rate and the step size.
     */
    private static int scrollDelay = 10;
    /**
     * Divisor for the per-tick step: a 300 px range gives 300 / 150 * 10 = 20 px each tick, so a
     * full collapse or expand takes about 15 ticks.
     */
    private static float scrollDistance = 150;
    /**
     * Alpha of the top image when the top space is at expandedHeight; scrollToHeight scales it
     * down linearly to 0 at collapsedHeight.
     */
    private static float expandedAlpha = 0.8f;
    private SwipeRefreshLayout refreshLayout;
    private AppUpdateHelper appDataManager;
    private ListView appListView;
    private Handler handler = new Handler();
    private RippleView updateAllButton;
    private View headerView;
    private ImageView noNetworkImage;
    /**
     * When false, ListTouchListener consumes ACTION_MOVE so the list cannot scroll; it becomes
     * true whenever the top space settles at collapsedHeight and false when it settles at
     * expandedHeight.
     */
    private boolean listLocked;
    private Space topSpace;
    /**
     * Direction of the running scrollRunnable animation, chosen in onCancel: true moves toward
     * collapsedHeight, false toward expandedHeight.
     */
    private boolean shrinking;
    /**
     * Computed lazily by scrollRunnable and then kept; it stays 0 and is recomputed on each tick
     * only while the range between the bounds gives a step of 0.
     */
    private int scrollStep;
    /**
     * Upper and lower bounds for the top space height; scrollToHeight clamps to them and the
     * animation stops when either is reached.
     */
    private int expandedHeight;
    private int collapsedHeight;
    private RelativeLayout topImageLayout;
    private RelativeLayout noNetworkLayout;
    private Messenger serviceMessenger = null;
    /**
     * Sent as replyTo so the remote side can answer with the codes handled in MessengerHandler; it
     * is created with the activity, so its handler uses the looper of the thread that builds the
     * activity.
     */
    final Messenger replyMessenger = new Messenger(new MessengerHandler());
    private int currentVersionCode;
    private String currentVersionName;
    /**
     * True while the permission dialog from onCreate is pending; onNetworkStatusChanged skips its
     * automatic refresh during that time so loading starts only from onRequestPermissionsResult.
     */
    private boolean permissionRequested = false;
    private boolean paused = false;
    private ImageView topImage;
    private View backLayout;
    private int clickAnimationDuration;
    private TextView noNetworkText;
    private TextView networkSettingButton;
    private UpdateRebootDialog progressView;
    private int topImageHeight;
    /**
     * Created once and reused by every request so all results go through the same weak reference
     * to this activity.
     */
    private WeakRequestCallback requestCallback;
    private Context context;

    /**
     * Views must exist before setupLayoutAndState, which sizes and fades them, and both run before
     * startLoading because a refresh touches refreshLayout and appListView.
     */
    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.context = this;
        setupActionBar();
        setContentView(R.layout.upgrade_app_list);
        initViews();
        setupLayoutAndState();
        // When no permission needs asking, loading starts at once; otherwise it waits for
        // onRequestPermissionsResult, and permissionRequested blocks network-driven refreshes in
        // the meantime.
        if (!PermissionChecker.getInstance().checkAndRequestPermissions(this, REQUEST_ASK_ALL_PERMISSIONS)){
            LogUtils.logInfo(TAG, "checkPermission no need request");
            startLoading();
        } else {
            permissionRequested = true;
        }

        // AppHelper is set up twice: first with a flag and the fixed channel, then with the
        // EXTRA_FROM value of the launching intent when an intent is present.
        AppHelper.initialize(this, true);
        AppHelper.setChannel("UPGRADE");
        Intent intent = getIntent();
        if(intent != null){
            AppHelper.initialize(this, intent.getStringExtra(AppHelper.EXTRA_FROM));
        }
        registerNetworkReceiver();
    }

    /**
     * Loading starts once the dialog answers, whatever the grant results are; other request codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ASK_ALL_PERMISSIONS:
                permissionRequested = false;
                LogUtils.logInfo(TAG, "onRequestPermissionsResult REQUEST_ASK_ALL_PERMISSIONS");
                startLoading();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.upgrade_menu, menu);
        menu.findItem(R.id.menu_setting);
        return true;
    }

    /**
     * Every automatic load goes through autoRefresh, which shows the refresh spinner before
     * requesting.
     */
    private void startLoading() {
        autoRefresh();
    }

    private void setupActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.update_app_name);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(getResources().getDimension(R.dimen.update_title_shdow_height));
    }

    /**
     * Tells the service side, with message code 7 and replyMessenger as the reply target, to stop
     * sending to this activity; it does nothing while serviceMessenger is null, and a
     * RemoteException is only printed.
     */
    private void unregisterFromService() {
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 7);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the adapter's work and catches up on refreshes missed while the screen was hidden.
     */
    @Override protected void onResume() {
        super.onResume();
        LogUtils.logInfo(TAG, "AppListActivity onResume");
        paused = false;
        // With the error or no-data layout showing, a refresh is tried only if the network is now
        // up; otherwise the adapter is resumed through setPaused(false).
        if (noNetworkLayout.getVisibility()==View.VISIBLE){
            if (NetworkUtils.isNetworkAvailable(this)) {
                autoRefresh();
            }
            setAdapterVisible(false);
        } else {
            setAdapterPaused(false);
        }
        // The stale check is skipped while a refresh is already running so two requests are not
        // started at once.
        if (!refreshLayout.isRefreshing()) {
            refreshIfStale();
        }
        // Install-finished and update-count notifications are cleared each time the list becomes
        // visible.
        UpgradeNotifier.getInstance(this).cancelInstallFinished();
        UpgradeNotifier.getInstance(this).cancelUpdateCount();
    }

    @Override protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * An intent carrying install_finish=true and a non-empty install_finish_key tells the adapter,
     * through onPackageRemoved, about that package; anything else is ignored.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("install_finish", false)) {
            String packageName = intent.getStringExtra("install_finish_key");
            if (!StringUtils.isEmpty(packageName)) {
                AppListAdapter adapter = getAppListAdapter();
                if (adapter != null) {
                    adapter.onPackageRemoved(packageName);
                }
            }
        }
    }

    /**
     * Refreshes only when a previous refresh time was stored, so a first run never triggers from
     * here.
     */
    private void refreshIfStale() {
        long lastRefreshTime = getLastRefreshTime();
        if (lastRefreshTime > 0) {
            // Requiring now > lastRefreshTime keeps a clock set backwards from triggering a
            // refresh; the interval is 12 * 60 * 60 * 1000 = 43,200,000 ms, so a save at 1,000,000
            // ms triggers only from 44,200,000 ms on.
            long now = System.currentTimeMillis();
            //最短刷新间隔为12h
            if (now > lastRefreshTime && (now - lastRefreshTime) >= 12 * 60 * 60 * 1000) {
                autoRefresh();
            }
        }
    }

    /**
     * Pauses the adapter whenever the activity is no longer visible; onResume resumes it.
     */
    @Override protected void onStop() {
        super.onStop();
        setAdapterPaused(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(){
        // The list starts unlocked for scrolling because the top space starts at collapsedHeight.
        listLocked = true;
        topImageLayout = (RelativeLayout) findViewById(R.id.top_img_layout);
        appListView = (ListView) findViewById(R.id.app_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.main_activity_background);
        appListView.setOnItemClickListener(this);
        // The touch listener reads listLocked to block list scrolling while the top area is not
        // collapsed.
        appListView.setOnTouchListener(new ListTouchListener());
        topSpace = (Space) findViewById(R.id.top_space);

        initBackButton();
        noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        noNetworkText = (TextView) findViewById(R.id.no_network_content);
        networkSettingButton = (TextView) findViewById(R.id.btn_network_setting);
        networkSettingButton.setOnClickListener(this);
        noNetworkImage = (ImageView) findViewById(R.id.no_network_img);
        topImage = (ImageView) findViewById(R.id.top_img);
        appDataManager = AppUpdateHelper.getInstance(this);
        clickAnimationDuration = getResources().getInteger(R.integer.click_animation_duration);
        progressView = new UpdateRebootDialog(this);
        // Runs after the views are found because it may post a launcher count through AppInfo.
        handleFirstStart();
    }

    private void initBackButton(){
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
    }

    /**
     * On the very first launch the stored flag is 0, so the launcher count is reset to 0 and the
     * flag is set to 1; later launches skip this.
     */
    private void handleFirstStart() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean firstStart = settings.getInt(PREF_UPDATE_FIRST_START, 0) == 0;
        if (firstStart) {
            AppInfo.notifyLauncherCount(this, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(PREF_UPDATE_FIRST_START, 1);
            editor.apply();
        }
    }

    /**
     * Alpha and theme colors come first, then the top image is sized, then resetScrollState
     * collapses the top area.
     */
    private void setupLayoutAndState(){
        setTopImageAlpha(expandedAlpha);
        applyThemeColors();
        scaleTopImage();
        resetScrollState();
        // Download and install notifications are cancelled only when DownloadManager reports no
        // running task, so a download in progress keeps its notification.
        if (!DownloadManager.getInstance().hasRunningTask()) {
            UpgradeNotifier.getInstance(this).cancelDownloadAndInstall();
        }
    }

    private void setTopImageAlpha(float alpha){
        topImage.setAlpha(alpha);
    }

    private void setTopImageRotation(float rotation){
        topImage.setRotation(rotation);
    }

    @Override
    public void onIndexChanged(int index) {
        LogUtils.logInfo(TAG, "OnAppListUpdateCountChange : " + index);
        saveUpdateCount(index);
    }

    @Override
    public void onConfirm() {
        LogUtils.logInfo(TAG, "onAppListFail");
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshAppList(false);
        }
    }

    private void autoRefresh() {
        refreshAppList(true);
    }

    private void applyThemeColors(){
        setStatusBarColor(getResources().getColor(R.color.main_green_color),
                getResources().getColor(R.color.main_bg_color));
    }

    @Override
    public boolean showAssist(Bundle args) {
        return super.showAssist(args);
    }

    /**
     * Scales the top background to the screen width and the top image by the same factor: a 1080
     * px screen and a 720 px wide background give scale 1.5, so a 300 px tall background becomes
     * 450 px tall.
     */
    private void scaleTopImage() {
        RelativeLayout.LayoutParams topImageLayoutLP = (RelativeLayout.LayoutParams)topImageLayout.getLayoutParams();
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
        // allocating a bitmap.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.top_bg, op);
        float scale = (float)AppInfo.getScreenWidth(this)/op.outWidth;
        topImageLayoutLP.height = (int)(op.outHeight * scale);
        topImageLayout.setLayoutParams(topImageLayoutLP);

        // The same options object is reused, so the second decode also reads only the size, and
        // scale still comes from the background width.
        BitmapFactory.decodeResource(getResources(), R.drawable.top_img, op);
        RelativeLayout.LayoutParams topImageLP = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        topImageLP.width = (int)(op.outWidth * scale);
        topImageHeight = topImageLP.height = (int)(op.outHeight * scale);
        topImage.setLayoutParams(topImageLP);
    }

    /**
     * Hides the top image layout and sets both bounds to 0, so after this every scrollToHeight
     * call clamps the top space to 0 height.
     */
    private void resetScrollState() {
        topImageLayout.setVisibility(View.GONE);
        expandedHeight = 0;
        scrollToHeight(expandedHeight);
        collapsedHeight = 0;
    }

    /**
     * Clamps in order to expandedHeight, then collapsedHeight, then 0, so with collapsedHeight
     * above expandedHeight the lower bound wins.
     */
    private void scrollToHeight(int height) {
        if (height > expandedHeight)
            height = expandedHeight;
        if (height < collapsedHeight) {
            height = collapsedHeight;
        }
        if (height < 0)
            height = 0;
        if (height == expandedHeight) {
        }
        RelativeLayout.LayoutParams topSpaceLayoutLP = (RelativeLayout.LayoutParams)topSpace.getLayoutParams();
        topSpaceLayoutLP.height = height;
        topSpace.setLayoutParams(topSpaceLayoutLP);

        // The two end cases are checked first, so the division runs only when the bounds differ;
        // with bounds 0 and 200 and height 50 the alpha is 0.8 * 50 / 200 = 0.2.
        float alpha = height == expandedHeight ? expandedAlpha
                : height == collapsedHeight ? 0 : expandedAlpha * (height - collapsedHeight)
                / (expandedHeight - collapsedHeight);
        setTopImageAlpha(alpha);

        // Rotation goes from 0 at expandedHeight to 180 at collapsedHeight; with bounds 0 and 200
        // and height 50 it is 180 - 50 * 180 / 200 = 135 degrees.
        float rotation = height == expandedHeight ? 0
                : height == collapsedHeight ? 180 : 180 - (height - collapsedHeight) * 180f
                / (expandedHeight - collapsedHeight);
        setTopImageRotation(rotation);
    }

    private int getCurrentHeight() {
        return topSpace.getLayoutParams().height;
    }

    /**
     * updateAllButton is assigned in addListHeader, so this must run after the header has been
     * added.
     */
    private void showUpdateButton(){
        updateAllButton.setVisibility(View.VISIBLE);
        findViewById(R.id.updates_category).setVisibility(View.VISIBLE);
        updateAllButton.setEnabled(true);
        updateAllButton.setBackgroundResource(R.drawable.btn_click_bg);
        updateAllButton.setTextColor(getResources().getColor(R.color.text_white_color));
    }

    /**
     * INVISIBLE keeps the section header and the button's space when counted items remain; GONE
     * removes both when none do.
     */
    private void setUpdateButtonDisabled(boolean hasUptodateItem){
        if (hasUptodateItem) {
            updateAllButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.updates_category).setVisibility(View.VISIBLE);
        } else {
            updateAllButton.setVisibility(View.GONE);
            findViewById(R.id.updates_category).setVisibility(View.GONE);
        }
        updateAllButton.setEnabled(false);
        updateAllButton.setBackgroundResource(R.drawable.btn_unclick_bg);
        updateAllButton.setTextColor(getResources().getColor(R.color.all_update_btn_gray_color));
    }

    /**
     * Fills currentVersionCode and currentVersionName from this app's own package info; any
     * exception is swallowed and leaves the previous values.
     */
    private void loadVersionInfo() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            currentVersionCode = pi.versionCode;
            currentVersionName = pi.versionName;
        } catch (Exception e) {
        }
    }

    /**
     * Decides the update-all button state: it is shown only when more than one countable item has
     * status 1, 6, 7 or 11, otherwise it is disabled and hasUptodateItem picks INVISIBLE or GONE.
     */
    private void judgeIfHasUpdate(List<UpgradeInfo2> dataList) {
        LogUtils.logInfo(TAG, "JudgeIfHasUpdate dataList = " + dataList);
        boolean hasUptodateItem = false;
        boolean canUpdateAll = false;
        boolean ownEntrySeen = false;
        if (dataList != null && dataList.size() > 0) {
            int availableUpdateItemNums = 0;
            for (UpgradeInfo2 data : dataList) {
                // Items flagged downloaded or silent are skipped; these are the same flags the
                // marker rows from addUpToDateHeader and addUpdatableHeader carry, so a list that
                // already holds markers gives the same answer.
                if (data.isDownloaded()){
                    continue;
                }
                if (data.isSilent()){
                    continue;
                }
                // Items with retry count 1 are left out of both flags.
                if (data.getRetryCount() == 1){
                    continue;
                }
                LogUtils.logInfo(TAG, "getPackageName = " + getPackageName());
                LogUtils.logInfo(TAG, "data.getPkgName = " + data.getUrl());
                // The entry whose getUrl equals this app's package name gets status 2 when its
                // getFilePath equals the running version name, so that entry is then counted
                // neither as updatable nor in hasUptodateItem.
                if (data.getUrl().equals(getPackageName())) {
                    ownEntrySeen = true;
                    loadVersionInfo();
                    LogUtils.logInfo(TAG, "mCurVersionName = " + currentVersionName);
                    LogUtils.logInfo(TAG, "data.getVersionName = " + data.getFilePath());
                    if (currentVersionName.equals(data.getFilePath())) {
                        data.setVersionCode(2);
                    }
                }

                // Example: two items with status 1 make the count 2 and set canUpdateAll; one
                // status-1 item and one status-2 item leave canUpdateAll false with
                // hasUptodateItem true.
                if (data.getVersionCode() == 1 || data.getVersionCode() == 6
                        || data.getVersionCode() == 7 || data.getVersionCode() == 11) {
                    availableUpdateItemNums++;
                    if (availableUpdateItemNums > 1) {
                        canUpdateAll = true;
                    }
                }
                if (data.getVersionCode() != 2) {
                    hasUptodateItem = true;
                }
                // The loop stops once both flags are set and this app's own entry has been
                // handled, because later items cannot change the result.
                if (canUpdateAll && hasUptodateItem && ownEntrySeen) {
                    break;
                }
            }
        }
        // Either branch sets visibility, enabled state, background and text color, so the button
        // never keeps the look from an earlier call.
        if (canUpdateAll) {
            showUpdateButton();
        } else {
            setUpdateButtonDisabled(hasUptodateItem);
        }
    }

    /**
     * Auto mode hands appDataManager to notifyListeners instead of calling sendRequest; manual
     * mode sends the request, and in both cases results arrive through requestCallback.
     */
    private void sendGetAppListRequest(boolean auto) {
        LogUtils.logInfo(TAG, "SendGetAppListRequest auto:" + auto);
        CheckMultipleVersionTask request = new CheckMultipleVersionTask(this);
        if (requestCallback == null) {
            requestCallback = new WeakRequestCallback(this);
        }
        request.setListener(requestCallback);
        if (!auto) {
            request.sendRequest();
        } else {
            request.notifyListeners(appDataManager);
        }
    }

    /**
     * Static with a weak reference so a pending request does not keep the activity alive; each
     * callback returns without action once the activity has been collected.
     */
    private static class WeakRequestCallback implements UpdateListener {
        WeakReference<AppListActivity> activityRef;

        WeakRequestCallback(AppListActivity activity) {
            activityRef = new WeakReference<AppListActivity>(activity);
        }

        private AppListActivity getActivity(){
            return activityRef == null ? null : activityRef.get();
        }

        /**
         * The spinner is stopped through post so it runs on the view's message queue; an
         * AppListBean is shown directly, a null result falls back to stored entries, and any other
         * BaseBean type changes nothing.
         */
        @Override
        public void onResult(BaseBean result) {
            final AppListActivity activity = getActivity();
            if (activity != null) {
                if (activity.refreshLayout != null){
                    activity.refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshLayout.setRefreshing(false);
                        }
                    });
                }
                if (result instanceof AppListBean){
                    activity.showAppList((AppListBean)result, false);
                } else if (result == null){
                    activity.showAppList(null, false);
                }
            }
        }

        /**
         * Every status is treated as a network error in showAppList, so stored entries are shown
         * when present and the error layout only when there is nothing to show.
         */
        @Override
        public void onStatus(int status){
            final AppListActivity activity = getActivity();
            if (activity != null) {
                boolean noResult = true;
                // For -102 the spinner is stopped here and noResult stays true so the shared block
                // below does not post a second stop; without refreshLayout nothing is shown for
                // -102.
                if (status == -102) {
                    if (activity.refreshLayout != null){
                        activity.refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.refreshLayout.setRefreshing(false);
                            }
                        });
                        activity.showAppList(null, true);
                    } else {
                        noResult = false;
                    }
                } else if (status == -103) {
                    activity.showAppList(null, true);
                    noResult = false;
                } else if (status == -104) {
                    activity.showAppList(null, true);
                    noResult = false;
                } else {
                    activity.showAppList(null, true);
                    noResult = false;
                }
                // Shared spinner stop for the -103, -104 and other statuses, which all set
                // noResult to false.
                if (!noResult && activity.refreshLayout != null){
                    activity.refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * The header view is inflated once and reused; removing it before adding keeps the list from
     * holding two copies when showAppList runs again.
     */
    private void addListHeader(){
        if (headerView == null){
            headerView = getLayoutInflater().inflate(R.layout.upgrade_app_list_head, appListView, false);
        }
        updateAllButton = (RippleView)headerView.findViewById(R.id.btn_all_update);
        updateAllButton.setOnClickListener(this);
        appListView.removeHeaderView(headerView);
        appListView.addHeaderView(headerView);
        appListView.setHeaderDividersEnabled(false);
        appListView.setFooterDividersEnabled(false);
    }

    private void removeListHeader(){
        appListView.removeHeaderView(headerView);
    }

    /**
     * Error state: failure text, settings button and image visible, which onResume later checks to
     * retry loading.
     */
    private void showNetworkError() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkText.setText(R.string.network_load_fail);
        networkSettingButton.setVisibility(View.VISIBLE);
        noNetworkImage.setVisibility(View.VISIBLE);
    }

    /**
     * Empty state hides the settings button and image and stores an update count of 0, which also
     * resets the launcher count.
     */
    private void showNoData(){
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkText.setText(R.string.no_data);
        networkSettingButton.setVisibility(View.GONE);
        noNetworkImage.setVisibility(View.INVISIBLE);
        saveUpdateCount(0);
    }

    private void hideNoNetworkLayout(){
        noNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * Turns a result, or null, into the screen state; returns early for the network-error and
     * no-data layouts, otherwise rebuilds the adapter data and records the refresh time.
     */
    private void showAppList(AppListBean dataList, boolean isNetworkError){
        LogUtils.logInfo(TAG, "showAppList isNetworkError " + isNetworkError);
        Map<String, UpgradeInfo2> listeners = null;
        if (dataList != null){
            listeners = dataList.getListeners();
        }
        // Without listener entries from the result, the stored entries from appDataManager are
        // used, so a null result still shows what was saved earlier.
        if (listeners == null) {
            listeners = appDataManager.queryAll();
        }
        // The network-error layout is used only when there is nothing stored and no adapter yet;
        // with an adapter present the existing list stays and the code falls through.
        if (isNetworkError && (listeners == null || listeners.size() < 1)){
            if (appListView.getAdapter() == null) {
                showNetworkError();
                return;
            }
        }
        // A result with no children is treated as no data unless stored entries exist; in that
        // case the stored entries are still shown.
        if (dataList == null || (dataList.getChildren() == null || dataList.getChildren().size() < 1)){
            if (listeners == null || listeners.size() < 1){
                showNoData();
                if (appListView.getAdapter() != null){
                    AppListAdapter adapter = getAppListAdapter();
                    if (adapter != null) {
                        adapter.setData(null);
                        adapter.notifyDataSetChanged();
                        updateAllButton.setVisibility(View.GONE);
                        findViewById(R.id.updates_category).setVisibility(View.GONE);
                    }
                }
                return;
            } else {
                hideNoNetworkLayout();
            }
        } else{
            hideNoNetworkLayout();
        }

        List<UpgradeInfo2> uilist = new ArrayList<>();
        // syncStatuses fills uilist from the result and the entries; a return of -1 leaves the
        // saved update count as it is, any other value is saved as the new count.
        int index = appDataManager.syncStatuses(dataList, uilist, listeners, null, this);
        if (index != -1){
            saveUpdateCount(index);
        }

        // Order matters: the header must exist before judgeIfHasUpdate touches updateAllButton,
        // the flags are computed before the marker rows exist, and the markers are inserted after
        // sorting so they land just before their groups.
        if (uilist != null && uilist.size() > 0){
            addListHeader();
            judgeIfHasUpdate(uilist);
            sortAppList(uilist);
            addUpToDateHeader(uilist);
            addUpdatableHeader(uilist);
            if (appListView.getAdapter() == null){
                AppListAdapter adapter = new AppListAdapter(this, appListView, progressView);
                adapter.setData(uilist);
                appListView.setAdapter(adapter);
            } else {
                AppListAdapter adapter = getAppListAdapter();
                if (adapter != null){
                    adapter.setData(uilist);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            removeListHeader();
        }
        // Reached only when the list was shown, so early returns for error or no-data leave the
        // stored refresh time unchanged.
        saveRefreshTime();
    }

    private void saveRefreshTime(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(PREF_UPDATE_REFRESH_TIME, System.currentTimeMillis());
        editor.apply();
    }

    private long getLastRefreshTime(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(PREF_UPDATE_REFRESH_TIME, 0);
    }

    /**
     * Inserts an empty entry flagged downloaded just before the first status-2 item; with no
     * status-2 item the list is unchanged.
     */
    private void addUpToDateHeader(List<UpgradeInfo2> dataList) {
        if (dataList != null && dataList.size() > 0){
            int position = -1;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getVersionCode() == 2) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                UpgradeInfo2 upToDate = new UpgradeInfo2();
                upToDate.setDownloaded(true);
                dataList.add(position,upToDate);
            }
        }
    }

    /**
     * Inserts an empty entry flagged silent just before the first item whose status is not 2 and
     * whose retry count is 1; this scan runs after the downloaded marker has been inserted.
     */
    private void addUpdatableHeader(List<UpgradeInfo2> dataList) {
        if (dataList != null && dataList.size() > 0){
            int position = -1;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getVersionCode() != 2 && dataList.get(i).getRetryCount() == 1) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                UpgradeInfo2 ignored = new UpgradeInfo2();
                ignored.setSilent(true);
                dataList.add(position,ignored);
            }
        }
    }

    /**
     * Sorts in place, so the same list object is then given to the marker methods and the adapter.
     */
    private void sortAppList(List<UpgradeInfo2> uiList) {
        if (uiList != null) {
            Collections.sort(uiList, new UpgradeComparator());
        }
    }

    /**
     * Tie rules, traced: for equal statuses, two items with the same retry state order by
     * getChecksum descending; statuses 3 and 5 with the same retry state also order by checksum,
     * but status 10 goes before any other status that is not 2; any item with status 2 goes after
     * every other status.
     */
    private static class UpgradeComparator implements Serializable, Comparator<UpgradeInfo2> {
        // Orders by status, then puts items with retry count 1 last, then by sort key descending
        @Override
        public int compare(UpgradeInfo2 single1, UpgradeInfo2 single2) {
            // Starts at 1, so every case not matched below puts the first item after the second,
            // and 0 can only come from equal getChecksum values.
            int result = 1;
            int status1 = single1.getVersionCode();
            int status2 = single2.getVersionCode();
            boolean ignored1 = single1.getRetryCount() == 1;
            boolean ignored2 = single2.getRetryCount() == 1;
            if (status1 == status2) {
                if (!ignored1 && !ignored2) {
                    result = single2.getChecksum().compareTo(single1.getChecksum());
                } else if (ignored1 && ignored2) {
                    result = single2.getChecksum().compareTo(single1.getChecksum());
                } else if (!ignored1) {
                    result = -1;
                }
            } else if (status1 != 2 && status2 != 2) {
                if (!ignored1 && !ignored2 || ignored1 && ignored2) {
                    if (status1 != 10 && status2 != 10) {
                        result = single2.getChecksum().compareTo(single1.getChecksum());
                    } else if (status1 == 10) {
                        result = -1;
                    }
                } else if (!ignored1) {
                    result = -1;
                }
            } else if (status1 != 2) {
                result = -1;
            }
            return result;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class ListTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!listLocked) {
                        return true;
                    }
                // When the list is locked, ACTION_MOVE falls through to default and is passed on.
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Once a header view is added, the ListView holds a HeaderViewListAdapter, so the
     * AppListAdapter must be unwrapped; returns null before any adapter is set.
     */
    private AppListAdapter getAppListAdapter() {
        if (appListView != null && appListView.getAdapter() != null) {
            if (appListView.getHeaderViewsCount() > 0) {
                return (AppListAdapter) ((HeaderViewListAdapter) appListView.getAdapter()).getWrappedAdapter();
            } else {
                return (AppListAdapter) appListView.getAdapter();
            }
        }
        return null;
    }

    /**
     * The animation code passes false while the top area is moving and true once it settles at a
     * bound.
     */
    private void setAdapterRefreshing(boolean refreshing) {
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null) {
            adapter.setViewUpdatable(refreshing);
        }
    }

    private void setAdapterPaused(boolean paused) {
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null) {
            adapter.setPaused(paused);
        }
    }

    /**
     * The visible argument goes to setPausedQuietly unchanged.
     */
    private void setAdapterVisible(boolean visible){
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null) {
            adapter.setPausedQuietly(visible);
        }
    }

    /**
     * The button path passes false and the service's auto-update reply passes true.
     */
    private void setAdapterAutoUpdate(boolean auto){
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null) {
            adapter.updateAll(auto);
        }
    }

    /**
     * Returns result code 20 with the stored update count, so the caller sees the value saved by
     * the last saveUpdateCount.
     */
    private void finishWithUpdateCount(){
        Intent intent = new Intent();
        intent.putExtra("update_count", getUpdateCount());
        setResult(20, intent);
        finish();
    }

    /**
     * apply writes in the background; the launcher count is updated at once with the same value.
     */
    private void saveUpdateCount(int count){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_UPDATE_COUNT, count);
        editor.apply();
        AppInfo.notifyLauncherCount(this, count);
    }

    private int getUpdateCount(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PREF_UPDATE_COUNT, 0);
    }

    /**
     * Back always closes through finishWithUpdateCount so the result is set; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithUpdateCount();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Button actions wait clickAnimationDuration ms, read from a resource, before acting; without
     * network the bulk update is refused with a toast.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_layout) {
            finishWithUpdateCount();
        } else if (id == R.id.btn_all_update) {
            if (NetworkUtils.isNetworkAvailable(this)){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAdapterAutoUpdate(false);
                    }
                }, clickAnimationDuration);
            } else {
                CustomToast.show2(this, getString(R.string.open_network), 1);
            }
        } else if (id == R.id.btn_network_setting) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNetworkSettings();
                }
            }, clickAnimationDuration);
        }
    }

    @Override
    public void onRefresh() {
        refreshAppList(false);
    }

    /**
     * Auto mode turns the spinner on itself because pull-to-refresh already shows it; the request
     * is refused, and the spinner stopped, while the adapter reports an item downloading.
     */
    public void refreshAppList(boolean isAuto){
        LogUtils.logInfo(TAG, "onRefresh auto:" + isAuto);
        if (isAuto){
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        AppListAdapter adapter = getAppListAdapter();
        LogUtils.logInfo(TAG, "getAppListAdapter:" + adapter);
        if(adapter == null){
            sendGetAppListRequest(isAuto);
        } else {
            if (adapter.hasDownloadingItem()) {
                CustomToast.show2(this, getString(R.string.install_not_refresh), 1);
                if(refreshLayout != null){
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            } else{
                sendGetAppListRequest(isAuto);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
        int headerCount = appListView.getHeaderViewsCount();
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null){
            int position = arg2 - headerCount;
            if (position >= 0) {
                int status = adapter.getItemStatus(position);
                if (canShowDetail(status)) {
                    // Detail opens only when the item status passes canShowDetail,
                    // TimeUtils.isDoubleClick returns false and the item key is non-empty.
                    if (!TimeUtils.isDoubleClick()) {
                        String itemKey = adapter.getItemKey(position);
                        if (!StringUtils.isEmpty(itemKey)){
                            // The item is saved through updateByKey under its title before the
                            // detail screen opens.
                            UpgradeInfo2 app = (UpgradeInfo2) adapter.getItems().get(position);
                            if (app != null) {
                                AppUpdateHelper.getInstance(this).updateByKey(app.getTitle(), app);
                            }
                            Intent appDetailIntent = new Intent();
                            appDetailIntent.setClass(this, AppDetailActivity.class);
                            appDetailIntent.putExtra("key", itemKey);
                            appDetailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The list position is used as the request code, so onActivityResult
                            // hands it back to the adapter as the item index.
                            startActivityForResult(appDetailIntent, position);
                        }
                    }
                } else if (status == 2) {
                    // Status-2 items start the component built from getUrl as package and getMd5
                    // as class, except this app's own package.
                    UpgradeInfo2 app = (UpgradeInfo2) adapter.getItems().get(position);
                    String packageName = app.getUrl();
                    String className = app.getMd5();
                    // A missing activity or a refused launch is caught and shown as a toast
                    // instead of crashing.
                    if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(className) && !packageName.equals(getPackageName())) {
                        Intent startIntent = new Intent();
                        startIntent.setComponent(new ComponentName(packageName, className));
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(startIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            CustomToast.show2(this, getString(R.string.not_find_app), 1);
                        } catch (SecurityException ex) {
                            ex.printStackTrace();
                            CustomToast.show2(this, getString(R.string.app_open_fail), 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onNewLaunchIntent(Intent intent) {
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithUpdateCount();
                break;
            case R.id.menu_setting:
                showAutoDownloadDialog();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Passes the request code, which is the clicked position, and the result code to the adapter.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logInfo(TAG, "AppListActivity onActivityResult");
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null){
            adapter.handleItemResult(requestCode, resultCode);
        }
    }

    /**
     * Auto-loads only the first time the network comes up with no adapter, no refresh running and
     * no pending permission dialog.
     */
    @Override
    public void onNetworkStatusChanged() {
        LogUtils.logInfo(TAG, "OnNetworkStatusChange-isRefreshing:" + refreshLayout.isRefreshing() + " ,checkPermission:" + permissionRequested);
        if (!refreshLayout.isRefreshing() && !permissionRequested){
            if(NetworkUtils.isNetworkAvailable(this)) {
                if (appListView.getAdapter() == null){
                    autoRefresh();
                }
            }
        }
        AppListAdapter adapter = getAppListAdapter();
        // The adapter is told about the change only while currentActivityName names this class.
        if (adapter != null && !StringUtils.isEmpty(currentActivityName) && currentActivityName.equals(getClass().getName())){
            adapter.onNetworkChanged();
        }
    }

    /**
     * The adapter reports its current items here so the update-all button follows later changes
     * without a new request.
     */
    @Override
    public void onItemsLoaded(List<UpgradeInfo2> list) {
        judgeIfHasUpdate(list);
    }

    /**
     * True when the top space is at or below collapsedHeight; isReady reports this to its caller.
     */
    private boolean listExpanded(){
        return getCurrentHeight()<=collapsedHeight;
    }

    @Override
    public boolean isReady() {
        return listExpanded();
    }

    /**
     * When the top space is at either bound the lock state is set at once; otherwise the animation
     * finishes toward the nearer bound, e.g. bounds 0 and 300 give a middle of 150, so 200 expands
     * and 100 collapses.
     */
    @Override
    public void onCancel() {
        int currentHeight = getCurrentHeight();
        if (currentHeight == expandedHeight || currentHeight == collapsedHeight) {
            if (currentHeight == collapsedHeight) {
                listLocked = true;
            } else {
                listLocked = false;
            }
            setAdapterRefreshing(true);
        } else {
            if (currentHeight >= getMidHeight()) {
                shrinking = false;
            } else {
                shrinking = true;
            }
            // Any pending run is removed first so two animation loops never run at once.
            topSpace.removeCallbacks(scrollRunnable);
            topSpace.post(scrollRunnable);
        }
    }

    /**
     * arg0 is added to the current height as a pixel change; adapter updates stop and the running
     * animation is cancelled while the height is moved by hand.
     */
    @Override
    public void onPageSelected(int arg0) {
        if (appListView.getAdapter() != null){
            setAdapterRefreshing(false);
            topSpace.removeCallbacks(scrollRunnable);
            scrollToHeight(getCurrentHeight() + arg0);
        }
    }

    /**
     * Integer middle of the two bounds; with 0 and 301 it is 150.
     */
    private int getMidHeight(){
        return (expandedHeight + collapsedHeight) / 2;
    }

    /**
     * Moves the top space one scrollStep per tick until scrollToHeight clamps it to a bound, then
     * resumes adapter updates, clears the view tag and sets listLocked for that bound.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int currentHeight = getCurrentHeight();
            if (currentHeight == expandedHeight || currentHeight == collapsedHeight) {
                setAdapterRefreshing(true);
                topSpace.removeCallbacks(this);
                topSpace.setTag(null);
                if (currentHeight == collapsedHeight) {
                    listLocked = true;
                } else {
                    listLocked = false;
                }
            } else {
                if (scrollStep == 0){
                    // Float division keeps a small range from rounding to zero too early: a 300 px
                    // range gives 300 / 150f * 10 = 20 px per tick.
                    scrollStep = (int)((expandedHeight - collapsedHeight) / scrollDistance * scrollDelay);
                }
                if (shrinking){
                    scrollToHeight(currentHeight - scrollStep);
                } else{
                    scrollToHeight(currentHeight + scrollStep);
                }
                // Reposts itself every scrollDelay ms; the clamp in scrollToHeight guarantees the
                // height reaches a bound and the loop ends.
                topSpace.postDelayed(this, scrollDelay);
            }
        }
    };

    /**
     * Runs on the handler thread given by replyMessenger and calls activity methods directly.
     */
    private class MessengerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reloads from stored entries only when no refresh is running and the list already
                // has an adapter.
                case NOTIFY_UPDATE_RETURN:
                    LogUtils.logInfo(TAG, "notify update return !!!");
                    if (refreshLayout != null && !refreshLayout.isRefreshing() && appListView != null && appListView.getAdapter() != null){
                        showAppList(null, false);
                    }
                    break;
                case AUTO_UPDATE_RETURN:
                    LogUtils.logInfo(TAG, "auto update return !!!");
                    setAdapterAutoUpdate(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a dialog whose radio group shows the stored download type and saves a new choice at
     * once, closing the dialog.
     */
    private void showAutoDownloadDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.upgrade_auto_download_item_layout, null);
        builder.setTitle(getResources().getString(R.string.auto_download_title))
                .setView(view)
                .setNegativeButton(getString(R.string.str_enery_cancel), null)
                .setOnDismissListener(dismissListener).setCancelable(true);
        final AlertDialog alertDlg = builder.create();
        RadioGroup rgAutoDownload = (RadioGroup) view.findViewById(R.id.auto_download_group_button);
        // Types map to buttons as 2, 3 and 1; any other stored type leaves no button checked.
        int downloadType = DownloadSettings.getDownloadType(getApplicationContext());
        switch (downloadType) {
            case 2:
                rgAutoDownload.check(R.id.all_auto_download_button);
                break;
            case 3:
                rgAutoDownload.check(R.id.wifi_auto_download_button);
                break;
            case 1:
                rgAutoDownload.check(R.id.not_auto_download_button);
                break;
            default:
                break;
        }
        rgAutoDownload.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int type = 0;
                switch (checkedId) {
                    case R.id.all_auto_download_button:
                        type = 2;
                        break;
                    case R.id.wifi_auto_download_button:
                        type = 3;
                        break;
                    case R.id.not_auto_download_button:
                        type = 1;
                        break;
                    default:
                        break;
                }
                // An unknown button id leaves type 0, which is not saved, but the dialog still
                // closes.
                if (type > 0) {
                    DownloadSettings.setDownloadType(getApplicationContext(), type);
                }
                alertDlg.dismiss();
            }
        });

        // The width is set after show so the window attributes already exist; a 1080 px wide
        // screen gives a 1060 px dialog.
        alertDlg.show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕宽度
        int width = dm.widthPixels;
        WindowManager.LayoutParams lp = alertDlg.getWindow().getAttributes();
        lp.width = width - 20;
        alertDlg.getWindow().setAttributes(lp);
    }

    /**
     * Only logs the dismissal; closing the dialog has no other effect.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            LogUtil.logDebug(TAG, "DIALOG onDismiss");
        }
    };

    /**
     * Releases the adapter and sends the unregister message before the superclass tears the
     * activity down.
     */
    @Override
    protected void onDestroy() {
        AppListAdapter adapter = getAppListAdapter();
        if (adapter != null){
            adapter.onDestroy();
        }
        unregisterFromService();
        super.onDestroy();
    }
}
