/*
 * Runs storage scans through the tmsdk SpaceManager and pushes the results into category row
 * holders and two listener interfaces. A photo scan that finishes with code 0 fills the screenshot
 * row, hands the photo list to the ScanCallback, then starts similar-photo grouping on a new
 * thread. The grouping result fills the similar row and goes to the callback, while a failed or
 * cancelled grouping resets both rows to zero and sends null. The big-file scan reports each big
 * file and then the audio and video lists to the BigFileScanListener, and fills the big-file and
 * audio/video rows. Holders and listeners come from setters and may be null, and each row update
 * first checks its size view.
 */
package com.bravimex.smartassist.features.mobileslimming.scan;

import android.widget.TextView;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.category.BaseSlimmingAdapter;

import java.util.ArrayList;
import java.util.List;

import tmsdk.fg.creator.ManagerCreatorF;
import tmsdk.fg.module.spacemanager.FileInfo;
import tmsdk.fg.module.spacemanager.FileMedia;
import tmsdk.fg.module.spacemanager.FileScanResult;
import tmsdk.fg.module.spacemanager.ISpaceScanListener;
import tmsdk.fg.module.spacemanager.PhotoScanResult;
import tmsdk.fg.module.spacemanager.PhotoSimilarResult;
import tmsdk.fg.module.spacemanager.SpaceManager;

