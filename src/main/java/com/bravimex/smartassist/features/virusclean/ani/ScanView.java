/*
 * Draws an animated radar-style scan: a tinted disc with fading particle dots, guide circles and a
 * crosshair, a rotating sweep gradient, an expanding ring, a percent readout, and a status line
 * with three blinking dots at the bottom of the view. startAnimation starts two threads.
 * AnimationThread advances the shared state (elapsedTime, particles, percent, ring, fadeFactor)
 * about every 15 ms under the view's lock. ScanEndWatcher posts an invalidate every 50 ms, and
 * onDraw repaints from that state. After finish(), the percent climbs to 100, the scene fades over
 * one sweep turn and the animation thread stops; the watcher then posts ScanEndListener.onScanEnd
 * to the UI thread.
 */
package com.bravimex.smartassist.features.virusclean.ani;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

import java.util.ArrayList;

public class ScanView extends View {


    public interface ScanEndListener {
        void onScanEnd();
    }

    public interface DisappearCallback {
        void onDisappear();
    }

    /**
     * One scan dot in coordinates relative to the disc center; time is the elapsedTime at which it
     * lights up, and alpha is set by AnimationThread.
     */
    public static class Particle {
        int x;
        int y;
        float alpha;
        double time;

        /**
         * Picks a time in [timeNow, timeNow + timeSpan) and a distance in [minRadius, minRadius +
         * radiusRange), and uses that time as the angle in radians. The minus signs put the dot at
         * angle + π, which is where the sweep's bright edge points when elapsedTime reaches
         * particle.time. Example: time π/2 and radius 100 give (0, -100), straight above the
         * center.
         */
        public static Particle spawn(int minRadius, int radiusRange, double timeNow, double timeSpan) {
            Particle particle = new Particle();
            particle.time = Math.random() * timeSpan + timeNow;

            int radius = (int) (minRadius + Math.random() * radiusRange);
            double angle = particle.time;
            particle.x = (int) (0 - radius * Math.cos(angle));
            particle.y = (int) (0 - radius * Math.sin(angle));
            return particle;
        }
    }

    /**
     * Default base size; readDimensions replaces it from resources, and the radii below are only
     * initial values derived from 200.
     */
    private int radiusSize = 200;

    private int innerRadius = radiusSize / 2;
    private int middleRadius = radiusSize * 3 / 4;
    /**
     * readDimensions overwrites this with its own dimension rather than radiusSize * 5 / 4; it
     * bounds how far the ring expands and fixes centerY.
     */
    private int outerRadius = radiusSize * 5 / 4;
    /**
     * The repeated 0.5 stop makes a hard edge: the gradient brightens from transparent at 0° to
     * its peak at 180°, then drops to transparent at once.
     */
    static final float[] GRADIENT_POSITIONS = {0, .5f, .5f, 1};

    ArrayList<Particle> particles = new ArrayList<Particle>();
    int centerX = 0;
    int centerY = 0;

    int baseRadius;

    int radius;
    int ringRadius;
    int ringAlpha;
    float sweepRotation;

    int percent = 0;
    double percentProgress = 0;
    int percentBaseline;
    float percentSignX;
    int percentTextSize;
    Paint symbolPaint = new Paint();
    Paint percentPaint = new Paint();
    double elapsedTime;
    double lastSpawnTime;
    /**
     * π radians of elapsedTime serve three roles: the gap between spawn batches, the window their
     * times fall in, and how long a particle takes to fade from full to zero alpha. At 0.09 per
     * tick this is about 35 ticks.
     */
    double spawnInterval = Math.PI;
    int spareCounter = 0;
    ArrayList<Particle> visibleParticles = new ArrayList<Particle>();
    ScanEndListener scanEndListener = null;
    DisappearCallback disappearCallback = null;
    int ringColor = Color.argb(21, 0, 0, 0);//取21/255的透明度
    int highlightColor = Color.argb(0x40, 255, 255, 255);
    int brightColor = Color.argb(0x80, 255, 255, 255);
    int transparentColor = Color.argb(0, 255, 255, 255);
    final int[] sweepColors = {
            transparentColor,
            highlightColor,
            transparentColor,
            transparentColor,
    };
    final int[] sweepColorsBright = {
            transparentColor,
            brightColor,
            transparentColor,
            transparentColor,
    };
    /**
     * Centered at the origin because drawScene translates to the disc center and rotates by
     * sweepRotation before using these shaders.
     */
    SweepGradient sweepShader = new SweepGradient(0, 0, sweepColors, GRADIENT_POSITIONS);
    SweepGradient sweepShaderBright = new SweepGradient(0, 0, sweepColorsBright, GRADIENT_POSITIONS);
    String startText = "TEST";
    Paint textPaint;
    float textWidth;
    long textSize = 0;
    int textBaseline;//基线
    Paint whiteDotPaint;
    Paint translucentDotPaint;
    int phase = 0;//点的闪烁状态，为0/1/2
    float dot1X;//圆点X坐标
    float dot2X;//圆点X坐标
    float dot3X;//圆点X坐标
    float dotY;//圆点Y坐标
    float dotRadius = 3;//圆点半径
    /**
     * 9 px with the default radius; dot centers end up 2 * dotSpacing = 18 px apart.
     */
    final float dotSpacing = dotRadius * 3; //圆点间距，为点半径的三倍

