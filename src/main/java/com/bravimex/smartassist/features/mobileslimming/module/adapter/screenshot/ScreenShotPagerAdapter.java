/*
 * Supplies full-size screenshot pages to a PhotoPagerAdapter over the same kind of ScreenShotModel
 * list the grid uses. fillPage builds one ImageView per position and stores it in the inherited
 * viewCache, and setDefaultIndex toggles the selection of the model at a position.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.pager.PhotoPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 截屏图片轮播图adapter
 */
public class ScreenShotPagerAdapter extends PhotoPagerAdapter {

    private List<ScreenShotModel> screenShots;

    public ScreenShotPagerAdapter(Context context, List<ScreenShotModel> screenShots) {
        super(context);
        this.screenShots = screenShots;
    }

    @Override
    public int getItemCount() {
        return (screenShots == null) ? 0 : screenShots.size();
    }

    public ScreenShotModel getScreenShot(int position){
        // Returns null with no list or when position is past the last index, for example position
        // 3 on a three-item list.
        if(screenShots != null && position <= (screenShots.size() - 1)){
            return screenShots.get(position);
        }

        return null;
    }

    @Override
    public void fillPage(ViewGroup container, int position) {

        // A page is built only once per position; later calls keep the cached view.
        if (viewCache.get(position) == null) {

            ScreenShotModel screenShotModel = screenShots.get(position);

            String imageUrl = ImageDownloader.Scheme.FILE.wrap(screenShotModel.path);

            ImageView imageView = new ImageView(context);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Loads asynchronously into the new view, with memory-only caching and RGB_565.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
            viewCache.put(position, imageView);
        }
    }

    @Override
    public void setDefaultIndex(int position) {
        // Toggles the selected flag of the model at position in place, keeping its index;
        // positions past the end are ignored.
        if (position <= (screenShots.size() - 1)) {
            ScreenShotModel screenShotModel = screenShots.get(position);
            screenShotModel.selected = !screenShotModel.selected;
            screenShots.remove(position);
            screenShots.add(position, screenShotModel);
        }
    }
}
