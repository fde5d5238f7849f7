/*
 * Stacks a loading animation, a progress circle and a percent label in one frame, starting with
 * only the loading animation visible. showProgress hides the loading view, shows the circle and
 * asks it to animate toward a percent. Each update the circle reports through onProgressChanged
 * rewrites the label as "N%". onLoadEnd from the loading view replays the last stored percent, and
 * setContent adds one extra view whose text can be updated later.
 */
package com.bravimex.smartassist.features.main.view.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.main.view.circleprogress.holder.SizeViewHolder;

/**
 * 圆形进度条，可以支持展现上面信息：加载动画——进度百分比——其他信息
 */
public class CircleProgressLayout extends FrameLayout  implements CircleProgressView.ProgressChangeListener,
        LoadingCircleView.LoadingAnimationListener {
    private LoadingCircleView loadingView;
    private CircleProgressView progressView;

    private TextView percentText;
    private SizeViewHolder contentView;

    /**
     * Read from an integer resource and used directly as a pixel margin.
     */
    private int textTopMargin;

    private int textSize;

    /**
     * Last value passed to showProgress; 0 until the first call.
     */
    private int percent;


    /**
     * Read from the layout attributes and passed to the progress view, where it picks what a
     * percent of -1 measures.
     */
    private String circleType;

    public CircleProgressLayout(Context context, @Nullable AttributeSet attrs) {
        // loadDimens runs first because initViews reads textSize and textTopMargin.
        super(context, attrs);
        loadDimens(context, attrs);
        initViews(context, attrs);
    }

    private void loadDimens(Context context, AttributeSet attrs) {
        textSize = context.getResources().getDimensionPixelSize(R.dimen.circle_percent_text_size);
        textTopMargin = context.getResources().getInteger(R.integer.circle_percent_text_view_top_margin);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutParams nesLayoutParams;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressLayout);
        // Attributes are read by raw index, so these lines depend on the attribute order in the
        // CircleProgressLayout styleable; the text size defaults to 20 px and the width to 0.
        float percentTextSize = typedArray.getDimension(0, 20f);
        int width = typedArray.getInteger(2, 0);
        circleType = typedArray.getString(1);

        typedArray.recycle();
        // One square params object sized by the width attribute serves both circle views; a width
        // of 0 gives them no size.
        nesLayoutParams = new LayoutParams(width, width);

        loadingView = new LoadingCircleView(context);
        loadingView.setOnLoadAnimationListener(this);
        progressView = new CircleProgressView(context, attrs);
        progressView.setOnProgressChangeListener(this);

        addView(loadingView, nesLayoutParams);
        addView(progressView, nesLayoutParams);

        percentText = new TextView(context);
        // This size is replaced by the pixel size set a few lines below.
        percentText.setTextSize(textSize);
        percentText.setVisibility(GONE);
        percentText.setTextColor(context.getResources().getColor(R.color.white));
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = textTopMargin;
        addView(percentText, params);

        // Initial state: only the loading animation shows until showProgress or showResult.
        progressView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        LogUtil.logWarn("CircleProgressLayout", "onSizeChanged mViewWidth:" + getWidth());
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadEnd() {
        // Replays the percent stored by the last showProgress call, or 0 if none was made.
        showProgress(percent);
    }


    /**
     * Percent -1 makes the progress view read live usage for circleType. A value above 100 throws
     * before any animation starts. The value is kept, so onLoadEnd shows it again.
     */
    public void showProgress(int percent) {
        this.percent = percent;
        progressView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        if (null != progressView) {
            progressView.showProgress(percent, circleType);
        }
        if (null != percentText) {
            percentText.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the circle and label without starting an animation, so both keep whatever they last
     * held.
     */
    public void showResult(){
        progressView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        if (null != percentText) {
            percentText.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the first holder is added to the frame; later calls ignore contentView and params and
     * only update the text, and empty text leaves the existing text alone.
     */
    public void setContent(SizeViewHolder contentView, LayoutParams params, String text) {
        if (null == this.contentView) {
            this.contentView = contentView;
            addView(this.contentView.getView(), params);
        }
        if (!TextUtils.isEmpty(text)) {
            this.contentView.setSizeText(text);
        }
    }

    /**
     * Needs an earlier setContent call, since it reuses the stored holder.
     */
    public void setContentText(String text) {
        setContent(contentView, null, text);
    }

    @Override
    public void onProgressChanged(int progress) {
        if (null != percentText) {
            // Called on the main thread through the progress view's handler.
            percentText.setText(progress + "%");
        }
    }

}
