/*
 * dismiss ignores null or hidden dialogs, so repeated calls are harmless; showToast builds and
 * shows a toast immediately.
 */
package com.common.upgrade.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
