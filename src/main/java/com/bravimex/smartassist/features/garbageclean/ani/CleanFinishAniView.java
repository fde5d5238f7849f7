/*
 * Shows the result card after a garbage, memory, virus or one-tap clean and runs its finishing
 * sequence. Each show method fills the front card's icon and texts, sets an end callback on the
 * ring progress bar and switches it into progress mode. When the ring fills, the card flips from
 * front to back if the result calls for it and the wave starts; when the wave ends, the matching
 * CleanFinishCallBack method is called. For garbage and memory results a handler also counts the
 * size text up from zero in ten steps and writes the exact value when the wave ends. resultType
 * decides which callback fires, and onFinishInflate must have run before any show method.
 */
package com.bravimex.smartassist.features.garbageclean.ani;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;

/**
 * 清理完成的动画.
 */
public class CleanFinishAniView extends RelativeLayout {
    private static final String TAG = CleanFinishAniView.class.getSimpleName();
    private FrameLayout cardBack;
    private FrameLayout cardFront;
    private TextView hintText;
    private ImageView frontIcon;
    private TextView sizeText;
    /**
     * Must be set before a wave end reaches notifyCallBack, which calls it directly.
     */
    private CleanFinishCallBack finishCallBack;

    private WaveView waveView;
    private RoundProgressBar progressBar;
    /**
     * Read only by handler message 0, which takes the unit from it and turns the flip off when it
     * is zero.
     */
    private long startSize = 0;

    private float progressValue = 0;
    private float animStep = 0;

    private AnimatorSet frontOutAnim;
    private AnimatorSet backInAnim;
    /**
     * Message 1 drives the size count-up, message 2 ends it with the exact value, and message 0
     * shows a memory result built from startSize and progressValue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (progressValue < 0) {
                        progressValue = 0;
                    }
                    sizeUnit = CleanupUtils.toSizeInfo(startSize).getPath();
                    showResult(startSize != 0, ResultIndex.MEMORY_RESULT, progressValue, sizeUnit);
                    break;
                case 1:
                    // Each tick shows animStep tenths of sizeValue. For sizeValue 42 on the third
                    // tick, 0.3 × 42 gives 12.6 and the text reads 12.6 plus the unit. Values
                    // above 100 drop the decimal, so 250 on the third tick shows 75.
                    if (sizeValue != 0 && animStep < 10) {
                        animStep++;
                        float temp = animStep / 10 * sizeValue;
                        sizeText.setText(String.format((sizeValue > 100 ? "%.0f" : "%.1f") + sizeUnit, temp));
                    }
                    // Reposts itself every 100 ms even after the tenth step, so the loop runs
                    // until message 2 or onDetachedFromWindow removes message 1. The count-up
                    // reaches its final value after about a second.
                    handler.sendEmptyMessageDelayed(1, 100);
                    break;
                case 2:
                    // The tick loop is stopped before the final value is written, so a queued tick
                    // cannot overwrite it.
                    removeHandlerMessages();
                    if (sizeValue != 0) {
                        sizeText.setText(String.format((sizeValue > 100 ? "%.0f" : "%.1f") + sizeUnit, sizeValue));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean showCleanAnim = false;
    /**
     * Selects the callback in notifyCallBack. Besides the three ResultIndex values, 3
     * (VIRUS_RESULT + 1) marks a one-tap result.
     */
    private int resultType = 0;
    private float sizeValue = 0;
    private String sizeUnit = "";

    private class ResultIndex {
        static final int GARBAGE_RESULT = 0;
        static final int MEMORY_RESULT = 1;
        static final int VIRUS_RESULT = 2;
    }

    public CleanFinishAniView(Context context) {
        this(context, null, 0);
    }

    public CleanFinishAniView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanFinishAniView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Animators are loaded before the card lookups. Their listeners read cardBack and
        // cardFront only while the animations run, and by then these fields are set.
        initAnimators();

