/*
 * Stand-in for the tmsdk security SDK (not served by any registry): result of the photo scan.
 * The pairs hold (count, bytes); the inner and outer sizes are the bytes of photos on the primary
 * storage and on the other roots.
 */
package tmsdk.fg.module.spacemanager;

import android.util.Pair;

import java.util.ArrayList;

public class PhotoScanResult {
    public long mInnerPicSize;
    public long mOutPicSize;
    public Pair<Integer, Long> mPhotoCountAndSize;
    public Pair<Integer, Long> mScreenShotCountAndSize;
    public ArrayList<PhotoItem> mResultList = new ArrayList<PhotoItem>();

    public static class PhotoItem {
        public String mPath;
        public long mSize;
        public boolean mIsScreenShot;
    }
}
