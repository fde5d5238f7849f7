/*
 * Draws rings that spread out from a central image. Each ring is one entry in the parallel alphas
 * and radii lists, and each onDraw grows every live ring by 2 px while fading its alpha toward
 * zero at maxRadius. Drawing starts only after start(), and each frame calls invalidate() again,
 * so the view keeps redrawing while its window has focus. A new ring is added whenever the newest
 * ring's offset reaches width, until maxLoops rings exist. A few frames after the last one is
 * added, the listener's onWaveEnd() fires once.
 */
package com.bravimex.smartassist.features.garbageclean.ani;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.smartassist.R;

import java.util.ArrayList;
import java.util.List;

/*
* 扫描动画
*
* 实现效果:水波一圈圈从图片半径向外扩散,最大半径为控件宽高较小者的一半.圈数达到上限后,会调用接口的onWaveEnd()方法
*/
public class WaveView extends View {
    private static final String TAG = WaveView.class.getSimpleName();
    private Paint paint;
    /**
     * Default ring colour, read from resources during construction and replaced by the styled
     * attribute when one is given.
     */
    private int color = getResources().getColor(R.color.white);
    private int imageRadius = 50;
    /**
     * Despite the name, strokes are fixed at 2 px; onDraw adds the next ring once the newest
     * ring's radius offset reaches this value.
     */
    private int width = 3;
    /**
     * Used only until the first window focus change, which resets it to half the smaller side; a
     * value set through setMaxRadius is overwritten the same way.
     */
    private Integer maxRadius = Integer.valueOf(400);
    private boolean started = false;
    /**
     * alphas and radii are parallel: index i holds the alpha and the offset beyond imageRadius of
     * ring i, so they must be added and removed together.
     */
    private List<Integer> alphas = new ArrayList<>();
    private List<Integer> radii = new ArrayList<>();
    private boolean fill = true;
    private int maxLoops = 3;
    private int loopCount = 0;
    private OnWaveEndListener listener;


    //定义动画结束回调的接口
    public static interface OnWaveEndListener{
        public void onWaveEnd();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveView, defStyleAttr, 0);
        // Attributes are read by index from the WaveView styleable, each falling back to the
        // field's current value.
        this.color = typedArray.getColor(2, this.color);
        this.width = typedArray.getInt(1, this.width);
        // The int attribute, or the default of 50, is treated as dp. For
        // example, 50 dp at density 2 gives 100 px.
        this.imageRadius = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, typedArray.getInt(0, this.imageRadius), context.getResources().getDisplayMetrics()));
        typedArray.recycle();
    }

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // Seeds the first ring at full opacity and zero offset; onDraw reads the last radii entry,
        // so at least one ring must exist when drawing starts.
        this.alphas.add(Integer.valueOf(255));
        this.radii.add(Integer.valueOf(0));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // For a 300x500 view this gives 150, so rings stop growing once imageRadius plus their
        // offset reaches 150.
        this.maxRadius = Integer.valueOf(getWidth() > getHeight() ? getHeight() / 2 : getWidth() / 2);
        invalidate();
    }

    @Override
    public void invalidate() {
        // Gating on focus halts the self-repeating draw loop while the window is unfocused;
        // onWindowFocusChanged calls invalidate() again so the loop resumes when focus returns.
        if (hasWindowFocus()) {
            super.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!this.started) {
            return;
        }
        this.paint.setColor(this.color);
        int i = 0;
        int alpha;
       for(i=0; i<this.alphas.size(); i++) {
           alpha = this.alphas.get(i).intValue();
           this.paint.setAlpha(alpha);

           int radius = radii.get(i).intValue();

           this.paint.setStyle(Paint.Style.STROKE);
           this.paint.setStrokeWidth(2.0F);
           canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.imageRadius + radius, this.paint);

           // A ring advances only while it is visible and inside maxRadius; after that its values
           // freeze and it is drawn at its last size and alpha.
           if ((alpha > 0) && (this.imageRadius + radius < this.maxRadius.intValue())) {
               // Alpha fades linearly over the space between imageRadius and maxRadius. With 50
               // and 400 the span is 350, so at radius 174 the alpha is 255*(1-175/350)=127.
               Integer newAlpha = (int)(255.0F * (1.0F - (radius + 1) * 1.0F / (this.maxRadius.intValue() - this.imageRadius)));
               // Alphas of 2 or less snap to 0, so the ring stops advancing from the next frame.
               this.alphas.set(i, Integer.valueOf(newAlpha > 2 ? newAlpha : 0));
               this.radii.set(i, Integer.valueOf(radius + 2));
           } else if ((alpha < 0) && (this.imageRadius + radius > this.maxRadius.intValue())) {
               this.radii.remove(i);
               this.alphas.remove(i);
           }
       }

        // With width 3, a new ring's offset goes 0, 2, 4, so loopCount rises every second frame
        // while rings are being added. With maxLoops 3, counts 1 and 2 add rings and count 3 does
        // nothing. Count 4 calls onWaveEnd(), so a listener must be registered by then; later
        // counts have no effect.
        if(this.radii.get(this.radii.size() - 1).intValue()>=width) {
            loopCount+=1;
            if(loopCount<maxLoops) {
                addWave();
            }
            else if(loopCount==(this.maxLoops+1)){
                listener.onWaveEnd();
            }
        }
        if (this.started) {
            invalidate();
        }
    }

    public void start() {
        this.started = true;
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

    public void setImageRadius(int imageRadius) {
        this.imageRadius = imageRadius;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void addWave() {
        this.alphas.add(Integer.valueOf(255));
        this.radii.add(Integer.valueOf(0));
    }

    public void setWaveViewAniEndCallBack(OnWaveEndListener l) {
        listener = l;
    }
}
