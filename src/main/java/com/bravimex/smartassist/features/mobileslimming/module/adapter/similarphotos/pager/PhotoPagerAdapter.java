/*
 * Base pager adapter that keeps one view per page position in viewCache. A subclass builds a page
 * in fillPage and stores the view under that position. instantiateItem then adds the cached view
 * to the container and returns it as the page key, and destroyItem removes it from both. The page
 * count comes from the abstract getItemCount.
 */
package com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.pager;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class PhotoPagerAdapter extends BasePagerAdapter {

    protected Context context;

    protected SparseArray<View> viewCache;

    public PhotoPagerAdapter(Context context) {
        this.context = context;
        this.viewCache = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        fillPage(container, position);
        // fillPage must have stored a view under this position; otherwise SparseArray.get returns
        // null and that null is passed to addView.
        container.addView(viewCache.get(position));
        return viewCache.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the entry means a page that comes back into range is rebuilt by fillPage rather
        // than reused.
        viewCache.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * The base has no default page: it reports -1 and its setter ignores the value.
     */
    public int getDefaultIndex() {
        return -1;
    }

    public void setDefaultIndex(int defaultIndex) {

    }

    public abstract void fillPage(ViewGroup container, int position);

    public abstract int getItemCount();

}
