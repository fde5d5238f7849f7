/*
 * A confirmation dialog built on BaseDialogFragment. It inflates its layout and binds the positive
 * and negative buttons for the base class, then adjusts the window placement once shown. When the
 * dialog is paused it dismisses itself and then fires the registered DeleteConfirmCallback.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;

public class DeleteConfirmDialog extends BaseDialogFragment {

    protected DeleteConfirmCallback confirmListener2;

    public void setCancelListener(DeleteConfirmCallback listener) {
        confirmListener2 = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.fragment_delete_dialog, null);
        positiveView = (TextView) view.findViewById(R.id.delete_positive);
        negativeView = (TextView) view.findViewById(R.id.delete_negative);
        return view;
    }

    @Override
    protected void onDialogShown() {
        // The dialog is aligned to the bottom edge, raised 24 pixels, only when the bottom
        // container is missing or not visible. The transparent background applies in both cases.
        if (!isBottomVisible()) {
            // 底部容器不可见时，对话框靠底显示
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.y = 24;
            window.setAttributes(params);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Any failure in finding or casting the container counts as not visible.
     */
    private boolean isBottomVisible() {
        if (null == contentView) {
            return false;
        }
        try {
            LinearLayout bottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_container);
            return bottomLayout.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dismissal is requested before the callback runs.
     */
    @Override
    protected void onDialogPaused() {
        dismiss();
        if (confirmListener2 != null) {
            confirmListener2.onConfirmed();
        }
    }

    public interface DeleteConfirmCallback {
        void onConfirmed();
    }

}
