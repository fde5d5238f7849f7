/*
 * Base fragment for one tab of the slimming scan screen, with a list view and, in some subclasses,
 * a full-screen pager preview. onCreateView fetches the shared SpaceController2 singleton, asks
 * the subclass for its layout, and then lets initViews bind views, set listType and register for
 * data. Subclasses call showMainUi whenever data arrives, which picks one of three states (empty,
 * loading, list) and builds a fresh adapter. Most state changes end with invalidateOptionsMenu,
 * and updateMenu reads the subclass's selection hooks to choose the select-all title or icon and
 * the pager checkbox icon.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotListAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotModel;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.screenshot.ScreenShotPagerAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.SimilarPhotoListAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.SimilarPhotoPagerAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.similarphotos.pager.PhotoPagerAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnItemCheckedListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnPathChosenListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnSelectAllListener;
import com.bravimex.smartassist.features.mobileslimming.module.listener.OnTabSelectedListener;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tmsdk.fg.module.spacemanager.PhotoSimilarResult;

/**
 * 扫描界面基类 tab页对应的每一个tab都继承此Fragment
 *
 * @param <E> 列表元素类型
 */
public abstract class BasePhotoListFragment<E> extends Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * Both are set to the host activity in onCreateView and set back to null in onDestroy. Any
     * code that calls activity.invalidateOptionsMenu must therefore run only between those two
     * callbacks.
     */
    protected Context context;
    protected FragmentActivity activity;
    protected View rootView;
    /**
     * The containers below are bound by the subclass in initViews. Each show method null-checks
     * them, so a subclass may leave some unbound; PhotoListFragment binds no pager views.
     */
    protected LinearLayout emptyContainer;
    protected ProgressBar loadingView;
    protected FrameLayout listContainer;
    protected FrameLayout viewPagerContainer;
    protected RecyclerView recyclerView;
    protected ViewPager viewPager;
    /**
     * This is the shared scan data source. Subclasses read counts and selection from it and
     * register their data listeners on it.
     */
    protected SpaceController2 dataManager;

    // 网格列数
    protected final int spanCount = 4;
    /**
     * Each subclass sets this in initViews. It is the value passed to onTabSelected and
     * onDelete, and the value compared with 5 for tracking.
     */
    protected int listType;
    /**
     * This is the longest select-all menu title shown before it is cut. A 20-character string
     * becomes its first 14 characters plus "...", 17 characters in all.
     */
    private int maxTitleLength = 14;

    /**
     * It is replaced with a new adapter on every showListData call and stays null until the first
     * non-empty result arrives.
     */
    protected CheckableAdapter adapter;
    /**
     * A subclass sets this when it opens the pager preview. toggleCurrentPhoto dereferences it, so
     * the pager menu action must only be reachable after a preview has been opened.
     */
    protected PhotoPagerAdapter viewPagerAdapter;

    /**
     * The host sets these and onDestroy clears them. positionListener receives listType after each
     * selection or state change. progressListener gets true when the list is hidden and false when
     * it is shown. titleListener gets the pager position text, or null to clear it.
     */
    protected OnSelectAllListener selectionListener;
    protected OnItemCheckedListener progressListener;
    protected OnTabSelectedListener positionListener;
    protected OnPathChosenListener titleListener;

    protected FileListCallback typeCallback;

    /**
     * The host uses this to learn which tab reported a delete; notifyTypeCallback passes it the
     * listType.
     */
    public interface FileListCallback {
        void onDelete(int type);
    }

    public void setPositionListener(OnTabSelectedListener listener) {
        positionListener = listener;
    }

    public void setProgressListener(OnItemCheckedListener listener) {
        progressListener = listener;
    }

    public void setTitleListener(OnPathChosenListener listener) {
        titleListener = listener;
    }

    public void setSelectionListener(OnSelectAllListener listener) {
        selectionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // These fields must be set before createView and initViews run, because subclasses use
        // context and dataManager while binding views and registering listeners.
        activity = getActivity();
        context = activity;
        LogUtil.logDebug(TAG, "BaseFragment onCreateView SpaceControllerManager.getInstance()");
        dataManager = SpaceController2.getInstance();
        rootView = createView(inflater, container);
        // A null layout would fail later in initViews at its findViewById calls, so it is rejected
        // here with an explicit message.
        if (null == rootView) {
            throw new NullPointerException("Fragment content view is null.");
        }
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabling the menu here makes onCreateOptionsMenu and onPrepareOptionsMenu run. initData
        // is a hook that subclasses can override to load data once the views exist.
        setHasOptionsMenu(true);
        initData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mobileslimming_filelist_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs on every invalidateOptionsMenu, so the menu follows the current selection and
        // pager state.
        updateMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Nothing changes unless both checkbox items exist in the menu. The list checkbox is visible
     * only when hasItems is true. While the pager preview is visible, the list checkbox is hidden
     * again and the pager checkbox takes its place.
     */
    protected void updateMenu(Menu menu) {
        if (null != menu) {
            MenuItem checkBoxListItem = menu.findItem(R.id.action_mobile_slimming_checkbox);
            if (checkBoxListItem != null) {
                MenuItem checkBoxViewPagerItem = menu.findItem(R.id.action_mobile_slimming_checkbox_viewpager);
                if (checkBoxViewPagerItem != null) {
                    boolean hasItems = hasItems();
                    checkBoxListItem.setVisible(hasItems);
                    if (hasItems) {
                        CharSequence itemTitle = checkBoxListItem.getTitle();
                        // In text mode the title reads "not all select" when everything is
                        // selected and "all select" otherwise, so a tap does the opposite of the
                        // current state. In icon mode the icon switches between checked and normal
                        // instead.
                        if (isSelectAllTitle(itemTitle)) {
                            int resId = isAllSelected() ? R.string.mobile_slimming_not_all_select :
                                    R.string.mobile_slimming_all_select;
                            String titleStr = activity.getResources().getString(resId);
                            LogUtil.logDebug(TAG, "titleStr:" + titleStr + " ,len:" + titleStr.length());
                            if (titleStr.length() > maxTitleLength) {
                                titleStr = titleStr.substring(0, maxTitleLength) + "...";
                            }
                            checkBoxListItem.setTitle(titleStr);
                        } else {
                            checkBoxListItem.setIcon(isAllSelected() ? R.drawable.icon_toolbar_menu_checked :
                                    R.drawable.icon_toolbar_menu_normal);
                        }
                    }
                    // The pager checkbox reflects only the page currently shown. For similar
                    // photos it reads the bucket item's mSelected, and for screenshots the model's
                    // selected flag. It stays unchecked when the item is null or the adapter is
                    // any other type.
                    if (isViewPagerShown()) {
                        checkBoxListItem.setVisible(false);
                        checkBoxViewPagerItem.setVisible(true);
                        boolean isSelected = false;
                        if (viewPager.getAdapter() instanceof SimilarPhotoPagerAdapter) {
                            SimilarPhotoPagerAdapter pagerAdapter = (SimilarPhotoPagerAdapter) viewPager.getAdapter();
                            PhotoSimilarResult.PhotoSimilarBucketItem item = pagerAdapter.getItem(viewPager
                                    .getCurrentItem());
                            isSelected = null == item ? false : item.mSelected;
                        } else if (viewPager.getAdapter() instanceof ScreenShotPagerAdapter) {
                            ScreenShotPagerAdapter pagerAdapter = (ScreenShotPagerAdapter) viewPager.getAdapter();
                            ScreenShotModel screenShotModel = pagerAdapter.getScreenShot(viewPager.getCurrentItem());
                            if (null != screenShotModel) {
                                isSelected = screenShotModel.selected;
                            }
                        }
                        checkBoxViewPagerItem.setIcon(isSelected ? R.drawable.icon_similar_photo_checked : R.drawable
                                .icon_similar_photo_normal);
                    } else {
                        checkBoxViewPagerItem.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Text mode is chosen when the item's current title matches either select-all string; any
     * other title means icon mode.
     */
    private boolean isSelectAllTitle(CharSequence title) {
        String selectedAll = context.getResources().getString(R.string.mobile_slimming_all_select);
        return context.getResources().getString(R.string.mobile_slimming_not_all_select).equals(title)
                || selectedAll.equals(title);
    }

    /**
     * Every item is set to the opposite of isSelectMode, so when all are selected this clears
     * them, and otherwise it selects all. The menu is invalidated even without an adapter.
     */
    protected void onSelectAllClicked() {
        if (null != adapter) {
            adapter.setAllChecked(!isSelectMode());
            adapter.notifyDataSetChanged();
            if (positionListener != null) {
                positionListener.onTabSelected(listType);
            }
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * The page now shown is stored as the pager adapter's default index. Then the affected list
     * rows are redrawn: for similar photos both the previous and the new index, for screenshots
     * only the current one. Rebuilding the menu afterwards updates the pager checkbox icon.
     */
    protected void toggleCurrentPhoto() {
        int lastIndex = viewPagerAdapter.getDefaultIndex();
        int currentIndex = viewPager.getCurrentItem();

        viewPagerAdapter.setDefaultIndex(currentIndex);

        if (adapter instanceof SimilarPhotoListAdapter) {
            ((SimilarPhotoListAdapter) adapter).refreshItem(lastIndex, currentIndex);
        } else if (adapter instanceof ScreenShotListAdapter) {
            adapter.notifyItemChanged(currentIndex);
        }

        activity.invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mobile_slimming_checkbox:
                onSelectAllClicked();
                break;
            case R.id.action_mobile_slimming_checkbox_viewpager:
                toggleCurrentPhoto();
                break;
            default:
                break;
        }
        // The base result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onVisible is a hook that runs on every resume.
        onVisible();
    }

    protected void onVisible() {
        // DO nothing.
    }

    protected void initData() {
        // DO nothing.
    }

    protected abstract void initViews();

    /**
     * Shows the empty container and hides the list, loading and pager views. showMainUi calls this
     * when the scan has finished with no items. progressListener gets true because no list is
     * visible.
     */
    protected void showListContent() {
        if (null != emptyContainer) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
        if (null != listContainer) {
            listContainer.setVisibility(View.GONE);
        }

        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        if (null != viewPagerContainer) {
            viewPagerContainer.setVisibility(View.GONE);
        }
        if (progressListener != null) {
            progressListener.onItemChecked(true);
        }

        activity.invalidateOptionsMenu();
    }

    /**
     * Shown while the scan is still running and no items exist yet. Unlike showListContent, this
     * does not rebuild the menu.
     */
    protected void showLoadingContent() {
        if (null != emptyContainer) {
            emptyContainer.setVisibility(View.GONE);
        }
        if (null != listContainer) {
            listContainer.setVisibility(View.GONE);
        }

        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (null != viewPagerContainer) {
            viewPagerContainer.setVisibility(View.GONE);
        }
        if (progressListener != null) {
            progressListener.onItemChecked(true);
        }

    }

    /**
     * Shows the list and builds a new adapter from filteredList each time, dropping the previous
     * one. Listeners are told the tab and the list state before the new adapter is created and
     * attached.
     */
    protected void showListData(List<E> filteredList) {
        if (null != emptyContainer) {
            emptyContainer.setVisibility(View.GONE);
        }
        if (null != listContainer) {
            listContainer.setVisibility(View.VISIBLE);
        }

        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        if (null != viewPagerContainer) {
            viewPagerContainer.setVisibility(View.GONE);
        }

        if (positionListener != null) {
            positionListener.onTabSelected(listType);
        }

        if (progressListener != null) {
            progressListener.onItemChecked(false);
        }

        adapter = createAdapter(filteredList);
        if (null != adapter && null != recyclerView) {

            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The screen is chosen from the subclass's isEmpty check on the data source, not from data.
     * With no items it shows the empty view if isScanFinished is true, and the spinner otherwise.
     * With items it shows the result of filterData, which subclasses use to load the full list
     * when data is null. The title is cleared first.
     */
    protected void showMainUi(boolean isScanFinished, List<E> data) {
        LogUtil.logDebug(TAG, "showMainUI isScanFinish:" + isScanFinished);
        if (titleListener != null) {
            titleListener.onPathChosen(null);
        }

        if (isEmpty()) {
            if (isScanFinished) {
                showListContent();
            } else {
                showLoadingContent();
            }
        } else {
            showListData(filterData(data));
        }
        activity.invalidateOptionsMenu();
    }

    protected abstract List<E> filterData(List<E> data);

    protected abstract boolean isEmpty();

    protected abstract CheckableAdapter createAdapter(List<E> filteredList);

    protected abstract boolean isSelectMode();

    @Nullable
    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract boolean hasItems();

    protected abstract boolean isAllSelected();

    /**
     * Returns to the list view without reloading data. It hides the pager, shows the list
     * container, notifies listeners and clears the title.
     */
    public void refresh() {
        showEmptyState();
    }

    private void showEmptyState() {
        if (null != viewPagerContainer) {
            viewPagerContainer.setVisibility(View.GONE);
        }
        if (null != listContainer) {
            listContainer.setVisibility(View.VISIBLE);
        }

        if (positionListener != null) {
            positionListener.onTabSelected(listType);
        }

        if (progressListener != null) {
            progressListener.onItemChecked(false);
        }

        clearTitle();
        activity.invalidateOptionsMenu();
    }

    /**
     * The pager counts as shown only while its container is VISIBLE, so a fragment without a pager
     * container always gets false.
     */
    public boolean isViewPagerShown() {
        return viewPagerContainer != null && viewPagerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * This hook receives a 1-based page number, or -1, for subclasses that show a pager title.
     */
    protected void updateTitle(int currentItem) {
        // do nothing
    }

    protected void clearTitle() {
        // do nothing
    }

    public void setTypeCallback(FileListCallback typeCallback) {
        this.typeCallback = typeCallback;
    }

    public void notifyTypeCallback() {
        if (typeCallback != null) {
            typeCallback.onDelete(listType);
        }
    }

    public void stopRecyclerScroll() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /**
     * Tracking is stopped first. refresh also runs without a list adapter (AudioVideoFragment
     * redraws its pages there). If nothing is left afterwards, the empty state overrides the list
     * that refresh showed.
     */
    public void refreshData() {
        stopTracking();
        if (null != positionListener) {
            positionListener.onTabSelected(listType);
        }
        if (null != adapter) {
            LogUtil.logDebug(TAG, "refresh-recycle");
            adapter.notifyDataSetChanged();
        }
        refresh();
        // If a preview was ever opened, its adapter is notified too, even though refresh has just
        // hidden the pager.
        if (null != viewPagerAdapter) {
            LogUtil.logDebug(TAG, "refresh-viewpager");
            viewPagerAdapter.notifyDataSetChanged();
        }
        if (isEmpty()) {
            showListContent();
        }
    }

    /**
     * ImageLoader is paused and resumed only for listType 5. PhotoListFragment uses 1 and
     * VideoListFragment uses 7, so neither of them affects the loader here.
     */
    public void startTracking() {
        if (listType == 5) {
            ImageLoader.getInstance().pause();
        }
    }

    public void stopTracking() {
        if (listType == 5) {
            ImageLoader.getInstance().resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug(TAG, "BaseFragment onDestroy");
        // The item and similar-photo listeners are detached from the shared singleton so it stops
        // calling back into this destroyed fragment.
        if (null != dataManager) {
            dataManager.setItemsListener((SpaceController2.ItemsListener) null);
            dataManager.setSimilarPhotoListener((SpaceController2.SimilarPhotoResultsListener) null);
        }
        // After this, activity and context are null, so the show and menu methods must not run.
        activity = null;
        context = null;
        progressListener = null;
        selectionListener = null;
        titleListener = null;
        positionListener = null;
    }
}