    /**
     * 以下用于支持扫描结束时自然消散动画
     *
     * @param scanEndListener
     */
    public void setScanEnd(ScanEndListener scanEndListener) {
        this.scanEndListener = scanEndListener;
    }

    public void setDisappearCallback(DisappearCallback disappearCallback) {
        this.disappearCallback = disappearCallback;
    }

    /**
     * While an AnimationThread runs, each tick reassigns percent from percentProgress or caps it,
     * replacing this value.
     */
    public void setTextPercent(int percent) {
        this.percent = percent;
    }

    private boolean invalidateLater() {
        // postInvalidate can be called from the watcher thread to request onDraw on the UI thread.
        postInvalidate();
        return true;
    }

    private float progressRate = 0;

    /**
     * Switches AnimationThread from the eased 0–99 progress to a linear climb of 0.1 per tick up
     * to 100, after which the fade-out begins at the next sweep wrap.
     */
    public void finish() {
        finishing = true;
    }

    private boolean finishing = false;
    private boolean scanEnded = false;

    private synchronized void setEnd(boolean end) {
        scanEnded = end;
    }

    private boolean isScanEnded() {
        return scanEnded;
    }

    public class ScanEndWatcher extends Thread {
        boolean running = true;

        ScanEndWatcher() {
        }

