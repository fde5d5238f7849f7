/*
 * Drives a cleanup screen for one app's rubbish. It starts and binds a clean service, asks it to
 * clean the path of the package named in the launching intent, and rebuilds a tree list from the
 * shared rubbish holder when the service reports back. Service callbacks hand work to a
 * main-thread handler, which updates the size header, swaps the list's placeholder groups for the
 * scanned ones and stops the sweeping header animation. Pressing the button either stops a running
 * clean or starts one while sliding the list rows away. When the last row's slide ends, a finish
 * screen is launched once and this activity finishes. release must be called when the screen goes
 * away, so that the service is unbound and pending messages are dropped.
 */
package com.bravimex.smartassist.features.garbageclean.cleanup;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.view.RecyclerViewEventControl;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.garbageclean.module.adapter.ShowMode;
import com.bravimex.smartassist.features.garbageclean.module.adapter.TreeAdapter;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.AppIconLoader;
import com.bravimex.smartassist.features.garbageclean.module.listener.OnSizeCallback;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishEntry;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroup;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroupItem;
import com.bravimex.smartassist.features.garbageclean.module.service.ICallBack;
import com.bravimex.smartassist.features.garbageclean.module.service.ISpecialCleanService;
import com.bravimex.smartassist.features.garbageclean.module.service.SpecialCleanService;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

/**
 * Shares its list, size and view fields (activity, cleanedSize, totalSize, the group lists,
 * adapter and header views) with the base controller. cleanedSize is written both by service
 * callbacks and by onSize calls from the group items this class registers as listener.
 */
