/*
 * Callbacks a request task invokes with status codes and its parsed result.
 */
package com.bravimex.smartassist.features.upgrade.core.net;

import com.bravimex.smartassist.features.upgrade.core.model.BaseBean;

public interface UpdateListener {

    void onStatus(int status);
    void onResult(BaseBean result);

}
