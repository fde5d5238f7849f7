/*
 * Runs the garbage-clean page. It reads the cached scan result, builds one list group from
 * suggested uninstall residue grouped by package, and shows the total size in the header and on
 * the clean button. Row items report size changes through onSize, which updates the running
 * cleanedSize, the texts and the header colour. Pressing the button slides the visible rows up,
 * opens the finish screen when the last row's animation ends, and asks GarbageCleanService to
 * clean in the background. The constructor does all setup, so the activity's layout must already
 * be in place.
 */
package com.bravimex.smartassist.features.garbageclean.cleanup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.view.RecyclerViewEventControl;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.listener.OnSizeCallback;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishEntry;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroup;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroupItem;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageCleanService;
import com.bravimex.smartassist.features.garbageclean.module.adapter.ShowMode;
import com.bravimex.smartassist.features.garbageclean.module.adapter.TreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tmsdk.fg.module.cleanV2.RubbishEntity;
import tmsdk.fg.module.cleanV2.RubbishHolder;

/**
 * G垃圾清理页面.
 */
public class GarbageCleanPageController extends BaseCleanupViewController implements View.OnClickListener, OnSizeCallback {

    public GarbageCleanPageController(AppCompatActivity activity) {
        // activity is stored first because every view lookup in initViews goes through it.
        this.activity = activity;
        // 初始化view
        initViews();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) activity.findViewById(R.id.cleanup_header_fade_rl);
        rootLayout = (RelativeLayout) activity.findViewById(R.id.cleanup_header_bg_container);
        toolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.cleanup_header_collapsing_toolbar);
        // The header takes the colour for zero bytes until loadRubbish knows the real size.
        setHeaderColor(0L);

        eventControl = (RecyclerViewEventControl) activity.findViewById(R.id.cleanup_act_main_recycler_view);
        eventControl.setLayoutManager(new LinearLayoutManager(activity));
        eventControl.setItemAnimator(new DefaultItemAnimator());
        // loadRubbish clears and refills checkedGroups in place and then notifies this adapter,
        // so the field should not be reassigned to a new list.
        adapter = new TreeAdapter<>(activity, checkedGroups, ShowMode.SHOW_COLLAPSE_CHILDS);
        eventControl.setAdapter(adapter);

        sizeText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_size);
        descriptionText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_text);
        unitText = (TextView) activity.findViewById(R.id.cleanup_act_main_suggest_unit);
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Arial.ttf");
        sizeText.setTypeface(typeFace);
        unitText.setTypeface(typeFace);
        titleText = (TextView) activity.findViewById(R.id.cleanup_act_main_powerby);

        operateButton = (TextView) activity.findViewById(R.id.cleanup_act_main_btn);
        operateButton.setOnClickListener(this);
        // The button stays disabled until refreshCheckedSize finds a size above zero.
        setOperateButtonClickable(false);

        // cleanFinished is set when a clean is not due or the last clean has not finished;
        // otherwise it keeps its prior value.
        if (!CleanupUtils.isCleanDue(activity)
                || !CleanupUtils.isCleanFinished(activity)) {
            cleanFinished = true;
        }
        // The service is started without an action before the list is read; the clean request
        // later uses a separate action.
        Intent cleanupService = new Intent(activity, GarbageCleanService.class);
        activity.startService(cleanupService);
        loadRubbish();
    }

    /**
     * Rebuilds the list from RubbishCache. With no cached holder it returns early, leaving
     * cleanedSize at 0, the button disabled and the adapter list as it was.
     */
    private void loadRubbish() {
        rubbishGroups.clear();
        cleanedSize = 0l;
        RubbishHolder rubbishHolder = RubbishCache.getInstance().getCacheHolder();
        if(rubbishHolder == null) return;
        addRubbishGroups(rubbishHolder.getmUnInstallRubbishes() , false);

        // cleanedSize starts as the sum of all suggested sizes, because every child starts
        // checked.
        cleanedSize = totalSize;
        // 更新文案显示
        refreshCheckedSize();
        descriptionText.setText(activity.getResources().getString(R.string.cleanup_suggest_clean));
        titleText.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        // 默认展示所有的建议
        checkedGroups.clear();
        checkedGroups.addAll(cleanedGroups);
        adapter.notifyDataSetChanged();
        setHeaderColor(cleanedSize);
    }

    @Override
    protected void refreshCheckedSize() {
        AppInfo sizeInfo = CleanupUtils.toSizeInfo(cleanedSize);
        sizeText.setText(sizeInfo.getName());
        unitText.setText(sizeInfo.getPath());
        operateButton.setText(activity.getResources().getString(R.string.cleanup_one_click_clean) + "(" + CleanupUtils.formatSize(cleanedSize) + ")");
        setOperateButtonClickable(cleanedSize > 0);
    }

    /**
     * 按包名汇总建议清理的垃圾并生成分组.
     */
    private void addRubbishGroups(Map<String, ? extends RubbishEntity> caches,
                                  boolean isInstall) {
        // A null map adds nothing and leaves totalSize unchanged.
        if (caches == null) return;

        Map<String, List<RubbishEntity>> pkgGroups = new HashMap<>();
        for (Map.Entry<String, ? extends RubbishEntity> entry : caches.entrySet()) {
            RubbishEntity cache = entry.getValue();
            String pkgName = cache.getPackageName();

            // Entries with no package name, a zero size or no suggestion flag are dropped before
            // grouping.
            if (pkgName == null || cache.getSize() == 0 || !cache.isSuggest()) continue;

            // Entries are bucketed by package name, so the package order follows HashMap iteration
            // and is not fixed.
            if (pkgGroups.containsKey(pkgName)) {
                List<RubbishEntity> cacheList = pkgGroups.get(pkgName);
                cacheList.add(cache);
            } else {
                List<RubbishEntity> cacheList = new ArrayList<>();
                cacheList.add(cache);
                pkgGroups.put(pkgName, cacheList);
            }
        }

        // 在RubbishGroup中设置Children List
        if (pkgGroups.size() > 0) {
            RubbishGroup group = new RubbishGroup();
            List<RubbishEntry> entryList = new ArrayList<>();
            long totalSize = 0;

            // Each package becomes one checked child whose size is the sum of its entries. For
            // package A with 10 and 30 and package B with 5, the children are 40 and 5 and the
            // group total is 45.
            for (Map.Entry<String, List<RubbishEntity>> entry : pkgGroups.entrySet()) {
                List<RubbishEntity> entities = entry.getValue();
                long size = 0;
                for (RubbishEntity entity : entities) {
                    size += entity.getSize();
                }

                RubbishEntity first;
                // Title and package name come from the first entry; all entries in the list share
                // that package name by construction.
                first = entities.get(0);

                if (size != 0) {
                    RubbishEntry entity = new RubbishEntry();
                    entity.setSize(size);
                    entity.setTitle(first.getAppName());
                    entity.setName(first.getPackageName());
                    entity.setType(2);
                    entity.setChecked(true);
                    entity.setEntities(entities);
                    entryList.add(entity);
                    totalSize += size;
                }
            }

            if (entryList == null || entryList.isEmpty()) return;
            group.setChildren(entryList);
            group.setKind(0);
            if (isInstall) {
                group.setLevel(R.drawable.cleanup_rubbish_type_install);
                group.setLabel(activity.getResources().getString(R.string.cleanup_application_rubbish_file));
            } else {
                group.setLevel(R.drawable.cleanup_rubbish_type_uninstall);
                group.setLabel(activity.getResources().getString(R.string.cleanup_rubbish_uninstall));
            }
            group.setSizeTotal(totalSize);
            // The selected size starts equal to the total, to match every child being checked.
            group.setSizeSelected(totalSize);
            rubbishGroups.add(group);

            RubbishGroupItem cleanedItem = new RubbishGroupItem(group, activity);
            cleanedItem.setListener(this);
            if (!isInstall) {
                // Uninstall groups start collapsed.
                cleanedItem.setExpandState(false, false);
            }
            cleanedGroups.add(cleanedItem);
            // loadRubbish copies this running total into cleanedSize.
            this.totalSize += totalSize;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cleanup_act_main_btn:
                // The exit animation and the background clean start together, and nothing here
                // waits for the service.
                playExitAnimation();
                // 启动service后台清理
                Intent cleanupIntent = new Intent(activity, GarbageCleanService.class);
                cleanupIntent.setAction("action_clean_unloading_residue_background");
                activity.startService(cleanupIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 播放退出动画
     */
    protected void playExitAnimation() {
        // Rows move up by twice the list height, which is enough to leave the visible area from
        // any position.
        int height = eventControl.getHeight();
        List<ObjectAnimator> animators = new ArrayList<>();

        for (int i = 0; i < eventControl.getChildCount(); i++) {
            View child = eventControl.getChildAt(i);
            if (null == child) break;

            ObjectAnimator animator = ObjectAnimator.ofFloat(child,
                    "translationY",
                    new float[]{0.0F, -height * 2});
            animator.setDuration(400);
            // Rows start 100 ms apart. With three rows, the last starts at 200 ms and ends at 600
            // ms.
            animator.setStartDelay(i * 100);
            animators.add(animator);
        }

        if (!animators.isEmpty()) {
            // Only the last row opens the finish screen, because it starts last and every row has
            // the same duration. With no visible rows nothing is animated and the finish screen is
            // not opened from here.
            animators.get(animators.size() - 1).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    GarbageCleanPageController.this.startFinishActivity();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        //执行动画.
        for (ObjectAnimator animator : animators) {
            animator.start();
        }
    }

    @Override
    public void onSize(long size) {
        // Adds the reported size to the running total. refreshCheckedSize then updates the button
        // label and enables or disables the button.
        cleanedSize += size;
        refreshCheckedSize();

        // 更新状态
        AppInfo sizeInfo = CleanupUtils.toSizeInfo(cleanedSize);
        sizeText.setText(sizeInfo.getName());
        unitText.setText(sizeInfo.getPath());
        // The header colour follows the new total.
        setHeaderColor(cleanedSize);
    }

    public void detach() {
        // After this call, anything that reads activity, such as refreshCheckedSize from a later
        // onSize or onClick, would throw. Call it only once no more callbacks can arrive.
        activity = null;
    }
}
