/*
 * Lists the space-slimming scan categories, starts the matching background scan the first time a
 * row is bound, and opens a file list screen for a tapped category. The adapter registers itself
 * as its own click listener. It shares the SpaceController2 singleton with the scans, and the row
 * holders are handed to that singleton. Per-adapter flags make each scan start only once per
 * adapter instance, and later binds show the scanned total once that scan is no longer running.
 * setClickEnabled switches all taps on or off at once.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.mobileslimming.MobileSlimmingFileListActivity;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;
import com.bravimex.smartassist.features.mobileslimming.module.category.AudioVideoCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.BigFilesCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.ModuleItem;
import com.bravimex.smartassist.features.mobileslimming.module.category.ScreenshotsCategory;
import com.bravimex.smartassist.features.mobileslimming.module.category.SimilarPhotosCategory;

public class MobileSlimmingListAdapter extends BaseSlimmingAdapter implements OnItemClickListener {
    private final SpaceController2 scanner;
    private boolean clickEnabled = true;
    /**
     * These flags last for the adapter's lifetime, so a new adapter instance starts the scans
     * again.
     */
    private boolean cacheScanStarted = false;
    private boolean photoScanStarted = false;

    public MobileSlimmingListAdapter(Context context) {
        super(context);
        scanner = SpaceController2.getInstance();
        setItemClickListener(this);
    }

    @Override
    protected void initItems() {
        slimmingItems.add(new BigFilesCategory());
        slimmingItems.add(new SimilarPhotosCategory());
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ModuleItem item = slimmingItems.get(position);
        holder.iconView.setImageResource(item.getIconRes());
        holder.titleView.setText(context.getResources().getText(item.getTitleRes()));
        if (item instanceof BigFilesCategory) {
            scanner.addSizeViewListener(holder);
            // The first bind starts the scan and shows the spinner. A rebind after the scan
            // finished shows the formatted total. A rebind while the scan still runs leaves the
            // row's visibility as it was.
            if (!cacheScanStarted) {
                cacheScanStarted = true;
                scanner.startBigFileScan();
                holder.showProgress();
            } else if (!scanner.isBigFileScanning()) {
                holder.showContent();
                holder.sizeView.setText(CleanupUtils.formatSize(scanner.getFileItemsTotalSize()));
            }
        } else if (item instanceof AudioVideoCategory) {
            scanner.removeSizeViewListener(holder);
            if (scanner.isBigFileScanned()) {
                holder.sizeView.setText(CleanupUtils.formatSize(scanner.getImageItemsTotalSize() + scanner.getVideoItemsTotalSize()));
            }
        } else if (item instanceof SimilarPhotosCategory) {
            scanner.addSizeViewCallback(holder);
            LogUtil.logWarn("MobileSlimmingRecylerAdapter", "startPhotoScan");
            // Same start-once pattern as the big file row, using the similar photo scan and its
            // total.
            if (!photoScanStarted) {
                photoScanStarted = true;
                scanner.startSimilarPhotoScan();
                holder.showProgress();
            } else if (!scanner.isSimilarPhotoScanning()) {
                holder.showContent();
                holder.sizeView.setText(CleanupUtils.formatSize(scanner.getSimilarPhotosTotalSize()));
            }
        } else if (item instanceof ScreenshotsCategory) {
            scanner.removeSizeViewCallback(holder);
            if (scanner.isScreenshotScanned()) {
                holder.sizeView.setText(CleanupUtils.formatSize(scanner.getScreenshotsTotalSize()));
            }
        }
    }
    public void setClickEnabled(final boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public void onItemClick(View view, int position) {
        // While clicks are disabled, taps are dropped, not queued.
        if (!clickEnabled) {
            return;
        }
        if (slimmingItems != null) {
            final int count = slimmingItems.size();
            // Guards against NO_POSITION (-1) from the holder and against taps on rows removed
            // since they were bound.
            if (count == 0 || position >= count || position < 0) {
                return;
            }
            ModuleItem slimmingItem = slimmingItems.get(position);
            Intent intent = new Intent(context, MobileSlimmingFileListActivity.class);
            Bundle bundle = new Bundle();
            // The ModuleItem travels as a Serializable extra under "MobileSlimmingInfo", so the
            // receiving activity must read that key.
            bundle.putSerializable("MobileSlimmingInfo", slimmingItem);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
