/*
 * Immutable record of one installed app, built by AppManager.getAllApps and keyed there by package
 * name; system is true when either system flag is set.
 */
package com.bravimex.smartassist.common.app;

/**
 * An installed app as cached by AppManager.
 */
public class AppInfo {
    private final String packageName;
    private final String label;
    private final boolean system;

    public AppInfo(String packageName, String label, boolean system) {
        this.packageName = packageName;
        this.label = label;
        this.system = system;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSystem() {
        return system;
    }
}
