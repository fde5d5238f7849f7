/*
 * Shows the result of a phone-cooling pass as a two-sided card. A background thread stops running
 * apps, and then the main thread fills in the texts and plays a progress ring, a card flip and a
 * wave before reporting back. showClosedState starts CleanTask, whose message to handler calls
 * setResult, which records the outcome and runs refreshView. refreshView chains the steps: the
 * progress bar's end callback starts the flip (only when autoStart is set) and the wave, and the
 * wave's end callback runs dispatchFinish, which calls the CleanFinishCallBack method chosen by
 * finishMode. CleanTask writes appCount and cleanedSize, and the handler's thread reads them
 * afterwards.
 */
package com.bravimex.smartassist.features.phonecooling.anim;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.freeze.ForceStopLauncher;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.ani.WaveView;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.main.menu.SimpleMenuProvider;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;
import com.bravimex.smartassist.features.phonecooling.PhoneCoolingUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanFinishAniView extends RelativeLayout {

    private static final String TAG = CleanFinishAniView.class.getSimpleName();


    private FrameLayout frontCard;
    private FrameLayout backCard;

    private ImageView frontIcon;
    private TextView hintText;
    private TextView sizeText;

    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;
    private RoundProgressBar progressBar;
    private WaveView waveView;

    private CleanTask cleanTask;
    private CleanFinishCallBack finishCallback;
    private long cleanedSize = 0;
    private int appCount = 0;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the view; CleanTask posts message 0 here to get back to that thread before touching
     * views. Message 0 reports mode 1 (onComplete), flips only when some memory was freed, and
     * passes the app count as the ratio. For example, three apps freeing a nonzero size give
     * autoStart true and ratio 3.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (appCount < 0)
                        appCount = 0;
                    summary = CleanupUtils.formatSize(cleanedSize);
                    setResult(cleanedSize != 0, 1, appCount, summary);
                    break;
                default:
                    break;
            }
        }
    };
    /* 进度结束后是否播放翻转动画 */
    private boolean autoStart = false;

    /**
     * 动画结束后的回调:
     * 0 - onDismiss
     * 1 - onComplete
     * 2 - onSkip
     */
    private int finishMode = 0;
    private float ratio = 0f;
    private String summary = "";

    public CleanFinishAniView(final Context context) {
        this(context, null);
    }

    public CleanFinishAniView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanFinishAniView(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Animators are loaded before the card views are looked up, which works because their
        // listeners read frontCard and backCard only when the animations run.
        this.initAnimators();

        frontCard = (FrameLayout) findViewById(R.id.main_fl_card_front);
        backCard = (FrameLayout) findViewById(R.id.main_fl_card_back);

        frontIcon = (ImageView) findViewById(R.id.front_default_icon);
        hintText = (TextView) findViewById(R.id.tv_cleaned_hint);
        sizeText = (TextView) findViewById(R.id.tv_cleaned_size);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        waveView = (WaveView) findViewById(R.id.wave);
        cleanTask = new CleanTask();
    }

    private void initAnimators() {
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.anim_out);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.anim_in);

        // The back card becomes visible as soon as the flip begins, so the incoming half is drawn.
        // When the incoming animation ends, the visibility change is posted to run after the
        // current frame, leaving only the back card shown.
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                backCard.setVisibility(View.VISIBLE);
            }
        });
        inAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                post(new Runnable() {
                    @Override
                    public void run() {
                        frontCard.setVisibility(View.GONE);
                        backCard.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Targets are set on each call, and both sets start together so the front turns away while the
     * back turns in.
     */
    public void startAnimations() {
        outAnimator.setTarget(this.frontCard);
        inAnimator.setTarget(this.backCard);

        outAnimator.start();
        inAnimator.start();
    }


    /**
     * Stores the outcome before refreshView, because the progress and wave callbacks read
     * autoStart, finishMode and summary later, when they fire.
     */
    public void setResult(final boolean autoStart, final int mode, final float ratio,
            final String summary) {
        this.autoStart = autoStart;
        this.finishMode = mode;
        this.ratio = ratio;
        this.summary = summary;
        this.refreshView();
    }

    public void showClosedState() {
        frontIcon.setImageResource(R.drawable.phone_cooling_fan);
        hintText.setText(getContext().getResources().getString(R.string.phone_cooling_closed));
        // cleanTask is a Thread, which can be started only once, so a second call on the same view
        // throws IllegalThreadStateException.
        cleanTask.start();
    }

    private void refreshView() {
        LogUtil.logWarn(TAG, "initAniView");
        //无关闭应用时显示文字
        if (appCount == 0) {
            // With no apps closed, the texts depend on whether cleaning is enabled, and the icon
            // below becomes the clean-ok image.
            if (AppHelper.isCleanEnabled(getContext())) {
                hintText.setText(getContext().getResources().getString(R.string.phone_cooling_finish));
                sizeText.setText(getContext().getResources().getString(R.string.phone_cooling_good_temperature));
            } else {
                hintText.setText(getContext().getResources().getString(R.string.phone_cooling_closed));
                sizeText.setText(getContext().getResources().getString(R.string.phone_cooling_closed_ad));
            }
        }
        //有关闭应用时显示关闭的应用数量
        if (appCount != 0) {
            // With apps closed, the size line uses the plural resource with the count as both
            // quantity and argument, so 2 picks the quantity string for 2 and formats 2 into it.
            frontIcon.setImageResource(R.drawable.phone_cooling_fan);
            hintText.setText(getContext().getResources().getString(R.string.phone_cooling_closed));
            sizeText.setText(getContext().getResources().getQuantityString(R.plurals.phone_cooling_result, appCount, appCount));
        } else {
            frontIcon.setImageResource(R.drawable.clean_ok_icon);
        }
        // Starts the chain: the bar calls back when it reaches its max, which may flip the card
        // and then starts the wave, whose end triggers dispatchFinish. setmIsProgress(true) lets
        // the bar begin drawing and stepping.
        progressBar.setEndCallBack(new RoundProgressBar.ProgressEndCallback() {
            @Override
            public void onFinish() {
                if (autoStart) {
                    startAnimations();
                }
                waveView.start();
            }
        });
        progressBar.setmIsProgress(true);

        waveView.setWaveViewAniEndCallBack(new WaveView.OnWaveEndListener() {
            @Override
            public void onWaveEnd() {
                dispatchFinish();
            }
        });
    }

    public void setCleanFinishCallBack(final CleanFinishCallBack cb) {
        this.finishCallback = cb;
    }


    /**
     * CleanTask passes an ArrayList here, so the cast holds; the package names go under the key
     * forcestop.
     */
    private void forceStopApps(final Context context, List<String> appList) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("forcestop", (ArrayList<String>) appList);
        ForceStopLauncher.forceStop(context, bundle);
    }

    /**
     * finishCallback must be set through setCleanFinishCallBack before the wave ends, as it is
     * dereferenced here. A finishMode outside 0 to 2 reports nothing.
     */
    private void dispatchFinish() {
        switch (finishMode) {
            case 0:
                finishCallback.onDismiss();
                break;
            case 1:
                finishCallback.onComplete(cleanedSize, appCount, summary);
                break;
            case 2:
                finishCallback.onSkip();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private class CleanTask extends Thread {
        @Override
        public void run() {
            Context context = getContext();
            // Work is done only when the cooldown has passed; otherwise appCount is 0 and the
            // handler reports nothing closed. Running apps are collected only when cleaning is
            // enabled, so a disabled setting gives an empty list and no stop call.
            if (PhoneCoolingUtils.isCooldownExpired()) {
                MemorySuAppManager mMemorySuAppManager = new MemorySuAppManager(context.getApplicationContext());
                List<AppInfo> stopList = new ArrayList<>();
                if (AppHelper.isCleanEnabled(getContext())) {
                    stopList = mMemorySuAppManager.getRunningApps();
                }
                appCount = stopList.size();
                List<String> stopPackageList = new ArrayList<>();
                if (!stopList.isEmpty()) {
                    for (AppInfo info : stopList) {
                        stopPackageList.add(info.getPackageName());
                        // Each app's reported size is summed into cleanedSize, which the handler
                        // formats into the summary.
                        cleanedSize += info.getSize();
                    }
                }
                if (!stopPackageList.isEmpty()) {
                    // Clean mode 0 uses killBackgroundProcesses; any other mode goes through
                    // ForceStopLauncher with the package names.
                    if (SimpleMenuProvider.getCleanMode(context) == 0) {
                        mMemorySuAppManager.killBackgroundProcesses(stopPackageList);
                    } else {
                        forceStopApps(context, stopPackageList);
                    }
                }
               // Recording the start time restarts the cooldown checked above, so only a run that
               // passed the check resets it.
               PhoneCoolingUtils.recordStartTime();
            } else {
                appCount = 0;
            }
            // 回到主线程刷新界面
            handler.sendEmptyMessageDelayed(0, 0);
        }
    }


    /**
     * Exactly one of these methods is called per finish, picked by finishMode. onComplete receives
     * the freed size, the app count as progress, and the formatted summary.
     */
    public interface CleanFinishCallBack {
        void onDismiss();

        void onComplete(long ramCleaned, float progress, String id);

        void onSkip();
    }
}