public class SpecialCleanController extends BaseCleanupViewController
        implements View.OnClickListener, OnSizeCallback {
    /**
     * Handler message codes; they only need to be distinct from one another within uiHandler.
     */
    private static final int MSG_SDSCANNER_END = 25;
    private static final int MSG_SDSCANNER_RUBBISH_FOUND = 33;
    private static final int MSG_CLEAN_START = 38;
    private static final int MSG_CLEAN_FINISHED = 39;

    /**
     * Set to true by release.
     */
    public boolean cancelled = false;
    private ISpecialCleanService cleanService;
    /**
     * Package named by the launching intent's SPECIAL_CLEAN_APP_PACKAGE_NAME extra, read each time
     * startScan runs; stays empty until then.
     */
    private String targetPackage = "";
    /**
     * Title passed to the finish screen. initViews fills a default from resources, so
     * setFinishTitle only takes effect when called after construction.
     */
    private String finishTitle;
    /**
     * Posted through uiHandler rather than run directly, so loadRubbishData, which touches views
     * and the shared group lists, runs on the handler's thread.
     */
    private final Runnable loadRubbishTask = new Runnable() {
        @Override
        public void run() {
            loadRubbishData();
        }
    };
    /**
     * Service callbacks may arrive off the main thread, so each method that affects the screen
     * forwards to uiHandler instead of touching views itself. Both onStart and onStateChanged
     * trigger a full reload of rubbish data.
     */
    private ICallBack scanCallback = new ICallBack.Stub() {

        @Override
        public void onStart() {
            LogUtil.logWarn("SpecialCleanController", "onScanFinished:");
            uiHandler.post(loadRubbishTask);
        }

        @Override
        public void onStateChanged(int errorCode) {
            LogUtil.logWarn("SpecialCleanController", "onScanError:" + errorCode);
            uiHandler.post(loadRubbishTask);
        }

        @Override
        public void onSizeUpdate(long size) {
            // cleanedSize is set here on the callback thread, and the same value travels in the
            // message, so the handler shows exactly the size that was reported.
            cleanedSize = size;
            Message message = new Message();
            message.what = MSG_SDSCANNER_RUBBISH_FOUND;
            message.obj = size;
            uiHandler.sendMessage(message);
        }

        @Override
        public void onFinish() {
            LogUtil.logWarn("SpecialCleanController", "onRubbishCleanEnd");
        }

        // Progress and message reports are ignored; the header only follows onSizeUpdate.
        @Override
        public void onStatsUpdate(long progress, long max, long size) {

        }

        @Override
        public void onMessage(int errorCode, String message) {

        }
    };

    /**
     * Order matters here: the callback is registered before startScan, so reports from the scan
     * can reach this controller. If registration throws, the scan is still requested.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logWarn("SpecialCleanController", "onServiceConnected");
            cleanService = ISpecialCleanService.Stub.asInterface(service);
            try {
                cleanService.registerCallBack(scanCallback);
            } catch (RemoteException e) {
                LogUtil.logWarn("SpecialCleanController",
                        "onServiceConnected:" + e.toString());
            }
            // Reset before each scan so the totals from onSizeUpdate start from zero.
            cleanedSize = 0;
            startScan();
        }

        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logWarn("SpecialCleanController", "onServiceDisconnected");
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the controller. That must be the main thread, because the messages update views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SDSCANNER_END:
                    LogUtil.logWarn("SpecialCleanController", "mUIHandler MSG_SDSCANNER_END");
                    // Once scanning ends, the clean size starts as the sum of suggested sizes that
                    // loadRubbishData collected into totalSize.
                    cleanedSize = totalSize;
                    RubbishDataManager.getInstance().setTotalSize(totalSize);
                    refreshCheckedSize();
                    descriptionText.setText(
                            activity.getResources().getString(R.string.cleanup_suggest_clean));
                    titleText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    // Cancelling here stops the header sweep for good, since cancelAnimator clears
                    // the field that the sweep's end listener checks before restarting.
                    cancelAnimator();
                    // checkedGroups is the list the adapter was built with. It is refilled in
                    // place, replacing the two placeholder groups with the scanned ones, and then
                    // the adapter is told to redraw.
                    checkedGroups.clear();
                    checkedGroups.addAll(cleanedGroups);
                    adapter.notifyDataSetChanged();
                    setHeaderColor(RubbishDataManager.getInstance().getCheckedSize());
                    break;
                case MSG_SDSCANNER_RUBBISH_FOUND:
                    // msg.obj is the boxed Long posted by onSizeUpdate.
                    long tempSize = (long) msg.obj;
                    LogUtil.logWarn("SpecialCleanController",
                            "handleMessage MSG_SDSCANNER_RUBBISH_FOUND size:" + tempSize);
                    // toSizeInfo splits a byte count into display parts: getName supplies the
                    // number text and getPath the unit text.
                    AppInfo sizeInfo = CleanupUtils.toSizeInfo(tempSize);
                    sizeText.setText(sizeInfo.getName());
                    unitText.setText(sizeInfo.getPath());
                    setHeaderColor(tempSize);
                    // This message only ever enables the button, never disables it, so a later
                    // report of zero leaves it clickable.
                    if (tempSize > 0) {
                        setOperateButtonClickable(true);
                    }
                    break;
                case MSG_CLEAN_START:
                    LogUtil.logWarn("SpecialCleanController", "handleMessage MSG_CLEAN_START");
                    // Each visible row slides up by twice the list height over 400 ms, starting
                    // 100 ms after the previous row. With four rows, the last starts at 300 ms and
                    // ends at 700 ms.
                    int parentHeight = eventControl.getHeight();
                    List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
                    View child;
                    for (int i = 0; i < eventControl.getChildCount(); i++) {
                        child = eventControl.getChildAt(i);
                        // A null child stops the loop, so rows after it get no animation.
                        if (child == null) {
                            break;
                        }
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child,
                                "translationY",
                                new float[] {0, -parentHeight * 2});
                        objectAnimator.setDuration(400);
                        objectAnimator.setStartDelay(i * 100);
                        animators.add(objectAnimator);
                    }

                    // Only the last-created animator triggers the finish step; it has the longest
                    // delay and so ends last. With no rows there is no animator, and
                    // MSG_CLEAN_FINISHED is never sent from here.
                    if (!animators.isEmpty()) {
                        ObjectAnimator object = animators.get(animators.size() - 1);
                        object.addListener(new AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                uiHandler.sendEmptyMessage(MSG_CLEAN_FINISHED);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                    // All animators start together; their staggered start delays create the
                    // cascade.
                    for (ObjectAnimator object : animators) {
                        object.start();
                    }
                    break;
                case MSG_CLEAN_FINISHED:
                    LogUtil.logWarn("SpecialCleanController", "handleMessage MSG_CLEAN_FINISHED:"
                            + "startCleanUpFinishActivity after animation finish");
                    startFinishActivity();
                    break;
            }
        }
    };

    /**
     * The activity must already have its content view set, because initViews looks up views by id
     * and also starts and binds the service.
     */
    public SpecialCleanController(AppCompatActivity activity) {
        LogUtil.logWarn("SpecialCleanController", "SpecialCleanController init");
        this.activity = activity;
        initViews();
    }

    @Override
    protected void startFinishActivity() {
        // finishStarted makes this a one-shot: both the scan-end path and the animation path can
        // call it, but only the first call launches the finish screen. It also does nothing during
        // automated monkey runs or after the activity is destroyed.
        if (ActivityManager.isUserAMonkey() || finishStarted || activity.isDestroyed()) {
            return;
        }
        finishStarted = true;
        Intent intent = new Intent();
        intent.setClass(activity, GarbageCleanFinishAdvActivity.class);
        // Size extras are only added when something was counted. With cleanedSize 0, the finish
        // screen gets only the jump type, title, ads flag and background colour.
        if (cleanedSize != 0) {
            intent.putExtra("CleanRubbishesSize", cleanedSize);
            // The unit is taken from the header text, so the finish screen shows the same unit
            // that was last displayed.
            intent.putExtra("CleanRubbishesUnit", unitText.getText().toString());
            intent.putExtra("CleanRubbishesDescription", R.string.cleanup_rubbish_cleaned);
            intent.putExtra("CleanRubbishesDescriptionDetail",
                    R.string.cleanup_finish_clean_size);
        }
        intent.putExtra("CleanJumpType", 0);
        intent.putExtra("CleanFinishedTitle", finishTitle);
        intent.putExtra("CleanIgnoreLocalAds", -1);
        intent.putExtra("CleanFinishBgColor",
                activity.getResources().getColor(R.color.main_activity_background));
        activity.startActivity(intent);
        activity.finish();
    }

    public void setFinishTitle(String finishTitle) {
        this.finishTitle = finishTitle;
    }

    /**
     * Order matters here. initRubbishGroups fills checkedGroups before the adapter is created over
     * it, and the button stays disabled until a positive size arrives.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) activity.findViewById(R.id.cleanup_header_fade_rl);
        rootLayout = (RelativeLayout) activity.findViewById(R.id.cleanup_header_bg_container);
        toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(
                R.id.cleanup_header_collapsing_toolbar);
        // The header colour starts at the zero-size state.
        setHeaderColor(0);
        eventControl = (RecyclerViewEventControl) activity.findViewById(
                R.id.cleanup_act_main_recycler_view);
        eventControl.setLayoutManager(new LinearLayoutManager(activity));
        eventControl.setItemAnimator(new DefaultItemAnimator());
        initRubbishGroups();
        adapter = new TreeAdapter<>(activity, checkedGroups,
                ShowMode.SHOW_COLLAPSE_CHILDS);
        eventControl.setAdapter(adapter);
        sizeText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size);
        descriptionText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_text);
        unitText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_unit);
        Typeface numTypeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Arial.ttf");
        sizeText.setTypeface(numTypeFace);
        unitText.setTypeface(numTypeFace);
        titleText = (TextView) activity.findViewById(R.id.cleanup_act_main_powerby);
        operateButton = (TextView) activity.findViewById(R.id.cleanup_act_main_btn);
        operateButton.setOnClickListener(this);
        setOperateButtonClickable(false);
        // Needs getScreenWidth and contentLayout, so it runs after the views are found; the sweep
        // starts right away.
        animatorSet = createCollapseAnimator();
        finishTitle = activity.getResources().getString(R.string.facebook_special_clean);

        // Starting the service before binding keeps it running after unbindService in release, and
        // BIND_AUTO_CREATE lets the bind create it if needed. The scan itself begins in
        // onServiceConnected.
        Intent intent = new Intent(activity, SpecialCleanService.class);
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called only after cleanService is set in onServiceConnected. If the intent lacks the extra,
     * targetPackage becomes null and null is passed to cleanPath.
     */
    private void startScan() {
        LogUtil.logWarn("SpecialCleanController", "mIGarbageCleanService startScan");
        try {
            targetPackage = activity.getIntent().getStringExtra("SPECIAL_CLEAN_APP_PACKAGE_NAME");
            cleanService.cleanPath(targetPackage);
        } catch (RemoteException e) {
            LogUtil.logWarn("SpecialCleanController",
                    "startScanOrShowFinishActivity:" + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cleanup_act_main_btn:
                LogUtil.logWarn("SpecialCleanController", "onClick cleanup_act_main_btn");
                if (cleanService == null) {
                    LogUtil.logWarn("SpecialCleanController",
                            "mIGarbageCleanService is null,when click cleanup_act_main_btn!");
                } else {
                    try {
                        // The same button acts as a stop while the service is cleaning. It is
                        // disabled first, so a second tap cannot repeat the stop.
                        if (cleanService.isCleaning()) {
                            LogUtil.logWarn("SpecialCleanController", "onClick cancelScan");
                            operateButton.setClickable(false);
                            operateButton.setEnabled(false);
                            cleanService.stopClean();
                        } else {
                            LogUtil.logWarn("SpecialCleanController", "onClick startClean");
                            eventControl.stopScroll();
                            // Returning true consumes every touch on the list, freezing it while
                            // the rows animate away. stopScroll first halts any fling, so row
                            // positions stay fixed.
                            eventControl.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    return true;
                                }
                            });
                            operateButton.setClickable(false);
                            operateButton.setEnabled(false);
                            operateButton.setVisibility(View.INVISIBLE);
                            // The clean runs in the service while MSG_CLEAN_START drives the exit
                            // animation. The finish screen opens when the animation ends, not when
                            // cleaning ends.
                            cleanService.startClean();
                            uiHandler.sendEmptyMessage(MSG_CLEAN_START);
                        }
                    } catch (RemoteException e) {
                        LogUtil.logWarn("SpecialCleanController",
                                "isGarbageScanFinish RemoteException:" + e.toString());
                    }
                }
                break;
        }
    }

    /**
     * Called by the group items registered with setListener. The given amount is added to
     * cleanedSize (for example, 300 plus 200 gives 500), and the header, button and colour are
     * redrawn from the new total.
     */
    @Override
    public void onSize(long size) {
        cleanedSize += size;
        refreshCheckedSize();
        AppInfo sizeInfo = CleanupUtils.toSizeInfo(cleanedSize);
        sizeText.setText(sizeInfo.getName());
        unitText.setText(sizeInfo.getPath());
        setHeaderColor(cleanedSize);
    }

    /**
     * Rebuilds both group lists from the shared holder in this order: system files, APK files,
     * installed-app rubbish shown expanded, then uninstalled-app rubbish shown collapsed.
     * totalSize collects each group's suggested size.
     */
    private void loadRubbishData() {
        CleanupUtils.markScanTime(activity);
        rubbishGroups.clear();
        cleanedGroups.clear();
        totalSize = 0;
        cleanedSize = 0;
        RubbishHolder rubbishHolder = RubbishDataManager.getInstance().getRubbishHolder();
        if (rubbishHolder != null) {
            addSystemRubbish(rubbishHolder);
            addApkRubbish(rubbishHolder);
            addAppRubbish(rubbishHolder.getmInstallRubbishes(), true);
            addAppRubbish(rubbishHolder.getmUnInstallRubbishes(), false);
        }
        // The end message is queued rather than handled now, because this method already runs on
        // uiHandler's thread; the message is handled after this method returns.
        uiHandler.sendEmptyMessage(MSG_SDSCANNER_END);
        // When the holder is missing, or reports zero total or zero suggested size, the finish
        // screen opens at once. finishStarted keeps a later animation-driven call from launching
        // it a second time.
        if (rubbishHolder == null || rubbishHolder.getAllRubbishFileSize() == 0
                || rubbishHolder.getSuggetRubbishFileSize() == 0) {
            startFinishActivity();
        }
    }

    /**
     * Only non-empty, suggested system entries become rows, each pre-checked with type 0. Because
     * of that filter, both counters add the same sizes and end equal: entries of 4 MB and 1 MB
     * give 5 MB for each. The group is added collapsed, and skipped entirely when no entry
     * qualifies.
     */
    private void addSystemRubbish(RubbishHolder rubbishHolder) {
        List<RubbishEntry> entries;
        RubbishGroup group = new RubbishGroup();
        long sizeCount = 0;
        long suggestSizeCount = 0;
        if (rubbishHolder.getmSystemRubbishes() != null) {
            entries = new ArrayList<RubbishEntry>();
            for (Entry<String, RubbishEntity> entry : rubbishHolder.getmSystemRubbishes()
                    .entrySet()) {
                RubbishEntity entity = entry.getValue();
                long size = entity.getSize();
                if (size != 0 && entity.isSuggest()) {
                    RubbishEntry rubbishEntry = new RubbishEntry();
                    rubbishEntry.setChecked(entity.isSuggest());
                    rubbishEntry.setType(0);
                    rubbishEntry.setSize(size);
                    rubbishEntry.setTitle(entity.getDescription());
                    rubbishEntry.setEntity(entity);
                    entries.add(rubbishEntry);
                    sizeCount += size;
                    if (entity.isSuggest()) {
                        suggestSizeCount += size;
                    }
                }
            }
            group.setChildren(entries);
        }
        if (group.getChildren() != null && !group.getChildren().isEmpty()) {
            group.setLevel(R.drawable.cleanup_rubbish_type_system);
            group.setKind(0);
            group.setLabel(
                    activity.getResources().getString(R.string.cleanup_rubbish_system_file));
            group.setSizeTotal(suggestSizeCount);
            group.setSizeSelected(sizeCount);
            group.setKey(
                    activity.getResources().getString(
                            R.string.special_clean_app_cache_summary));
            rubbishGroups.add(group);
            RubbishGroupItem item = new RubbishGroupItem(group, activity);
            item.setListener(this);
            item.setExpandState(false, false);
            cleanedGroups.add(item);
            totalSize += suggestSizeCount;
        }
    }

    /**
     * Unlike system files, every non-empty APK entry becomes a row, checked only when suggested.
     * sizeCount sums all rows and suggestSizeCount sums only the suggested ones. With a 10 MB
     * suggested APK and a 5 MB unsuggested one, the group total is 10 MB, the selected size is 15
     * MB, and totalSize grows by 10 MB.
     */
    private void addApkRubbish(RubbishHolder rubbishHolder) {
        RubbishGroup group;
        List<RubbishEntry> entries;
        long sizeCount = 0;
        long suggestSizeCount = 0;
        group = new RubbishGroup();
        entries = new ArrayList<RubbishEntry>();
        Resources resources = activity.getResources();
        if (rubbishHolder.getmApkRubbishes() != null) {
            for (RubbishEntity entity : rubbishHolder.getmApkRubbishes()) {
                long size = entity.getSize();
                if (size == 0) {
                    continue;
                }
                RubbishEntry entry = new RubbishEntry();
                // The first rubbish key, when present, becomes the row's name; otherwise the name
                // is left unset.
                if (entity.getRubbishKey() != null && entity.getRubbishKey().size() > 0) {
                    entry.setName((String) entity.getRubbishKey().get(0));
                }
                entry.setChecked(entity.isSuggest());
                entry.setType(1);
                entry.setSize(size);
                entry.setTitle(entity.getAppName());

                // The description is compared with two resource strings per state and mapped to
                // one display label. Anything unmatched is labelled as installed, and the label is
                // shown with a leading slash.
                String detail = entity.getDescription();
                String type;
                if (detail.equals(resources.getString(R.string.cleanup_apk_uninstalled_en))
                        || detail.equals(resources.getString(R.string.cleanup_apk_uninstalled_cn))) {
                    type = resources.getString(R.string.cleanup_apk_uninstalled);

                } else if (detail.equals(resources.getString(R.string.cleanup_apk_new_version_en))
                        || detail.equals(resources.getString(R.string.cleanup_apk_new_version_cn))) {
                    type = resources.getString(R.string.cleanup_apk_new_version);

                } else if (detail.equals(resources.getString(R.string.cleanup_apk_old_version_en))
                        || detail.equals(resources.getString(R.string.cleanup_apk_old_version_cn))) {
                    type = resources.getString(R.string.cleanup_apk_old_version);

                } else {
                    type = resources.getString(R.string.cleanup_apk_installed);
                }
                entry.setSummary("/" + type);
                entry.setEntity(entity);
                entries.add(entry);
                sizeCount += size;
                if (entity.isSuggest()) {
                    suggestSizeCount += size;
                }
            }
        }
        if (entries == null || entries.isEmpty()) {
            return;
        } else {
            group.setChildren(entries);
        }
        group.setLevel(R.drawable.cleanup_rubbish_type_apk);
        group.setKind(0);
        group.setLabel(resources.getString(R.string.cleanup_rubbish_apk));
        group.setSizeTotal(suggestSizeCount);
        group.setSizeSelected(sizeCount);
        rubbishGroups.add(group);
        RubbishGroupItem group1 = new RubbishGroupItem(group, activity);
        group1.setListener(this);
        // There is no setExpandState call here, so the APK group keeps RubbishGroupItem's default
        // expand state.
        cleanedGroups.add(group1);
        totalSize += suggestSizeCount;
    }

    // Groups the suggested app rubbish by package name, one entry per package.
    private void addAppRubbish(Map<String, RubbishEntity> rubbishes, boolean setEnable) {
        // Entries with no package, zero size or no suggestion are dropped before grouping. Two
        // entries of 3 MB and 2 MB for one package become a single checked row of 5 MB that keeps
        // both entities; the row's title and name come from the first entity in its list.
        if (rubbishes == null) {
            return;
        }
        Map<String, List<RubbishEntity>> map = new HashMap<String, List<RubbishEntity>>();
        for (Entry<String, RubbishEntity> entry : rubbishes.entrySet()) {
            RubbishEntity entity = entry.getValue();
            String pkg = entity.getPackageName();
            if (pkg == null || entity.getSize() == 0 || !entity.isSuggest()) {
                continue;
            }
            if (map.containsKey(pkg)) {
                List<RubbishEntity> all = map.get(pkg);
                all.add(entity);
            } else {
                List<RubbishEntity> all = new ArrayList<RubbishEntity>();
                all.add(entity);
                map.put(pkg, all);
            }
        }
        if (map.size() <= 0) {
            return;
        }
        RubbishGroup group = new RubbishGroup();
        List<RubbishEntry> entries = new ArrayList<RubbishEntry>();
        long groupSize = 0;
        // HashMap iteration gives no fixed package order, so row order can vary between scans.
        for (Entry<String, List<RubbishEntity>> entry : map.entrySet()) {
            List<RubbishEntity> entities = entry.getValue();
            long size = 0;
            for (RubbishEntity rubbishEntity : entities) {
                size += rubbishEntity.getSize();
            }
            RubbishEntity entity = entities.get(0);
            if (size == 0) {
                continue;
            }
            RubbishEntry temp = new RubbishEntry();
            temp.setSize(size);
            temp.setTitle(entity.getAppName());
            temp.setName(entity.getPackageName());
            temp.setType(2);
            temp.setChecked(true);
            temp.setEntities(entities);
            entries.add(temp);
            groupSize += size;
        }
        if (entries == null || entries.isEmpty()) {
            return;
        }
        group.setChildren(entries);
        group.setKind(0);
        group.setLevel(R.drawable.cleanup_rubbish_type_install);
        group.setLabel(
                activity.getResources().getString(R.string.cleanup_application_rubbish_file));
        group.setKey(activity.getResources().getString(R.string.special_clean_rubbish_summary));
        group.setSizeTotal(groupSize);
        // Every row is checked, so the selected size equals the group total.
        group.setSizeSelected(groupSize);
        rubbishGroups.add(group);

        RubbishGroupItem group1 = new RubbishGroupItem(group, activity);
        group1.setListener(this);
        // Installed-app groups keep the default expand state, while uninstalled-app groups are
        // collapsed.
        if (!setEnable) {
            group1.setExpandState(false, false);
        }
        cleanedGroups.add(group1);
        totalSize += groupSize;
    }

    /**
     * Returns the default display's width in pixels, which the header sweep uses as its travel
     * distance.
     */
    private int getScreenWidth() {
        WindowManager mWindowManager = (WindowManager) (activity.getSystemService(
                Context.WINDOW_SERVICE));
        Display display = mWindowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Builds placeholder groups of kind 2 that are shown before any scan result arrives. They get
     * no size listener. loadRubbishData later clears rubbishGroups, and MSG_SDSCANNER_END replaces
     * the placeholders in checkedGroups.
     */
    private void initRubbishGroups() {
        RubbishGroup group1 = new RubbishGroup();
        group1.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_system_file));
        group1.setLevel(R.drawable.cleanup_rubbish_type_uninstall);
        group1.setKind(2);
        group1.setKey(
                activity.getResources().getString(R.string.special_clean_app_cache_summary));
        rubbishGroups.add(group1);

        RubbishGroup group2 = new RubbishGroup();
        group2.setLabel(
                activity.getResources().getString(R.string.cleanup_application_rubbish_file));
        group2.setLevel(R.drawable.cleanup_rubbish_type_install);
        group2.setKind(2);
        group2.setKey(
                activity.getResources().getString(R.string.special_clean_rubbish_summary));
        rubbishGroups.add(group2);

        for (int i = 0; i < rubbishGroups.size(); i++) {
            checkedGroups.add(new RubbishGroupItem(rubbishGroups.get(i), activity));
        }
    }

    // Header sweep played back and forth across the screen; restarts while the field is set.
    private AnimatorSet createCollapseAnimator() {
        // Each animator is chained after the previous one. The cycle is an instant flip, a slide
        // in from the left over 1200 ms, a slide out to the right over 400 ms, an instant flip
        // back, a slide in from the right over 1200 ms, and a slide out to the left over 400 ms.
        // That makes 3.2 s per cycle, moving between -w and w on a screen of width w.
        int dimension = getScreenWidth();
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 =
                ObjectAnimator.ofFloat(contentLayout, "rotationY", new float[] {0, 180});
        animator1.setDuration(0);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(contentLayout, "translationX",
                new float[] {-dimension, 0});
        animator2.setDuration(1200);

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(contentLayout, "translationX",
                new float[] {0, dimension});
        animator3.setDuration(400);

        ObjectAnimator animator4 =
                ObjectAnimator.ofFloat(contentLayout, "rotationY", new float[] {180, 0});
        animator4.setDuration(0);


        ObjectAnimator animator5 = ObjectAnimator.ofFloat(contentLayout, "translationX",
                new float[] {dimension, 0});
        animator5.setDuration(1200);

        ObjectAnimator animator6 = ObjectAnimator.ofFloat(contentLayout, "translationX",
                new float[] {0, -dimension});
        animator6.setDuration(400);

        animatorSet.play(animator6).after(animator5);
        animatorSet.play(animator5).after(animator4);
        animatorSet.play(animator4).after(animator3);
        animatorSet.play(animator3).after(animator2);
        animatorSet.play(animator2).after(animator1);

        // The listener can be attached after start, because it is only needed at the end of the
        // cycle, which comes later.
        animatorSet.start();
        animatorSet.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtil.logWarn("SpecialCleanController", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the field rather than the local set, so once cancelAnimator has set the
                // field to null the cycle stops.
                if (SpecialCleanController.this.animatorSet != null) {
                    SpecialCleanController.this.animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        return animatorSet;
    }

    /**
     * The field is cleared before cancel, because cancelling an AnimatorSet also reports
     * onAnimationEnd. If the field were still set, the end listener would start the sweep again.
     */
    private void cancelAnimator() {
        if (animatorSet != null) {
            Animator set = animatorSet;
            animatorSet = null;
            set.cancel();
        }
    }

    /**
     * Tears down in a fixed order: stop the sweep, detach from the service, then remove queued
     * handler work, and only then null adapter and activity. This keeps pending messages such as
     * MSG_CLEAN_FINISHED from running against the cleared fields.
     */
    public void release() {
        cancelled = true;
        cancelAnimator();
        try {
            if (cleanService != null) {
                if (!cleanService.isCleaning()) {
                    cleanService.stopClean();
                }
                cleanService.unregisterCallBack(scanCallback);
            }
        } catch (RemoteException e) {
            LogUtil.logWarn("SpecialCleanController",
                    "startScanOrShowFinishActivity:" + e.toString());
        } finally {
            // unbindService runs even when a remote call above throws, so the connection is
            // released either way.
            activity.unbindService(serviceConnection);
        }
        AppIconLoader.getInstance().clearCache();
        uiHandler.removeCallbacksAndMessages(null);
        adapter = null;
        activity = null;
    }

    @Override
    protected void refreshCheckedSize() {
        AppInfo sizeInfo = CleanupUtils.toSizeInfo(
                RubbishDataManager.getInstance().getCheckedSize());
        LogUtil.logWarn("SpecialCleanController",
                "setCkeckedRubbishesSize:" + sizeInfo.getName() + sizeInfo.getPath());
        sizeText.setText(sizeInfo.getName());
        unitText.setText(sizeInfo.getPath());
        operateButton.setText(activity.getResources().getString(R.string.cleanup_one_click_clean)
                + "(" + CleanupUtils.formatSize(cleanedSize) + ")");
        setOperateButtonClickable(cleanedSize > 0);
    }
}
