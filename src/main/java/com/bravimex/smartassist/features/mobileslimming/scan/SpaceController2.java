/*
 * Keeps one shared object that wraps a SpaceController scanner and caches what its scans report:
 * big files, image and video media, similar-photo groups and screenshots. The constructor attaches
 * two callback objects. In a big-file scan, onBigFileScanStarted clears the caches and
 * onBigFileFound sorts each file into four bucket lists. getTotalSize then turns those buckets
 * into fileItems, so it must come after the files are found, and onMediaFound fills the image and
 * video lists and ends the scan. In a photo scan, onScanStarted resets, and onSimilarResult and
 * onPhotoResult store results. The flags, getters, size sums and all-selected checks all read
 * these cached lists.
 */
package com.bravimex.smartassist.features.mobileslimming.scan;

import android.os.Handler;
import android.os.Message;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.category.BaseSlimmingAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.BigFileItem;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo.AudioVideoModel;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotModel;
import com.bravimex.smartassist.features.mobileslimming.module.util.FileTypeMatcher;

import java.util.ArrayList;
import java.util.List;

import tmsdk.fg.module.spacemanager.FileInfo;
import tmsdk.fg.module.spacemanager.FileMedia;
import tmsdk.fg.module.spacemanager.PhotoScanResult;
import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

/**
 * Single shared instance obtained through getInstance; the private constructor is the only place
 * where callbacks are attached to the scanner, so every scan result lands in this one object.
 */
public class SpaceController2 {
    /**
     * Created in the constructor and not reassigned anywhere here.
     */
    private SpaceController scanner;
    private static SpaceController2 instance;

    // 对结果进行缓存
    // 大文件扫描结果
    private List<BigFileItem> fileItems = new ArrayList<BigFileItem>();
    // 相似照片扫描结果
    private List<PhotoSimilarResult> similarPhotoResults = new ArrayList<PhotoSimilarResult>();
    /**
     * Filled by onBigFileFound while a big-file scan runs and emptied when a scan starts. Each file
     * goes into exactly one of these four lists.
     */
    public List<FileInfo> videoFiles = new ArrayList<FileInfo>();
    public List<FileInfo> audioFiles = new ArrayList<FileInfo>();
    public List<FileInfo> documentFiles = new ArrayList<FileInfo>();
    public List<FileInfo> otherFiles = new ArrayList<FileInfo>();
    /**
     * Filled by onMediaFound and emptied by clearImageItems when a big-file scan starts.
     */
    private List<AudioVideoModel> imageItems = new ArrayList<AudioVideoModel>();
    private List<AudioVideoModel> videoItems = new ArrayList<AudioVideoModel>();
    /**
     * Filled by onPhotoResult with only the photo items flagged as screenshots.
     */
    private List<ScreenShotModel> screenshotItems = new ArrayList<ScreenShotModel>();

    /**
     * The scanning flags block startBigFileScan and startSimilarPhotoScan from starting another
     * scan while one is reported as running.
     */
    private boolean bigFileScanning = false;
    private boolean similarPhotoScanning = false;

    /**
     * The scanned flags turn true when results arrive and go back to false when the matching scan
     * starts, so callers can tell fresh results from none.
     */
    private boolean bigFileScanned = false;
    private boolean similarPhotoScanned = false;
    private boolean screenshotScanned = false;

    /**
     * True from onBigFileScanStarted until onMediaFound; the handler reads it to skip work while
     * media results are still outstanding.
     */
    private boolean bigFileMediaPending = false;

