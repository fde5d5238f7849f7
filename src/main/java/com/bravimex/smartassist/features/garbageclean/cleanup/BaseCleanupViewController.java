/*
 * Drives the shared part of a cleanup screen that subclasses fill in: it colors the header by
 * rubbish size, shows that size with its unit, and enables the clean button only when cleanedSize
 * is positive. When cleaning ends, startFinishActivity opens GarbageCleanFinishAdvActivity with
 * the cleaned size and display extras, then finishes the host activity. The view fields and the
 * activity must be set before any method here runs, because each method uses them directly.
 */
package com.bravimex.smartassist.features.garbageclean.cleanup;

import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.view.RecyclerViewEventControl;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanFinishAdvActivity;
import com.bravimex.smartassist.features.garbageclean.module.adapter.TreeAdapter;
import com.bravimex.smartassist.features.garbageclean.module.adapter.base.ExpandableNode;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.UsageColors;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.AppInfo;
import com.bravimex.smartassist.features.garbageclean.module.rubbish.RubbishGroup;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;

import java.util.ArrayList;

public class BaseCleanupViewController {

    protected AppCompatActivity activity;

    protected AnimatorSet animatorSet;

    protected RelativeLayout rootLayout;

    protected RelativeLayout contentLayout;

    protected CollapsingToolbarLayout toolbarLayout;

    // clean operate button
    protected TextView operateButton;
    protected TextView titleText;
    protected TextView sizeText;
    protected TextView descriptionText;
    protected TextView unitText;

    protected RecyclerViewEventControl eventControl;

    protected TreeAdapter<ExpandableNode> adapter;

    /**
     * One drawable is made here and recolored by setHeaderColor, so every call reuses it as the
     * toolbar scrim; the color it starts with shows only until the first call.
     */
    protected final ColorDrawable scrimDrawable =
            new ColorDrawable(8434981);

    protected ArrayList<RubbishGroup> rubbishGroups = new ArrayList<>();
    protected ArrayList<ExpandableNode> checkedGroups = new ArrayList<>();
    protected ArrayList<ExpandableNode> cleanedGroups = new ArrayList<>();

    protected boolean cleanFinished = false;
    /**
     * Set once startFinishActivity passes its guards and never reset here, so the finish screen
     * opens at most once per controller.
     */
    protected boolean finishStarted = false;

    /**
     * Sets the button label, the button's enabled state and whether size extras reach the finish
     * screen; zero means there is nothing to report.
     */
    protected long cleanedSize = 0;
    protected long totalSize = 0;

    /**
     * The same color goes to the collapsed-toolbar scrim and the root background, so both match
     * whatever UsageColors returns for this size.
     */
    protected void setHeaderColor(long checkRubbishSize) {
        int headerColor = UsageColors.getUsageColor(checkRubbishSize);
        scrimDrawable.setColor(headerColor);
        toolbarLayout.setContentScrim(scrimDrawable);
        rootLayout.setBackgroundColor(headerColor);
    }

    protected void setOperateButtonClickable(boolean isClickable) {
        // Returning when the button already has the requested state skips the repeated log line
        // and color reload.
        if (isClickable == operateButton.isClickable()) {
            return;
        }
        if (isClickable) {
            LogUtil.logWarn("BaseViewController", "setOperateBtnClickable set isClickable = true");
            operateButton.setTextColor(activity.getResources().getColor(R.color.cleanup_listview_title_black));
            // Clickable and enabled are always changed together with the text color, so the grey
            // look and the disabled state stay in step.
            operateButton.setClickable(true);
            operateButton.setEnabled(true);
        } else {
            LogUtil.logWarn("BaseViewController", "setOperateBtnClickable set isClickable = false");
            operateButton.setTextColor(activity.getResources().getColor(R.color.cleanup_btn_grey));
            operateButton.setClickable(false);
            operateButton.setEnabled(false);
        }
    }

    // all prepare to start the finish activity and this activity will finish
    protected void startFinishActivity() {
        // not start FinishActivity if this finished and started
        if (ActivityManager.isUserAMonkey() || (finishStarted) || activity.isDestroyed()) {
            // The monkey check skips automated UI exerciser runs; a destroyed activity must not
            // start another screen.
            return;
        }
        // Set before startActivity, so a second call made while this one runs, or later, returns
        // at the guard.
        finishStarted = true;

        Intent intentActivity = new Intent();
        intentActivity.setClass(activity, GarbageCleanFinishAdvActivity.class);

        // With cleanedSize 0 the four size extras are left out, and the finish screen gets only
        // the common extras below.
        if (cleanedSize != 0) {
            intentActivity.putExtra("CleanRubbishesSize", cleanedSize);
            intentActivity.putExtra("CleanRubbishesUnit", unitText.getText().toString());
            // These two extras carry string resource ids as ints, not the text itself.
            intentActivity.putExtra("CleanRubbishesDescription", R.string.cleanup_rubbish_cleaned);
            intentActivity.putExtra("CleanRubbishesDescriptionDetail", R.string.cleanup_finish_clean_size);
        }

        intentActivity.putExtra("CleanJumpType", 0);
        intentActivity.putExtra("CleanFinishedTitle", R.string.cleanup_title);
        intentActivity.putExtra("CleanIgnoreLocalAds", -1);
        intentActivity.putExtra("CleanFinishBgColor",
                activity.getResources().getColor(R.color.main_activity_background));

        intentActivity.putExtra(AppHelper.EXTRA_FINISH_SOURCE, "CLEAN_UP_COMPLETE");

        activity.startActivity(intentActivity);

        LogUtil.logWarn("BaseViewController", "startCleanUpFinishActivity and this finish");
        // Finishing after the start takes the cleanup screen off the back stack, so Back from the
        // finish screen does not return here.
        activity.finish();
    }

    protected void refreshCheckedSize() {
        AppInfo info;
        // The size and unit texts come from the cache's total rubbish size, while the button label
        // and state below use cleanedSize instead.
        info = CleanupUtils.toSizeInfo(RubbishCache.getInstance().getRubbishSize());
        LogUtil.logWarn("BaseViewController", "setCkeckedRubbishesSize:" + info.getName() + info.getPath());
        sizeText.setText(info.getName());
        unitText.setText(info.getPath());

        operateButton.setText(activity.getResources().getString(R.string.cleanup_one_click_clean) + "(" + CleanupUtils.formatSize(cleanedSize) + ")");

        // For example, cleanedSize 0 leaves the button grey and disabled, and any positive size
        // enables it.
        setOperateButtonClickable((cleanedSize > 0));
    }
}
