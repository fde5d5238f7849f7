/*
 * Pages through the photos of one similar-photo group, building each page's ImageView lazily into
 * the inherited viewCache. The constructor's limit is returned as the default index, and
 * setDefaultIndex toggles a photo's mSelected flag in the shared list.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.pager.PhotoPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

/**
 * 相似照片轮播图adapter
 */
public class SimilarPhotoPagerAdapter extends PhotoPagerAdapter {

    /**
     * Kept by reference, so toggles made here change the caller's list.
     */
    private ArrayList<PhotoSimilarResult.PhotoSimilarBucketItem> photos;

    /**
     * Returned unchanged by getDefaultIndex.
     */
    private int limit;

    public SimilarPhotoPagerAdapter(Context context,
                                    ArrayList<PhotoSimilarResult.PhotoSimilarBucketItem> photos, int limit) {
        super(context);
        this.photos = photos;
        this.limit = limit;
    }

    public PhotoSimilarResult.PhotoSimilarBucketItem getItem(int position){
        // Returns null with no list or with a position past the end.
        if(photos != null && position <= (photos.size() - 1)){
            return photos.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount(){
        return (photos == null)?0:photos.size();
    }

    @Override
    public void fillPage(ViewGroup container, int position) {
        // Only the first call for a position creates a view; EXIF orientation is applied when
        // decoding.
        if (viewCache.get(position) == null) {
            PhotoSimilarResult.PhotoSimilarBucketItem photo = photos.get(position);
            String path = photo.mPath;

            String imageUrl = ImageDownloader.Scheme.FILE.wrap(path);

            ImageView imageView = new ImageView(context);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
            viewCache.put(position, imageView);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its view, so identity decides the match.
        return view == object;
    }

    @Override
    public int getDefaultIndex() {
        return limit;
    }

    @Override
    public void setDefaultIndex(int position) {
        // Toggles mSelected at position in place and keeps the order; positions past the end are
        // ignored.
        if (position <= (photos.size() - 1)) {
            PhotoSimilarResult.PhotoSimilarBucketItem photo = photos.get(position);
            photo.mSelected = !photo.mSelected;
            photos.remove(position);
            photos.add(position, photo);
        }
    }
}