    private ItemsListener itemsListener;
    private ScreenshotListener screenshotListener;
    private SimilarPhotoResultsListener similarPhotoListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. Message
     * code 1 calls setSortMode(500) only once media has arrived; every other code is ignored.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!bigFileMediaPending) {
                        setSortMode(500);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface SimilarPhotoResultsListener {
        void onSimilarPhotosChanged(List<PhotoSimilarResult> items);
    }

    public interface ItemsListener {
        void onFileItemsChanged(List<BigFileItem> list);
    }

    public interface ScreenshotListener {
        void onScreenshotsChanged(List<ScreenShotModel> list);
    }

    /**
     * Each of the three setters replaces any earlier listener. Null is allowed, since every
     * callback checks for null before notifying.
     */
    public void setItemsListener(ItemsListener listener) {
        itemsListener = listener;
    }

    public void setScreenshotListener(ScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void setSimilarPhotoListener(SimilarPhotoResultsListener listener) {
        similarPhotoListener = listener;
    }

    private SpaceController2() {
        scanner = new SpaceController();
        // The scanner drives this listener through a whole big-file scan, and its methods share
        // the bucket lists and fileItems.
        scanner.setFileListener(new SpaceController.BigFileScanListener() {

            @Override
            public void onBigFileScanStarted() {
                // Clearing here matters because getTotalSize and onMediaFound only append.
                // Without it, a second scan would add every file a second time.
                bigFileScanning = true;
                bigFileScanned = false;
                bigFileMediaPending = true;
                clearFileItems();
                clearImageItems();
            }

            @Override
            public long getTotalSize() {
                for (FileInfo fi : videoFiles) {
                    fileItems.add(new BigFileItem(8, fi));
                }

                for (FileInfo fi : audioFiles) {
                    fileItems.add(new BigFileItem(9, fi));
                }

                for (FileInfo fi : documentFiles) {
                    fileItems.add(new BigFileItem(0, fi));
                }

                for (FileInfo fi : otherFiles) {
                    fileItems.add(new BigFileItem(10, fi));
                }

                // The listener receives the live fileItems list, not a copy, so later clears or
                // appends show through to it.
                if (itemsListener != null) {
                    itemsListener.onFileItemsChanged(fileItems);
                }

                return getFileItemsTotalSize();
            }

            @Override
            public void onBigFileFound(FileInfo fi) {
                // The matchers are tried in order, so a path that satisfies more than one goes
                // only into the list of the first match.
                if (FileTypeMatcher.isApk(fi.mPath)) {
                    videoFiles.add(fi);
                } else if (FileTypeMatcher.isDocument(fi.mPath)) {
                    audioFiles.add(fi);
                } else if (FileTypeMatcher.isArchive(fi.mPath)) {
                    documentFiles.add(fi);
                } else {
                    otherFiles.add(fi);
                }
            }

            @Override
            public void onMediaFound(List<FileMedia> imageList, List<FileMedia> videoList) {
                // The big-file scan counts as finished only here, not in getTotalSize. Until
                // media arrives, startBigFileScan() ignores new requests.
                bigFileScanning = false;
                bigFileScanned = true;
                bigFileMediaPending = false;

                // Both media lists were emptied by clearImageItems at scan start, so these appends
                // begin from an empty list.
                for (FileMedia fm : imageList) {
                    imageItems.add(new AudioVideoModel(fm));
                }

                for (FileMedia fm : videoList) {
                    videoItems.add(new AudioVideoModel(fm));
                }

                if (itemsListener != null) {
                    // Passes null instead of a list, so an ItemsListener must accept a null
                    // argument and then read the media lists through the getters.
                    itemsListener.onFileItemsChanged(null);
                }
            }
        });
        scanner.setCallback(new SpaceController.ScanCallback() {

            @Override
            public void onScanStarted() {
                LogUtil.logWarn("SpaceControllerManager", "OnSimilarPhotoFinishListener onStart");
                // Screenshot state is reset here too, because the same photo scan also delivers
                // the screenshot results through onPhotoResult.
                similarPhotoScanning = true;
                similarPhotoScanned = false;
                screenshotScanned = false;
                clearSimilarPhotoResults();
                clearScreenshots();
            }

            @Override
            public void onSimilarResult(List<PhotoSimilarResult> similars) {
                // Stores the scanner's list by reference, so later calls to
                // clearSimilarPhotoResults or setSimilarPhotoResults act on that same list object.
                similarPhotoResults = similars;
                similarPhotoScanning = false;
                similarPhotoScanned = true;

                if (similarPhotoListener != null) {
                    similarPhotoListener.onSimilarPhotosChanged(similarPhotoResults);
                }
            }

            @Override
            public void onPhotoResult(ArrayList<PhotoScanResult.PhotoItem> list) {
                // Items without the screenshot flag are dropped, and only this callback appends to
                // screenshotItems.
                for (PhotoScanResult.PhotoItem result : list) {
                    if (result.mIsScreenShot) {
                        screenshotItems.add(new ScreenShotModel(result));
                    }
                }
                if (screenshotListener != null) {
                    screenshotListener.onScreenshotsChanged(screenshotItems);
                }
                // Set after the listener is notified, so a listener that checks
                // isScreenshotScanned during its own callback still sees false.
                screenshotScanned = true;
            }
        });
    }

    /**
     * Creates the instance on the first call; every later call returns the same object along with
     * its cached results and listeners.
     */
    public static SpaceController2 getInstance() {
        if (instance == null) {
            instance = new SpaceController2();
        }
        return instance;
    }

    public List<BigFileItem> getFileItems() {
        return fileItems;
    }

    public int getFileItemCount() {
        return fileItems == null ? 0 : fileItems.size();
    }

    /**
     * An empty list returns true, because no item fails the check.
     */
    public boolean isAllFileItemsSelected() {
        if (fileItems != null) {
            boolean isAllSelected = true;
            for (BigFileItem bfi : fileItems) {
                if (!bfi.checked) {
                    isAllSelected = false;
                    break;
                }
            }
            return isAllSelected;
        } else {
            return false;
        }
    }

    public long getSelectedFileItemsSize() {
        long size = 0;
        if (fileItems != null) {
            for (BigFileItem bfi : fileItems) {
                if (bfi.checked) {
                    size += bfi.size;
                }
            }
        }
        return size;
    }

    public long getFileItemsTotalSize() {
        long size = 0;
        if (fileItems != null) {
            for (BigFileItem bfi : fileItems) {
                size += bfi.size;
            }
        }
        return size;
    }

    /**
     * Copies into the existing list rather than swapping the reference, so a list already handed
     * to a listener keeps reflecting the contents.
     */
    public void setFileItems(List<BigFileItem> list) {
        fileItems.clear();
        fileItems.addAll(list);
    }

    public boolean isBigFileScanning() {
        return bigFileScanning;
    }

    public boolean isBigFileScanned() {
        return bigFileScanned;
    }

    public List<PhotoSimilarResult> getSimilarPhotoResults() {
        return similarPhotoResults;
    }

    public int getSimilarPhotoResultCount() {
        return similarPhotoResults == null ? 0 : similarPhotoResults.size();
    }

    /**
     * Unlike the file-item check, an empty result list returns false here.
     */
    public boolean areAllSimilarPhotosSelected() {
        if (similarPhotoResults != null && (similarPhotoResults.size() != 0)) {
            boolean isAllSelected = true;
            for (PhotoSimilarResult psr : similarPhotoResults) {
                // The inner break only leaves the bucket loop, so the check below is needed to
                // stop the outer loop. Example: if the first group holds an unselected item, both
                // loops stop and false is returned without reading the second group.
                for (PhotoSimilarResult.PhotoSimilarBucketItem bucketItem : psr.mItemList) {
                    if (!bucketItem.mSelected) {
                        isAllSelected = false;
                        break;
                    }
                }

                if (!isAllSelected) {
                    break;
                }
            }
            return isAllSelected;
        }
        return false;
    }

    /**
     * Sums mFileSize of selected bucket items across every group. Example: selected items of 2 MB
     * in one group and 1 MB in another give 3 MB.
     */
    public long getSelectedSimilarPhotosSize() {
        long size = 0;
        if (similarPhotoResults != null) {
            for (PhotoSimilarResult result : similarPhotoResults) {
                for (PhotoSimilarResult.PhotoSimilarBucketItem bucketItem : result.mItemList) {
                    if (bucketItem.mSelected) {
                        size += bucketItem.mFileSize;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Same walk as above but counts every bucket item, so it gives the upper bound for the
     * selected size.
     */
    public long getSimilarPhotosTotalSize() {
        long size = 0;
        if (similarPhotoResults != null) {
            for (PhotoSimilarResult result : similarPhotoResults) {
                for (PhotoSimilarResult.PhotoSimilarBucketItem bucketItem : result.mItemList) {
                    size += bucketItem.mFileSize;
                }
            }
        }
        return size;
    }

    public boolean isSimilarPhotoScanning() {
        return similarPhotoScanning;
    }

    public boolean isSimilarPhotoScanned() {
        return similarPhotoScanned;
    }

    public void clearSimilarPhotoResults() {
        if (similarPhotoResults != null) {
            similarPhotoResults.clear();
        }
    }

    public void clearScreenshots() {
        if (screenshotItems != null) {
            screenshotItems.clear();
        }
    }

    /**
     * The bucket lists are cleared along with fileItems because getTotalSize rebuilds fileItems
     * from the buckets; leaving them full would carry old files into the next scan.
     */
    public void clearFileItems() {
        if (videoFiles != null) {
            videoFiles.clear();
        }
        if (audioFiles != null) {
            audioFiles.clear();
        }
        if (documentFiles != null) {
            documentFiles.clear();
        }
        if (otherFiles != null) {
            otherFiles.clear();
        }
        if (fileItems != null) {
            fileItems.clear();
        }
    }

    public void clearImageItems() {
        if (videoItems != null) {
            videoItems.clear();
        }
        if (imageItems != null) {
            imageItems.clear();
        }
    }

    public int getImageItemCount() {
        return imageItems == null ? 0 : imageItems.size();
    }

    public int getVideoItemCount() {
        return videoItems == null ? 0 : videoItems.size();
    }

    /*******************************************************
     * * ***************Similar Photo Methods************* *
     *******************************************************/

    public void setSimilarPhotoResults(List<PhotoSimilarResult> items) {
        similarPhotoResults.clear();
        similarPhotoResults.addAll(items);
    }

    /**
     * Each of the four holder methods forwards its ViewHolder to a different scanner setter. Here
     * it goes to setBigFileHolder, and the next three use setAudioVideoHolder, setSimilarHolder
     * and setScreenShotHolder.
     */
    public void addSizeViewListener(BaseSlimmingAdapter.ViewHolder sizeView) {
        LogUtil.logWarn("SpaceControllerManager", "setBigFilesSizeTextView");
        if (scanner != null) {
            scanner.setBigFileHolder(sizeView);
        }
    }

    public void removeSizeViewListener(BaseSlimmingAdapter.ViewHolder sizeView) {
        if (scanner != null) {
            scanner.setAudioVideoHolder(sizeView);
        }
    }

    public void addSizeViewCallback(BaseSlimmingAdapter.ViewHolder sizeView) {
        if (scanner != null) {
            scanner.setSimilarHolder(sizeView);
        }
    }

    public void removeSizeViewCallback(BaseSlimmingAdapter.ViewHolder sizeView) {
        if (scanner != null) {
            scanner.setScreenShotHolder(sizeView);
        }
    }

    /**
     * bigFileScanning is set by the onBigFileScanStarted callback, not here, so the guard only
     * takes effect once the scanner has reported the start.
     */
    public void startBigFileScan() {
        LogUtil.logWarn("SpaceControllerManager", "startBigFileScan isBigFileScaning = " + bigFileScanning);
        if (!bigFileScanning) {
            scanner.startBigFileScan();
        }
    }

    public void setSortMode(int sortMode) {
        // no sorting is applied here
        if (scanner == null) {
        }
    }

    /**
     * similarPhotoScanning is cleared only in onSimilarResult; onPhotoResult leaves it unchanged.
     */
    public void startSimilarPhotoScan() {
        if (!similarPhotoScanning) {
            scanner.startPhotoScan();
        }
    }

    public List<AudioVideoModel> getImageItems() {
        return imageItems;
    }

    public List<AudioVideoModel> getVideoItems() {
        return videoItems;
    }

    /**
     * An empty video list returns true, because no item fails the check; the image check below
     * behaves the same way.
     */
    public boolean areAllVideoItemsSelected() {
        if (videoItems != null) {
            boolean allSelected = true;
            for (AudioVideoModel media : videoItems) {
                if (!media.checked) {
                    allSelected = false;
                    break;
                }
            }
            return allSelected;
        } else {
            return false;
        }
    }

    public boolean areAllImageItemsSelected() {
        if (imageItems != null) {
            boolean allSelected = true;
            for (AudioVideoModel media : imageItems) {
                if (!media.checked) {
                    allSelected = false;
                    break;
                }
            }
            return allSelected;
        } else {
            return false;
        }
    }

    /**
     * Sums the size field of checked images only; getImageItemsTotalSize below sums every image.
     */
    public long getSelectedImageSize() {
        long size = 0;
        if (imageItems != null) {
            for (AudioVideoModel media : imageItems) {
                if (media.checked) {
                    size += media.size;
                }
            }
        }
        return size;
    }

    public long getSelectedVideoSize() {
        long size = 0;
        if (videoItems != null) {
            for (AudioVideoModel media : videoItems) {
                if (media.checked) {
                    size += media.size;
                }
            }
        }
        return size;
    }

    /**
     * Both media setters copy into the existing lists, so references handed out earlier by the
     * getters stay current.
     */
    public void setImageItems(List<AudioVideoModel> list) {
        imageItems.clear();
        imageItems.addAll(list);
    }

    public void setVideoItems(List<AudioVideoModel> list) {
        videoItems.clear();
        videoItems.addAll(list);
    }

    public long getImageItemsTotalSize() {
        long size = 0;
        if (imageItems != null) {
            for (AudioVideoModel media : imageItems) {
                size += media.size;
            }
        }
        return size;
    }

    public long getVideoItemsTotalSize() {
        long size = 0;
        if (videoItems != null) {
            for (AudioVideoModel media : videoItems) {
                size += media.size;
            }
        }
        return size;
    }

    public int getScreenshotCount() {
        return screenshotItems == null ? 0 : screenshotItems.size();
    }

    /**
     * An empty screenshot list returns true, unlike the similar-photo check, which returns false
     * when empty.
     */
    public boolean areAllScreenshotsSelected() {
        if (screenshotItems != null) {
            boolean isAllSelected = true;
            for (ScreenShotModel ssm : screenshotItems) {
                if (!ssm.selected) {
                    isAllSelected = false;
                    break;
                }
            }
            return isAllSelected;
        }
        return false;
    }

    public List<ScreenShotModel> getScreenshotItems() {
        return screenshotItems;
    }

    public boolean isScreenshotScanned() {
        return screenshotScanned;
    }

    /**
     * Sums the size field of screenshots marked selected; getScreenshotsTotalSize below counts all
     * of them.
     */
    public long getSelectedScreenshotsSize() {
        long size = 0;
        if (screenshotItems != null) {
            for (ScreenShotModel ssm : screenshotItems) {
                if (ssm.selected) {
                    size += ssm.size;
                }
            }
        }
        return size;
    }

    public long getScreenshotsTotalSize() {
        long size = 0;
        if (screenshotItems != null) {
            for (ScreenShotModel ssm : screenshotItems) {
                size += ssm.size;
            }
        }
        return size;
    }

    /**
     * Copies into the existing list so that the list given to the screenshot listener reflects the
     * new contents.
     */
    public void setScreenshotItems(List<ScreenShotModel> list) {
        screenshotItems.clear();
        screenshotItems.addAll(list);
    }

    /**
     * Only the scanner is shut down; the cached lists, flags and listeners stay in the shared
     * instance, so getInstance still returns them afterwards.
     */
    public void onDestroy() {
        LogUtil.logWarn("SpaceControllerManager", "SpaceControllerManager onDestroy");
        scanner.onDestroy();
    }
}
