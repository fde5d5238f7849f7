/*
 * Callback that hands a list of UpgradeInfo2 items to its implementer.
 */
package com.bravimex.smartassist.features.upgrade.ui.callback;

import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import java.util.List;

public interface DataCallback {

    void onItemsLoaded(List<UpgradeInfo2> items);
}
