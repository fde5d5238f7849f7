/*
 * Drives the junk-cleanup screen: it starts and binds a cleaning service, rebuilds a tree of
 * rubbish groups from the cached scan holder, and animates the header and list as sizes change.
 * Service callbacks arrive through scanCallback and are posted as numbered messages to uiHandler.
 * The handler updates the size text, runs the scan-result handling, and after a finished clean
 * slides the list away before opening the finish screen. dealWithScanResult fills rubbishGroups
 * and cleanedGroups through the four add methods and sums totalSize, which the handler then copies
 * into cleanedSize and the displayed checkedGroups. The controller must be built on a thread with
 * a looper, because uiHandler binds to it. destroy must be called so the service is unbound and
 * pending messages and the looping header animation stop.
 */
package com.bravimex.smartassist.features.garbageclean.cleanup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.view.RecyclerViewEventControl;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.AppIconLoader;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.listener.OnSizeCallback;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishEntry;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroup;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroupItem;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.module.service.ICallBack;
import com.bravimex.smartassist.features.garbageclean.module.service.IGarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.module.adapter.ShowMode;
import com.bravimex.smartassist.features.garbageclean.module.adapter.TreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

public class CleanupController extends BaseCleanupViewController implements View.OnClickListener, OnSizeCallback {
    private static final String TAG = "GarbageCleanController";
    /**
     * Set only by destroy; once true, message 41 and startFakeScan no longer rebuild the result
     * lists after teardown.
     */
    public boolean scanCancelled = false;
    /**
     * True from the moment the button starts a clean until the service reports onFinish;
     * setForeground reads it to decide whether to ask the service to stop.
     */
    public boolean cleanRunning = false;
    /**
     * Null until onServiceConnected; onClick, setForeground and destroy check for null, while
     * startScanOrShowFinish runs only from the connection callback, after it is set.
     */
    private IGarbageCleanService garbageCleanService;
    /**
     * Second description line, updated with progress text from the service's onMessage callback
     * via setDescription.
     */
    private TextView descriptionText2;
    /**
     * Callback handed to the service; its methods arrive on a binder thread, so each one hands UI
     * work to uiHandler or to runOnUiThread instead of touching views directly.
     */
    private ICallBack scanCallback = new com.bravimex.smartassist.features.garbageclean.module.service.ICallBack.Stub() {
        @Override
        public void onSizeUpdate(long size) throws RemoteException {
            // cleanedSize is written here on the binder thread, then the same value is posted as
            // message 33 so the size text and header colour refresh on the handler's thread.
            cleanedSize = size;
            Message message = new Message();
            message.what = 33;
            message.obj = size;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onStatsUpdate(long totalSize, long usedSize, long totalSdcardSize) throws RemoteException {
        }

        @Override
        public void onStart() throws RemoteException {
            LogUtil.logWarn(TAG, "onScanFinished:");
            // Both onStart and onStateChanged post message 41, which rebuilds the result list from
            // the cache unless the screen has been destroyed.
            uiHandler.sendEmptyMessage(41);
        }

        @Override
        public void onStateChanged(int mState) throws RemoteException {
            LogUtil.logWarn(TAG, "onScanError:" + mState);
            uiHandler.sendEmptyMessage(41);
        }

        @Override
        public void onMessage(int category, String description) throws RemoteException {
            LogUtil.logWarn(TAG, "onRubbishCleanProcessChange:" + category);
            LogUtil.logWarn(TAG, "onRubbishCleanProcessChange:" + description);
            // setDescription switches to the UI thread itself and drops the text once destroy has
            // cleared activity.
            setDescription(category, description);
        }

        @Override
        public void onFinish() throws RemoteException {
            LogUtil.logWarn(TAG, "onRubbishCleanEnd");
            // cleanRunning is cleared before posting 38, so a later setForeground no longer asks
            // the service to stop; message 38 then runs the list slide-out that ends in the finish
            // screen.
            cleanRunning = false;
            uiHandler.sendEmptyMessage(38);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logWarn(TAG, "onServiceConnected");
            garbageCleanService = IGarbageCleanService.Stub.asInterface(service);
            try {
                // The callback is registered before startScanOrShowFinish below may ask the
                // service to start work.
                garbageCleanService.registerCallBack(scanCallback);
            } catch (RemoteException e) {
                LogUtil.logWarn(TAG, "onServiceConnected:" + e.toString());
            }
            // The size counter restarts at zero on every connection, before the scan decision is
            // made.
            cleanedSize = 0;
            startScanOrShowFinish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logWarn(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the controller; all view updates from service callbacks funnel through its message codes.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 25:
                    LogUtil.logWarn(TAG, "mUIHandler MSG_SDSCANNER_END");
                    // 扫描完毕
                    cleanedSize = totalSize;
                    // totalSize is the suggested-size sum built by dealWithScanResult; it becomes
                    // both the running counter and the cached rubbish size that message 40 and the
                    // header colour use later.
                    RubbishCache.getInstance().setRubbishSize(totalSize);
                    refreshCheckedSize();
                    descriptionText.setText(activity.getResources().getString(R.string.cleanup_suggest_clean));
                    titleText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    cancelHeaderAnimator();
                    // checkedGroups is emptied and refilled in place rather than reassigned,
                    // because it is the same list object handed to the TreeAdapter in initViews.
                    // The four placeholder categories are replaced by the groups that actually
                    // have entries, then notifyDataSetChanged redraws the tree.
                    checkedGroups.clear();
                    checkedGroups.addAll(cleanedGroups);

                    adapter.notifyDataSetChanged();
                    setHeaderColor(RubbishCache.getInstance().getRubbishSize());
                    break;
                case 33:
                    long size = (Long) msg.obj;
                    LogUtil.logWarn(TAG, "handleMessage MSG_SDSCANNER_RUBBISH_FOUND size:" + size);
                    // toSizeInfo splits the byte count into a display pair: the name part goes to
                    // the large number and the path part to the unit label.
                    AppInfo sizeInfo = CleanupUtils.toSizeInfo(size);
                    sizeText.setText(sizeInfo.getName());
                    unitText.setText(sizeInfo.getPath());
                    setHeaderColor(size);
                    // The button is enabled here once a positive size is shown; a zero size leaves
                    // it in its current state, which is disabled from initViews.
                    if (size > 0) {
                        setOperateButtonClickable(true);
                    }
                    break;
                case 41:
                    LogUtil.logWarn(TAG, "handleMessage MSG_FAKE_SDSCANNER_END");
                    // 模拟扫描完毕
                    if (!scanCancelled) {
                        // Skipped after destroy, so a callback racing teardown does not rebuild
                        // the groups.
                        dealWithScanResult();
                    }
                    break;
                case 40:
                    LogUtil.logWarn(TAG, "handleMessage MSG_FAKE_SCAN_PROGRESS_CHANGE");
                    // 模拟扫描进度变化
                    float percent = (Float) msg.obj;
                    // The cached size is scaled by the progress fraction. For example, a cached
                    // 200,000,000 bytes at percent 0.25 gives 50,000,000, which is truncated to
                    // long and re-posted as message 33, so the display logic stays in one place.
                    float rubbish = RubbishCache.getInstance().getRubbishSize() * percent;
                    AppInfo sizeBean1 = CleanupUtils.toSizeInfo((long) rubbish);
                    LogUtil.logWarn(TAG, "handleMessage MSG_FAKE_SCAN_PROGRESS_CHANGE sizeBean1:" + sizeBean1.getName() + sizeBean1.getPath());
                    LogUtil.logWarn(TAG, "handleMessage MSG_FAKE_SCAN_PROGRESS_CHANGE percent:" + percent);
                    LogUtil.logWarn(TAG, "handleMessage MSG_FAKE_SCAN_PROGRESS_CHANGE rubbishSize:" + rubbish);
                    Message message1 = new Message();
                    message1.obj = (long) rubbish;
                    message1.what = 33;
                    uiHandler.sendMessage(message1);
                    break;
                case 38:
                    LogUtil.logWarn(TAG, "handleMessage MSG_CLEAN_START");
                    // slide the list items out of the screen one after another
                    final int bottom = eventControl.getHeight();
                    // Each visible child slides up by twice the list height, starting 100 ms after
                    // the previous one; with five children the last starts at 400 ms and ends at
                    // 800 ms.
                    int DURATION = 400;
                    List<ObjectAnimator> animators = new ArrayList<>();
                    for (int i = 0; i < eventControl.getChildCount(); ++i) {
                        View child = eventControl.getChildAt(i);
                        // getChildAt covers only attached rows, so the loop animates just what is
                        // laid out; it stops at the first missing child.
                        if (child == null) break;
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, -bottom * 2);
                        animator.setDuration(DURATION);
                        animator.setStartDelay(i * 100);
                        animators.add(animator);
                    }
                    if (!animators.isEmpty()) {
                        // Only the last animator carries the listener that posts 39, because it
                        // has the longest delay and so finishes last. If the list has no attached
                        // children, no animator exists and 39 is not posted from here.
                        animators.get(animators.size() - 1).addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                uiHandler.sendEmptyMessage(39);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                    for (ObjectAnimator animator : animators) {
                        animator.start();
                    }
                    break;
                case 39:
                    LogUtil.logWarn(TAG, "handleMessage MSG_CLEAN_FINISHED:startCleanUpFinishActivity after animation finish");
                    // Reached only after the slide-out ends, so the finish screen opens once the
                    // list has left the screen.
                    startFinishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The activity must already have its content view set, since initViews looks up every view by
     * id at once; construction also starts and binds the service.
     */
    public CleanupController(AppCompatActivity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) activity.findViewById(R.id.cleanup_header_fade_rl);
        rootLayout = (RelativeLayout) activity.findViewById(R.id.cleanup_header_bg_container);
        toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.cleanup_header_collapsing_toolbar);
        descriptionText2 = (TextView) activity.findViewById(R.id.cleanup_act_main_description);
        // The header starts at the colour for a zero size, before any scan data exists.
        setHeaderColor(0);
        eventControl = (RecyclerViewEventControl) activity.findViewById(R.id.cleanup_act_main_recycler_view);
        eventControl.setLayoutManager(new LinearLayoutManager(activity));
        eventControl.setItemAnimator(new DefaultItemAnimator());
        // initCategories must run before the adapter is built, so the tree first shows the four
        // empty placeholder categories.
        initCategories();
        adapter = new TreeAdapter<>(activity,
                checkedGroups, ShowMode.SHOW_COLLAPSE_CHILDS);
        eventControl.setAdapter(adapter);

        sizeText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size);
        descriptionText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_text);
        unitText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_unit);
        Typeface mfface = Typeface.createFromAsset(activity.getAssets(), "fonts/Arial.ttf");
        sizeText.setTypeface(mfface);
        unitText.setTypeface(mfface);
        titleText = (TextView) activity.findViewById(R.id.cleanup_act_main_powerby);
        operateButton = (TextView) activity.findViewById(R.id.cleanup_act_main_btn);
        operateButton.setOnClickListener(this);
        setOperateButtonClickable(false);
        // The header loop starts inside createHeaderAnimator, but the field is assigned only after
        // it returns; the end listener reads this field to decide whether to loop again.
        animatorSet = createHeaderAnimator();
        // cleanFinished is set when CleanupUtils reports either that a clean is not due or that
        // isCleanFinished is false; then no scan starts after binding, and resume opens the finish
        // screen instead.
        if (!CleanupUtils.isCleanDue(activity) || !CleanupUtils.isCleanFinished(activity)) {
            cleanFinished = true;
        }
        // startService precedes bindService so the service keeps running apart from the binding;
        // the scan decision waits for onServiceConnected.
        Intent service = new Intent(activity, GarbageCleanService.class);
        activity.startService(service);
        activity.bindService(service, serviceConnection, AppCompatActivity.BIND_AUTO_CREATE);
    }

    /**
     * Called only from onServiceConnected, so garbageCleanService is set. Nothing happens when
     * cleanFinished is true. Otherwise, a cache that is not expired is shown directly through
     * startFakeScan, and an expired one makes the service run startClean, whose callbacks later
     * post 41 to process the results.
     */
    private void startScanOrShowFinish() {
        if (!cleanFinished) {
            boolean isScanExpired = RubbishCache.getInstance().isScanExpired();
            LogUtil.logWarn(TAG, "startScanOrShowFinishActivity isNeedStartScan:" + isScanExpired);
            if (!isScanExpired) {
                startFakeScan();
            } else {
                LogUtil.logWarn(TAG, "mIGarbageCleanService startScan");
                try {
                    garbageCleanService.startClean();
                } catch (RemoteException e) {
                    LogUtil.logWarn(TAG, "startScanOrShowFinishActivity:" + e.toString());
                }
            }
        }
    }

    /**
     * Uses the cached holder as if a scan had just ended, processing it synchronously rather than
     * through message 41.
     */
    private void startFakeScan() {
        LogUtil.logWarn(TAG, "startFakeScan");
        if (!scanCancelled) {
            dealWithScanResult();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the main button is handled; other ids fall through with no event reported.
        switch (v.getId()) {
            case R.id.cleanup_act_main_btn:
                LogUtil.logWarn(TAG, "onClick cleanup_act_main_btn");
                // A click before the service binds is ignored, and no event is reported.
                if (garbageCleanService == null) {
                    LogUtil.logWarn(TAG, "mIGarbageCleanService is null,when click cleanup_act_main_btn!");
                    return;
                }
                try {
                    // When the service reports it is not cleaning, the list is locked, the button
                    // disabled and cleanRunning set before pauseClean is sent; otherwise only the
                    // button is disabled and resumeClean is sent.
                    if (!garbageCleanService.isCleaning()) {
                        LogUtil.logWarn(TAG, "onClick startClean");
                        eventControl.setTouchEnable(false);
                        operateButton.setClickable(false);
                        operateButton.setEnabled(false);
                        cleanRunning = true;
                        garbageCleanService.pauseClean();
                    } else {
                        LogUtil.logWarn(TAG, "onClick cancelScan");
                        operateButton.setClickable(false);
                        operateButton.setEnabled(false);
                        garbageCleanService.resumeClean();
                    }
                } catch (RemoteException e) {
                    LogUtil.logWarn(TAG, "isGarbageScanFinish RemoteException:" + e.toString());
                }
                // The event is reported after either branch, including when the remote call
                // throws.
                AppHelper.reportEvent("ONETAP_CLEAN");
                break;
        }
    }

    @Override
    public void onSize(long size) {
        // The size is added to the running total rather than replacing it. For example, 30,000,000
        // plus a callback of 5,000,000 gives 35,000,000, which the header then shows. The groups
        // register this controller as their listener in the add methods.
        cleanedSize += size;
        refreshCheckedSize();
        AppInfo sizeInfo = CleanupUtils.toSizeInfo(cleanedSize);
        sizeText.setText(sizeInfo.getName());
        unitText.setText(sizeInfo.getPath());
        setHeaderColor(cleanedSize);
    }

    /**
     * Rebuilds rubbishGroups and cleanedGroups from the cached holder, resets both counters, then
     * chooses between showing the list and opening the finish screen. The holder is dereferenced
     * without a null check, so the cache must hold one by the time this runs.
     */
    private void dealWithScanResult() {
        // The scan time is recorded before building, so even an empty result counts as a completed
        // scan.
        CleanupUtils.markScanTime(activity);
        rubbishGroups.clear();
        cleanedGroups.clear();
        totalSize = 0;
        cleanedSize = 0;
        RubbishHolder mJunkHolder = RubbishCache.getInstance().getJunkHolder();
        // 扫描到系统垃圾
        addSystemRubbish(mJunkHolder);

        // 扫描到应用程序安装包
        addApkRubbish(mJunkHolder);

        // 扫描到应用残留
        addAppRubbish(mJunkHolder.getmInstallRubbishes(), true);

        // 扫描到应用残留
        addAppRubbish(mJunkHolder.getmUnInstallRubbishes(), false);
        LogUtil.logWarn(TAG, "dealWithScanResult getAllRubbishFileSize:" + mJunkHolder.getAllRubbishFileSize());
        LogUtil.logWarn(TAG, "dealWithScanResult getSuggetRubbishFileSize:" + mJunkHolder.getSuggetRubbishFileSize());
        LogUtil.logWarn(TAG, "dealWithScanResult mGroupItems:" + cleanedGroups.size());

        // The list is shown through message 25 only when the holder reports a non-zero suggested
        // size and at least one group was built; otherwise the finish screen opens directly, for
        // example when every entity has size 0.
        if (mJunkHolder.getSuggetRubbishFileSize() != 0 && !cleanedGroups.isEmpty()) {
            // 有建议垃圾
            uiHandler.sendEmptyMessage(25);
        } else {
            startFinishActivity();
        }
    }

    /**
     * Builds the system group from suggested, non-zero entities only, each a type-0 entry checked
     * by default. Because unsuggested entries are skipped, systemRubbishSize and
     * systemRubbishSelSize always end equal.
     */
    private void addSystemRubbish(RubbishHolder mJunkHolder) {
        RubbishGroup systemrubbishGroup;
        systemrubbishGroup = new RubbishGroup();
        long systemRubbishSize = 0;
        long systemRubbishSelSize = 0;
        if (mJunkHolder.getmSystemRubbishes() != null) {
            List<RubbishEntry> listChild = new ArrayList<>();
            for (Map.Entry<String, RubbishEntity> entry : mJunkHolder.getmSystemRubbishes().entrySet()) {
                RubbishEntity systemJunkEntity = entry.getValue();
                long systemJunkEntitySize = systemJunkEntity.getSize();
                if (systemJunkEntitySize != 0) {
                    if (systemJunkEntity.isSuggest()) {
                        RubbishEntry systemRubbishChild = new RubbishEntry();
                        systemRubbishChild.setChecked(systemJunkEntity.isSuggest());
                        systemRubbishChild.setType(0);
                        systemRubbishChild.setSize(systemJunkEntitySize);
                        systemRubbishChild.setTitle(systemJunkEntity.getDescription());
                        systemRubbishChild.setEntity(systemJunkEntity);
                        listChild.add(systemRubbishChild);

                        systemRubbishSize += systemJunkEntitySize;
                        if (systemJunkEntity.isSuggest()) {
                            systemRubbishSelSize += systemJunkEntitySize;
                        }
                    }
                }
            }
            systemrubbishGroup.setChildren(listChild);
        }

        // A null system map leaves children unset, and a fully filtered map leaves them empty;
        // either way no system group is added and totalSize is unchanged.
        if (systemrubbishGroup.getChildren() != null && !systemrubbishGroup.getChildren().isEmpty()) {
            systemrubbishGroup.setLevel(R.drawable.cleanup_rubbish_type_system);
            systemrubbishGroup.setKind(0);
            systemrubbishGroup.setLabel(activity.getResources().getString(R.string.cleanup_system_rubbish_file));
            systemrubbishGroup.setSizeTotal(systemRubbishSelSize);
            systemrubbishGroup.setSizeSelected(systemRubbishSize);

            rubbishGroups.add(systemrubbishGroup);
            RubbishGroupItem groupItem = new RubbishGroupItem(systemrubbishGroup, activity);
            groupItem.setListener(this);
            // The system group is added collapsed.
            groupItem.setExpandState(false, false);
            cleanedGroups.add(groupItem);
            totalSize += systemRubbishSelSize;
        }
    }

    /**
     * Unlike the system group, every non-zero APK is listed, suggested or not, and its checked
     * flag follows isSuggest; only suggested sizes count toward totalSize.
     */
    private void addApkRubbish(RubbishHolder mJunkHolder) {
        RubbishGroup apkGroup;
        List<RubbishEntry> mApkRubbish;
        apkGroup = new RubbishGroup();
        long apkSize = 0;
        long apkSelectSize = 0;
        mApkRubbish = new ArrayList<>();
        Resources res = activity.getResources();
        if (mJunkHolder.getmApkRubbishes() != null) {
            for (RubbishEntity rubbishEntity : mJunkHolder.getmApkRubbishes()) {
                long rubbishSize = rubbishEntity.getSize();
                if (rubbishSize != 0) {
                    RubbishEntry apkRubbishEntry = new RubbishEntry();
                    // The entry name is the first rubbish key when one exists; otherwise it stays
                    // unset.
                    if (rubbishEntity.getRubbishKey() != null && rubbishEntity.getRubbishKey().size() > 0) {
                        apkRubbishEntry.setName(rubbishEntity.getRubbishKey().get(0));
                    }
                    apkRubbishEntry.setChecked(rubbishEntity.isSuggest());
                    apkRubbishEntry.setType(1);
                    apkRubbishEntry.setSize(rubbishSize);
                    apkRubbishEntry.setTitle(rubbishEntity.getAppName());

                    // The description is compared against both the English and the Chinese
                    // resource form of each state, so the summary resolves the same in either
                    // language, and any unmatched text is shown as installed. The description must
                    // be non-null, because equals is called on it.
                    String tag = rubbishEntity.getDescription();
                    String summary;
                    if (!(tag.equals(res.getString(R.string.cleanup_apk_uninstalled_en))
                            || tag.equals(res.getString(R.string.cleanup_apk_uninstalled_cn)))) {
                        if (tag.equals(res.getString(R.string.cleanup_apk_new_version_en))
                                || tag.equals(res.getString(R.string.cleanup_apk_new_version_cn))) {
                            summary = res.getString(R.string.cleanup_apk_new_version);
                        } else if (tag.equals(res.getString(R.string.cleanup_apk_old_version_en))
                                || tag.equals(res.getString(R.string.cleanup_apk_old_version_cn))) {
                            summary = res.getString(R.string.cleanup_apk_old_version);
                        } else {
                            // installed apk
                            summary = res.getString(R.string.cleanup_apk_installed);
                        }
                    } else {
                        summary = res.getString(R.string.cleanup_apk_uninstalled);
                    }
                    // The summary is stored with a leading slash, for example a slash followed by
                    // the new-version string.
                    apkRubbishEntry.setSummary("/" + summary);
                    apkRubbishEntry.setEntity(rubbishEntity);
                    mApkRubbish.add(apkRubbishEntry);
                    apkSize += rubbishSize;
                    if (rubbishEntity.isSuggest()) {
                        apkSelectSize += rubbishSize;
                    }
                }
            }
        }

        if (mApkRubbish != null && !mApkRubbish.isEmpty()) {
            apkGroup.setChildren(mApkRubbish);
            apkGroup.setLevel(R.drawable.cleanup_rubbish_type_apk);
            apkGroup.setKind(0);
            apkGroup.setLabel(res.getString(R.string.cleanup_rubbish_apk));
            // For example, a suggested 10 MB APK and an unsuggested 5 MB one give apkSelectSize 10
            // MB, passed to setSizeTotal, and apkSize 15 MB, passed to setSizeSelected; totalSize
            // grows by 10 MB.
            apkGroup.setSizeTotal(apkSelectSize);
            apkGroup.setSizeSelected(apkSize);

            rubbishGroups.add(apkGroup);
            RubbishGroupItem apkRubbishGroupItem = new RubbishGroupItem(apkGroup, activity);
            apkRubbishGroupItem.setListener(this);

            cleanedGroups.add(apkRubbishGroupItem);
            totalSize += apkSelectSize;
        }
    }

    /**
     * Shared by the installed and uninstalled maps; the flag picks the icon, the label and the
     * initial expansion. Entities are bucketed by package name, skipping null packages, zero sizes
     * and unsuggested items, and each package then becomes a single checked type-2 entry.
     */
    private void addAppRubbish(Map<String, RubbishEntity> mRubbishEntities, boolean installed) {
        if (mRubbishEntities != null) {
            // Because buckets live in a HashMap, entries appear in no defined order within the
            // group.
            Map<String, List<RubbishEntity>> rubbishGroupMap = new HashMap<>();
            for (Map.Entry<String, RubbishEntity> entry : mRubbishEntities.entrySet()) {
                RubbishEntity rubbishEntity = entry.getValue();
                String packageName = rubbishEntity.getPackageName();
                if (packageName == null) continue;
                if (rubbishEntity.getSize() == 0) continue;
                if (rubbishEntity.isSuggest()) {
                    if (rubbishGroupMap.containsKey(packageName)) {
                        rubbishGroupMap.get(packageName).add(rubbishEntity);
                    } else {
                        List<RubbishEntity> rubbishEntities = new ArrayList<>();
                        rubbishEntities.add(rubbishEntity);
                        rubbishGroupMap.put(packageName, rubbishEntities);
                    }
                }
            }

            if (rubbishGroupMap.size() > 0) {
                RubbishGroup appGroup = new RubbishGroup();
                List<RubbishEntry> rubbishEntries = new ArrayList<>();
                long appRubbishSize = 0;
                for (Map.Entry<String, List<RubbishEntity>> groupRubbishEntry : rubbishGroupMap.entrySet()) {
                    List<RubbishEntity> groupRubbishEntities = groupRubbishEntry.getValue();
                    // For example, three entities of 1, 2 and 3 MB for one package give a single 6
                    // MB entry.
                    long groupSize = 0;
                    for (RubbishEntity rubbishEntity : groupRubbishEntities) {
                        groupSize += rubbishEntity.getSize();
                    }

                    // The title and package name come from the first entity of the bucket; every
                    // entity in a bucket shares that package name, by construction.
                    RubbishEntity rubbishEntity = groupRubbishEntities.get(0);
                    if (groupSize != 0) {
                        RubbishEntry rubbishEntry = new RubbishEntry();
                        rubbishEntry.setSize(groupSize);
                        rubbishEntry.setTitle(rubbishEntity.getAppName());
                        rubbishEntry.setName(rubbishEntity.getPackageName());
                        rubbishEntry.setType(2);
                        rubbishEntry.setChecked(true);
                        rubbishEntry.setEntities(groupRubbishEntities);
                        rubbishEntries.add(rubbishEntry);
                        appRubbishSize += groupSize;
                    }
                }

                if (rubbishEntries != null && !rubbishEntries.isEmpty()) {
                    appGroup.setChildren(rubbishEntries);
                    appGroup.setKind(0);
                    if (installed) {
                        appGroup.setLevel(R.drawable.cleanup_rubbish_type_install);
                        appGroup.setLabel(activity.getResources().getString(R.string.cleanup_application_rubbish_file));
                    } else {
                        appGroup.setLevel(R.drawable.cleanup_rubbish_type_uninstall);
                        appGroup.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_uninstall));
                    }
                    // Every listed entry is checked, so the total and selected sizes are the same
                    // sum.
                    appGroup.setSizeTotal(appRubbishSize);
                    appGroup.setSizeSelected(appRubbishSize);

                    rubbishGroups.add(appGroup);
                    RubbishGroupItem appGroupItem = new RubbishGroupItem(appGroup, activity);
                    appGroupItem.setListener(this);
                    // Only the uninstalled group is collapsed explicitly; the installed group
                    // keeps the expansion RubbishGroupItem starts with.
                    if (!installed) {
                        appGroupItem.setExpandState(false, false);
                    }
                    cleanedGroups.add(appGroupItem);
                    totalSize += appRubbishSize;
                }
            }
        }
    }

    /**
     * Width in pixels of the default display, used as the slide distance of the header animation.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Adds four placeholder groups (system, APK, installed, uninstalled) with kind 2 and no
     * children, and wraps each in a RubbishGroupItem in checkedGroups so the tree has rows before
     * any scan result. dealWithScanResult later clears rubbishGroups, and message 25 replaces
     * checkedGroups.
     */
    private void initCategories() {
        // System
        RubbishGroup group = new RubbishGroup();
        group.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_system_file));
        group.setLevel(R.drawable.cleanup_rubbish_type_system);
        group.setKind(2);
        rubbishGroups.add(group);

        // APK
        group = new RubbishGroup();
        group.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_apk));
        group.setLevel(R.drawable.cleanup_rubbish_type_apk);
        group.setKind(2);
        rubbishGroups.add(group);

        // Install
        group = new RubbishGroup();
        group.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_install));
        group.setLevel(R.drawable.cleanup_rubbish_type_install);
        group.setKind(2);
        rubbishGroups.add(group);

        // UnInstall
        group = new RubbishGroup();
        group.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_uninstall));
        group.setLevel(R.drawable.cleanup_rubbish_type_uninstall);
        group.setKind(2);
        rubbishGroups.add(group);

        for (int i = 0; i < rubbishGroups.size(); ++i) {
            RubbishGroupItem root = new RubbishGroupItem(rubbishGroups.get(i), activity);
            checkedGroups.add(root);
        }
    }

    /**
     * One loop of the header flips contentLayout to 180 degrees instantly and slides it in from
     * the left over 1200 ms, then out to the right over 400 ms. It then flips back instantly,
     * slides in from the right over 1200 ms and out to the left over 400 ms, 3200 ms in all.
     */
    private AnimatorSet createHeaderAnimator() {
        int width = getScreenWidth();
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(contentLayout, "rotationY", 0, 180);
        animator0.setDuration(0);

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(contentLayout, "translationX", -width, 0);
        animator1.setDuration(1200);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(contentLayout, "translationX", 0, width);
        animator2.setDuration(400);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(contentLayout, "rotationY", 180, 0);
        animator3.setDuration(0);

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(contentLayout, "translationX", width, 0);
        animator4.setDuration(1200);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(contentLayout, "translationX", 0, -width);
        animator5.setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        // Each play(...).after(...) links one step behind the previous one, giving the strict
        // sequence animator0 through animator5.
        animatorSet.play(animator5).after(animator4);
        animatorSet.play(animator4).after(animator3);
        animatorSet.play(animator3).after(animator2);
        animatorSet.play(animator2).after(animator1);
        animatorSet.play(animator1).after(animator0);
        // The set starts before the listener is attached; the first end event is 3200 ms away, so
        // the listener is in place when it fires.
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // loop while the header animation is still in use
                if (CleanupController.this.animatorSet != null) {
                    CleanupController.this.animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return animatorSet;
    }

    /**
     * Stops the looping header; a second call finds the field null and does nothing.
     */
    private void cancelHeaderAnimator() {
        if (null != animatorSet) {
            // The field is nulled first so the end listener stops restarting the loop.
            AnimatorSet set = animatorSet;
            animatorSet = null;
            set.cancel();
        }
    }

    /**
     * Stores the flag in finishStarted. When it is true while a clean started by the button is
     * still running, the service is told to stopClean; a false value only updates the flag.
     */
    public void setForeground(boolean foreground) {
        this.finishStarted = foreground;
        if (finishStarted) {
            if (cleanRunning && garbageCleanService != null) {
                try {
                    garbageCleanService.stopClean();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the finish screen whenever cleanFinished was set during initViews; otherwise it does
     * nothing.
     */
    public void resume() {
        if (cleanFinished) {
            startFinishActivity();
        }
    }

    /**
     * Tears down in order: scanCancelled first so queued 41 messages do nothing, then the header
     * loop, then the service callback and binding, and finally the handler queue and references.
     * Once activity is nulled, setDescription ignores late service messages.
     */
    public void destroy() {
        scanCancelled = true;
        cancelHeaderAnimator();
        try {
            if (garbageCleanService != null) {
                // If the service is not cleaning, resumeClean is sent before unregistering.
                if (!garbageCleanService.isCleaning()) {
                    garbageCleanService.resumeClean();
                }
                garbageCleanService.unregisterCallBack(scanCallback);
            }
            // unbindService runs inside the try, so a RemoteException from the service calls above
            // skips it.
            activity.unbindService(serviceConnection);
        } catch (RemoteException e) {
            LogUtil.logWarn(TAG, "startScanOrShowFinishActivity:" + e.toString());
        }
        AppIconLoader.getInstance().clearCache();
        // Clears queued messages such as a pending 33 or 39, so none runs against the nulled
        // adapter and activity.
        uiHandler.removeCallbacksAndMessages(null);
        adapter = null;
        activity = null;
    }

    /**
     * Called from the binder thread. The null check on activity drops text that arrives after
     * destroy, and the final description is captured for the posted Runnable.
     */
    public void setDescription(int category, final String description) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    descriptionText2.setText(description);
                }
            });

        }
    }
}
