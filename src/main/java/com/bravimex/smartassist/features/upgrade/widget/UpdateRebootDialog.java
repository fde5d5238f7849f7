/*
 * Shows a non-cancelable AlertDialog asking the user to reboot to finish an update, with the
 * version inserted into the message. The dialog is built on the first call and kept for reuse.
 * Later calls refresh the message and reshow it only if it is hidden. Each call replaces the
 * callback the buttons report to.
 */
package com.bravimex.smartassist.features.upgrade.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.upgrade.widget.callback.ConfirmCallback;

/**
 * 提示重启手机以完成更新
 */
public class UpdateRebootDialog {

    private AlertDialog dialog;
    private Activity activity;
    private ConfirmCallback callback;

    public UpdateRebootDialog(Activity activity) {
        this.activity = activity;
    }

    private boolean isActivityAlive() {
        // Keeps the dialog from being built or shown on a missing or finishing activity.
        return activity != null && !activity.isFinishing();
    }

    public void showRebootDialog(String version, final ConfirmCallback callback) {
        if (this.isActivityAlive()) {
            // The buttons answer the callback of the latest call.
            this.callback = callback;
            if (this.dialog == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
                dialogBuilder.setTitle(R.string.reboot_notify_title);
                dialogBuilder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (UpdateRebootDialog.this.callback != null) {
                            UpdateRebootDialog.this.callback.onConfirm();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (UpdateRebootDialog.this.callback != null) {
                            UpdateRebootDialog.this.callback.onCancel();
                        }
                    }
                });
                this.dialog = dialogBuilder.create();
                // Not cancelable, so the back key and outside taps do not close it; dismissal goes
                // through one of the two buttons, each forwarding to the current callback.
                this.dialog.setCancelable(false);
                this.dialog.setMessage(this.activity.getString(R.string.update_reboot, new Object[]{version}));
                this.dialog.show();
            } else if (!this.dialog.isShowing()) {
                this.dialog.setMessage(this.activity.getString(R.string.update_reboot, new Object[]{version}));
                this.dialog.show();
            }

        }
    }

}
