/*
 * Callbacks from the similar-photo list: a photo tap with its group's photos and indices, and the
 * title position of an ignored group.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos;

import java.util.ArrayList;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

public interface SimilarPhotoListener {
    void onPhotoClick(ArrayList<PhotoSimilarResult.PhotoSimilarBucketItem> photos, int indexGroup, int indexItem);
    void onIgnore(int position);
}
