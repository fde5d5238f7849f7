/*
 * A screenshot tab that shows a grid of screenshots with a full-screen pager preview. initViews
 * binds the list and pager views, sets listType to 7 and registers a screenshot listener that
 * rerenders through showMainUi. Row clicks notify the tab listener and refresh the menu, and a
 * loaded file list opens the preview at the tapped position. While previewing, a page listener
 * keeps the n/total title and the pager checkbox in step with the page. refresh and clearTitle
 * return to the list and clear that title.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotListAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotModel;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotPagerAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.manager.SimilarPhotoLayoutManager;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnFileListLoadedListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnItemClickListener;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;

import java.util.List;

/**
 * 屏幕截图
 */
public class VideoListFragment extends BasePhotoListFragment<ScreenShotModel> implements OnItemClickListener,
        OnFileListLoadedListener {

    private TextView noFileText;

    /**
     * This is kept so openPreview can remove the previous page listener before adding a new one.
     * Without it, each preview would stack another listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected boolean hasItems() {
        return dataManager.getScreenshotCount() > 0;
    }

    @Override
    protected boolean isAllSelected() {
        return dataManager.areAllScreenshotsSelected();
    }

    @Override
    protected List<ScreenShotModel> filterData(List<ScreenShotModel> data) {
        return null == data ? dataManager.getScreenshotItems() : data;
    }

    @Override
    protected CheckableAdapter createAdapter(List<ScreenShotModel> filteredList) {
        return new ScreenShotListAdapter(activity, filteredList, this, this);
    }

    @Override
    protected boolean isEmpty() {
        return dataManager.getScreenshotCount() == 0;
    }

    @Override
    protected boolean isSelectMode() {
        return dataManager.areAllScreenshotsSelected();
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_similar_photos_list, container, false);
    }

    @Override
    protected void initViews() {

        listType = 7;
        noFileText = (TextView) rootView.findViewById(R.id.message_no_file);
        noFileText.setText(R.string.mobile_slimming_no_screenshot_message);

        // Load Fields for PagerView
        viewPagerContainer = (FrameLayout) rootView.findViewById(R.id.similar_slimming_viewpager_container);

        viewPager = (ViewPager) rootView.findViewById(R.id.similar_slimming_viewpager);
        // Load Fields for list View
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.similar_photo_empty_container);
        loadingView = (ProgressBar) rootView.findViewById(R.id.similar_photo_list_loading);
        listContainer = (FrameLayout) rootView.findViewById(R.id.similar_photo_list_container);

        // Load Fields for list View
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_similar_photo);
        // The grid uses spanCount, 4 columns.
        recyclerView.setLayoutManager(new SimilarPhotoLayoutManager(context, spanCount,
                1, false));
        recyclerView.setItemAnimator(null);

        dataManager.setScreenshotListener(new SpaceController2.ScreenshotListener() {
            @Override
            public void onScreenshotsChanged(List<ScreenShotModel> screenShotModels) {
                showMainUi(true, screenShotModels);
            }
        });
        // Null data makes filterData fetch the current screenshots. Until the screenshot scan
        // ends, an empty result shows the spinner.
        showMainUi(dataManager.isScreenshotScanned(), null);
    }

    /**
     * Only the tab listener and the menu are refreshed here, so the select-all state updates after
     * a row changes.
     */
    @Override
    public void onItemClick(Boolean isChecked, int position) {

        if (positionListener != null) {
            positionListener.onTabSelected(listType);
        }

        activity.invalidateOptionsMenu();
    }

    @Override
    public void onFileListLoaded(List<ScreenShotModel> result, int position) {
        // Opens the preview at the given position, with start passed as 0.
        openPreview(result, 0, position);
    }

    /**
     * 打开预览界面
     *
     * @param previewData
     *            预览数据
     * @param selectedIndex
     *            所选图片位置
     */
    protected void openPreview(List<ScreenShotModel> previewData, int start, int selectedIndex) {
        // Bringing the container to the front puts the pager above the list. This visible state is
        // what isViewPagerShown checks when building the menu.
        if (null != viewPagerContainer) {
            viewPagerContainer.bringToFront();
            viewPagerContainer.setVisibility(View.VISIBLE);
        }
        if (positionListener != null) {
            positionListener.onTabSelected(listType);
        }

        // true tells the host that no list is visible while previewing.
        if (progressListener != null) {
            progressListener.onItemChecked(true);
        }

        // A new pager adapter is built for each preview and stored in viewPagerAdapter, where
        // toggleCurrentPhoto and refreshData use it.
        viewPagerAdapter = new ScreenShotPagerAdapter(context, previewData);
        viewPager.setAdapter(viewPagerAdapter);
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
                LogUtil.logDebug("ScreenShotFragment", "onPageScrollStateChanged state:" + state);
                // The title and the pager checkbox refresh only once scrolling settles, so they
                // follow the final page rather than each frame.
                switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    updateTitle(viewPager.getCurrentItem() + 1);
                    activity.invalidateOptionsMenu();
                    break;
                default:
                    break;
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The title is set directly with a 1-based number; for example, selectedIndex 2 gives page
        // 3.
        updateTitle(selectedIndex + 1);
        viewPager.setCurrentItem(selectedIndex);
        activity.invalidateOptionsMenu();
    }

    @Override
    protected void updateTitle(int currentItem) {
        LogUtil.logDebug("ScreenShotFragment", "updateTitle currentItem:" + currentItem);

        // The text is built as current/count from the 1-based number and the adapter's count, so 3
        // with 10 pages gives "3/10". A value of -1 or a pager without an adapter yields null,
        // which clears the title. Nothing is sent if either view is missing.
        if (null != recyclerView && null != viewPager) {
            String screenShotPath = null;
            if (currentItem != -1 && viewPager.getAdapter() != null) {
                screenShotPath = currentItem + "/" + viewPager.getAdapter().getCount();
            }

            LogUtil.logDebug("ScreenShotFragment", "updateTitle result:" + screenShotPath);
            if (titleListener != null) {
                titleListener.onPathChosen(screenShotPath);
            }
        }
    }

    @Override
    protected void clearTitle() {
        // refresh calls this when returning to the list to clear the pager position title.
        if (titleListener != null) {
            titleListener.onPathChosen(null);
        }
    }

}
