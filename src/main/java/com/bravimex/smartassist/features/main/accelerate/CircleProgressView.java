/*
 * Draws a stroked white circle with a percentage number centred in it and a score caption beside
 * or below the number. The two-argument constructor prepares the paints, the circle radius and a
 * Handler that raises the shown percent by one per tick until it reaches a target, reports to the
 * ProgressListener and redraws. Size changes fix the centre and the text paints. Each draw renders
 * the circle and then the labels from the current percent.
 */
package com.bravimex.smartassist.features.main.accelerate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class CircleProgressView extends View {
  private static final String TAG = CircleProgressView.class.getSimpleName();

  private int screenWidth = -1;
  private int waterWaveWidth = -1;
  private int waveWidth = -1;

  private ProgressListener progressListener;
  private Handler handler;
  private int centerX = -1;
  private int centerY = -1;
  private int maxPercent = 98;
  private int bgCircleRadius = -1;
  private final Paint circlePaint = new Paint();
  private final Paint borderPaint = new Paint();
  private final Paint textPaint = new Paint();
  private final Paint subTextPaint = new Paint();
  private final int baseTextSize = 50;
  private final int subTextSize = 15;

  private int startPercent = 0;
  private int finalPercent = 0;
  private int percent = 0;

  private int subTextRight = -1;

  private long frameDelay = 80L;

  public CircleProgressView(Context context) {
    super(context, null);
  }

  public CircleProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
    initPaints();
    // Created without a Looper argument, so ticks run on the thread that built the view. Each tick
    // below finalPercent reports the new value and reposts the same message kind. Once the target
    // is reached it reports onComplete and stops. Example: percent 0 and finalPercent 3 give
    // onProgress 1, 2 and 3, then onComplete(3).
    this.handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (percent < finalPercent) {
          percent = percent + 1;
          progressListener.onProgress(percent);
          // Kind 0 waits frameDelay, kind 1 always waits 80 ms, and any other kind advances once
          // without reposting.
          if (msg.what == 0) {
            handler.sendEmptyMessageDelayed(0, frameDelay);
          } else if (msg.what == 1) {
            handler.sendEmptyMessageDelayed(1, 80);
          }
        }else {
          progressListener.onComplete(percent);
        }
        invalidate();
      }
    };
    // Read from an integer resource as dp and converted to pixels, so the radius does not follow
    // the view's size.
    bgCircleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources()
        .getInteger(R.integer.app_circle_view_radius), context.getResources()
        .getDisplayMetrics());
    LogUtil.logWarn(TAG, "CircleProgressView-app_circle_view_radius:" + getResources()
        .getInteger(R.integer.app_circle_view_radius));
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.initSize(w, h);
  }

  /**
   * Takes the shorter side as the base size, so 400 x 300 gives 300. The text paints get their
   * size and typeface only here, on each size change.
   */
  private void initSize(int width, int height) {
    int i = width;
    if (width > height) {
      i = height;
    }
    this.calculateSizes(width, height, i);
    this.initTextPaints();
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    this.drawAll(canvas);
  }

  private void drawAll(Canvas canvas) {
    this.drawBackgroundCircle(canvas);
    this.drawPercentLabels(canvas);
  }

  private void drawPercentLabels(Canvas canvas) {
    canvas.save();
    String percentStr = String.valueOf(getPercentText());
    int percentLabelWidth = (int) this.textPaint.measureText(percentStr);
    int percentLabelHeight = this.getTextHeight(this.textPaint, percentStr);
    // The number is centred on centerX, and its baseline sits half the text height below centerY,
    // so the digits are roughly centred vertically.
    canvas
        .drawText(percentStr, centerX - percentLabelWidth / 2, percentLabelHeight / 2 + centerY,
            this.textPaint);

    String str = this.getResources().getString(R.string.app_accelerate_score);
    // Half the width of the circle's chord at the caption's height. With radius 100 and label
    // height 40, sqrt(10000 - 400) gives 97.
    int iTop = (int) Math.sqrt(Math.pow(bgCircleRadius, 2.0D) - Math.pow(percentLabelHeight / 2, 2.0D));
    this.subTextRight = percentLabelWidth / 2 + (int) this.subTextPaint.measureText(str);

    // The caption goes right of the number, on its baseline, when half the number width plus the
    // caption width stays inside that chord; 30 + 30 = 60 < 97 fits. Otherwise it is centred one
    // text height below the centre.
    if (this.subTextRight < iTop) {
      canvas.drawText(str, percentLabelWidth / 2 + this.centerX,
          percentLabelHeight / 2 + centerY, this.subTextPaint);
    } else {
      int subPerentLabelWidth = (int) this.subTextPaint.measureText(str);
      canvas.drawText(str, this.centerX - subPerentLabelWidth / 2,
          percentLabelHeight + centerY, this.subTextPaint);
    }
    canvas.restore();
  }

  private int getPercentText() {
    return this.percent;
  }

  private void drawBackgroundCircle(Canvas canvas) {
    canvas.save();
    canvas.drawCircle(this.centerX, this.centerY, bgCircleRadius, this.circlePaint);
    canvas.restore();
  }

  private void initPaints() {
    circlePaint.setStrokeWidth(4.0f);
    circlePaint.setStyle(Paint.Style.STROKE);
    circlePaint.setColor(Color.WHITE);
    circlePaint.setAlpha(200);
    circlePaint.setAntiAlias(true);

    borderPaint.setStrokeWidth(1.0f);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setColor(Color.WHITE);
    borderPaint.setAlpha(100);
    borderPaint.setAntiAlias(true);
  }

  private void calculateSizes(int width, int height, int minSide) {
    float f = minSide;
    this.waterWaveWidth = (int) (f * 0.9F);
    this.waveWidth = (int) (f * 0.9F);
    this.centerX = width / 2;
    this.centerY = height / 2;
    LogUtil.logWarn(TAG,
        "maxWidth:" + minSide + " ,mWaterWaveWidth:" + this.waterWaveWidth + " ,mBGCircleRadius:"
            + this.bgCircleRadius);
  }

  private void initTextPaints() {
    textPaint.setAntiAlias(true);
    textPaint.setTextSize(spToPx(getContext(), baseTextSize));
    textPaint.setColor(Color.WHITE);
    Typeface typefaceArialLight = Typeface.createFromAsset(getContext().getAssets(),
        "fonts/Arial.ttf");
    textPaint.setTypeface(typefaceArialLight);

    subTextPaint.setAntiAlias(true);
    subTextPaint.setTextSize(spToPx(getContext(), subTextSize));
    subTextPaint.setColor(Color.WHITE);
  }

  /**
   * Adding 0.5 before truncation rounds to the nearest pixel: 15 sp at scaledDensity 1.5 gives
   * 22.5 + 0.5 = 23.
   */
  public static int spToPx(Context context, float sp) {
    float f = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (0.5F + sp * f);
  }

  /**
   * Measures only the first character, so the height is that glyph's, e.g. the percent's leading
   * digit.
   */
  private int getTextHeight(Paint paint, String text) {
    Rect rect = new Rect();
    paint.getTextBounds(text, 0, 1, rect);
    return rect.height();
  }

  private void setStartPercent(int startPercent) {
    this.startPercent = startPercent;
  }

  private void setFinalPercent(int finalPercent) {
    this.finalPercent = finalPercent;
  }

  /**
   * Sets the shown value and redraws without notifying the listener.
   */
  public void setPercent(int percent) {
    this.percent = percent;
    this.invalidate();
  }
  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  /**
   * Removes pending ticks of both kinds so no further progress is reported, then clears the
   * listener.
   */
  public void release() {
    handler.removeMessages(0);
    handler.removeMessages(1);
    progressListener = null;
  }

  public interface ProgressListener {
    public void onProgress(int percent);
    public void onComplete (int percent);
  }
}
