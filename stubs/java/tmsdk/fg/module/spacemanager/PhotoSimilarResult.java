/*
 * Stand-in for the tmsdk security SDK (not served by any registry): one group of similar photos.
 * mTime is the last-modified time (ms) of the group's first photo.
 */
package tmsdk.fg.module.spacemanager;

import java.util.ArrayList;

public class PhotoSimilarResult {
    public long mTime;
    public ArrayList<PhotoSimilarBucketItem> mItemList = new ArrayList<PhotoSimilarBucketItem>();

    public static class PhotoSimilarBucketItem {
        public String mPath;
        public long mFileSize;
        public boolean mSelected;
    }
}
