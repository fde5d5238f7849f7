/*
 * Frame layout that plays a scan animation and then reveals a result card saying whether a virus
 * was found. Once its children are inflated, it looks up the scan view and text views and hides
 * the result views. It then starts the scan view's animation with an end listener that shows the
 * result text chosen from hasVirus and fades and scales it in. setVirusFound must therefore be
 * called before that end event for the text to match. Tapping the result reaches the
 * ScanTextClickListener only when a virus was flagged.
 */
package com.bravimex.smartassist.features.virusclean.ani;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;

public class ScanLayout extends FrameLayout {

    private final static String TAG = ScanLayout.class.getSimpleName();

    private ScanView scanView;
    private LinearLayout resultLayout;

    private TextView finishText;
    private TextView largeText;
    private TextView smallText;

    private boolean hasVirus = false;

    private ScanTextClickListener clickListener;

    public ScanLayout(Context context) {
        this(context, null, 0);
    }

    public ScanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scanView = (ScanView) findViewById(R.id.layout_scan_ani);
        resultLayout = (LinearLayout) findViewById(R.id.layout_scan_result_text);
        largeText = (TextView) findViewById(R.id.virus_scan_large_text);
        smallText = (TextView) findViewById(R.id.virus_scan_small_text);
        resultLayout.setVisibility(GONE);

        finishText = (TextView) findViewById(R.id.scan_finish_text);
        finishText.setVisibility(GONE);

        // Both animations run for 500 ms. The scale grows from 0 to full size around the view's
        // centre, and the overshoot interpolator lets it pass full size briefly before settling.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f,
                0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scanView.setScanEnd(new ScanView.ScanEndListener() {

            @Override
            public void onScanEnd() {
                resultLayout.setVisibility(VISIBLE);
                finishText.setVisibility(VISIBLE);

                // hasVirus is read when the end event fires, not when this listener was
                // registered.
                setText(hasVirus);
                finishText.startAnimation(alphaAnimation);
                resultLayout.startAnimation(scaleAnimation);
                resultLayout
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only a found virus result can be acted on
                                if (hasVirus && clickListener != null) {
                                    clickListener.onClick2();
                                }
                            }
                        });

            }
        });
        // The scan animation starts as soon as the layout is inflated, without any call from the
        // owner.
        scanView.startAnimation();
    }

    /**
     * Changes the result text only if set before the scan view's end event; the click check reads
     * it again on every tap.
     */
    public void setVirusFound(boolean flag) {
        hasVirus = flag;
    }

    /**
     * false selects the safe strings, and true selects the danger and click-to-process strings.
     */
    private void setText(boolean flag) {
        if (!flag) {
            largeText.setText(getResources().getString(
                    R.string.str_scan_safe));
            smallText.setText(getResources().getString(
                    R.string.str_scan_result_safe));
        } else {
            largeText.setText(getResources().getString(
                    R.string.str_virus_danger));
            smallText.setText(getResources().getString(
                    R.string.str_virus_click_to_process));
        }

    }

    public void setOnScanTextClickListener(ScanTextClickListener l) {
        this.clickListener = l;
    }

    public interface ScanTextClickListener {
        public void onClick2();
    }

    public void startScan(ScanView.DisappearCallback callback) {
        // Hands the callback to the scan view and then calls finish() on it. The animation itself
        // was already started in onFinishInflate.
        scanView.setDisappearCallback(callback);
        scanView.finish();
    }

    public void cancelScan() {
        // scanView stays null until onFinishInflate has run, e.g. for an instance built in code
        // without inflation, and the stop call is skipped then.
        if (scanView != null) {
            scanView.stopAnimation();
        }
    }

    public void reset() {
    }

}
