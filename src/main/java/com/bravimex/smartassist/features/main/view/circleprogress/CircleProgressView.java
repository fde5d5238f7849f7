/*
 * Draws a gray ring, a drop icon near the top and a white arc that starts at the top and grows
 * clockwise. animateProgress turns a percent into a target angle, steps sweepAngle toward it on a
 * worker thread with sleeps and postInvalidate, and sends each intermediate percent to the
 * main-thread handler, which forwards it to the ProgressChangeListener. A last message reports the
 * exact target percent. A percent of -1 is first replaced by storage or memory usage, chosen by
 * the circleType set in showProgress.
 */
package com.bravimex.smartassist.features.main.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.main.util.SystemInfo;
import com.bravimex.smartassist.features.main.view.circleprogress.paint.PaintFactory;

public class CircleProgressView extends View {
    private Paint paint;

    private float startAngle;
    private float sweepAngle;

    private Drawable drawable;

    private ProgressChangeListener progressListener;

    protected Context context;

    private int viewWidth;
    private int progressPercent;

    private String circleType;

    /**
     * Created on the constructing thread, normally the main thread, so listener calls run there
     * even though the animation thread sends the messages; what 1 carries an Integer percent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int percent = (int) msg.obj;
                    if (progressListener != null) {
                        progressListener.onProgressChanged(percent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface ProgressChangeListener {
        public void onProgressChanged(int progress);
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        progressListener = listener;
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The application context is kept for SystemInfo and for creating paints.
        this.context = context.getApplicationContext();

        // Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
        startAngle = -90;
        drawable = this.context.getDrawable(R.drawable.drop_water);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        viewWidth = getWidth();
        LogUtil.logWarn("CircleProgressView",  "onSizeChanged mViewWidth:" + viewWidth);
        //layout drop to right coordinate
        layoutDrawable();
    }

    private void layoutDrawable() {
        // Centers the drop horizontally. For example, view width 300 and drawable width 40 give
        // left 130 and right 170. Top is fixed at 10 px and the height is the intrinsic height.
        int left = (viewWidth - drawable.getIntrinsicWidth()) / 2;
        int right = (viewWidth + drawable.getIntrinsicWidth()) / 2;
        int top = 10;
        int bottom = top + drawable.getIntrinsicHeight();
        final Rect bounds = new Rect(left,top,right,bottom);
        drawable.setBounds(bounds);
    }

    /**
     * circleType is set before the thread starts because the thread reads it.
     */
    public void showProgress(int percent, String type) {
        circleType = type;
        animateProgress(percent);
    }

    /**
     * Animates the arc from 0 up to the given percent on a worker thread.
     * A percent of -1 reads the current storage or RAM usage for the circle type.
     *
     * @param pp progress percent, at most 100
     */
    public void animateProgress(int pp) {
        LogUtil.logWarn("CircleProgressView",  "startAnim progressPercent:" + pp);

        progressPercent = pp;
        // Only values above 100 are rejected here; -1 passes and is resolved on the worker thread.
        if(progressPercent > 100) {
            throw new AndroidRuntimeException("progressPercent can't be larger than 100!!");
        }
        new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logWarn("CircleProgressView", "mCircleType" + circleType);
                    if(progressPercent == -1) {
                        if("STORAGE".equals(circleType)) {
                            progressPercent = SystemInfo.getStorageUsedPercent();
                        } else if("RAM".equals(circleType)) {
                            progressPercent = SystemInfo.getMemoryUsedPercent(context);
                        } else {
                            throw new AndroidRuntimeException("mCircleType is not matched !!!");
                        }
                    }
                    int interSpeed;
                    sweepAngle = 0;
                    int turn = 0 ;
                    // Integer math before the float conversion truncates: 50% gives 180, 33% gives
                    // 11880 / 100 = 118.
                    float maxAngle = progressPercent * 360 / 100;
                    float turn1;
                    float turn2;

                    // Only above 180 degrees does the middle third get the faster 3-degree step;
                    // otherwise turn stays 0 and turn1 and turn2 are unused. For 75%, maxAngle
                    // 270, turn1 90 and turn2 180, so 90 to 180 advance 3 degrees every 200 / 90 =
                    // 2 ms.
                    if(maxAngle > 180) {
                        turn1 = maxAngle / 3f;
                        turn2 = 2 * turn1;
                        turn = 1;
                    } else {
                        turn1 = maxAngle / 3f;
                        turn2 = 2 * turn1;
                    }

                    boolean flag = true;
                    while (flag) {
                        // Tiny percents step 3 degrees every 50 ms: 3% gives maxAngle 10, so sweep
                        // goes 3, 6, 9, 12 and stops after three redraws.
                        if((progressPercent <= 3) && (progressPercent >= 0)){
                            interSpeed = 50;
                            sweepAngle = sweepAngle + 3;
                        } else if(turn == 1 && (sweepAngle >= turn1) && (sweepAngle <= turn2)){
                            sweepAngle = sweepAngle + 3;
                            interSpeed = (int) (200 / turn1);
                        } else {
                            // One degree per step with a delay of 1000 / maxAngle ms, so this
                            // segment takes about a second in total.
                            interSpeed = (int) (1000 / maxAngle);
                            sweepAngle++;
                        }

                        // The loop ends on the first step past maxAngle, and that step posts no
                        // redraw.
                        if(sweepAngle > maxAngle) {
                            flag = false;
                        } else {
                            postInvalidate();
                            try {
                                Thread.sleep(interSpeed);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Converts the angle back to a truncated percent, for example 180 degrees
                        // gives 50.
                        int percent = (int) Math.min(sweepAngle, maxAngle);
                        percent = percent * 100 / 360;
                        Message msg = new Message();
                        msg.obj = percent;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    // Sends the exact target percent, since the angle round trip can fall short:
                    // 33% maps to 118 degrees and back to 32.
                    Message msg = new Message();
                    msg.obj = progressPercent;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center and radius come from half the view size, as set by the square params the parent
        // gives this view; the 10 px inset keeps the stroke inside the bounds.
        float radius = getHeight() / 2 - 10;
        paint = PaintFactory.createPaint(context, R.color.circle_gray, 5f);
        canvas.drawCircle(getHeight() / 2,
                getWidth() / 2,
                radius,
                paint);

        // The drop is drawn after the ring and before the arc, so the arc paints over both.
        drawable.draw(canvas);
        float x = getWidth() / 2 - radius;
        float y = getHeight() / 2 - radius;

        // The arc's oval is the ring's bounding square, so the arc lies on the ring.
        RectF oval = new RectF(x, y, x + radius * 2, y + radius * 2);

        paint = PaintFactory.createPaint(context, R.color.white, 5f);

        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);

    }
}
