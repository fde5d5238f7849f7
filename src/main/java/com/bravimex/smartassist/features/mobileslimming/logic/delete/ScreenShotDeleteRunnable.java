/*
 * Deletes the screenshot entries marked selected in the shared SpaceController2, as the
 * deleteFiles step of BaseDeleteRunnable. A copy of the controller's screenshot list is walked and
 * each selected file is deleted from disk. An entry is removed when its deletion succeeds or its
 * file no longer exists. setScreenshotItems then replaces the controller's list with the copy.
 */
package com.bravimex.smartassist.features.mobileslimming.logic.delete;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenShotDeleteRunnable extends BaseDeleteRunnable {
    private static final String TAG = "ScreenShotDeleteRunable";

    public ScreenShotDeleteRunnable(Context context, int fileType) {
        super(context, fileType);
    }

    @Override
    protected void deleteFiles() {
        List<ScreenShotModel> screenShotImgListByCheck = new ArrayList();
        screenShotImgListByCheck.addAll(manager.getScreenshotItems());
        // Entries leave through the iterator, since removing from the list directly during the
        // loop would throw ConcurrentModificationException. The controller's own list is not
        // replaced until the setter below runs.
        for (Iterator it = screenShotImgListByCheck.iterator(); it.hasNext(); ) {
            ScreenShotModel screenShotModel = (ScreenShotModel) it.next();
            if (screenShotModel.selected) {
                File deleteFile = new File(screenShotModel.path);
                if (deleteFile.exists()) {
                    if (deleteFile.delete()) {
                        LogUtil.logWarn(TAG, "AudioVideoModel " + screenShotModel.path + " has been deleted successfully!");
                        try {
                            it.remove();
                            deletedPaths.add(screenShotModel.path);
                        } catch (Exception e) {
                        }
                    } else {
                        LogUtil.logWarn(TAG, "AudioVideoModel delete " + screenShotModel.path + " fail!");
                    }
                } else {
                    LogUtil.logWarn(TAG, "file not exist,just remove");
                    try {
                        it.remove();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        manager.setScreenshotItems(screenShotImgListByCheck);
    }
}
