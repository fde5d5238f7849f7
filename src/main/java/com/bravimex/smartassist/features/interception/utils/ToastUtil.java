/*
 * Shows a short toast with the text of the given string resource; Toast needs a thread with a
 * Looper, usually the main thread.
 */
package com.bravimex.smartassist.features.interception.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context ctx, int stringResId) {
        Toast.makeText(ctx, stringResId, Toast.LENGTH_SHORT).show();
    }
}
