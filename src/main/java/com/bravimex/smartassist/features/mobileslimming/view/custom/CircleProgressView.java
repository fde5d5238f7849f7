/*
 * Draws a storage gauge: a gray full circle with a white arc whose length matches the share of
 * external storage in use. The constructor reads the storage figures once on a worker thread,
 * stores the arc angles in fields that onDraw reads, then calls postInvalidate. The same percent
 * goes through a Handler message to an optional listener.
 */
package com.bravimex.smartassist.features.mobileslimming.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class CircleProgressView extends View{

    private Context context;
    private float startAngle;
    private float sweepAngle;
    private Paint paint;
    private OnPercentTextChangeListener listener;

    public interface OnPercentTextChangeListener {
        void onPercentTextChanged(float percent);
    }

    public void setOnPercentTextChangeListener(OnPercentTextChangeListener listener){
        this.listener = listener;
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshStorageUsage();
                postInvalidate();
            }
        }).start();
    }
    /**
     * The no-argument Handler runs messages on the looper of the thread that builds the view.
     * Field initializers run before the constructor body, so the handler exists before the worker
     * thread starts. If no listener is set when the message is handled, the percent is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(listener != null){
                listener.onPercentTextChanged((float)msg.obj);
            }
        }
    };
    private void refreshStorageUsage(){
        String dir = Environment.getExternalStorageDirectory().getPath();
        StatFs sf = new StatFs(dir);
        long blockCountLong = sf.getBlockCount();
        long availCountLong = sf.getAvailableBlocks();
        // Used blocks over total blocks, as a percent: 1000 blocks with 250 available gives 75.
        // The sweep is then 270, so the arc runs clockwise from -90, the top, three quarters of
        // the way round.
        float percent = (blockCountLong -availCountLong)*100.0F/blockCountLong;
        startAngle = -90;
        sweepAngle = 360*percent/100;
        Message msg = new Message();
        msg.obj = percent;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.logWarn("CircleProgressView","onDraw");
        // The radius comes from the height only, 10 px inside the edge: a 200 px tall view gets
        // radius 90. The arc's bounds use the same centre and radius, so the arc lies on the gray
        // ring.
        int radius = getHeight()/2 -10;
        paint = createPaint(R.color.mobile_slimming_circle_gray);
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius,paint);

        // draw rectangle of circle progress
        RectF rectF = new RectF(getWidth()/2-radius,getHeight()/2 -radius,getWidth()/2-radius+2*radius
                ,getHeight()/2 -radius+2*radius);
        paint = createPaint(R.color.white);
        canvas.drawArc(rectF,startAngle,sweepAngle,false,paint);
    }

    /**
     * Takes a color resource id, not a color value. Each call builds a new 5 px anti-aliased
     * stroke paint.
     */
    public Paint createPaint(int color){
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(color));
        return paint;
    }
}
