package com.bravimex.smartassist.features.freezeapp.util;

import com.bravimex.smartassist.features.freezeapp.model.AppInfo;

/**
 * Reports the outcome of one freeze or unfreeze request for a single app.
 */
public interface FreezeCallback {
    /**
     * Freeze/unfreeze callback
     *
     * @param info    app
     * @param success true/false
     * @param action  requested action
     */
    void onFreezeResult(AppInfo info, boolean success, int action);
}
