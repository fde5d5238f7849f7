/*
 * Lists similar-photo results in a grid under full-width title rows, and swaps to a pager preview
 * when a photo is clicked. It fills fields and hooks declared by BasePhotoListFragment. initViews
 * finds the views, sets up the grid and registers for results, and the overridden queries answer
 * from the shared dataManager. Results reach the list through showMainUi, from the result listener
 * or from stored results on first fill. Adapter callbacks report listType to positionListener and
 * rebuild the options menu.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.SimilarPhotoListAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.SimilarPhotoPagerAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.SimilarPhotoListener;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.manager.SimilarPhotoLayoutManager;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnItemCheckChangedListener;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2.SimilarPhotoResultsListener;

import java.util.ArrayList;
import java.util.List;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

public class SimilarPhotoFragment extends BasePhotoListFragment<PhotoSimilarResult> implements SimilarPhotoListener, OnItemCheckChangedListener {

    /**
     * Four photos share a row, and title rows take all four spans, so each group starts on its own
     * line.
     */
    private final int spanCount = 4;

    private ViewPager.OnPageChangeListener pageChangeListener;

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_similar_photos_list, container, false);
    }

    @Override
    protected void initViews() {
        // Passed to positionListener.onTabSelected on every click, ignore and check change.
        listType = 5;
        //init viewpager
        viewPagerContainer = (FrameLayout)rootView.findViewById(R.id.similar_slimming_viewpager_container);
        viewPager = (ViewPager)rootView.findViewById(R.id.similar_slimming_viewpager);
        emptyContainer = (LinearLayout)rootView.findViewById(R.id.similar_photo_empty_container);
        loadingView = (ProgressBar)rootView.findViewById(R.id.similar_photo_list_loading);
        listContainer = (FrameLayout)rootView.findViewById(R.id.similar_photo_list_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_similar_photo);
        // With no item animator, the range refresh when scrolling stops rebinds rows in place
        // instead of animating them.
        recyclerView.setItemAnimator(null);

        SimilarPhotoLayoutManager layoutManager = new SimilarPhotoLayoutManager(context,
                spanCount,LinearLayoutManager.VERTICAL,false);
        layoutManager.setSpanSizeProvider(new SimilarPhotoLayoutManager.SpanSizeProvider() {
            @Override
            public int getSpanSize2(int position) {
                // The cast needs the adapter from createAdapter to be a SimilarPhotoListAdapter. A
                // title at position 0 spans 4 columns, and each photo after it takes one column.
                return ((SimilarPhotoListAdapter)adapter).isTitle(position) ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if(recyclerView.getAdapter() instanceof SimilarPhotoListAdapter){
                    SimilarPhotoListAdapter adapter = (SimilarPhotoListAdapter)recyclerView.getAdapter();
                    // Select mode is on while the list drags or settles and off once it stops. On
                    // stop, only the visible rows are rebound: first 8 and last 19 gives 12 items
                    // starting at 8. The cast below needs the layout manager to be a
                    // LinearLayoutManager.
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_IDLE:
                            adapter.setSelectMode(false);
                            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                            int startPosition = layoutManager.findFirstVisibleItemPosition();
                            int endPosition = layoutManager.findLastVisibleItemPosition();
                            adapter.notifyItemRangeChanged(startPosition, endPosition-startPosition+1);
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            adapter.setSelectMode(true);
                            break;
                    }
                }
            }
        });


        dataManager.setSimilarPhotoListener(new SimilarPhotoResultsListener() {
            @Override
            public void onSimilarPhotosChanged(final List<PhotoSimilarResult> results) {
                // Each delivery passes true as the scanned flag, with the new list as non-null
                // data, so filterData keeps that list.
                showMainUi(true, results);
            }
        });
        // Initial fill: null data makes filterData take the controller's stored results. The flag
        // tells whether a scan has already run.
        showMainUi(dataManager.isSimilarPhotoScanned(),null);
    }

    @Override
    protected boolean isEmpty() {
        // isEmpty and hasItems both read the controller's result count, one testing for zero and
        // the other for above zero.
        return dataManager.getSimilarPhotoResultCount() == 0;
    }

    @Override
    protected CheckableAdapter createAdapter(List<PhotoSimilarResult> data) {
        return new SimilarPhotoListAdapter(context, data, this, this);
    }

    @Override
    protected void updateTitle(int pagePosition) {
        LogUtil.logWarn("SimilarPhotoFragment", "updateTitle currentItem:" + pagePosition);
        if(null != recyclerView && null != viewPager) {
            String title = null;
            // Builds a 1-based "n/count" label, because callers pass the pager item plus one: the
            // third of 8 photos gives "3/8". A position of -1, or a pager with no adapter, sends
            // null instead.
            if (-1 != pagePosition && null != viewPager.getAdapter()) {
                int count = viewPager.getAdapter().getCount();
                title = pagePosition + "/" + count;
            }
            LogUtil.logWarn("SimilarPhotoFragment","updateTitle result:"+title);
            if(null != titleListener){
                titleListener.onPathChosen(title);
            }
        }
    }

    @Override
    protected void clearTitle() {
        if(null != titleListener){
            titleListener.onPathChosen(null);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    protected List<PhotoSimilarResult> filterData(List<PhotoSimilarResult> data) {
        // Any non-null list, even an empty one, is returned unchanged. Only null falls back to the
        // stored results.
        if(null == data){
            data = dataManager.getSimilarPhotoResults();
        }
        return data;
    }

    @Override
    protected boolean isAllSelected() {
        return dataManager.areAllSimilarPhotosSelected();
    }

    @Override
    protected boolean hasItems() {
        return dataManager.getSimilarPhotoResultCount()>0;
    }

    @Override
    protected boolean isSelectMode() {
        return dataManager.areAllSimilarPhotosSelected();
    }

    @Override
    public void onPhotoClick(ArrayList<PhotoSimilarResult.PhotoSimilarBucketItem> photoList, int clickIndex, int photoIndex) {
        showBuckets(photoList, clickIndex, photoIndex);
    }

    @Override
    public void onIgnore(int position) {
        LogUtil.logWarn("SimilarPhotoFragment","you click onIgnoreClick:"+position);
        // Reports listType as the click and check paths do. Once the result count reaches zero,
        // showListContent is called.
        if(null != positionListener) {
            positionListener.onTabSelected(listType);
        }
        if(dataManager.getSimilarPhotoResultCount()==0){
            showListContent();
        }
    }

    @Override
    public void onItemCheckChanged(Boolean isChecked, int currentPosition, int totalCheckedCount) {
        if(null != positionListener) {
            positionListener.onTabSelected(listType);
        }
        // invalidateOptionsMenu makes the activity rebuild its options menu after the check
        // change.
        activity.invalidateOptionsMenu();
    }

    /**
     * Swaps the list for the pager. It hides the clear bar and opens the pager at photoIndex.
     */
    private void showBuckets(ArrayList<PhotoSimilarResult.PhotoSimilarBucketItem> photoList, int clickIndex, int photoIndex) {
        //init viewpager
        if(null != viewPagerContainer){
            // bringToFront draws the pager container above its siblings, and the list container is
            // set to GONE.
            viewPagerContainer.bringToFront();
            viewPagerContainer.setVisibility(View.VISIBLE);
        }
        if(null != listContainer){
            listContainer.setVisibility(View.GONE);
        }
        //set list page size
        if(null != positionListener) {
            positionListener.onTabSelected(listType);
        }
        //hide the clear bar while previewing
        if(null != progressListener) {
            progressListener.onItemChecked(true);
        }
        // A new pager adapter is built on every open, from the clicked group's photos and
        // clickIndex.
        viewPagerAdapter = new SimilarPhotoPagerAdapter(context,photoList,clickIndex);
        viewPager.setAdapter(viewPagerAdapter);
        // The page listener from the previous open is removed first. Without this, each open would
        // add another listener, and each idle state would update the title once per earlier open.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.logWarn("SimilarPhotoFragment","onPageScrollStateChanged state:"+state);
                    // Only the idle state acts. Once a swipe settles, the title shows the current
                    // item plus one, and the menu is rebuilt.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            updateTitle(viewPager.getCurrentItem() + 1);
                            activity.invalidateOptionsMenu();
                            break;
                    }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The title is set from photoIndex directly, so photoIndex 2 gives "3/count" without
        // waiting for the pager to report idle.
        updateTitle(photoIndex+1);
        viewPager.setCurrentItem(photoIndex);
        activity.invalidateOptionsMenu();
    }
}