        @Override
        public void run() {
            while (running) {
                if (invalidateLater() == false) break;
                try {
                    Thread.sleep(50);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!running) break;
                // The animation thread clears its own running flag when the fade ends; the watcher
                // then requests a last frame and reports the end.
                if (animationThread != null && !animationThread.running) {
                    invalidateLater();
                    // Nothing in the class sets scanEnded back to false, so once it is set, later
                    // watchers on the same view skip the listener.
                    if (scanEndListener != null && !isScanEnded()) {
                        setEnd(true);
                        // post moves the callback onto the UI thread, since this loop runs on the
                        // watcher thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                scanEndListener.onScanEnd();
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    ScanEndWatcher scanEndWatcher;

    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every public constructor chains here, so resource sizes are loaded before the first
        // layout.
        readDimensions();
    }

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void readDimensions() {//根据分辨率改变绘图大小
        Resources resources = getResources();
        textSize = (long) resources.getDimension(R.dimen.virus_scan_widget_text_below_size);
        percentTextSize = resources.getDimensionPixelSize(R.dimen.virus_scan_percent_text_size);
        radiusSize = resources.getDimensionPixelSize(R.dimen.virus_scan_widget_radius);
        innerRadius = radiusSize / 2;
        middleRadius = radiusSize * 3 / 4;
        outerRadius = resources.getDimensionPixelSize(R.dimen.virus_scan_widget_radius_outer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {//大小发生变化时调用
        super.onSizeChanged(w, h, oldw, oldh);
        // updateLayout must run first: it makes percentPaint white and anti-aliased, and textPaint
        // below is copied from it.
        updateLayout();

        textPaint = new Paint(percentPaint);//使用前面定义的绘图 画笔
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        startText = getContext().getString(R.string.str_start_scanning);
        textWidth = textPaint.measureText(startText);
        // A baseline of minus the font's bottom makes the lowest glyph pixels end at y = 0, which
        // drawScene moves to the bottom edge of the view.
        textBaseline = -textPaint.getFontMetricsInt().bottom;
        // Dots start at the right end of the text as if it were centered at x = 0; drawScene
        // shifts the text left by 1.8 * dotSpacing (16.2 px by default) to leave a gap before the
        // first dot.
        dot1X = textWidth / 2.0f;
        dot2X = dot1X + dotSpacing * 2;
        dot3X = dot2X + dotSpacing * 2;
        // Lifts the dot centers by their radius so the dots rest on the baseline.
        dotY = textBaseline - dotRadius;

        whiteDotPaint = new Paint();
        whiteDotPaint.setAntiAlias(true);
        whiteDotPaint.setColor(Color.WHITE);
        translucentDotPaint = new Paint(whiteDotPaint);
    }

    public void stopAnimation() {
        // Only clears the threads' flags; each exits after its current sleep. The watcher checks
        // its own flag right after sleeping, so it normally ends without calling the listener.
        if (scanEndWatcher != null) {
            scanEndWatcher.running = false;
        }
        if (animationThread != null) {
            animationThread.running = false;
        }
    }

    public void startAnimation() {
        // Old threads are stopped by flag, not joined. The new AnimationThread's constructor
        // resets elapsedTime and lastSpawnTime, while finishing, fadeFactor, progressRate,
        // percentProgress and particles carry over from an earlier run.
        if (animationThread != null) {
            animationThread.running = false;
        }
        animationThread = new AnimationThread();
        animationThread.start();
        if (scanEndWatcher != null) {
            scanEndWatcher.running = false;
        }
        scanEndWatcher = new ScanEndWatcher();
        scanEndWatcher.start();
    }

    AnimationThread animationThread;
    /**
     * Stays 1 while scanning. During the fade it equals 1 - sweep phase and scales most alphas,
     * and 0 switches drawScene to the reduced end frame.
     */
    float fadeFactor = 1;//淡化因子

    @Override
    protected void onDraw(Canvas canvas) {//对象显示的时候调用
        super.onDraw(canvas);
        drawScene(canvas);
    }

    /**
     * Synchronized with AnimationThread's update block, so a frame never sees a half-rebuilt
     * particle list.
     */
    synchronized public void drawScene(Canvas canvas) {
        if (centerX == 0 || centerY == 0) return;//防止在未显示出来前onSizeChanged不触发，就开始用Layout参数
        if (canvas == null) {
            LogUtil.logDebug("ScanView", "doDraw(), canvas is null");
            return;
        }
        LogUtil.logWarn("ScanView", "doDraw()");
        // All coordinates below are relative to the disc center.
        canvas.translate(centerX, centerY);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ringColor);
        canvas.drawCircle(0, 0, radius, paint);

        // Snapshot of the list the animation thread rebuilds each tick.
        ArrayList<Particle> visibleParticlesEx = new ArrayList<Particle>();
        visibleParticlesEx.addAll(visibleParticles);
        if (fadeFactor != 0) {
            paint.setColor(Color.WHITE);
            //绘制正在扫描的一个个抖动的点
            for (int i = 0, s = visibleParticlesEx.size(); i < s; i++) {//扫描中一直闪烁的点
                Particle particle = visibleParticlesEx.get(i);
                if (particle == null || particle.alpha == 0) continue;
                // A fresh particle (alpha 1) draws at alpha 200 at full fade; alpha 0.5 with
                // fadeFactor 0.5 gives 50.
                paint.setAlpha((int) (particle.alpha * 200 * fadeFactor));
                canvas.drawCircle(particle.x, particle.y, 4, paint);
            }

            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);
            paint.setAlpha((int) (fadeFactor * 0x40));
            canvas.drawCircle(0, 0, innerRadius, paint);
            canvas.drawCircle(0, 0, middleRadius, paint);//节点
            canvas.drawLine(-radius, 0, radius, 0, paint);//中间的直线
            canvas.drawLine(0, -radius, 0, radius, paint);//中间的直线

            //画一个又一个同心圆
            paint.setAlpha(0x58);
            paint.setStrokeWidth(4.0f);
            canvas.drawCircle(0, 0, radius, paint);
            paint.setStrokeWidth(1.0f);
            paint.setAlpha(ringAlpha);
            // The expanding ring, with radius and alpha set per tick by AnimationThread.
            canvas.drawCircle(0, 0, ringRadius, paint);

            //显示%文字，
            symbolPaint.setAlpha((int) (fadeFactor * 255));
            // percentBaseline centers the digits vertically on the disc center.
            canvas.drawText(Integer.toString(percent), 0, percentBaseline, symbolPaint);//显示数字

            percentPaint.setAlpha((int) (fadeFactor * 255));
            // The '%' starts half the number's width right of center, at half the text size with
            // its baseline on the center line, so it sits beside the digits in the upper half.
            canvas.drawText("%", percentSignX, 0, percentPaint);//显示%

            //启动点扫描的点画布指针向下移动 getHeight() - centerY 的距离
            canvas.translate(0, getHeight() - centerY);

            //增加“正在扫描”的文字
            textPaint.setAlpha((int) (fadeFactor * 255));
            canvas.drawText(startText, -dotSpacing * 1.8f, textBaseline, textPaint);
            //显示正在加载点
            whiteDotPaint.setAlpha((int) (fadeFactor * 255));
            translucentDotPaint.setAlpha((int) (fadeFactor * 100)); //点滑动
            // phase cycles 0, 1, 2 every 400 ms; the dot matching the phase is drawn translucent
            // (alpha 100 at full fade) and the other two white.
            switch (phase) {
                case 0:
                    canvas.drawCircle(dot1X, dotY, dotRadius, translucentDotPaint);
                    canvas.drawCircle(dot2X, dotY, dotRadius, whiteDotPaint);
                    canvas.drawCircle(dot3X, dotY, dotRadius, whiteDotPaint);
                    break;
                case 1:
                    canvas.drawCircle(dot1X, dotY, dotRadius, whiteDotPaint);
                    canvas.drawCircle(dot2X, dotY, dotRadius, translucentDotPaint);
                    canvas.drawCircle(dot3X, dotY, dotRadius, whiteDotPaint);
                    break;
                case 2:
                    canvas.drawCircle(dot1X, dotY, dotRadius, whiteDotPaint);
                    canvas.drawCircle(dot2X, dotY, dotRadius, whiteDotPaint);
                    canvas.drawCircle(dot3X, dotY, dotRadius, translucentDotPaint);
                    break;
            }
            //画布指针向上移动
            canvas.translate(0, centerY - getHeight());

            paint.reset();
            paint.setAntiAlias(true);
            paint.setAlpha((int) (fadeFactor * 255));
            paint.setShader(sweepShader);
            // Rotating after returning to the center spins the sweep about the disc, so its bright
            // edge points at sweepRotation + 180°.
            canvas.rotate(sweepRotation);
            canvas.drawCircle(0, 0, radius, paint);
            // A second pass strokes only the rim with the brighter gradient, giving a 4 px
            // highlight that moves with the sweep.
            paint.setShader(sweepShaderBright);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.0f);
            canvas.drawCircle(0, 0, radius, paint);
        } else {
            // End frame once fadeFactor is 0: only the ring at its last position and a faint outer
            // rim remain.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);
            paint.setAlpha(ringAlpha);
            canvas.drawCircle(0, 0, ringRadius, paint);
            paint.setStrokeWidth(4.0f);
            paint.setAlpha(0x40);
            canvas.drawCircle(0, 0, radius, paint);
        }
    }

    private void updateLayout() {
        int viewWidth = getWidth();
        getHeight();
        centerX = viewWidth / 2;
        // The center sits outerRadius + 5 px from the top so the fully expanded ring fits; the
        // view's height only places the status text at its bottom.
        centerY = outerRadius + 5;
        baseRadius = radiusSize;//固定带显示的区域半径的大小
        symbolPaint.setAntiAlias(true);
        symbolPaint.setColor(Color.WHITE);
        symbolPaint.setTextSize(percentTextSize);//设置字体大小
        symbolPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsInt = symbolPaint.getFontMetricsInt();
        // Example: top -40 and bottom 10 give baseline 15, which puts the glyph box from -25 to
        // 25, centered on y = 0.
        percentBaseline = 0 - ((fontMetricsInt.top + fontMetricsInt.bottom) / 2);
        percentPaint.setAntiAlias(true);
        percentPaint.setColor(Color.WHITE);
        percentPaint.setTextSize(percentTextSize / 2);//设置字体大小
    }

    /**
     * 动画处理线程
     */
    class AnimationThread extends Thread {
        public boolean running = true;

        public AnimationThread() {
            lastSpawnTime = 0;
            elapsedTime = 0;
        }

        /**
         * Sweep phase of the previous tick; a value below it marks a wrap past a full turn.
         */
        private double lastPercent = 0;
        private double lastPhase = 0;

        @Override
        public void run() {
            while (running) {
                // Half the width of the current number, used as the '%' x offset; measured before
                // taking the lock.
                percentSignX = symbolPaint.measureText(Integer.toString(percent)) / 2;
                synchronized (ScanView.this) {
                // elapsedTime starts at 0, so the first batch of three particles spawns once it
                // passes π, about 35 ticks in.
                if (elapsedTime > (lastSpawnTime + spawnInterval)) {
                    int j = 3;
                    for (int i = 0; i < j; i++)
                        particles.add(Particle.spawn(0, baseRadius, elapsedTime, spawnInterval));
                    lastSpawnTime = elapsedTime;
                }
                phase = (int) (System.currentTimeMillis() % 1200) / 400;//0,1,2三个状态，控制圆点的闪烁
                int count = particles.size();
                visibleParticles.clear();
                for (int i = 0; i < count; i++) {
                    Particle particle = particles.get(i);
                    // Particles more than one spawnInterval past their light-up time are removed.
                    if (particle.time < (elapsedTime - spawnInterval)) {
                        particles.remove(particle);
                        count = particles.size();
                    } else if (elapsedTime > particle.time) {
                        // Alpha falls linearly from 1 at particle.time to 0 one spawnInterval
                        // later, e.g. 0.5 at time + π/2; particles the sweep has not reached stay
                        // at 0.
                        double t = elapsedTime - particle.time;
                        t = 1 - t / spawnInterval;
                        if (t < 0) t = 0;
                        particle.alpha = (float) t;
                    } else {
                        particle.alpha = 0.0f;
                    }
                }
                visibleParticles.addAll(particles);//更新被扫描的点
                }

                if (finishing) {
                    if (percent < 100) {
                        // Continues linearly from the last eased value; from 34.4 it takes about
                        // 656 ticks to reach 100.
                        percentProgress = percentProgress + 0.1f;
                        percent = (int) percentProgress;
                    } else {
                        percent = 100;
                    }
                } else if (percent < 99) {//在扫描过程中百分比以加速度方式缓慢发生变化
                    // Ease-out curve: progressRate 0.1 (about 333 ticks) gives 1 - 0.9^4 = 0.344,
                    // so 34%; the climb slows near 99, where the next branch holds it.
                    percentProgress = (1 - Math.pow(1 - progressRate, 4)) * 100;
                    progressRate += 0.0003f;
                    percent = (int) percentProgress;
                } else {
                    percent = 99;
                }
                radius = baseRadius;
                // 0.09 rad per tick is about 5.2° of sweep, so a full turn takes about 70 ticks.
                elapsedTime += 0.09;

                double l = elapsedTime % (Math.PI * 2);
                sweepRotation = (float) (elapsedTime * 180 / Math.PI);
                // Fraction of the current turn, from 0 to just under 1.
                lastPhase = l / (Math.PI * 2);

                if (fadeFactor == 1) {
                    // While scanning, the ring grows from radius to outerRadius and fades from 255
                    // to 0 each turn; at phase 0.5 it is halfway out with alpha 127.
                    ringAlpha = (int) (255 * (1 - lastPhase));
                    ringRadius = (int) (radius + (outerRadius - radius) * lastPhase);
                } else {
                    ringAlpha = 128;
                    // During the fade the ring stays at alpha 128 and moves outward as fadeFactor
                    // falls, reaching outerRadius at 0.
                    ringRadius = (int) ((outerRadius - (outerRadius - radius) * fadeFactor));
                }

                if (finishing && percent == 100) {//如果在停止中并且进度是100，那么进行正在扫描的点到外圈扫描完的扫描动画
                    // At 100% the fade waits for the sweep to wrap: while the phase keeps rising
                    // it only logs, so the fade starts at the beginning of a turn.
                    if (fadeFactor == 1 && lastPercent < lastPhase) {
                        LogUtil.logWarn("ScanView", "percent=" + lastPhase);
                    } else {
                        if (fadeFactor == 1) {//开始消散效果
                            //消散效果起始
                            if (disappearCallback != null) {
                                // Runs on the tick the fade starts, while fadeFactor is still 1,
                                // and delivers onDisappear on the UI thread.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disappearCallback.onDisappear();
                                    }
                                });
                            }
                        }
                        float oldFF = fadeFactor;
                        // fadeFactor follows 1 - phase and falls through one turn, about 70 ticks.
                        // When the phase wraps again the new value jumps above the old one; that
                        // ends the fade, pinning fadeFactor to 0 and stopping this thread, which
                        // the watcher detects.
                        fadeFactor = (float) (1 - lastPhase);
                        if (oldFF < fadeFactor) {
                            fadeFactor = 0;
                            running = false;
                        }
                        //消散效果完成
                    }
                }
                // Saved for the next tick's wrap test.
                lastPercent = lastPhase;
                try {
                    Thread.sleep(15);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            super.run();
        }
    }
}
