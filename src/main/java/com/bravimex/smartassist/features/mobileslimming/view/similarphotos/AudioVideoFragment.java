/*
 * Shows audio and video items on a two-page ViewPager under a tab strip, reading each page's
 * selection state from dataManager and redrawing pages through AudioVideoPagerAdapter. initViews
 * finds the views, listens for pager scroll states, builds the tabs, registers for item changes
 * and shows the main UI. createAdapter dereferences viewPager without a check, so it needs
 * initViews to have run. It puts the pager adapter on the pager, with this fragment as its check
 * listener. Select-all clicks, page settles, refreshes and check changes report the current page's
 * tab id to positionListener (check changes only once the adapter exists), and most of them also
 * rebuild the options menu.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo.AudioVideoModel;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.audiovideo.AudioVideoPagerAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.BigFileItem;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.CheckedChangeListener;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Desc:视频音频界面
 */

public class AudioVideoFragment extends BasePhotoListFragment<AudioVideoModel>
        implements CheckedChangeListener {
    /**
     * Page 0 uses the image counts of dataManager and page 1 the video counts; other indexes
     * match neither.
     */
    private ViewPager viewPager;

    /**
     * String resource ids, one per tab, appended in setupTabIndicator; the navigator adapter uses
     * the list's size as the tab count.
     */
    private List<Integer> tabTitles = new ArrayList<>();

    /**
     * Assigned in createAdapter; every use below checks it for null first, so calls made before
     * then skip the page redraw.
     */
    private AudioVideoPagerAdapter audioVideoAdapter;

    /**
     * True only when the page on screen has at least one item; a missing pager or an index other
     * than 0 or 1 gives false.
     */
    @Override
    protected boolean hasItems() {
        boolean result = false;
        if (null == viewPager) {
            LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when doItemCheckChange");
        } else {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    result = 0 < dataManager.getImageItemCount();
                    break;
                case 1:
                    result = 0 < dataManager.getVideoItemCount();
                    break;
            }
        }
        return result;
    }

    /*在固定的在page中进行全选与否之间的转换 */
    @Override
    protected boolean isSelectMode() {
        // Select mode means the visible page is fully checked, so changing tabs alone can switch
        // it on or off.
        return isCurrentPageAllChecked();
    }

    /**
     * Asks dataManager about images for page 0 and videos for page 1; a null pager or any other
     * index gives false.
     */
    public boolean isCurrentPageAllChecked() {
        boolean isAllChecked = false;
        if (null == viewPager) {
            LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when doItemCheckChange");
        } else {
            switch (viewPager.getCurrentItem()) {
                case 0:
                    isAllChecked = dataManager.areAllImageItemsSelected();
                    break;
                case 1:
                    isAllChecked = dataManager.areAllVideoItemsSelected();
                    break;
            }
        }
        return isAllChecked;
    }

    @Override
    protected List<AudioVideoModel> filterData(List<AudioVideoModel> items) {
        return null;
    }

    /**
     * The items argument is not used: pages draw their content through the pager adapter, which
     * gets this fragment as its CheckedChangeListener.
     */
    @Override
    protected CheckableAdapter createAdapter(List<AudioVideoModel> items) {
        // setting up ViewPager
        audioVideoAdapter = new AudioVideoPagerAdapter(context, AudioVideoFragment.this);
        viewPager.setAdapter(audioVideoAdapter);
        // Null because this screen has no list adapter of its own.
        return null;
    }

    @Override
    protected boolean isEmpty() {
        // Empty only when both counts are zero; a single video with no images still counts as
        // content.
        return 0 == dataManager.getImageItemCount() && 0 == dataManager
                .getVideoItemCount();
    }

    @Override
    protected boolean isAllSelected() {
        // Same test as isSelectMode, so both follow the page that is currently shown.
        return isCurrentPageAllChecked();
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated without attaching; the returned view becomes rootView for initViews.
        return inflater.inflate(R.layout.fragment_bigfile_audio_video_list, container, false);
    }

    @Override
    protected void initViews() {
        listContainer = (FrameLayout) rootView.findViewById(
                R.id.bigfile_audio_video_list_container);

        emptyContainer = (LinearLayout) rootView.findViewById(
                R.id.bigfile_audio_video_empty_container);

        loadingView = (ProgressBar) rootView.findViewById(R.id.bigfile_list_audio_video_loading);

        // Assigned before setupTabIndicator and showMainUi, which both use the pager.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_big_audio_video_file);
        // Only scroll-state changes are handled; scroll offsets and onPageSelected are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.logWarn("AudioVideoFragment", "onPageScrollStateChanged state:" + state);
                // Sends false while the pager is dragging or settling and true once it is idle, so
                // a single swipe sends false, false and then true.
                if (null != selectionListener) {
                    selectionListener.onSelectAllChanged(state == ViewPager.SCROLL_STATE_IDLE);
                }
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Page work waits for the idle state, when getCurrentItem already holds
                        // the settled page, whether the change came from a swipe or a tab tap.
                        onPageChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        setupTabIndicator();

        // Any change in the scanned file items shows the main UI as loaded; the items passed in
        // are not read here.
        dataManager.setItemsListener(new SpaceController2.ItemsListener() {
            @Override
            public void onFileItemsChanged(List<BigFileItem> items) {
                showMainUi(true, null);
            }
        });

        // The first display uses the current scan state; the listener above was registered first
        // and reports later changes.
        showMainUi(dataManager.isBigFileScanned(), null);
    }

    /**
     * Reports the new page's tab id and rebuilds the options menu so it reflects that page's
     * selection state.
     */
    public void onPageChanged() {
        notifyTabSelection();
        activity.invalidateOptionsMenu();
    }

    /**
     * Builds one title view per tabTitles entry, in the same order as the pager pages, and links
     * the strip to the pager.
     */
    private void setupTabIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator1);

        // Hard coded here
        tabTitles.add(R.string.mobile_slimming_tab_audio);
        tabTitles.add(R.string.mobile_slimming_tab_video);

        CommonNavigator commonNavigator = new CommonNavigator(activity);
        // Adjust mode makes the titles share the navigator's width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return null == tabTitles ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                LogUtil.logWarn("AudioVideoFragment", "getTitleView index:"+index);
                ColorTransitionPagerTitleView simplePagerTitleView = new
                        ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles.get(index));
                // Unselected and selected title colors; the title view moves between them as the
                // pager scrolls.
                simplePagerTitleView.setNormalColor(Color.parseColor("#88000000"));
                simplePagerTitleView.setSelectedColor(Color.RED);
                final int index1 = index;
                // Tapping a title switches the pager to that page, which in turn triggers the
                // idle-state handling above.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index1);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#40c4ff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        // Dividers are requested only between titles, with 15 dp of padding converted to pixels.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(
                UIUtil.dip2px(activity, 15));

        // Forwards pager scroll events to the indicator so its line and title colors follow
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    public void onItemChecked(Boolean isChecked, int position) {
        if (null == viewPager) {
            LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when onItemClick");
        } else {
            LogUtil.logWarn("AudioVideoFragment", "position:" + position + "  isChecked:" + isChecked);
            refreshSelection();
        }
    }

    /**
     * When notifyTabSelection gives -1 because positionListener is null, this returns before the
     * page redraw and before the menu rebuild.
     */
    private void refreshSelection() {
        if (null != audioVideoAdapter) {
            int selectedIndex = notifyTabSelection();
            if (-1 == selectedIndex) {
                LogUtil.logWarn("AudioVideoFragment", "index is -1,when onItemClick");
                return;
            }

            audioVideoAdapter.notifyPageChanged(selectedIndex);
        }
        activity.invalidateOptionsMenu();
    }

    // Returns the current page index, or -1 when the pager or the tab listener is missing
    private int notifyTabSelection() {
        int selectedIndex = -1;
        if (null == viewPager) {
            LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when doItemCheckChange");
        } else {
            int currentItem = viewPager.getCurrentItem();
            LogUtil.logWarn("AudioVideoFragment", "currentItem:" + currentItem);
            if (null == positionListener) {
                LogUtil.logWarn("AudioVideoFragment",
                        "mOnItemCheckChangeListener is null,when doItemCheckChange");
            } else {
                // Page 0 is reported as tab id 3 and page 1 as 4; any other index reports nothing
                // but is still returned.
                switch (currentItem) {
                    case 0:
                        positionListener.onTabSelected(3);
                        break;
                    case 1:
                        positionListener.onTabSelected(4);
                        break;
                }
                selectedIndex = currentItem;
            }
        }
        return selectedIndex;
    }

    /**
     * Toggles the visible page: if every item is checked it unchecks them all, otherwise it checks
     * them all. Example: with 2 of 5 videos selected on page 1, isAllSelected is false, so
     * setPageAllChecked(1, true) is called.
     */
    @Override
    protected void onSelectAllClicked() {
        if (null == viewPager) {
            LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when clickAllSelectMenu");
        } else {
            int currentItem = viewPager.getCurrentItem();
            if (null != audioVideoAdapter) {
                LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when clickAllSelectMenu");

                audioVideoAdapter.notifyPageChanged(currentItem);
                audioVideoAdapter.setPageAllChecked(currentItem, !isAllSelected());
            }
            // Runs even when the adapter is still null, so the tab id and the menu are updated in
            // any case.
            notifyTabSelection();
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void notifyTypeCallback() {
        LogUtil.logWarn("AudioVideoFragment", "delete");
        // Same mapping as notifyTabSelection: page 1 gives 4 and any other page gives 3, passed to
        // typeCallback as the file type.
        int fileType = 3;
        if (viewPager.getCurrentItem() == 1) {
            fileType = 4;
        }
        if (null != typeCallback) {
            typeCallback.onDelete(fileType);
        }
    }

    @Override
    public void refresh() {
        LogUtil.logWarn("AudioVideoFragment", "refresh");
        // Reports the tab id before the empty check, so it runs even when the content view is then
        // shown for an empty screen.
        notifyTabSelection();
        // Empty means both counts are zero; in that case only showListContent runs and neither the
        // page redraw nor the menu rebuild happens.
        if (this.isEmpty()) {
            showListContent();
        } else if (null == viewPager) {
            LogUtil.logWarn("AudioVideoFragment", "mViewPager is null,when refresh");
        } else {
            if (null != audioVideoAdapter) {
                int currentItem = viewPager.getCurrentItem();
                if (-1 == currentItem) {
                    LogUtil.logWarn("AudioVideoFragment", "index is -1,when onItemClick");
                    return;
                }
                audioVideoAdapter.notifyPageChanged(currentItem);
            }
            activity.invalidateOptionsMenu();
        }
    }
}
