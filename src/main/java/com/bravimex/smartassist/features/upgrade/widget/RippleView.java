/*
 * Draws a press ripple over a Button. A touch-down animates a radial-gradient circle from the
 * touch point up to a configurable size, moving outside the view clears it, and release expands it
 * past the view's diagonal before resetting. onTouchEvent drives the radius through
 * nineoldandroids ObjectAnimators, which call setRadius by property name. setRadius rebuilds the
 * gradient shader and invalidates, and onDraw paints the circle clipped to a rounded rectangle.
 * Color, alpha, hover, scale and duration start from init defaults and are overridden by layout
 * attributes.
 */
package com.bravimex.smartassist.features.upgrade.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Material 风格水波纹 click 动画支持
 */
@SuppressLint("ClickableViewAccessibility")
public class RippleView extends Button {

    /**
     * Current circle radius in pixels; it changes only through setRadius, which keeps the shader
     * in step with it.
     */
    private float radius;
    /**
     * Length of the view's diagonal, the smallest radius the release animation reaches.
     */
    private float maxRadius;
    private float touchX;
    private float touchY;
    private int rippleColor;
    private float rippleAlpha;
    private Paint paint;
    private RadialGradient gradient;
    private ObjectAnimator animator;
    private float density;
    private boolean animating = false;
    private boolean hoverEnabled = true;
    /**
     * Press-state ripple radius in dp, converted with dpToPx before use.
     */
    private float rippleScale = 50f;
    private int duration;
    private boolean animationCancelled;
    /**
     * View rectangle in parent coordinates, captured on ACTION_DOWN and used by ACTION_MOVE to
     * test whether the pointer is still inside.
     */
    private Rect bounds;

    // 圆角效果
    private float cornerRadius;
    private Path clipPath;

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: density 1.5 and 25 dp give 37.5 + 0.5, truncated to 38.
        return (int) (density * dp + 0.5f);
    }

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs first so its color and alpha serve as fallbacks in the attribute reads below.
        init();

        duration = context.getResources().getInteger(R.integer.click_animation_duration_default);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        // Attributes are read by index 0 to 4, so these indices must match the declared order of
        // the RippleView styleable.
        rippleColor = attributes.getColor(0, rippleColor);
        rippleAlpha = attributes.getFloat(1, rippleAlpha);
        hoverEnabled = attributes.getBoolean(2, hoverEnabled);
        rippleScale = attributes.getFloat(3, rippleScale);
        duration = attributes.getInteger(4, duration);
        attributes.recycle();
    }

    public void init() {
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setAlpha(100);
        setRippleColor(Color.BLACK, 0.2f);

        clipPath = new Path();
        cornerRadius = getContext().getResources().getDimension(R.dimen.normal_btn_radius);
    }

    public void setRippleColor(int color, float alpha) {
        this.rippleColor = color;
        this.rippleAlpha = alpha;
    }

    public void setHover(boolean isHover) {
        hoverEnabled = isHover;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A 300 by 400 view gives 500, so a ripple centred at the top-left corner can still reach
        // the far corner.
        maxRadius = (float) Math.sqrt(w * w + h * h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.logError("TouchEvent", String.valueOf(event.getActionMasked()));
        LogUtil.logError("mIsAnimating", String.valueOf(animating));
        LogUtil.logError("mAnimationIsCancel", String.valueOf(animationCancelled));

        // super handles the event first so the Button's own press and click behaviour still runs;
        // its result is returned only for events not consumed below.
        boolean superConsumed = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && hoverEnabled) {
            bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
            animationCancelled = false;
            touchX = event.getX();
            touchY = event.getY();
            // The property name "radius" makes the animator call setRadius, so that method must
            // stay public under that name.
            animator = ObjectAnimator.ofFloat(this, "radius", new float[]{0f, dpToPx(rippleScale)}).setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && hoverEnabled) {
            touchX = event.getX();
            touchY = event.getY();
            // The pointer left the view bounds: cancel the ripple
            animationCancelled = !bounds.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY());
            // Outside the view the circle is hidden; back inside, it jumps to the full press
            // radius without animating.
            if (animationCancelled) {
                setRadius(0);
            } else {
                setRadius(dpToPx(rippleScale));
            }
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !animationCancelled && isEnabled()) {
            touchX = event.getX();
            touchY = event.getY();
            //Scale the maximum radius to the touch position.
            float maxSize = (float) Math.sqrt(touchX * touchX + touchY * touchY);
            // The touch point's distance from the view's top-left, floored at the diagonal: a
            // touch at (30, 40) gives 50, which becomes 500 for a 300 by 400 view.
            maxSize = Math.max(maxSize, maxRadius);

            // Cancels the press animator, or an earlier release animator, so only the release
            // animator drives the radius.
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(this, "radius", new float[]{dpToPx(rippleScale), maxSize});
            animator.setDuration(duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reset is posted so it runs after the animator's end callback has
                    // returned rather than inside it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            resetRipple();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture stops any running animation and hides the circle at once.
            if (animator != null) {
                animator.cancel();
            }
            setRadius(0);
        }
        return superConsumed;
    }

    /**
     * 重置
     */
    private void resetRipple() {
        setRadius(0f);
        ViewHelper.setAlpha(this, 1f);
        animating = false;
    }

    public int blendColor(int color1, float ratio) {
        // Scales the color's own alpha by ratio and keeps the RGB: black, with alpha 255, at 0.2
        // gives alpha 51.
        ratio = ratio * Color.alpha(color1);
        return Color.argb(Math.round(ratio), Color.red(color1), Color.green(color1), Color.blue(color1));
    }

    public void setRadius(float newRadius) {
        radius = newRadius;

        // RadialGradient rejects a non-positive radius, so at zero the previous shader is kept and
        // the circle simply has no area.
        if (radius > 0) {
            // The gradient runs from the faded color at the touch point to the full ripple color
            // at the radius.
            gradient = new RadialGradient(
                    touchX, touchY,
                    radius,
                    blendColor(rippleColor, rippleAlpha),
                    rippleColor, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            // The clip path is rebuilt every frame from the current size and corner radius, so the
            // ripple never spills past the rounded corners.
            clipPath.reset();
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);

            // Drawn after super.onDraw, so the circle sits on top of the button's background and
            // text.
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
    }
}
