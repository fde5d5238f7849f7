/*
 * Deletes the checked image or video entries held by the shared SpaceController2, as the
 * deleteFiles step of BaseDeleteRunnable on its worker thread. fileType picks which list is
 * copied. Checked files are deleted from disk, and entries whose file is deleted or already gone
 * are dropped. The shortened copy is then written back to the controller. Paths actually deleted
 * go into deletedPaths for the base class's MediaStore pass.
 */
package com.bravimex.smartassist.features.mobileslimming.logic.delete;

import android.content.Context;
import android.util.AndroidRuntimeException;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo.AudioVideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioVideoDeleteRunnable extends BaseDeleteRunnable {
    private static final String TAG = "AudioVideoFileDeleteRunnable";

    public AudioVideoDeleteRunnable(Context context, int fileType) {
        super(context, fileType);
    }

    @Override
    protected void deleteFiles() {
        List<AudioVideoModel> adapterListByCheck = new ArrayList();
        LogUtil.logWarn(TAG, "doInBackground mFileType:" + fileType);
        AudioVideoModel audioVideoModel = null;
        // Type 3 selects the image list and 4 the video list; any other value throws before a file
        // is touched.
        if (fileType == 3) {
            adapterListByCheck.addAll(manager.getImageItems());
        } else if (fileType == 4) {
            adapterListByCheck.addAll(manager.getVideoItems());
        } else {
            throw new AndroidRuntimeException("mFileType(" + fileType + ") is wrong");
        }
        for (Iterator it = adapterListByCheck.iterator(); it.hasNext(); ) {
            audioVideoModel = (AudioVideoModel) it.next();
            // Example: A is checked and deletable, B is checked but missing, and C is unchecked;
            // the list ends as [C] and only A's path is recorded. A checked file whose delete
            // fails stays in the list.
            if (audioVideoModel.checked) {
                File deleteFile = new File(audioVideoModel.path);
                if (deleteFile.exists()) {
                    if (deleteFile.delete()) {
                        LogUtil.logWarn(TAG, "AudioVideoModel " + audioVideoModel.path + " has been deleted successfully!");
                        try {
                            it.remove();
                            deletedPaths.add(audioVideoModel.path);
                        } catch (Exception e) {
                        }
                    } else {
                        LogUtil.logWarn(TAG, "AudioVideoModel delete " + audioVideoModel.path + " fail!");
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
        if (fileType == 3) {
            manager.setImageItems(adapterListByCheck);
        } else if (fileType == 4) {
            manager.setVideoItems(adapterListByCheck);
        }
    }
}
