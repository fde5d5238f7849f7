/*
 * Lays out groups of similar photos as one flat RecyclerView list, each group shown as a date
 * title row followed by one row per photo. Flat positions are mapped to groups by summing item
 * counts: with group sizes [3,2] the rows are title 0, photos 1 to 3, title 4, photos 5 and 6,
 * seven rows in all. isTitle and getItemViewType pick the row kind, the two holders map a position
 * back to group and item indices, and refreshItem maps the other way. Ignoring a group removes it
 * and rebinds the whole list, and checking a photo flips its mSelected flag and reports group and
 * item index.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.holder.SimilarPhotoViewHolder;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnItemCheckChangedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

/**
 * 相似照片适配器
 */
public class SimilarPhotoListAdapter extends CheckableAdapter implements OnItemCheckChangedListener {

    /**
     * Kept by reference from the constructor; the holders read and change it directly.
     */
    private List<PhotoSimilarResult> groups = new ArrayList<>();

    private Context context;

    /**
     * When true, photo rows bind blank, with check mark hidden and image cleared.
     */
    private boolean selectMode = false;

    /**
     * Receives photo taps and the positions of ignored group titles.
     */
    private SimilarPhotoListener listener;

    /**
     * Receives check changes, both from photo rows and relayed through onItemCheckChanged.
     */
    private OnItemCheckChangedListener checkedListener;

