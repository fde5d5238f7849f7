/*
 * Deletes the big-file entries marked checked in the shared SpaceController2, as the deleteFiles
 * step of BaseDeleteRunnable with fileType fixed to 1. It works on a copy of the controller's
 * list, deleting each checked file from disk. An entry is dropped when its delete succeeds or its
 * file is already gone. The copy is then stored back with setFileItems.
 */
package com.bravimex.smartassist.features.mobileslimming.logic.delete;

import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.BigFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BigFileDeleteRunnable extends BaseDeleteRunnable {
    public BigFileDeleteRunnable(Context context) {
        super(context, 1);
    }

    @Override
    protected void deleteFiles() {
        List<BigFileItem> mBigFileItemList = new ArrayList();
        mBigFileItemList.addAll(manager.getFileItems());
        for (Iterator it = mBigFileItemList.iterator(); it.hasNext(); ) {
            BigFileItem photoSimilarBucketItem = (BigFileItem) it.next();
            if (photoSimilarBucketItem.checked) {
                File deleteFile = new File(photoSimilarBucketItem.path);
                if (deleteFile.exists()) {
                    // Only a successful delete adds the path to deletedPaths for the MediaStore
                    // pass; a missing file is just dropped from the list, and a failed delete
                    // leaves its entry in place, still checked.
                    if (deleteFile.delete()) {
                        LogUtil.logWarn("BigFileDeleteRunnable", "photoSimilarBucketItem " + photoSimilarBucketItem.path + " has been deleted successfully!");
                        try {
                            it.remove();//删除集合
                            deletedPaths.add(photoSimilarBucketItem.path);
                        } catch (Exception e) {
                        }
                    } else {
                        LogUtil.logWarn("BigFileDeleteRunnable", "photoSimilarBucketItem delete " + photoSimilarBucketItem.path + " fail!");
                    }
                } else {
                    LogUtil.logWarn("BigFileDeleteRunnable", "file not exist,just remove");
                    try {
                        it.remove();//删除集合
                    } catch (Exception e2) {
                    }
                }

            }
        }
        manager.setFileItems(mBigFileItemList);
    }
}
