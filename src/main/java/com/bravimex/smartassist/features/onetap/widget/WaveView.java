/*
 * Draws concentric stroked rings that grow outward from startRadius and fade as they near
 * maxRadius, redrawing every 80 ms after startWave. Two parallel lists hold each ring's alpha and
 * radius offset at the same index. Each onDraw moves every ring out by one pixel and drops rings
 * that have faded out or reached maxRadius. It adds a new ring once the newest one has grown by
 * width pixels. invalidate is overridden to do nothing while the window lacks focus.
 */
package com.bravimex.smartassist.features.onetap.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.R;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View{
    private static final String TAG = WaveView.class.getSimpleName();
    private int color = getResources().getColor(R.color.white);
    private int startRadius = 50;
    private int width = 3;
    /**
     * Replaced by half the smaller side when window focus changes; it is 400 px until then.
     */
    private Integer maxRadius = 400;
    private boolean running = false;
    /**
     * waveAlphas and waveRadii must stay the same length, since onDraw reads both at each index.
     * addWave and the removal branch always change the two lists together.
     */
    private List<Integer> waveAlphas = new ArrayList<Integer>();
    private List<Integer> waveRadii = new ArrayList<Integer>();
    private Paint paint;
    private boolean fill = true;
    private int maxWaveCount = 3;
    private int frameCounter = 0;
    private WaveEndListener waveEndListener;

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public WaveView(Context context) {
        this(context,null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        // Index 1 of the WaveView styleable sets the pixel gap between rings and index 0 sets the
        // inner radius; the defaults are 3 and 50.
        width = attribute.getDimensionPixelSize(1, width);
        startRadius = attribute.getDimensionPixelSize(0, startRadius);
        attribute.recycle();
        initPaint();
    }

    /**
     * 初始化所有的属性
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Seeds one ring so that on the first frame onDraw has a newest ring to compare against
        // width.
        waveAlphas.add(255);
        waveRadii.add(0);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // For example, a 300x200 view gives a maxRadius of 100.
        maxRadius = getWidth() > getHeight() ? getHeight()/2 : getWidth()/2;
        // This goes through the override, so the redraw happens only when the window has just
        // gained focus.
        invalidate();
    }

    @Override
    public void invalidate() {
        if(hasWindowFocus()){
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(!running){
            return;
        }

        paint.setColor(color);
        for(int i = 0; i < waveAlphas.size();i++){
            Integer alpha = waveAlphas.get(i);
            paint.setAlpha(alpha);
            Integer radius = waveRadii.get(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawCircle(getWidth()/2, getHeight()/2, startRadius + radius, paint);
            //每次圆心半径+1，透明度叠减
            if(alpha >0 && startRadius + radius < maxRadius){
                // The alpha is recomputed from the new radius. With startRadius 50 and maxRadius
                // 100, radius 24 becomes 25, ratio is 0.5 and alpha is 127.
                float ratio = (radius+1)*1f/(maxRadius - startRadius);
                alpha = (int) (255 * (1 - ratio));
                // Alphas of 2 or less snap to 0, so the ring is removed on the next frame instead
                // of lingering nearly invisible.
                if (alpha <= 2){
                    alpha = 0;
                }
                waveAlphas.set(i, alpha);
                waveRadii.set(i, radius+1);
            }else{
                // Removing an entry shifts later rings down one place, so i is decremented to
                // visit the next ring at the same index.
                waveRadii.remove(i);
                waveAlphas.remove(i);
                i--;
            }
        }

        // addWave appends, so the last ring is the newest. Growing one pixel per frame, with width
        // 3 it adds a ring every third frame, about every 240 ms.
        if(waveRadii.get(waveRadii.size()-1) >= width){
            addWave();
        }

        if(running){
            // Reschedules the next frame, which keeps the loop going once startWave has set
            // running.
            postInvalidateDelayed(80);
        }
    }

    public void startWave(){
        running = true;
        invalidate();
    }


    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setImageRadius(int startRadius) {
        this.startRadius = startRadius;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /**
     * Appends at full alpha with a zero offset, adding to both lists together so they stay the
     * same length.
     */
    public void addWave(){
        waveAlphas.add(255);
        waveRadii.add(0);
    }

    public void setWaveViewAniEndCallBack(WaveEndListener endListener){
        waveEndListener = endListener;
    }

    public interface WaveEndListener{
    }
}
