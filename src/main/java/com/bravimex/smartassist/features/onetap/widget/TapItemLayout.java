/*
 * A compound item view for the one-tap screen: a stroked icon circle, a foreground icon, a small
 * link dot, a WaveBgView behind them, and two text lines. The child views are looked up in
 * onFinishInflate, so the layout must be inflated from XML that has those ids before any other
 * method runs. setIconResources stores the idle and pending icons. startLinkAnimation turns the
 * link dot blue and starts the waves. startWaveAnimation waits for the current wave cycle to end,
 * then fills the background and shows the pending icon. resetState returns to the stroked look and
 * the idle icon.
 */
package com.bravimex.smartassist.features.onetap.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;

/**
 * tap item view
 */

public class TapItemLayout extends FrameLayout{
    private ImageView iconBg;
    private ImageView iconFg;
    private ImageView linkImage;
    private WaveBgView waveBg;
    private TextView contentText;
    private TextView subContentText;

    public TapItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public TapItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TapItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        waveBg = (WaveBgView) findViewById(R.id.ani_waveBg);
        iconBg = (ImageView) findViewById(R.id.icon_bg);
        iconFg = (ImageView) findViewById(R.id.icon_fg);
        linkImage = (ImageView) findViewById(R.id.img_link);
        contentText = (TextView) findViewById(R.id.item_content);
        subContentText = (TextView) findViewById(R.id.item_sub_content);
        // The stroked circle is the idle look; resetState restores the same drawable.
        iconBg.setImageResource(R.drawable.ic_one_tap_circle_stroke_background);
    }

    /**
     * foregroundRes is the idle icon that resetState shows. pendingForegroundRes is shown when the
     * background fade starts after the wave ends. Neither is applied when set.
     */
    private int foregroundRes, pendingForegroundRes;
    public void setIconResources(int foregroundRes, int pendingRes){
        this.foregroundRes = foregroundRes;
        this.pendingForegroundRes = pendingRes;
    }

    public void startLinkAnimation(){
        Animation linkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.one_tap_link_scale_anim);
        // Clearing the background removes the color that resetState puts behind the dot.
        linkImage.setBackground(null);
        linkImage.setImageResource(R.drawable.ic_one_tap_small_circle_blue);
        linkImage.startAnimation(linkAnimation);
        // The wave loops until stopAnimation is called or until an end listener stops it at a
        // cycle boundary.
        waveBg.startAnimation();
    }

    public void startWaveAnimation(){
        final Animation bgAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.one_tap_bg_alpha_anim);
        // Setting the listener also tells WaveBgView to stop at the end of its current cycle, so
        // the icon change waits for the wave to finish instead of happening at once.
        waveBg.setAnimationEndListener(new WaveBgView.AnimationEndListener() {
            @Override
            public void onWaveEnd() {
                iconBg.setImageResource(R.drawable.ic_one_tap_circle_background);
                bgAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The pending icon appears as soon as the background fade begins, not
                        // after it.
                        iconFg.setImageResource(pendingForegroundRes);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iconBg.startAnimation(bgAnimation);
            }
        });
    }

    /**
     * The wave end listener stays stored in WaveBgView. The next startAnimation clears the
     * stop-on-end flag, so the listener is not called again until startWaveAnimation sets it.
     */
    public void resetState(){
        iconBg.setImageResource(R.drawable.ic_one_tap_circle_stroke_background);
        iconFg.setImageResource(foregroundRes);
        linkImage.setBackgroundResource(R.color.one_tap_window_bg_color);
        linkImage.setImageResource(R.drawable.ic_one_tap_small_circle_gray);
        waveBg.stopAnimation();
    }

    /**
     * Callers set the item texts through these two returned views.
     */
    public TextView getContentView() {
        return contentText;
    }

    public TextView getSubTextView() {
        return subContentText;
    }
}
