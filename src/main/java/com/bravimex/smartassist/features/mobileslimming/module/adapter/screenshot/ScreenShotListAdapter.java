/*
 * Shows screenshot thumbnails in a RecyclerView grid and lets the user tick them. The RecyclerView
 * callbacks forward to createHolder and bindHolder, which build ScreenShotViewHolder rows over the
 * shared screenShots list. Each holder remembers its bound position so its click handlers can find
 * the model later. Tapping a thumbnail reports the whole list and the position to clickListener.
 * Tapping the check mark flips the model's selected flag in place and reports the new state to
 * checkedListener, while setAllChecked rewrites every flag at once.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.holder.SimilarPhotoViewHolder;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnFileListLoadedListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 截屏图片适配器
 */
public class ScreenShotListAdapter extends CheckableAdapter {

    // 截屏图集合
    private List<ScreenShotModel> screenShots = new ArrayList<>();

    private Context context;

    /**
     * Passed to each holder's bind as its isRecycled argument; it starts false and nothing in this
     * class assigns it, so rows bind with image and check mark shown.
     */
    private boolean selectMode = false;

    /**
     * Told the new selected state and the position after a check-mark tap.
     */
    private OnItemClickListener checkedListener;

    /**
     * Given the whole list and the tapped position when a thumbnail is tapped.
     */
    private OnFileListLoadedListener clickListener;

    /**
     * RecyclerView entry points delegate to the CheckableAdapter hooks createHolder and bindHolder
     * below.
     */
    @Override
    public void onBindViewHolder(SimilarPhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SimilarPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ScreenShotListAdapter(Context context, List<ScreenShotModel> screenShots,
                                 OnItemClickListener checkedListener, OnFileListLoadedListener clickListener) {
        this.context = context;
        // The list is kept by reference, so selection changes made by the holders show in the
        // caller's list too.
        this.screenShots = screenShots;
        this.checkedListener = checkedListener;
        this.clickListener = clickListener;
    }

    @Override
    public SimilarPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        LogUtil.logWarn("ScreenShotoListAdapter", "onCreateViewHolder");
        SimilarPhotoViewHolder holder = null;
        // Every row uses the same grid item layout; viewType is passed through but does not pick a
        // layout here.
        holder = new ScreenShotViewHolder(R.layout.fragment_similar_photos_grid_item, parent, viewType);
        return holder;
    }

    @Override
    public void bindHolder(SimilarPhotoViewHolder holder, int position) {
        LogUtil.logWarn("ScreenShotoListAdapter", "onBindViewHolder:" + position);
        // selectMode travels as the holder's isRecycled argument.
        holder.bind(screenShots, position, selectMode);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (screenShots == null) ? 0 : screenShots.size() ;
    }

    /**
     * Row for one screenshot; position is set in bind and read by both click handlers, so a click
     * acts on the row as last bound.
     */
    private class ScreenShotViewHolder extends SimilarPhotoViewHolder<List<ScreenShotModel>> {
        ImageView imageView;
        int position;
        ImageView checkImage;

        public ScreenShotViewHolder(int layoutId, ViewGroup parent, final int viewType) {
            super(layoutId, parent, viewType);
            imageView = (ImageView) itemView.findViewById(R.id.similar_photos_image);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the tap when the stored position equals RecyclerView.NO_POSITION.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (clickListener != null) {
                        clickListener.onFileListLoaded(screenShots, position);
                    }
                }
            });

            checkImage = (ImageView) itemView.findViewById(R.id.silimilar_photo_check_image);
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logWarn("ScreenShotoListAdapter", "you click mCheckImageView:" + position);
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The model is changed in place; removing and re-adding it at the same index
                    // leaves size and order unchanged, so toggling index 2 of five items still
                    // leaves five items with it at index 2.
                    ScreenShotModel screenShotModel = screenShots.get(position);
                    boolean isSelected = screenShotModel.selected;
                    screenShotModel.selected = !isSelected;
                    screenShots.remove(position);
                    screenShots.add(position, screenShotModel);
                    // Only the tapped check mark is redrawn, so the row's image is not reloaded.
                    updateCheckBackground(!isSelected, (ImageView) v);
                    if (checkedListener != null) {
                        // Reports the new state, true when the model has just become selected.
                        checkedListener.onItemClick((isSelected ? false : true), position);
                    }
                }
            });
        }

        /**
         * Picks the checked or normal drawable for the check-mark background.
         */
        private void updateCheckBackground(Boolean isSelected, ImageView imageView) {
            if (isSelected) {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.icon_similar_photo_checked));
            } else {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.icon_similar_photo_normal));
            }
        }

        @Override
        public void bind(List<ScreenShotModel> files, int position, boolean isRecycled) {

            // When the flag is set, the row is blanked: check mark hidden and image cleared.
            if (isRecycled) {
                checkImage.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
            } else {
                this.position = position;
                LogUtil.logWarn("ScreenShotoListAdapter", "refreshData:" + this.position);
                // Reads from the adapter's list, not from the files argument.
                ScreenShotModel screenShotModel = screenShots.get(this.position);
                String photoPath = screenShotModel.path;
                // Wraps the plain path in Universal Image Loader's file scheme, so it serves as
                // both load key and memory-cache key.
                String imageUrl = ImageDownloader.Scheme.FILE.wrap(photoPath);
                LogUtil.logWarn("ScreenShotoListAdapter", "refreshData screenShotModel.mPath:" + screenShotModel.path);
                updateCheckBackground(screenShotModel.selected, checkImage);
                // A bitmap already in the memory cache is set at once, without an async load.
                if (ImageLoader.getInstance().getMemoryCache().get(imageUrl) != null) {
                    imageView.setImageBitmap(ImageLoader.getInstance().getMemoryCache().get(imageUrl));
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise loads asynchronously, caching in memory only and decoding as
                    // RGB_565, which takes two bytes per pixel instead of the four of ARGB_8888.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    checkImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
                }
            }
        }
    }

    @Override
    public void setAllChecked(boolean isChecked) {
        // Sets every model's flag, then refills the same list object with the same models in the
        // same order; nothing is redrawn here.
        List<ScreenShotModel> result = new ArrayList<>();
        for (ScreenShotModel screenShotModel : screenShots) {
            screenShotModel.selected = isChecked;
            result.add(screenShotModel);
        }
        screenShots.clear();
        screenShots.addAll(result);
    }
}
