package com.bravimex.smartassist.features.freezeapp.util;

import com.bravimex.smartassist.features.freezeapp.model.AppInfo;

/**
 * Reports a row's checkbox change in the freeze lists.
 */
public interface FreezeCallback {
    /**
     * Checkbox change callback
     *
     * @param info     app
     * @param isCheck  true/false
     * @param position row position
     */
    void onCheckChanged(AppInfo info, boolean isCheck, int position);
}
