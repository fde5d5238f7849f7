/*
 * Draws a ring that fills clockwise from the top as progress rises and calls EndCallBack when it
 * is full. Nothing is drawn until setmIsProgress(true). After that, each onDraw with progress in
 * range posts message 0, and the handler adds step and invalidates, so drawing and the handler
 * drive each other until progress reaches max. Style 1 adds a centred percentage label, and style
 * 2 fills the ring and arc instead of stroking them.
 */
package com.bravimex.smartassist.features.garbageclean.ani;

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

/**
 * 环形加载动画进度条：内环加载，样式为1时中间显示进度百分比，加载满后回调.
 */
public class RoundProgressBar extends View {
    private static final String TAG = RoundProgressBar.class.getSimpleName();

    /**
     * Must be set before progress mode starts, since the handler calls it when the ring completes.
     */
    public EndCallBack endCallBack;
    private boolean progressMode = false;
    private int max = 100;
    private int step = 4;
    private int progress = 1;
    private int startAngle = -90;
    private Paint paint;

    private int frontColor;
    private int backColor;
    private int textColor;
    private float textSize;
    private int textOffset;
    private float borderWidth;
    private float radiusOffset;
    private int style;
    private Paint.Style paintStyle;
    private boolean fill;

    /**
     * 逐步增加进度并重绘，进度满后回调.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The branches fire onEnd once per run. Starting at 1 with step 4, progress
                    // goes from 97 to 101, and the last branch clamps it to 100. The following
                    // draw posts again, progress becomes 104, no branch matches and the loop
                    // stops.
                    progress += step;
                    if (progress < max) {
                        postInvalidate();
                    } else if (progress == max) {
                        postInvalidate();
                        endCallBack.onEnd();
                    } else if (progress - step < max) {
                        progress = max;
                        postInvalidate();
                        endCallBack.onEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        // Attributes are read by position in the RoundProgressBar styleable: 0 border width, 1
        // ring colour, 2 arc colour, 3 text colour, 4 text size and 5 style, which defaults to 1.
        frontColor = array.getColor(1, Color.WHITE);
        backColor = array.getColor(2, Color.GRAY);
        textColor = array.getColor(3, Color.GRAY);
        textSize = array.getDimension(4,
                getResources().getDimensionPixelSize(R.dimen.round_progress_text_size));
        // Lowers the text baseline by 0.4 of the text size so the label sits near the vertical
        // centre.
        textOffset = (int) (textSize * 0.4f);
        borderWidth = array.getDimension(0,
                getResources().getDimensionPixelSize(R.dimen.round_progress_border_width));
        // Half the border is taken off the radius because the stroke straddles the circle, which
        // keeps it inside the view.
        radiusOffset = borderWidth * 0.5f;
        style = array.getInteger(5, 1);
        fill = style == 2;
        paintStyle = fill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE;

        array.recycle();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getValue() {
        return progress;
    }

    public void setValue(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Turning progress mode on triggers the first draw, which starts the handler loop. progress is
     * not reset here.
     */
    public void setmIsProgress(boolean mIsProgress) {
        this.progressMode = mIsProgress;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressMode) {
            // The centre x, centre y and radius all come from the width, so the ring fits a square
            // view. A 200 px wide view with a 10 px border gives centre 100 and radius 95.
            int xyOffset = (int) (getWidth() * 0.5f);
            int radius = (int) (xyOffset - radiusOffset);

            /* 绘制圆环外圈 */
            paint.setColor(frontColor);
            paint.setStyle(paintStyle);
            paint.setStrokeWidth(borderWidth);
            paint.setAntiAlias(true);
            canvas.drawCircle(xyOffset, xyOffset, radius, paint);

            int percentage = (int) (progress * 100.0F / max);

            // 当样式为1的时候，中间用百分比的值显示
            if (style == 1) {
                /* 绘制百分比文字 */
                paint.setStrokeWidth(0);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                float width = paint.measureText(percentage + "%") * .5f;
                canvas.drawText(percentage + "%", xyOffset - width, xyOffset + textOffset, paint);
            }

            /* 绘制圆弧进度（角度从x轴的正半轴开始计算，顺时针） */
            if (progress > max) {
                progress = max;
            }
            // The bounds use max. A progress of 0 or
            // less draws no arc and sends no message, so the ring never advances.
            if (progress > 0 && progress <= max) {
                paint.setStrokeWidth(borderWidth);
                paint.setColor(backColor);
                RectF oval = new RectF(xyOffset - radius, xyOffset - radius,
                        xyOffset + radius, xyOffset + radius);
                paint.setStyle(paintStyle);
                // The sweep is the percentage of 360 degrees measured from -90, the top. For
                // example, 25 percent draws 90 degrees clockwise to the right side. With fill on,
                // the arc includes the centre and draws a wedge.
                canvas.drawArc(oval, startAngle, (int) (percentage * 360 / 100.0F), fill, paint);
                // Posting from the draw is what advances progress by one step per frame.
                progressHandler.sendEmptyMessage(0);
            }
        }
    }

    public void setEndCallBack(EndCallBack endCallBack) {
        this.endCallBack = endCallBack;
    }

    public interface EndCallBack {
        void onEnd();
    }
}
