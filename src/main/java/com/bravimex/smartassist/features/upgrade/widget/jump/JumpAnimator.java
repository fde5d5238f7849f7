/*
 * Builds an endlessly repeating ObjectAnimator that lifts a view by six density-independent pixels
 * and drops it back. build must run before start, stop or cancel, because those methods use the
 * animator that build creates. Views passed to with are animated as soon as build runs, while
 * views passed to of wait for start.
 */
package com.bravimex.smartassist.features.upgrade.widget.jump;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Endless small up-and-down "jump" of a view (the installing text). with(view).prepare().build()
 * starts it at once; of(view).build() waits for start().
 */
public class JumpAnimator {
    private final View view;
    private final boolean autoStart;
    private ObjectAnimator animator;

    private JumpAnimator(View view, boolean autoStart) {
        this.view = view;
        this.autoStart = autoStart;
    }

    public static JumpAnimator with(View view) {
        return new JumpAnimator(view, true);
    }

    public static JumpAnimator of(View view) {
        return new JumpAnimator(view, false);
    }

    /**
     * Does nothing and returns this, so it can sit in a call chain.
     */
    public JumpAnimator prepare() {
        return this;
    }

    public JumpAnimator build() {
        // The value is negative because translationY grows downward; at density 2 the lift is -12
        // pixels.
        float lift = -6f * view.getResources().getDisplayMetrics().density;
        animator = ObjectAnimator.ofFloat(view, "translationY", 0f, lift, 0f);
        animator.setDuration(600);
        // With infinite repeats the animation runs until cancel or stop is called.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        if (autoStart) {
            animator.start();
        }
        return this;
    }

    public JumpAnimator start() {
        animator.start();
        return this;
    }

    public void stop() {
        cancel();
    }

    public void cancel() {
        animator.cancel();
        // Cancelling leaves the view wherever the animation stopped, so the offset is reset to
        // zero.
        view.setTranslationY(0f);
    }
}
