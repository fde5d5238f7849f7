/*
 * Holds the result of an app list request in one of two shapes: a list of server entries of the
 * core model type, or a map of rows of the ui model type that shares the simple name UpgradeInfo2.
 */
package com.bravimex.smartassist.features.upgrade.core.model;

import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;

import java.util.List;
import java.util.Map;

/**
 * Result of the app list request: the server entries (children) or the stored rows (listeners).
 */
public class AppListBean extends BaseBean {
    /**
     * The fully qualified name is needed here because the import makes the plain name UpgradeInfo2
     * mean the ui model class.
     */
    private List<com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2> children;
    private Map<String, UpgradeInfo2> listeners;

    public List<com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2> getChildren() {
        return children;
    }

    public void setChildren(List<com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2> children) {
        this.children = children;
    }

    public Map<String, UpgradeInfo2> getListeners() {
        return listeners;
    }

    public void setListeners(Map<String, UpgradeInfo2> listeners) {
        this.listeners = listeners;
    }
}
