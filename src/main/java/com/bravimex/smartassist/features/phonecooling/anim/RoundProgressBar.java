/*
 * Draws a ring that fills clockwise from the top, optionally with the percentage in the middle,
 * and advances itself until it reaches max. Nothing is drawn until setmIsProgress(true) is called.
 * Each onDraw with a value in 1..max draws the arc and sends message 0. The handler adds step and
 * invalidates, so drawing and stepping alternate until value reaches max, when
 * endCallBack.onFinish runs.
 */
package com.bravimex.smartassist.features.phonecooling.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.R;

public class RoundProgressBar extends View {
    private static final String TAG = RoundProgressBar.class.getSimpleName();
    private int circleColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int textOffset;
    private float halfStroke;
    private Paint paint;
    private Paint.Style style;
    private int max = 100;
    private int step = 4;
    private int value = 1; // 当前进度
    private boolean fillCenter;
    private int textMode;
    private boolean showProgress = false;
    public ProgressEndCallback endCallBack;
    private int startAngle = -90;


    public RoundProgressBar(final Context context) {
        this(context, null);
    }


    public RoundProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        // Attributes are read by index within the RoundProgressBar styleable: 0 stroke width, 1
        // ring colour, 2 progress colour, 3 text colour, 4 text size, 5 text mode. Text mode 1
        // draws the percentage and 2 fills the shapes. textOffset at 0.4 of the text size lowers
        // the baseline so the digits sit near the centre.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        circleColor = typedArray.getColor(1, Color.WHITE);
        progressColor = typedArray.getColor(2, Color.GRAY);
        textColor = typedArray.getColor(3, Color.GRAY);
        textSize = typedArray.getDimension(4, getResources().getDimensionPixelSize(R.dimen.round_progress_text_size));
        textOffset = (int) (textSize * 0.4f);
        strokeWidth = typedArray.getDimension(0, getResources().getDimensionPixelSize(R.dimen.round_progress_border_width));
        halfStroke = strokeWidth * 0.5f;
        textMode = typedArray.getInteger(5, 1);// 默认显示百分比
        fillCenter = textMode == 2;
        style = fillCenter ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE;
        typedArray.recycle();
    }


    public int getMax() {
        return max;
    }


    public void setMax(final int max) {
        this.max = max;
    }

    /**
     * 获取进度.
     *
     * @return current value
     */
    public int getValue() {
        return value;
    }


    public void setValue(final int value) {
        this.value = value;
        postInvalidate();  //在非UI线程调用的刷新ui方法
    }

    public void setmIsProgress(final boolean isProgress) {
        this.showProgress = isProgress;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (!showProgress) {
            return;
        }
        // The view is treated as square: width holds half the view width and serves as both centre
        // coordinates, and the radius is pulled in by half the stroke so the ring stays inside the
        // bounds.
        int width = (int) (getWidth() * 0.5f);
        int radius = (int) (width - halfStroke);

        /**
         * 画最外层的大圆环
         */
        paint.setColor(circleColor);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(width, width, radius, paint);
        // percent truncates. For example, value 37 of max 100 gives 37, drawn as an arc of 133
        // degrees (37*360/100 = 133.2, truncated).
        int percent = (int) (value * 100.0f / max);
        float textSizePercent;
        if (textMode == 1) {
            paint.setStrokeWidth(0);        //设置内容区的字体样式
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            textSizePercent = paint.measureText(percent + "%") * 0.5f;
            canvas.drawText(percent + "%", width - textSizePercent, textOffset + width, paint);
        }
        if (value > max) {
            value = max;
        }
        // 设置进度
        if (value > 0 && value <= max) {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(progressColor);
            final RectF oval = new RectF(width - radius, width - radius, width + radius, width + radius);
            paint.setStyle(style);
            canvas.drawArc(oval, startAngle, (int) (percent * 360 / 100.0f), fillCenter, paint);
            // Sending message 0 from each draw keeps the animation going; it stops only when value
            // leaves 1..max.
            handler.sendEmptyMessage(0);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // With step 4, max 100 and a start of 1, values go 1, 5, ..., 97 and then 101,
                    // which the last branch clamps to 100 before calling onFinish once. The redraw
                    // at 100 sends one more message, pushing value to 104, where no branch
                    // matches, so stepping ends without a second onFinish. endCallBack must be set
                    // before the bar reaches max.
                    value += step;
                    if (value < max) {
                        postInvalidate();
                    } else if (value == max) {
                        postInvalidate();
                        endCallBack.onFinish();
                    } else if (value - step < max) {
                        value = max;
                        postInvalidate();
                        endCallBack.onFinish();
                    }
                    break;
                default:
                    break;
            }
        }


    };

    public void setEndCallBack(final ProgressEndCallback cb) {
        endCallBack = cb;
    }


    public interface ProgressEndCallback {
        void onFinish();
    }
}
