/*
 * Base dialog with an optional confirm and cancel button. A subclass builds the content in
 * createContentView and may assign positiveView and negativeView there. onCreateView then wires
 * those buttons to call the matching listener, if one is set, and then dismiss. onStart widens the
 * window to the screen width while keeping its height, makes the dialog non-cancelable, and calls
 * the onDialogShown hook. onPause calls onDialogPaused.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bravimex.smartassist.base.log.LogUtil;

public abstract class BaseDialogFragment extends DialogFragment {

    protected View contentView;
    protected Activity activity;
    protected TextView positiveView;
    protected TextView negativeView;

    protected OnConfirmListener confirmListener;
    protected OnCancelListener cancelListener;

    /**
     * Runs inside onCreateView after activity is set; buttons must be assigned to positiveView or
     * negativeView here, since click handlers are attached right after it returns.
     */
    protected abstract View createContentView();

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the display's pixel width, while the height stays at the window's current
        // layout height.
        getDialog().getWindow().setLayout( dm.widthPixels,
                getDialog().getWindow().getAttributes().height);

        getDialog().setCanceledOnTouchOutside(false);

        // Together with the line above, the back key and outside touches cannot close the dialog,
        // so dismiss is reached through the buttons or other code.
        this.setCancelable(false);

        onDialogShown();
    }

    protected void onDialogShown() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        contentView = createContentView();
        // Drops the dialog's title area; the window feature is requested in onCreateView, before
        // the returned content is put into the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (positiveView != null) {
            positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logWarn("BaseDialogFragment","mPositiveView onClick");
                    if (confirmListener != null) {
                        LogUtil.logWarn("BaseDialogFragment","mPositiveView onClick,call listener");
                        confirmListener.onConfirm();
                    }
                    // Dismisses whether or not a listener is set; if onConfirm throws, dismiss is
                    // not reached.
                    dismiss();
                }
            });
        }

        if (negativeView != null) {
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    // The cancel button follows the same order: the listener first, then dismiss.
                    dismiss();
                }
            });
        }
        return contentView;
    }

    protected void onDialogPaused() {
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logWarn("BaseDialogFragment","onPause");
        // Hook for subclasses, called after the framework's onPause.
        onDialogPaused();
    }
}