public class SpaceController {
    private static final String TAG = "SpaceController";
    private TextView bigFileSizeView;
    private TextView audioVideoSizeView;
    private TextView screenShotSizeView;
    private TextView similarSizeView;
    private BaseSlimmingAdapter.ViewHolder bigFileHolder;
    private BaseSlimmingAdapter.ViewHolder audioVideoHolder;
    private BaseSlimmingAdapter.ViewHolder screenShotHolder;
    private BaseSlimmingAdapter.ViewHolder similarHolder;
    /**
     * Set when setBigFileHolder replaces an existing holder, and read by onDestroy to skip one
     * clearing pass. For example, setting holder A and then holder B makes it true; the next
     * onDestroy only clears the flag and keeps B, and the one after that nulls every view.
     * volatile makes writes from one thread visible to others.
     */
    private volatile boolean viewReset = false;
    private SpaceManager spaceManager;
    private BigFileScanListener fileListener;
    private FileScanResult bigFileResult;
    /**
     * Assigned before startSimilarCategorise runs, which matters because the grouping thread reads
     * its mResultList.
     */
    private PhotoScanResult photoResult;
    final ISpaceScanListener photoScanListener = new ISpaceScanListener() {
        @Override
        public void onStart() {
            LogUtil.logWarn(TAG, "mPhotoScanListener onStart");
            if (callback != null) {
                callback.onScanStarted();
            }
        }

        @Override
        public void onFound(Object o) {

        }

        @Override
        public void onProgressChanged(int i) {

        }

        @Override
        public void onFinish(int aErrorCode, Object info) {
            LogUtil.logWarn(TAG, "mPhotoScanListener onFinish aErrorCode:" + aErrorCode);
            // A non-zero code skips grouping and calls resetResults, so the screenshot and similar
            // rows show zero and the callback receives null.
            if (aErrorCode == 0) {
                photoResult = (PhotoScanResult) info;
                LogUtil.logWarn(TAG,
                        "result.mInnerPicSize:" + photoResult.mInnerPicSize + "  result.mOutPicSize:"
                                + photoResult.mOutPicSize
                                + "  AllPhotoCount:" + photoResult.mPhotoCountAndSize.first
                                + "  AllPhotoSize:" + CleanupUtils
                                .formatSize(photoResult.mPhotoCountAndSize.second)
                                + "  ScreenShotsCount:" + photoResult.mScreenShotCountAndSize.first
                                + "  ScreenShotsSize:" + CleanupUtils
                                .formatSize(photoResult.mScreenShotCountAndSize.second));
                if (screenShotSizeView != null) {
                    screenShotSizeView.setText(CleanupUtils.formatSize(
                            photoResult.mScreenShotCountAndSize.second));
                    // setScreenShotHolder assigns the view and holder together, and onDestroy
                    // nulls them together, so a non-null view here comes with a holder.
                    screenShotHolder.showContent();
                }
                if (callback != null) {
                    callback.onPhotoResult(photoResult.mResultList);
                }
                startSimilarCategorise();
            } else {
                resetResults();
            }
        }

        @Override
        public void onCancelFinished() {
            LogUtil.logWarn(TAG, "mPhotoScanListener onCancelFinished:");
        }
    };
    final ISpaceScanListener bigFileScanListener = new ISpaceScanListener() {
        // Set by onCancelFinished and cleared by onStart. A finish that arrives after a cancel is
        // ignored, which leaves the rows and the listener untouched.
        boolean cancelled = false;

        @Override
        public void onFound(Object info) {
        }

        @Override
        public void onFinish(int aErrorCode, Object info) {
            LogUtil.logWarn(TAG, "mBigFileListener onFinish:");
            if (cancelled) {
                return;
            }
            // Only a FileScanResult is handled; any other info is ignored, and aErrorCode is not
            // consulted.
            if (info instanceof FileScanResult) {
                LogUtil.logWarn(TAG, "mBigFileListener onFinish FileScanResult");
                bigFileResult = (FileScanResult) info;
                LogUtil.logWarn(TAG,
                        "mBigFileListener mBigFiles.size:" + bigFileResult.mBigFiles.size());
                // bigFileSize sums big, audio and video files but is only logged. For example, 100
                // MB of big files plus 20 MB of audio plus 30 MB of video logs 150 MB, while the
                // media row shows 50 MB.
                long bigFileSize = 0L;
                for (FileInfo fileInfo : bigFileResult.mBigFiles) {
                    bigFileSize += fileInfo.mSize;
                    if (fileListener != null) {
                        fileListener.onBigFileFound(fileInfo);
                    }
                }
                if (fileListener != null && bigFileSizeView != null) {
                    // The row shows fileListener.getTotalSize(), the listener's own total after
                    // the onBigFileFound calls above, and it is updated only when a listener is
                    // set.
                    bigFileSizeView.setText(CleanupUtils.formatSize(fileListener.getTotalSize()));
                    bigFileHolder.showContent();
                }
                long mediaFileSize = 0L;
                for (FileInfo fileInfo : bigFileResult.mRadioFiles) {
                    bigFileSize += fileInfo.mSize;
                    mediaFileSize += fileInfo.mSize;
                }
                for (FileInfo fileInfo : bigFileResult.mVideoFiles) {
                    bigFileSize += fileInfo.mSize;
                    mediaFileSize += fileInfo.mSize;
                }
                LogUtil.logWarn(TAG, "bigfile size::  " + CleanupUtils.formatSize(bigFileSize));
                LogUtil.logWarn(TAG,
                        "Audio/Video File size::  " + CleanupUtils.formatSize(mediaFileSize));
                if (fileListener != null) {
                    // mRadioFiles is passed as the audio list, and this call comes after every
                    // onBigFileFound.
                    fileListener.onMediaFound(bigFileResult.mRadioFiles, bigFileResult.mVideoFiles);
                }
                if (audioVideoSizeView != null) {
                    audioVideoSizeView.setText(CleanupUtils.formatSize(mediaFileSize));
                    audioVideoHolder.showContent();
                }
            }
        }

        @Override
        public void onProgressChanged(int i) {
            LogUtil.logWarn(TAG, "mBigFileListener onProgressChanged:" + i);
        }

        @Override
        public void onCancelFinished() {
            LogUtil.logWarn(TAG, "mBigFileListener onCancelFinished:");
            cancelled = true;
        }

        @Override
        public void onStart() {
            cancelled = false;
            LogUtil.logWarn(TAG, "mBigFileListener onStart");
            if (fileListener != null) {
                fileListener.onBigFileScanStarted();
            }
        }
    };
    private ScanCallback callback;
    ISpaceScanListener similarScanListener = new ISpaceScanListener() {
        boolean cancelled = false;

        @Override
        public void onStart() {
            cancelled = false;
        }

        @Override
        public void onProgressChanged(int i) {
        }

        @Override
        public void onFound(Object o) {

        }

        @Override
        public void onFinish(int aErrorCode, Object info) {
            LogUtil.logWarn(TAG,
                    "mSimilarScanlistener onFinish isCancel:" + cancelled + "  aErrorCode"
                            + aErrorCode);
            // Unlike the big-file listener, a cancelled grouping resets the rows and sends null to
            // the callback.
            if (cancelled) {
                resetResults();
                return;
            }
            if (aErrorCode == 0) {
                // Sizes are summed over every item of every group. For example, groups holding 2
                // MB plus 3 MB and 1 MB give 6 MB.
                List<PhotoSimilarResult> result = (List<PhotoSimilarResult>) info;
                long totalSimilarSize = 0l;
                for (PhotoSimilarResult photokind : result) {
                    for (PhotoSimilarResult.PhotoSimilarBucketItem item : photokind.mItemList) {
                        totalSimilarSize += item.mFileSize;
                    }
                }
                if (similarSizeView != null) {
                    similarSizeView.setText(CleanupUtils.formatSize(totalSimilarSize));
                    similarHolder.showContent();
                }
                if (callback != null) {
                    callback.onSimilarResult(result);
                }
            } else {
                resetResults();
            }
        }

        @Override
        public void onCancelFinished() {
            cancelled = true;
        }
    };

