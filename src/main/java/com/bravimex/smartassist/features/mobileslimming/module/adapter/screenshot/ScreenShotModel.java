/*
 * Holds one screenshot's path, size and selection flag, copied from a scanner PhotoItem; selected
 * starts false.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot;

import tmsdk.fg.module.spacemanager.PhotoScanResult;

public class ScreenShotModel {

    // 是否被选中了的
    public boolean selected = false;

    public String path;

    public long size;

    public ScreenShotModel(PhotoScanResult.PhotoItem photoItem) {
        path = photoItem.mPath;
        size = photoItem.mSize;
    }
}
