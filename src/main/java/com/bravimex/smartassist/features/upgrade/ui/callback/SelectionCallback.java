/*
 * Callback offering a readiness query, a page-selected report and cancellation.
 */
package com.bravimex.smartassist.features.upgrade.ui.callback;

public interface SelectionCallback {

    boolean isReady();

    void onPageSelected(int position);

    void onCancel();
}