    public SpaceController() {
        // Each new controller obtains the SpaceManager and appends its white path and custom
        // sdcard root before any scan can start.
        initManager();
    }

    public void setFileListener(BigFileScanListener fileListener) {
        this.fileListener = fileListener;
    }

    public void setBigFileHolder(BaseSlimmingAdapter.ViewHolder holder) {
        // Replacing an existing holder sets viewReset, so the next onDestroy keeps the new views.
        if (bigFileHolder != null) {
            viewReset = true;

            LogUtil.logWarn(TAG, "setBigFilesSizeTextView  hasViewReseted = " + viewReset);
        }
        bigFileSizeView = holder.sizeView;
        bigFileHolder = holder;
    }

    public void setAudioVideoHolder(BaseSlimmingAdapter.ViewHolder holder) {
        audioVideoSizeView = holder.sizeView;
        audioVideoHolder = holder;
    }

    public void setSimilarHolder(BaseSlimmingAdapter.ViewHolder holder) {
        similarSizeView = holder.sizeView;
        similarHolder = holder;
    }

    public void setScreenShotHolder(BaseSlimmingAdapter.ViewHolder holder) {
        screenShotSizeView = holder.sizeView;
        screenShotHolder = holder;
    }

    private void initManager() {
        spaceManager = ManagerCreatorF.getManager(SpaceManager.class);
        spaceManager.appendWhitePath("/1");
        spaceManager.appendCustomSdcardRoots("/storage/emulated/0/1");
    }

    public void startBigFileScan() {
        if (spaceManager != null) {
            LogUtil.logWarn(TAG, "startBigFileScan");
            spaceManager.bigFileScan(bigFileScanListener);
        }
    }

    public void startPhotoScan() {
        if (spaceManager != null) {
            spaceManager.photoScan(photoScanListener);
        }
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the similar and screenshot rows are zeroed; the big-file and audio/video rows keep
     * their values.
     */
    public void resetResults() {
        if (similarSizeView != null) {
            similarSizeView.setText(CleanupUtils.formatSize(0L));
            similarHolder.showContent();
        }
        if (screenShotSizeView != null) {
            screenShotSizeView.setText(CleanupUtils.formatSize(0L));
            screenShotHolder.showContent();
        }
        if (callback != null) {
            callback.onSimilarResult(null);
        }
    }

    private void startSimilarCategorise() {
        // Grouping runs on a new thread, so the photo listener's onFinish returns without waiting
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                spaceManager.photoSimilarCategorise(similarScanListener,
                        photoResult.mResultList);
            }
        }).start();
    }

    public void onDestroy() {
        LogUtil.logWarn(TAG, "onDestory  hasViewReseted = " + viewReset);
        // A pending reset is consumed here instead of clearing, so the holders set after the
        // replacement survive this call.
        if (viewReset) {
            viewReset = false;
        } else {
            bigFileSizeView = null;
            similarSizeView = null;
            audioVideoSizeView = null;
            screenShotSizeView = null;
            bigFileHolder = null;
            audioVideoHolder = null;
            similarHolder = null;
            screenShotHolder = null;
        }
    }

    /**
     * Called from the big-file listener in this order: onBigFileScanStarted on start,
     * onBigFileFound for each big file, getTotalSize for the row, then onMediaFound.
     */
    public interface BigFileScanListener {
        void onBigFileScanStarted();

        void onMediaFound(List<FileMedia> audioList, List<FileMedia> videoList);

        void onBigFileFound(FileInfo fileInfo);

        long getTotalSize();
    }

    /**
     * onScanStarted comes from the photo scan's start, onPhotoResult comes before grouping starts,
     * and onSimilarResult receives the groups, or null after a failure, cancel or reset.
     */
    public interface ScanCallback {
        void onScanStarted();

        void onPhotoResult(ArrayList<PhotoScanResult.PhotoItem> result);

        void onSimilarResult(List<PhotoSimilarResult> result);
    }

}