        // Get the widgets reference from XML layout
        cardFront = (FrameLayout) this.findViewById(R.id.main_fl_card_front);
        cardBack = (FrameLayout) this.findViewById(R.id.main_fl_card_back);
        frontIcon = (ImageView) this.findViewById(R.id.front_default_icon);
        hintText = (TextView) this.findViewById(R.id.tv_cleaned_hint);
        sizeText = (TextView) this.findViewById(R.id.tv_cleaned_size);
        progressBar = (RoundProgressBar) this.findViewById(R.id.round_progress_bar);
        waveView = (WaveView) this.findViewById(R.id.wave);
    }

    /**
     * 初始化动画.
     */
    private void initAnimators() {
        frontOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.anim_out);
        backInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.anim_in);

        frontOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The back card is made visible as the front starts turning, so both faces can be
                // seen during the flip.
                cardBack.setVisibility(View.VISIBLE);
            }
        });

        backInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Posting defers the change to a later turn of the UI thread, leaving only the
                // back card shown once the flip ends.
                CleanFinishAniView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        cardFront.setVisibility(View.GONE);
                        cardBack.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * 重新给动画设置view，然后执行动画.
     */
    public void playAnimators() {
        // Targets are set on every call so the inflated sets act on the current cards. Both sets
        // then start together to make a single flip.
        frontOutAnim.setTarget(cardFront);
        backInAnim.setTarget(cardBack);
        frontOutAnim.start();
        backInAnim.start();
    }

    /**
     * Stores the result, resets the count-up step and lets refreshView redraw the card and start
     * the ring, wave and counter. need decides the flip. type must be GARBAGE_RESULT or
     * MEMORY_RESULT for the icon and texts to change.
     */
    public void showResult(boolean need, int type, float value, String unit) {
        showCleanAnim = need;
        resultType = type;
        sizeValue = value;
        sizeUnit = unit;
        animStep = 0;
        refreshView();
    }

    /**
     * Delegates to showResult, so an update restarts the count-up from zero and sets the ring and
     * wave callbacks again.
     */
    public void updateResult(boolean need, int type, float value, String unit) {
        showResult(need, type, value, unit);
    }

    /**
     * With safe true, the card shows the OK icon and does not flip. With safe false, it hides the
     * hint, shows the optimal text and flips when the ring fills. This path starts no size
     * count-up.
     */
    public void showVirusResult(final boolean safe) {
        resultType = ResultIndex.VIRUS_RESULT;
        frontIcon.setImageResource(safe ? R.drawable.clean_ok_icon : R.drawable.clean_virus_icon);
        if (safe) {
            sizeText.setText(getContext().getResources().getString(R.string.str_virus_secure));
        } else {
            hintText.setVisibility(View.GONE);
            sizeText.setText(getContext().getResources().getString(R.string.cleanup_optimal));
        }
        hintText.setText(getContext().getResources().getString(safe ? R.string.str_virus_no_threats : R.string.str_virus_safe_state));
        progressBar.setEndCallBack(new RoundProgressBar.EndCallBack() {
            @Override
            public void onEnd() {
                if (!safe) {
                    playAnimators();
                }
                waveView.start();
            }
        });
        progressBar.setmIsProgress(true);
        waveView.setWaveViewAniEndCallBack(new WaveView.OnWaveEndListener() {
            @Override
            public void onWaveEnd() {
                notifyCallBack();
            }
        });
    }

    /**
     * size is an item count here. Zero shows the OK icon and the optimal text with no flip. Any
     * other value goes into the items string and flips the card when the ring fills.
     */
    public void showCleanResult(long size) {
        final boolean clean = size == 0;
        resultType = ResultIndex.VIRUS_RESULT + 1;
        frontIcon.setImageResource(clean ? R.drawable.clean_ok_icon : R.drawable.ic_one_tap_main);
        if (clean) {
            hintText.setVisibility(View.GONE);
            sizeText.setText(getContext().getResources().getString(R.string.cleanup_optimal));
        } else {
            hintText.setText(getContext().getResources().getString(R.string.one_tap_result_optimized));
            sizeText.setText(getContext().getResources().getString(R.string.one_tap_result_n_items, size));
        }
        progressBar.setEndCallBack(new RoundProgressBar.EndCallBack() {
            @Override
            public void onEnd() {
                if (!clean) {
                    playAnimators();
                }
                waveView.start();
            }
        });
        progressBar.setmIsProgress(true);
        waveView.setWaveViewAniEndCallBack(new WaveView.OnWaveEndListener() {
            @Override
            public void onWaveEnd() {
                notifyCallBack();
            }
        });
    }

    private void refreshView() {
        // A zero size hides the hint and shows the optimal text for every result type; the switch
        // below then sets the icon.
        if (sizeValue == 0) {
            hintText.setVisibility(View.GONE);
            sizeText.setText(getContext().getResources().getString(R.string.cleanup_optimal));
        }
        switch (resultType) {
            case ResultIndex.GARBAGE_RESULT:
                if (sizeValue != 0) {
                    frontIcon.setImageResource(R.drawable.clean_garbage_icon);
                    hintText.setText(getContext().getResources().getString(R.string.cleanup_garbage_cleaned));
                    // Starts the text at zero in the final value's format so that message 1 can
                    // count it up.
                    sizeText.setText(String.format((sizeValue > 100 ? "%.0f" : "%.1f") + sizeUnit, 0F));
                } else {
                    frontIcon.setImageResource(R.drawable.clean_ok_icon);
                }
                break;
            case ResultIndex.MEMORY_RESULT:
                if (sizeValue != 0) {
                    frontIcon.setImageResource(R.drawable.clean_memory_icon);
                    hintText.setText(getContext().getResources().getString(R.string.cleanup_memory_released));
                    sizeText.setText(String.format((sizeValue > 100 ? "%.0f" : "%.1f") + sizeUnit, 0F));
                } else {
                    frontIcon.setImageResource(R.drawable.clean_ok_icon);
                }
                break;
            default:
                break;
        }
        // The ring fires onEnd once it reaches its maximum, and only then does the card flip and
        // the wave start.
        progressBar.setEndCallBack(new RoundProgressBar.EndCallBack() {
            @Override
            public void onEnd() {
                if (showCleanAnim) {
                    playAnimators();
                }
                waveView.start();
            }
        });

        progressBar.setmIsProgress(true);
        waveView.setWaveViewAniEndCallBack(new WaveView.OnWaveEndListener() {
            @Override
            public void onWaveEnd() {
                // The listener is told first, then message 2 writes the exact final size.
                notifyCallBack();
                handler.sendEmptyMessage(2);
            }
        });
        // Starts the count-up at once, so it runs during the ring rather than after it.
        handler.sendEmptyMessage(1);
    }

    public void setCleanFinishCallBack(CleanFinishCallBack f) {
        finishCallBack = f;
    }

    private void notifyCallBack() {
        switch (resultType) {
            case ResultIndex.GARBAGE_RESULT:
                finishCallBack.onGarbageFinished();
                break;
            case ResultIndex.MEMORY_RESULT:
                finishCallBack.onMemoryFinished();
                break;
            case ResultIndex.VIRUS_RESULT:
                finishCallBack.onVirusFinished();
                break;
            case ResultIndex.VIRUS_RESULT + 1:
                finishCallBack.onOneTapFinished();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending count-up ticks so the self-reposting message 1 stops once the view
        // leaves the window.
        removeHandlerMessages();
    }

    private void removeHandlerMessages() {
        if (handler != null) {
            // Only message 1 is removed; a queued message 0 or 2 still runs.
            handler.removeMessages(1);
        }
    }

    /**
     * notifyCallBack calls one of these per wave end, chosen by resultType.
     */
    public interface CleanFinishCallBack {
        void onGarbageFinished();

        void onMemoryFinished();

        void onVirusFinished();

        void onOneTapFinished();
    }
}
