/*
 * Binds a list of image paths to a RecyclerView of fixed-size ImageViews. createImageViewHolder
 * builds each padded, framed view, and the typed onBindViewHolder sets per-position margins and
 * starts a BitmapLoadTask for the path. A tap on an item whose bitmap has arrived opens
 * PhotoViewActivity with the full path list and the tapped position. The generic RecyclerView
 * overrides only forward to these typed methods, so every holder this adapter handles is an
 * ImageViewHolder.
 */
package com.bravimex.smartassist.features.upgrade.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.upgrade.core.download.BitmapLoadTask;
import com.bravimex.smartassist.features.upgrade.ui.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {


    private int itemWidth;
    private int itemHeight;
    //图片集合
    private List<String> paths;

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ImageViewHolder instances.
        onBindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    public PhotoAdapter(Context context, List<String> paths, int width,
                        int height) {
        this.context = context;
        this.paths = paths;
        this.itemWidth = width;
        this.itemHeight = height;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero items, so binding never runs against a null
        // list.
        return paths != null && paths.size() > 0 ? paths.size() : 0;
    }

    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        //第一张图片
        if (position == 0) {
            // Position 0 is tested before the last position, so a single path gets the outer left
            // margin and no right margin. With three paths, item 0 gets the outer left margin,
            // item 1 only the spacing, and item 2 the spacing plus the outer right margin.
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.detail_img_margin_left);
            params.rightMargin = 0;

        } else if (position == paths.size() - 1) {
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.detail_img_space);
            params.rightMargin = (int) context.getResources().getDimension(R.dimen.detail_img_margin_right);

        } else {

            params.leftMargin = (int) context.getResources().getDimension(R.dimen.detail_img_space);
            params.rightMargin = 0;

        }

        holder.image.setLayoutParams(params);

        // A new load task starts on every bind, including rebinds of a recycled holder.
        new BitmapLoadTask(context, paths.get(position)).execute(holder.image);

        //图片点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView mapview = holder.image;
                // The viewer opens only once a bitmap is in the view; taps before the load task
                // sets one do nothing.
                if (mapview != null && mapview.getDrawable() != null
                        && ((BitmapDrawable) mapview.getDrawable()).getBitmap() != null) {
                    Intent photoViewIntent = new Intent();
                    photoViewIntent.putExtra("position", position);
                    // paths must be an ArrayList at runtime for this cast, and position is the
                    // value captured at bind time.
                    photoViewIntent.putStringArrayListExtra("photo", (ArrayList<String>) paths);
                    photoViewIntent.setClass(context, PhotoViewActivity.class);
                    context.startActivity(photoViewIntent);
                }
            }
        });
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int nViewType) {
        ImageView image = new ImageView(parent.getContext());

        // Padding comes from the adapter's context and is equal on all sides, leaving room for the
        // background frame around the image.
        int padding = (int) context.getResources().getDimension(R.dimen.detail_img_bg_width);
        image.setPadding(padding, padding, padding, padding);
        image.setBackgroundResource(R.drawable.detail_img_bg);

        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageViewHolder holder = new ImageViewHolder(image);
        holder.image = image;
        return holder;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
