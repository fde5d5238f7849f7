/*
 * Plain holder for an app's name and path, with no behaviour beyond its getters and setters.
 */
package com.bravimex.smartassist.features.garbageclean.module.rubbish;

public class AppInfo {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
