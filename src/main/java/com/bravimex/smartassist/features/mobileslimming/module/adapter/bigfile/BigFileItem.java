/*
 * Holds one large file found by a scan, copying its name, path and size from FileInfo and mapping
 * its type code to a string and an icon resource for the big file list.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile;

import com.bravimex.smartassist.R;

import tmsdk.fg.module.spacemanager.FileInfo;

/**
 * 大文件Item.
 *
 */
public class BigFileItem {
    public boolean checked = false;
    public int type;
    public String fileName;
    public String path;
    public long size;
    public int nameRes;
    public int iconRes;

    public BigFileItem(int type, FileInfo fileInfo) {
        this.type = type;
        fileName = fileInfo.getFileName();
        path = fileInfo.mPath;
        size = fileInfo.mSize;

        // 根据文件类型选择名称和图标
        switch (this.type) {
            case 0:
                nameRes = R.string.mobile_slimming_compression_pack;
                iconRes = R.drawable.icon_compression_pack;
                break;
            case 8:
                nameRes = R.string.mobile_slimming_apk;
                iconRes = R.drawable.icon_installer_package;
                break;
            case 9:
                nameRes = R.string.mobile_slimming_office_doc;
                iconRes = R.drawable.icon_office_document;
                break;
            case 10:
                nameRes = R.string.mobile_slimming_others;
                iconRes = R.drawable.icon_others;
                break;
            default:
                break;
        }
    }
}
