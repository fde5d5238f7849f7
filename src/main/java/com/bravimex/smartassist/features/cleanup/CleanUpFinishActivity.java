/*
 * Shows a finishing screen. The message text is built from a size string passed in the intent, the
 * container is scaled to the screen width, and timed scale animations pop rightStarView, pulse the
 * center layout and grow five stars. Six quick taps on the container, each within a second of the
 * last, open a dialog that shows and overwrites the static tuning values in
 * CleanupConstants.Intervals, but only while a marker file exists. The options menu can open
 * MobileSlimmingActivity, and Up closes the screen.
 */
package com.bravimex.smartassist.features.cleanup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.cleanup.util.CleanupConstants;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;
import com.bravimex.smartassist.features.mobileslimming.MobileSlimmingActivity;

import java.io.File;

public class CleanUpFinishActivity extends Activity {

    ImageView star1View, star2View, star3View, star4View, star5View, rightStarView;
    AbsoluteLayout centerLayout;
    RelativeLayout containerLayout;
    TextView messageText;
    /**
     * Tap counter for the settings dialog; it goes back to zero when a tap comes a second or more
     * after the previous one, or when the dialog opens.
     */
    private int clickCount = 0;
    /**
     * Time of the last counted tap. Zero means no tap since the last reset, which lets the first
     * tap past the interval check.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanup_finish_layout);
        Intent intent = getIntent();
        String rubbishesSize = null;
        if (intent != null) {
            // Optional extra; when it is absent or empty, the message keeps the text the layout
            // gives it.
            rubbishesSize = intent.getStringExtra("CleanRubbishesSize");
        }

            // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the guard.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor
                        (R.color.cleanup_bg_green));
                getWindow().setNavigationBarColor(getResources().getColor
                        (R.color.cleanup_bg_green));
            }
        getActionBar().setTitle(getResources().getString(R.string.cleanup_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        star1View = (ImageView) findViewById(R.id.cleanup_finish_animation_star1);
        star2View = (ImageView) findViewById(R.id.cleanup_finish_animation_star2);
        star3View = (ImageView) findViewById(R.id.cleanup_finish_animation_star3);
        star4View = (ImageView) findViewById(R.id.cleanup_finish_animation_star4);
        star5View = (ImageView) findViewById(R.id.cleanup_finish_animation_star5);
        rightStarView = (ImageView) findViewById(R.id.cleanup_finish_animation_right);
        centerLayout = (AbsoluteLayout) findViewById(R.id.cleanup_finish_animation_center);
        containerLayout = (RelativeLayout) findViewById(R.id.cleanup_finish_animation_container);
        messageText = (TextView) findViewById(R.id.cleanup_finish_animation_tv);
        if (rubbishesSize != null && !rubbishesSize.isEmpty()) {
            messageText.setText(rubbishesSize + getResources().getString(R.string.cleanup_finish_clean_size));
        }

        // Scale the 200dp container so that it takes 1/1.82 of the screen width
        float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int heightDp = 200;
        float heightPx = dpToPx(this, heightDp);
        // On a 1080 px wide screen at density 3, heightPx is 600 and scale is 1080 / 1.82 / 600 ≈
        // 0.99; on a 1440 px screen at the same density it is about 1.32.
        float scale = screenWidth / 1.82F / heightPx;
        containerLayout.setScaleX(scale);
        containerLayout.setScaleY(scale);
        // Scaling pivots on the view center by default, so each edge moves by (scale-1)*heightPx/2
        // and the text moves by the same amount, e.g. 0.32 * 600 / 2 ≈ 96 px down for a scale of
        // 1.32.
        messageText.setTranslationY((scale-1) * heightPx / 2 );

        // The center layout pulses from 1.0 to 1.1 and back over 300 ms at constant speed.
        ObjectAnimator xAnimator1 = ObjectAnimator.ofFloat(centerLayout, "scaleX", 1.0f, 1.1f, 1.0f);
        xAnimator1.setDuration(300);
        xAnimator1.setInterpolator(new LinearInterpolator());
        ObjectAnimator yAnimator1 = ObjectAnimator.ofFloat(centerLayout, "scaleY", 1.0f, 1.1f, 1.0f);
        yAnimator1.setDuration(300);
        yAnimator1.setInterpolator(new LinearInterpolator());

        // rightStarView grows from 20% to full size.
        ObjectAnimator xAnimator2 = ObjectAnimator.ofFloat(rightStarView, "scaleX", 0.2f, 1.0f);
        xAnimator2.setDuration(300);
        xAnimator2.setInterpolator(new LinearInterpolator());
        ObjectAnimator yAnimator2 = ObjectAnimator.ofFloat(rightStarView, "scaleY", 0.2f, 1.0f);
        yAnimator2.setDuration(300);
        yAnimator2.setInterpolator(new LinearInterpolator());

        // Each star grows from zero on its own animator, outside the set, with delays counted from
        // now, so the order is star4 at 300 ms, star1 at 500, star2 at 550, star5 at 650 and star3
        // at 700.
        ObjectAnimator xAnimatorS1 = ObjectAnimator.ofFloat(star1View, "ScaleX", 0f, 1f);
        xAnimatorS1.setDuration(300);
        xAnimatorS1.setStartDelay(500);
        ObjectAnimator yAnimatorS1 = ObjectAnimator.ofFloat(star1View, "ScaleY", 0f, 1f);
        yAnimatorS1.setDuration(300);
        yAnimatorS1.setStartDelay(500);
        ObjectAnimator xAnimatorS2 = ObjectAnimator.ofFloat(star2View, "ScaleX", 0f, 1f);
        xAnimatorS2.setDuration(300);
        xAnimatorS2.setStartDelay(550);
        ObjectAnimator yAnimatorS2 = ObjectAnimator.ofFloat(star2View, "ScaleY", 0f, 1f);
        yAnimatorS2.setDuration(300);
        yAnimatorS2.setStartDelay(550);
        ObjectAnimator xAnimatorS3 = ObjectAnimator.ofFloat(star3View, "ScaleX", 0f, 1f);
        xAnimatorS3.setDuration(300);
        xAnimatorS3.setStartDelay(700);
        ObjectAnimator yAnimatorS3 = ObjectAnimator.ofFloat(star3View, "ScaleY", 0f, 1f);
        yAnimatorS3.setDuration(300);
        yAnimatorS3.setStartDelay(700);
        ObjectAnimator xAnimatorS4 = ObjectAnimator.ofFloat(star4View, "ScaleX", 0f, 1f);
        xAnimatorS4.setDuration(300);
        xAnimatorS4.setStartDelay(300);
        ObjectAnimator yAnimatorS4 = ObjectAnimator.ofFloat(star4View, "ScaleY", 0f, 1f);
        yAnimatorS4.setDuration(300);
        yAnimatorS4.setStartDelay(300);
        ObjectAnimator xAnimatorS5 = ObjectAnimator.ofFloat(star5View, "ScaleX", 0f, 1f);
        xAnimatorS5.setDuration(300);
        xAnimatorS5.setStartDelay(650);
        ObjectAnimator yAnimatorS5 = ObjectAnimator.ofFloat(star5View, "ScaleY", 0f, 1f);
        yAnimatorS5.setDuration(300);
        yAnimatorS5.setStartDelay(650);

        // After a 300 ms delay the set runs both rightStarView scales together until 600 ms, then
        // both center scales together from 600 to 900 ms.
        AnimatorSet set = new AnimatorSet();
        set.play(xAnimator2).with(yAnimator2);
        set.play(xAnimator1).after(yAnimator2);
        set.play(yAnimator1).after(yAnimator2);
        set.setStartDelay(300);
        set.start();
        xAnimatorS1.start();
        yAnimatorS1.start();
        xAnimatorS2.start();
        yAnimatorS2.start();
        xAnimatorS3.start();
        yAnimatorS3.start();
        xAnimatorS4.start();
        yAnimatorS4.start();
        xAnimatorS5.start();
        yAnimatorS5.start();
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can open only while this fixed path exists; without it every tap
                // returns here and the counter is never touched.
                File file = new File("/mnt/sdcard/cleanupkey.txt");
                if (!file.exists()) {
                    return;
                }
                long now = System.currentTimeMillis();
                long interval = now - lastClickTime;
                // A tap a second or more after the last counted one only clears the count and is
                // not counted itself, so the next tap starts again at one.
                if (lastClickTime != 0L && interval >= 1000) {
                    clickCount = 0;
                    lastClickTime = 0L;
                    return;
                }
                clickCount++;
                lastClickTime = System.currentTimeMillis();
                // Taps one to five return here, so the dialog opens on the sixth. lastClickTime is
                // not cleared when it opens, so a tap a second or more later resets instead of
                // counting.
                if (clickCount <= 5) {
                    return;
                }
                clickCount = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(CleanUpFinishActivity.this); // 创建对话框构造器
                builder.setIcon(R.drawable.ic_launcher); // 设置图标
                builder.setTitle("测试数据设置"); // 添加Title

                LayoutInflater inflater = LayoutInflater.from(CleanUpFinishActivity.this);
                View layout = inflater.inflate(R.layout.clean_up_debug_layout, null);
                builder.setView(layout);// 设置对话框视图
                final EditText cleanTimeEdit = (EditText) layout.findViewById(R.id.clean_time);
                // Fields show current values in the units the positive button reads back: seconds
                // for the clean interval, minutes for scan and update, percent for the two ratios
                // and megabytes for the storage threshold. Integer division drops fractions, so
                // 90500 ms shows as 90.
                cleanTimeEdit.setText(""+CleanupConstants.Intervals.cleanIntervalMillis / 1000);
                final EditText notifyTimeEdit = (EditText) layout.findViewById(R.id.notify_time);
                notifyTimeEdit.setText(""+CleanupConstants.Intervals.scanIntervalMillis / 1000 / 60);
                final EditText updateTimeEdit = (EditText) layout.findViewById(R.id.update_time);
                updateTimeEdit.setText(""+CleanupConstants.Intervals.updateIntervalMillis / 1000 / 60);
                final EditText notifyPercentLargeEdit = (EditText) layout.findViewById(R.id.notify_percent_large);
                notifyPercentLargeEdit.setText(""+CleanupConstants.Intervals.lowRatio * 100f);
                final EditText notifyPercentSmallEdit = (EditText) layout.findViewById(R.id.notify_percent_small);
                notifyPercentSmallEdit.setText(""+CleanupConstants.Intervals.warnRatio * 100f);
                final EditText rubbishSizeEdit = (EditText) layout.findViewById(R.id.rubbish_size);
                rubbishSizeEdit.setText(""+CleanupConstants.Intervals.storageThresholdBytes / 1024 / 1024);


                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fields are applied in order, and empty ones keep their value; a
                        // NumberFormatException stops at the bad field, so earlier fields are
                        // already written and later ones stay unchanged.
                        try {
                            if (!cleanTimeEdit.getText().toString().isEmpty()) {
                                CleanupConstants.Intervals.cleanIntervalMillis = Integer.valueOf(cleanTimeEdit.getText().toString()) * 1000;
                            }
                            if (!notifyTimeEdit.getText().toString().isEmpty()) {
                                CleanupConstants.Intervals.scanIntervalMillis = Integer.valueOf(notifyTimeEdit.getText().toString()) * 1000 * 60;
                                // The memory notify interval follows the scan field at three times
                                // its length, e.g. 10 minutes gives 600000 ms for scanning and
                                // 1800000 ms here.
                                CleanupConstants.Intervals.memoryNotifyIntervalMillis = Integer.valueOf(notifyTimeEdit.getText().toString()) * 1000 * 60 * 3;
                            }
                            if (!updateTimeEdit.getText().toString().isEmpty()) {
                                CleanupConstants.Intervals.updateIntervalMillis = Integer.valueOf(updateTimeEdit.getText().toString()) * 1000 * 60;
                            }
                            if (!notifyPercentLargeEdit.getText().toString().isEmpty()) {
                                // Percent becomes a fraction, e.g. 15 becomes 0.15.
                                CleanupConstants.Intervals.lowRatio = Float.valueOf(notifyPercentLargeEdit.getText().toString()) / 100f;
                            }
                            if (!notifyPercentSmallEdit.getText().toString().isEmpty()) {
                                CleanupConstants.Intervals.warnRatio = Float.valueOf(notifyPercentSmallEdit.getText().toString()) / 100f;
                            }
                            if (!rubbishSizeEdit.getText().toString().isEmpty()) {
                                // The arithmetic is int, so 2048 or more megabytes wraps, e.g.
                                // 2048 gives -2147483648; the minute fields wrap above 35791
                                // minutes, or above 11930 for the memory interval.
                                CleanupConstants.Intervals.storageThresholdBytes = Integer.valueOf(rubbishSizeEdit.getText().toString()) * 1024 * 1024;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                });

                // Cancel only closes the dialog and changes no values.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The mobile slimming item is added only when MenuInfoParser.getPreInstallTime returns
        // nonzero; otherwise the menu is left as the superclass makes it.
        if (MenuInfoParser.getPreInstallTime(this) != 0L) {
            getMenuInflater().inflate(R.menu.cleanup_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; anything else goes to the superclass.
        boolean retval = true;
        switch (item.getItemId()) {
            case R.id.action_mobile_slimming:
                startActivity(new Intent(this, MobileSlimmingActivity.class));
                break;

            // Up, enabled in onCreate, just finishes this activity rather than opening a parent.
            case android.R.id.home:
                finish();
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }


    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.75 gives
        // 17.5 + 0.5 = 18, and at density 1.5 gives 15.5, truncated to 15.
        return (int) (dp * density + 0.5f);
    }

}
