package com.bravimex.smartassist.features.upgrade.core.data;

import android.os.Environment;

import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.io.File;

/**
 * Where downloaded APKs live: <external storage>/upgrade/<app key>_<target version code>.apk
 * (the FileProvider paths cover that folder).
 */
public class ApkStorage {

    /**
     * Null when the item has no key or the folder cannot be created.
     */
    public static String getStoragePath(UpgradeInfo2 info) {
        if (info == null || StringUtils.isEmpty(info.getTitle())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "upgrade");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, info.getTitle() + "_" + info.getFileSize() + ".apk").getAbsolutePath();
    }

    public static File getStorageFile(UpgradeInfo2 info) {
        String path = getStoragePath(info);
        return path == null ? null : new File(path);
    }

    /**
     * Cache name of an app's icon.
     */
    public static String toPngName(String appKey) {
        return appKey + ".png";
    }
}
