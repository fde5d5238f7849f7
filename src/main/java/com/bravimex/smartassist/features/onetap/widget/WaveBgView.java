/*
 * Draws expanding filled circles around a hollow centre and redraws every 80 ms while animating.
 * Each 2400 ms cycle splits into thirds: the first wave grows from minRadius to maxRadius during
 * the first third, and the second follows one third later and fades during the last third. The
 * clip keeps the disc inside minRadius unpainted. An end listener makes the view stop and call it
 * at the end of the current cycle; startAnimation cancels that request.
 */
package com.bravimex.smartassist.features.onetap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.R;

/**
 * wave background view
 */

public class WaveBgView extends View {
    /**
     * waveSpan is a third of duration (800 ms), the time one wave takes to grow fully.
     * frameInterval is the redraw delay in ms and also the window used to detect the end of a
     * cycle.
     */
    private int duration = 2400,waveSpan = duration/3,frameInterval = 80,minRadius,maxRadius,centerX,centerY,alpha,baseAlpha = 80;
    private long startTime = 0;
    private boolean animating = false,stopOnWaveEnd = false;
    private AnimationEndListener endListener = null;

    private Paint paint;

    public WaveBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        alpha = baseAlpha;
        TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.WaveBgView);
        // Reads the first attribute of the WaveBgView styleable; if it is absent, minRadius is 0
        // and the waves start at the centre.
        minRadius = attribute.getDimensionPixelSize(0, 0);
        attribute.recycle();
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_window_bg));
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);

    }

    public WaveBgView(Context context) {
        this(context,null);
    }

    public WaveBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WaveBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // maxRadius becomes half the smaller side, so the waves stay inside the view; a 300x200
        // view gives centre (150,100) and maxRadius 100.
        maxRadius = getWidth();
        centerX = maxRadius/2;
        int height = getHeight();
        centerY = height/2;
        if(maxRadius>height){
            maxRadius = height;
        }
        maxRadius = maxRadius/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(animating){
            // Translating to the centre lets the circles be drawn at the origin.
            canvas.translate(centerX,centerY);
            Path circlePath = new Path();
            circlePath.addCircle(0,0,minRadius, Path.Direction.CCW);

            canvas.save();
            // DIFFERENCE removes the inner disc from the clip, so the waves show as rings around
            // it.
            canvas.clipPath(circlePath,Region.Op.DIFFERENCE);

            long now = SystemClock.elapsedRealtime();
            long period = (now - startTime)%duration;
            // Worked example: at period 2000, offset is 2.5 and clamps to 1, and offset2 is 1.5,
            // so alpha is 80*0.5 = 40 and the second wave is drawn at full size. At period 600,
            // offset is 0.75 and offset2 is negative, so only one circle is drawn.
            float offset = period*1.0f/waveSpan;
            float offset2 = offset-1;
            offset = offset>1?1:offset;
            // the second wave fades out once it has reached the outer radius
            if(offset2 > 1){
                alpha = (int) (baseAlpha * (2-offset2));
                offset2 = 1;
            }else {
                alpha = baseAlpha;
            }
            // Both circles share this paint, so the fade also applies to the first wave during the
            // last third.
            paint.setAlpha(alpha);
            drawWave(canvas,offset,offset2);
            canvas.restore();
            if(stopOnWaveEnd){
                // The view stops once less than one frame interval remains in the cycle, as at
                // period 2350. animating is cleared before the listener runs, so the listener can
                // restart the animation.
                if((duration - period)<frameInterval){
                    animating = false;
                    if(endListener!=null) endListener.onWaveEnd();
                }
            }
            // This redraw is posted even on the stopping frame; the next onDraw sees animating
            // false and draws nothing, which clears the waves.
            postInvalidateDelayed(frameInterval);
        }
    }

    public void startAnimation(){
        stopOnWaveEnd = false;
        if(!animating){
            // Calling this while already animating keeps the old start time, so the cycle phase
            // carries on.
            startTime = SystemClock.elapsedRealtime();
            animating = true;
            postInvalidateDelayed(frameInterval);
        }
    }

    public void stopAnimation(){
        if(animating){
            animating = false;
            // The delayed redraw clears the circles, because onDraw paints nothing once animating
            // is false.
            postInvalidateDelayed(frameInterval);
        }
    }

    public void setAnimationEndListener(AnimationEndListener endListener){
        // The listener is kept after it fires; only startAnimation clears the stop request.
        stopOnWaveEnd = true;
        this.endListener = endListener;
    }

    public interface AnimationEndListener {
        void onWaveEnd();
    }

    private void drawWave(Canvas canvas,float offset,float offset2){
        // Linear interpolation between the radii: with minRadius 40 and maxRadius 100, an offset
        // of 0.5 gives 70.
        float radius = minRadius+offset*(maxRadius-minRadius);
        canvas.drawCircle(0,0,radius,paint);
        if(offset2>0){
            radius = minRadius+offset2*(maxRadius-minRadius);
            canvas.drawCircle(0,0,radius,paint);
        }
    }
}
