/*
 * Deletes the selected photos inside the groups of similar photos held by the shared
 * SpaceController2, as the deleteFiles step of BaseDeleteRunnable with fileType fixed to 5. Each
 * group's mItemList is walked and selected files are deleted from disk. Items whose file was
 * deleted or is missing leave that list, and a group left with no items is dropped. The outer list
 * is then stored back with setSimilarPhotoResults.
 */
package com.bravimex.smartassist.features.mobileslimming.logic.delete;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

public class SimilarPhotoDeleteRunnable extends BaseDeleteRunnable {

    public SimilarPhotoDeleteRunnable(Context context) {
        super(context, 5);
    }

    @Override
    protected void deleteFiles() {
        List<PhotoSimilarResult> photoSimilarResultlist = new ArrayList();
        // Only the outer list is copied; the group objects are shared with the controller, so
        // removals from their mItemList change them before the setter is called.
        photoSimilarResultlist.addAll(manager.getSimilarPhotoResults());
        for (Iterator it = photoSimilarResultlist.iterator(); it.hasNext(); ) {
            PhotoSimilarResult photoSimilarResult = (PhotoSimilarResult) it.next();
            for (Iterator it2 = photoSimilarResult.mItemList.iterator(); it2.hasNext(); ) {
                PhotoSimilarResult.PhotoSimilarBucketItem photoSimilarBucketItem = (PhotoSimilarResult.PhotoSimilarBucketItem) it2.next();
                LogUtil.logWarn("SimilarPhotoDeleteRunnable", "photoSimilarBucketItem:" + photoSimilarBucketItem.mPath);
                if (photoSimilarBucketItem.mSelected) {
                    LogUtil.logWarn("SimilarPhotoDeleteRunnable", "photoSimilarBucketItem:" + photoSimilarBucketItem.mPath + " has been delete");
                    File deleteFile = new File(photoSimilarBucketItem.mPath);
                    if (deleteFile.exists()) {
                        if (deleteFile.delete()) {
                            LogUtil.logWarn("SimilarPhotoDeleteRunnable", "photoSimilarBucketItem " + photoSimilarBucketItem.mPath + " has been deleted successfully!");

                            deletedPaths.add(photoSimilarBucketItem.mPath);
                            it2.remove();
                        } else {
                            LogUtil.logWarn("SimilarPhotoDeleteRunnable", "photoSimilarBucketItem delete " + photoSimilarBucketItem.mPath + " fail!");
                        }
                    } else {
                        LogUtil.logWarn("SimilarPhotoDeleteRunnable", "file not exist,just remove");
                        it2.remove();
                    }
                }
            }
            LogUtil.logWarn("SimilarPhotoDeleteRunnable", "photoSimilarResult.mItemList:" + photoSimilarResult.mItemList.size());
            // Example: in a group of three where two are selected and deleted, one item remains
            // and the group stays; if all three go, the group is removed.
            if (photoSimilarResult.mItemList.size() == 0) {
                it.remove();
            }
        }
        manager.setSimilarPhotoResults(photoSimilarResultlist);
    }
}
