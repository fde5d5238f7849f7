/*
 * Runs a waterfall of ad requests for one container. Each AdSlot becomes an AdTask, and tasks are
 * started from pendingTasks and moved into loadedTasks. The first task to succeed goes to the
 * caller's AdLoadCallback, and every other started task is cancelled. The inner LoadTaskCallback
 * receives each task's result and decides whether to wait, start the next task or report failure.
 * Each loadAd rebuilds both lists from slots without destroying the old tasks, so earlier tasks
 * are released only if destroyAds ran first.
 */
package com.bravimex.smartassist.features.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.ads.admob.AdMobNativeAdvancedTask;
import com.bravimex.smartassist.features.ads.admob.AdMobNativeTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 控制广告加载
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private Context context;
    private ViewGroup container;
    /**
     * Width in pixels given to each task; when zero or negative, addLayoutListener fills it with
     * the container's width minus its horizontal padding after the next layout pass.
     */
    private int containerWidth;
    private ArrayList<AdSlot> slots;

    private AdType adType = AdType.None;

    /**
     * Tasks not yet started, in slot order.
     */
    final ArrayDeque<AdTask> pendingTasks = new ArrayDeque<>();
    /**
     * Tasks started this round, finished or not; the callbacks scan it to cancel the losers or to
     * see whether another request is still running.
     */
    final List<AdTask> loadedTasks = new ArrayList<>();

    private LoadTaskCallback taskCallback;

    /**
     * Set by the first success of a round; while true, later successes are destroyed and later
     * errors ignored.
     */
    private boolean adLoaded = false;

    private AdLoadCallback callback;
    private String loadedTaskId;

    public AdManager(Context context, ViewGroup container,
                     int containerWidth,
                     ArrayList<AdSlot> slots) {
        this.context = context;
        this.container = container;
        this.containerWidth = containerWidth;
        this.slots = slots;
    }

    public void setCallback(AdLoadCallback callback) {
        this.callback = callback;
    }

    public void load() {
        loadAd(callback);
    }

    /**
     * Precondition failures report code -2 through the callback, except a null callback, which can
     * only be logged.
     */
    public void loadAd(AdLoadCallback cb) {
        this.callback = cb;
        if (callback == null) {
            LogUtil.logError(TAG, "[loadAd] : callback is null");
            return;
        } else if (slots == null) {
            LogUtil.logError(TAG, "[loadAd] : no config data");
            cb.onAdFailed(-2, "no config data");
            return;
        }

        addLayoutListener();

        // The listener just registered fires only after layout, so tasks built here still get the
        // width held now; a measured width reaches only tasks built by a later loadAd.
        clearTasks();

        if (pendingTasks.size() < 1) {
            LogUtil.logError(TAG, "[loadAd] : no task execute");
            cb.onAdFailed(-2, "no task execute");
            return;
        }

        adLoaded = false;
        taskCallback = new LoadTaskCallback();
        loadNextTask();
    }

    /**
     * Starts the head of the queue and returns false only when the queue was empty, which onError
     * takes as the signal to report failure. A disabled task is still started, but the next one is
     * started at once as well, so with slots A (disabled) and B, both requests run after a single
     * call.
     */
    private synchronized boolean loadNextTask() {
        boolean haveNextTask = false;
        AdTask nextTask = pendingTasks.poll();
        if (nextTask != null) {
            haveNextTask = true;
            nextTask.load(taskCallback);
            LogUtil.logError(TAG, "request ad type = " + nextTask.getAdType().name());
            loadedTasks.add(nextTask);
        }
        if (nextTask != null && !nextTask.isEnabled()) {
            // 设置项关闭时不等待该任务，继续加载下一个
            loadNextTask();
        }
        return haveNextTask;
    }

    private void clearTasks() {
        loadedTasks.clear();
        adType = AdType.None;
        buildTasks();
    }

    // 获取广告位宽度
    private void addLayoutListener() {
        if (containerWidth <= 0 && container != null) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 回收，只执行一次
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // 获取宽度
                            containerWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                        }
                    });
        }
    }

    /**
     * Slots for which createTask returns null drop out of the waterfall.
     */
    private void buildTasks() {
        if (pendingTasks.size() > 0)
            pendingTasks.clear();
        AdTask task;
        for (AdSlot slot : slots) {
            task = createTask(slot.getType(), slot.getId(), slot.getTaskId());
            if (task != null) {
                task.setWidth(containerWidth);
                pendingTasks.offer(task);
            }
        }
    }

    private AdTask createTask(AdType type, String adUnitId, String taskId) {
        AdTask task = null;

        // Empty ids and "invalid_id" give no task; only the two AdMob types are built, and any
        // other AdType yields null.
        if (!TextUtils.isEmpty(adUnitId) && !"invalid_id".equals(adUnitId)) {
            switch (type) {
                case AdMobNative:
                    task = new AdMobNativeTask(context, adUnitId.trim(), taskId);
                    break;
                case AdMobNativeAdvanced:
                    task = new AdMobNativeAdvancedTask(context, adUnitId.trim(), taskId);
                    break;
                default:
                    break;
            }
        }
        return task;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Destroys every task started since the last loadAd, cancelled ones included; queued tasks
     * were never started and are left alone.
     */
    public void destroyAds() {
        if (loadedTasks != null && loadedTasks.size() > 0) {
            for (AdTask task : loadedTasks) {
                task.destroy();
            }
        }
    }

    /**
     * True only after a success, and then only if the winning task itself reports ready; the
     * lookup relies on task ids being distinct and non-null.
     */
    public boolean isReady() {
        boolean ready = false;
        if (adLoaded) {
            for (AdTask task : loadedTasks) {
                if (task.getTaskId().equals(loadedTaskId)) {
                    ready = task.isReady();
                    break;
                }
            }
        }
        return ready;
    }

    private class LoadTaskCallback implements AdTaskCallback {
        @Override
        public void onSuccess(View smallView, View bg, AdTask task) {
            LogUtil.logError(TAG, "[TaskCallback] onSuccess: " + task.getAdType().name());
            if (!adLoaded) {
                adLoaded = true;

                // 只设置第一次有广告回调的类型
                adType = task.getAdType();
                loadedTaskId = task.getTaskId();
                if (callback != null) {
                    LogUtil.logError(TAG, "[TaskCallback] success return view : " + adType.name());
                    // The winner receives the caller's callback, so the task can report later
                    // events straight to the caller.
                    task.setListener(callback);
                    callback.onAdLoaded(smallView, bg, task);
                }

                // 保留成功的任务，其余全部取消
                for (int i = 0; i < loadedTasks.size(); i++) {
                    AdTask child = loadedTasks.get(i);
                    if (!task.getTaskId().equals(child.getTaskId())) {
                        child.cancel();
                    }
                }
            } else {
                // 已经有成功回调，后面的释放掉
                task.destroy();
            }
        }

        @Override
        public void onError(int errCode, String errMessage, AdTask adTask) {
            LogUtil.logError(TAG, "[TaskCallback] onError: " + adTask.getAdType().name() + " errorCode = " + errCode + " errorMessage = " + errMessage);
            if (!adLoaded) {
                AdTask child;
                // 多个任务情况，检测有没有其他任务仍在加载中，如果有，等待其结束
                for (int i = 0; i < loadedTasks.size(); i++) {
                    child = loadedTasks.get(i);
                    if (!adTask.getTaskId().equals(child.getTaskId())) {
                        if (!child.isLoaded()) {
                            LogUtil.logError(TAG, "[TaskCallback] onError: wait other task finish");
                            return;
                        }
                    }
                }
                // 加载下一个任务
                if (!loadNextTask() && callback != null) {
                    callback.onAdFailed(errCode, errMessage);
                }
            } else {
                LogUtil.logError(TAG, "[TaskCallback] onError: has success return");
            }
        }
    }
}
