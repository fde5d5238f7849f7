/*
 * Receives upgrade info; when one is set, it replaces the built-in dialog download handling.
 */
package com.common.upgrade.callback;

import com.common.upgrade.bean.UpgradeInfo;

public interface UpgradeInfoCallback {

    public void onUpgradeInfo(UpgradeInfo upgradeInfo);

}
