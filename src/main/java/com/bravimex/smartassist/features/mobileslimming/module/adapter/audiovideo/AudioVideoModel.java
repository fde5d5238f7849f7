/*
 * Wraps a FileMedia scan result by copying its path, size and a display name into this object's
 * own public fields, next to a checked flag that the list adapters toggle.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo;

import com.bravimex.smartassist.base.log.LogUtil;

import tmsdk.fg.module.spacemanager.FileMedia;

/**
 * 音频或者视频Model.
 *
 */
public class AudioVideoModel extends FileMedia {
    public boolean checked = false;
    public String path;
    public String displayName;
    public long size;

    public AudioVideoModel(FileMedia fileMedia) {
        path = fileMedia.mPath;
        LogUtil.logWarn("AudioVideoModel", "mPath:" + path);
        // A null title falls back to the name from getFileName.
        if (fileMedia.title == null) {
            displayName = fileMedia.getFileName();
        } else {
            displayName = fileMedia.title;
        }
        size = fileMedia.mSize;
    }
}
