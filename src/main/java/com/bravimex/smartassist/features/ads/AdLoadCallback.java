/*
 * Events a load round reports to its caller: a loaded ad, a failure, a reset and a close.
 */
package com.bravimex.smartassist.features.ads;

import android.view.View;

public interface AdLoadCallback {

    void onAdLoaded(View smallView, View bg, AdTask currentTask);

    void onAdFailed(int errCode, String errMessage);

    void onAdReset();

    void onAdClosed();
}