    @Override
    public void onBindViewHolder(SimilarPhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SimilarPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SimilarPhotoListAdapter(Context context, List<PhotoSimilarResult> groups,
                                   SimilarPhotoListener listener, OnItemCheckChangedListener checkedListener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        this.checkedListener = checkedListener;
    }

    /**
     * Takes effect only for rows bound after the change, since bindHolder reads it.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public SimilarPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        SimilarPhotoViewHolder holder = null;
        // 0 is a title row and 1 a photo row, matching getItemViewType.
        if (viewType == 0) {
            holder = new SimilarPhotoTitleViewHolder(R.layout.layout_similar_photo_list_title, parent, viewType);
        } else if (viewType == 1) {
            holder = new SimilarPhotoItemViewHolder(R.layout.fragment_similar_photos_grid_item, parent, viewType);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? 0 : 1;
    }

    /**
     * With a list, position 0 is the first title; a later position is a title when it equals the
     * photos in groups 0..i plus the i + 1 titles passed. With sizes [3,2], i = 0 gives 3 + 1 = 4,
     * so position 4 is the second group's title.
     */
    public boolean isTitle(int position) {
        if (groups == null) {
            return false;
        }
        if (position == 0) {
            return true;
        }

        int headIndex = 0;
        int count = groups.size();
        if (count == 0) {
            return false;
        }

        // 统计前面所有的item的数量
        for (int i = 0; i < count; i++) {
            PhotoSimilarResult photoSimilar = groups.get(i);
            headIndex += photoSimilar.mItemList.size();
            if (position == headIndex + (i + 1)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void bindHolder(SimilarPhotoViewHolder holder, int position) {
        // Title rows bind with the position only; photo rows also get selectMode.
        if (holder instanceof SimilarPhotoTitleViewHolder) {
            holder.bind(groups, position);
        } else if (holder instanceof SimilarPhotoItemViewHolder) {
            holder.bind(groups, position, selectMode);
        }
    }

    /**
     * 根据时间戳获取时间字符串，格式：yyyy-MM-dd
     * @param timestamp 毫秒数
     */
    private String formatDate(long timestamp) {
        Date date = new Date();
        date.setTime(timestamp);
        // A new formatter is built per call and uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    /**
     * One title per group plus every photo, so sizes [3,2] give 2 + 5 = 7 rows. Unlike isTitle,
     * this needs groups to be non-null.
     */
    private int countItems() {
        int itemNum = 0;
        for (int i = 0; i < groups.size(); i++) {
            PhotoSimilarResult photoSimilar = groups.get(i);
            itemNum += photoSimilar.mItemList.size();
        }
        return groups.size() + itemNum;
    }

    /**
     * Title row showing a group's date and an ignore button; position is set in bind and read by
     * the click handler.
     */
    private class SimilarPhotoTitleViewHolder extends SimilarPhotoViewHolder<List<PhotoSimilarResult>> {
        public TextView dateText;
        public TextView ignoreButton;
        private int position;

        public SimilarPhotoTitleViewHolder(int layoutId, ViewGroup parent, int viewType) {
            super(layoutId, parent, viewType);
            dateText = (TextView) itemView.findViewById(R.id.similar_photo_date);
            ignoreButton = (TextView) itemView.findViewById(R.id.similar_photo_ignore);

            ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logWarn("SimilarPhotosListAdapter", "mIgnoreView onClick:" + position);
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Turns the title's flat position into a group index, for example position 4
                    // with sizes [3,2] gives group 1.
                    int index = findGroup(position);
                    groups.remove(index);
                    // Removing a group shifts every later position, so the whole list is rebound
                    // rather than a single row.
                    notifyDataSetChanged();
                    if (listener != null) {
                        // The listener gets the flat adapter position, not the group index.
                        listener.onIgnore(position);
                    }
                }
            });
        }

        @Override
        public void bind(List<PhotoSimilarResult> items, int position) {
            this.position = position;
            // The date comes from the group whose title sits at this position.
            int index = findGroupForTitle(this.position);
            PhotoSimilarResult photoSimilar = items.get(index);
            dateText.setText(formatDate(photoSimilar.mTime));
        }

        // 第几个GroupItem
        private int findGroup(int position) {
            int count = groups.size();
            int headIndex = 0;
            for (int i = 0; i < count; i++) {
                PhotoSimilarResult photoSimilar = groups.get(i);
                headIndex += photoSimilar.mItemList.size();
                // 每组前有一个标题行，所以i需要加1
                if (position == headIndex + (i + 1)) {
                    return i + 1;
                } else if (position < headIndex + (i + 1)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Only exact title positions resolve to their group; anything else, including 0, gives
         * group 0.
         */
        private int findGroupForTitle(int position) {
            if (position == 0) {
                return 0;
            }

            int headIndex = 0;
            int count = groups.size();
            for (int i = 0; i < count; i++) {
                PhotoSimilarResult photoSimilar = groups.get(i);
                headIndex += photoSimilar.mItemList.size();
                if (position == headIndex + (i + 1)) {
                    return i + 1;
                }
            }

            return 0;
        }
    }

    /**
     * Photo row; indices holds the group and item index for the bound position and is read by both
     * click handlers.
     */
    private class SimilarPhotoItemViewHolder extends SimilarPhotoViewHolder<List<PhotoSimilarResult>> {
        int[] indices = new int[2];
        ImageView imageView;
        int position;
        ImageView checkImage;

        public SimilarPhotoItemViewHolder(int layoutId, ViewGroup parent, int viewType) {
            super(layoutId, parent, viewType);
            imageView = (ImageView) itemView.findViewById(R.id.similar_photos_image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Skips the tap when the stored group index is no longer within groups, for
                    // example after the list has shrunk.
                    if (indices[0] <= groups.size() - 1) {
                        PhotoSimilarResult photoSimilar = groups.get(indices[0]);
                        if (listener != null) {
                            // Hands over the whole group's photo list together with the group and
                            // item index.
                            listener.onPhotoClick(photoSimilar.mItemList, indices[0], indices[1]);
                        }
                    }
                }
            });

            checkImage = (ImageView) itemView.findViewById(R.id.silimilar_photo_check_image);
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logWarn("SimilarPhotosListAdapter", "you click mCheckImageView:" + position);
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PhotoSimilarResult photoSimilar = groups.get(indices[0]);
                    PhotoSimilarResult.PhotoSimilarBucketItem photo = photoSimilar.mItemList.get(indices[1]);
                    boolean isSelected = photo.mSelected;
                    photo.mSelected = !isSelected;
                    // Removing and re-adding at the same index keeps the group's order and size.
                    photoSimilar.mItemList.remove(indices[1]);
                    photoSimilar.mItemList.add(indices[1], photo);
                    updateCheckBackground(!isSelected, (ImageView) v);
                    if (checkedListener != null) {
                        // Reports the new state with the group and item index.
                        checkedListener.onItemCheckChanged(isSelected ? false : true, indices[0], indices[1]);
                    }
                }
            });
        }

        private void updateCheckBackground(Boolean isSelected, ImageView imageView) {
            if (isSelected) {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.icon_similar_photo_checked));
            } else {
                imageView.setBackground(context.getResources().getDrawable(R.drawable.icon_similar_photo_normal));
            }
        }

        /**
         * Finds the first group whose boundary, photos so far plus i + 1, reaches position; the
         * item index is position minus that group's first photo row. With sizes [3,2] and position
         * 5: group 0 gives 3 + 1 = 4, too small, group 1 gives 5 + 2 = 7, which fits, and 5 - (5 -
         * 2 + 2) = 0 gives item 0. If no group fits, the group index stays at groups.size().
         */
        private int[] toGroupIndex(int position) {
            int[] indices = new int[2];
            int count = groups.size();
            int headIndex = 0, groupIndex = count, positionIndex = 0;

            for (int i = 0; i < count; i++) {
                PhotoSimilarResult photoSimilar = groups.get(i);
                headIndex += photoSimilar.mItemList.size();
                if (position <= headIndex + (i + 1)) {
                    groupIndex = i;
                    // 每组前有一个标题行，所以i需要加1
                    positionIndex = position - (headIndex - photoSimilar.mItemList.size() + (i + 1));
                    break;
                }
            }

            indices[0] = groupIndex;
            indices[1] = positionIndex;
            return indices;
        }

        @Override
        public void bind(List<PhotoSimilarResult> items, int position, boolean isRecycled) {

            if (isRecycled) {
                checkImage.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
            } else {
                this.position = position;
                // Indices are recomputed on every bind because positions shift when groups are
                // removed.
                indices = toGroupIndex(this.position);
                PhotoSimilarResult photoSimilar = groups.get(indices[0]);
                PhotoSimilarResult.PhotoSimilarBucketItem photo = photoSimilar.mItemList.get(indices[1]);
                String photoPath = photo.mPath;
                String imageUrl = ImageDownloader.Scheme.FILE.wrap(photoPath);
                updateCheckBackground(photo.mSelected, checkImage);
                // Memory-cached bitmaps are set at once; otherwise an async load runs with
                // memory-only caching, RGB_565 and EXIF orientation applied.
                if (ImageLoader.getInstance().getMemoryCache().get(imageUrl) != null) {
                    imageView.setImageBitmap(ImageLoader.getInstance().getMemoryCache().get(imageUrl));
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(false)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .considerExifParams(true)
                            .build();
                    checkImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
                }
            }
        }
    }

    /**
     * Inverse of toGroupIndex: adds one title plus all photos for each earlier group, then the
     * target's title and positionIndex. With sizes [3,2], group 1 item 0 gives (1 + 3) + (1 + 0) =
     * 5, and only that row is redrawn.
     */
    public void refreshItem(int groupIndex, int positionIndex) {
        int count = groupIndex + 1;
        int position = 0;
        for (int i = 0; i < count; i++) {
            PhotoSimilarResult photoSimilar = groups.get(i);
            if (i == groupIndex) {
                position += (1 + positionIndex);
            } else {
                position += (1 + photoSimilar.mItemList.size());
            }
        }
        notifyItemChanged(position);
    }

    @Override
    public void setAllChecked(boolean isChecked) {
        // Each group's mItemList is replaced by a new list of the same items, so an old list held
        // elsewhere, such as one passed to onPhotoClick, is no longer the group's list. Nothing is
        // redrawn here.
        List<PhotoSimilarResult> result = new ArrayList<>();
        for (PhotoSimilarResult photoSimilarResult : groups) {
            ArrayList<PhotoSimilarResult.PhotoSimilarBucketItem> items = new ArrayList<>();
            for (PhotoSimilarResult.PhotoSimilarBucketItem item : photoSimilarResult.mItemList) {
                item.mSelected = isChecked;
                items.add(item);
            }
            photoSimilarResult.mItemList = items;
            result.add(photoSimilarResult);
        }
        groups.clear();
        groups.addAll(result);
    }

    @Override
    public void onItemCheckChanged(Boolean isChecked, int firstIndex, int secondIndex) {
        if (checkedListener != null) {
            checkedListener.onItemCheckChanged(isChecked, firstIndex, secondIndex);
        }
    }
}
