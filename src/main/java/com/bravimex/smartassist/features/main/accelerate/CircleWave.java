/*
 * Draws three same-size stroked white circles whose centres orbit the view centre 120 degrees
 * apart, giving a rippling ring. A Handler advances a shared angle and redraws, reposting itself
 * each time. Message 0 steps one degree every 20 ms, and message 1 steps ten degrees every 110 ms.
 * Radius and orbit distance come from dp integer resources, size changes fix the centre, and
 * detaching from the window cancels pending steps.
 */
package com.bravimex.smartassist.features.main.accelerate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.smartassist.R;

public class CircleWave extends View {
  private static final String TAG = CircleWave.class.getSimpleName();
  private int maxWidth = -1;

  private int waveWidth = -1;
  private int centerX = -1; // 功能中心点X
  private int centerY = -1; // 功能中心点Y

  private int maxPercent = 98;

  private int circleRadius = -1;

  private final Paint waveCircle1Paint = new Paint();
  private final Paint waveCircle2Paint = new Paint();
  private final Paint waveCircle3Paint = new Paint();
  private double waveDeltaAngel = 0.0D;
  private int waveStep = 7;

  private float deltaX = -1;

  /**
   * Built at field initialisation without a Looper, so it binds to the constructing thread.
   * Message 0 turns 50 degrees per second, and message 1 about 91.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          waveDeltaAngel += 1;
          invalidate();
          handler.sendEmptyMessageDelayed(0, 20);
          break;

        case 1:
          waveDeltaAngel += 10;
          invalidate();
          handler.sendEmptyMessageDelayed(1, 110);
          break;
      }
    }
  };
  private boolean attached = true;

  public CircleWave(Context context) {
    super(context, null);
  }

  public CircleWave(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initPaints();
    this.circleRadius = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.app_circle_view_radius), context.getResources()
            .getDisplayMetrics());
    // Distance in pixels from the view centre to each circle's centre.
    this.deltaX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.app_circle_wave_delta), context.getResources()
        .getDisplayMetrics());
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.updateSize(w, h);
  }

  private void updateSize(int width, int height) {
    int i = width;
    if (width > height) {
      i = height;
    }
    this.calculateSizes(width, height, i);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    this.drawWaves(canvas);
  }

  private void drawWaves(Canvas canvas) {
    this.drawWaveCircles(canvas);
  }

  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.attached = true;
  }

  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Cancels both step kinds so the loop stops once the view leaves the window.
    this.attached = false;
    handler.removeMessages(0);
    handler.removeMessages(1);
  }

  /**
   * Each centre is the view centre plus deltaX times (sin a, cos a), with a converted from degrees
   * to radians. At angle 0 the first circle sits deltaX below the centre, since canvas y grows
   * downward. The second, at 120 degrees, is offset (0.87, -0.5) times deltaX and the third
   * (-0.87, -0.5). The angle grows without bound, but sin and cos repeat every 360 degrees, so the
   * motion loops.
   */
  private void drawWaveCircles(Canvas canvas) {
    canvas.save();
    float firstWavePercentX = (float) (centerX + deltaX * 1.0F * Math
        .sin(Math.PI * waveDeltaAngel / 180.0D));
    float firstWavePercentY = (float) (centerY + deltaX * 1.0F * Math
        .cos(Math.PI * waveDeltaAngel / 180.0D));
    canvas.drawCircle(firstWavePercentX, firstWavePercentY, (float) circleRadius, waveCircle1Paint);
    float secondWavePercentX = (float) (centerX + deltaX * 1.0F * Math.sin(Math.PI * (waveDeltaAngel + 120.0D) / 180.0D));
    float secondWavePercentY = (float) (centerY + deltaX * 1.0F * Math.cos(Math.PI * (waveDeltaAngel + 120.0D) / 180.0D));
    canvas.drawCircle(secondWavePercentX, secondWavePercentY, (float) circleRadius, waveCircle2Paint);
    float thirdWavePercentX = (float) (centerX + deltaX * 1.0F * Math.sin(Math.PI * (waveDeltaAngel + 240.0D) / 180.0D));
    float thirdWavePercentY = (float) (centerY + deltaX * 1.0F * Math.cos(Math.PI * (waveDeltaAngel + 240.0D) / 180.0D));
    canvas.drawCircle(thirdWavePercentX, thirdWavePercentY, (float) circleRadius, waveCircle3Paint);
    canvas.restore();
  }


  /**
   * Alphas of 30, 60 and 30 out of 255 make the second circle the brightest.
   */
  private void initPaints() {
    waveCircle1Paint.setStrokeWidth(2.0f);
    waveCircle1Paint.setStyle(Paint.Style.STROKE);
    waveCircle1Paint.setColor(Color.WHITE);
    waveCircle1Paint.setAlpha(30);
    waveCircle1Paint.setAntiAlias(true);

    waveCircle2Paint.setStrokeWidth(2.0f);
    waveCircle2Paint.setStyle(Paint.Style.STROKE);
    waveCircle2Paint.setColor(Color.WHITE);
    waveCircle2Paint.setAlpha(60);
    waveCircle2Paint.setAntiAlias(true);

    waveCircle3Paint.setStrokeWidth(2.0f);
    waveCircle3Paint.setStyle(Paint.Style.STROKE);
    waveCircle3Paint.setColor(Color.WHITE);
    waveCircle3Paint.setAlpha(30);
    waveCircle3Paint.setAntiAlias(true);
  }

  /**
   * Both widths are 90% of the shorter side, while the circles centre on the middle of the full
   * view.
   */
  private void calculateSizes(int width, int height, int minSide) {
    this.maxWidth = (int) (minSide * 0.9F);
    this.waveWidth = (int) (minSide * 0.9F);
    this.centerX = width / 2;
    this.centerY = height / 2;
  }

}
