/*
 * Per-task result channel from an AdTask back to AdManager.
 */
package com.bravimex.smartassist.features.ads;

import android.view.View;

public interface AdTaskCallback {

    void onSuccess(View smallView, View bg, AdTask task);

    void onError(int errCode, String errMessage, AdTask adTask);
}
