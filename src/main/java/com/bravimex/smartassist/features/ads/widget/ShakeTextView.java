/*
 * A text view that, once startShake is called, replays the ads_button_shake animation with a
 * one-second pause between runs while attached to a window, and resumes the loop after it is
 * reattached.
 */
package com.bravimex.smartassist.features.ads.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravimex.smartassist.R;

public class ShakeTextView extends AppCompatTextView implements Animation.AnimationListener {
    /**
     * Set by startShake and never cleared here, so every later reattach restarts the loop.
     */
    private boolean shaking = false;
    private boolean attached = false;
    private Animation animation;
    private Runnable shakeRunnable = new Runnable() {
        @Override public void run() {
            startAnimation(animation);
        }
    };

    public ShakeTextView(Context context) {
        super(context);
    }

    public ShakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if(shaking) startShake();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if(shaking) removeCallbacks(shakeRunnable);
    }

    public void startShake() {
        shaking = true;
        if(null == animation) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.ads_button_shake);
            animation.setAnimationListener(this);
        }
        // Removing first keeps repeated startShake calls from queuing a second run alongside the
        // first.
        removeCallbacks(shakeRunnable);
        post(shakeRunnable);
    }

    @Override public void onAnimationStart(Animation animation) {
    }

    /**
     * Each run schedules the next one a second later; once detached nothing is posted, so the
     * chain stops until onAttachedToWindow restarts it.
     */
    @Override public void onAnimationEnd(Animation animation) {
        if(attached) postDelayed(shakeRunnable, 1000);
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }
}
