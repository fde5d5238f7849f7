/*
 * A list tab for big file items, shown in a linear list with section headers. initViews binds the
 * views, sets listType to 1 and registers on SpaceController2, so each file items update rerenders
 * through showMainUi; it also renders once right away from the scan state. All counts and
 * selection checks read the data source. Each row check change refreshes the whole list, the tab
 * listener and the menu. No pager views are bound, so the pager checkbox is always hidden.
 */
package com.bravimex.smartassist.features.mobileslimming.view.similarphotos;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.CheckableAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.BigFileAdapter;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.BigFileItem;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.bigfile.CheckedChangeListener;
import com.bravimex.smartassist.features.mobileslimming.module.adapter.filelist.decoration.SectionHeaderDecoration;
import com.bravimex.smartassist.features.mobileslimming.scan.SpaceController2;
import com.bravimex.smartassist.features.mobileslimming.view.custom.CustomLayoutManager;
import com.bravimex.smartassist.features.mobileslimming.view.custom.CustomRecyclerView;

import java.util.List;

public class PhotoListFragment extends BasePhotoListFragment<BigFileItem> implements CheckedChangeListener {

    private SectionHeaderDecoration itemDecoration;

    public PhotoListFragment() {

    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_bigfile_list, container, false);
    }

    @Override
    protected void initViews() {
        listType = 1;
        listContainer = (FrameLayout) rootView.findViewById(R.id.bigfile_list_container);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.bigfile_empty_container);
        loadingView = (ProgressBar) rootView.findViewById(R.id.bigfile_list_loading);
        // Updates always pass scan finished as true, so an empty update shows the empty view
        // rather than the spinner.
        dataManager.setItemsListener(new SpaceController2.ItemsListener() {
            @Override
            public void onFileItemsChanged(List<BigFileItem> fileItems) {
                showMainUi(true, fileItems);
            }
        });
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.recyclerview_big_file);
        recyclerView.setLayoutManager(new CustomLayoutManager(context));
        // With item animations off, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        itemDecoration = new SectionHeaderDecoration(context);
        recyclerView.addItemDecoration(itemDecoration);

        // Passing null makes filterData fetch the current items from the data source. Before the
        // big file scan ends, an empty result shows the spinner.
        showMainUi(dataManager.isBigFileScanned(), null);
    }

    @Override
    protected List<BigFileItem> filterData(List<BigFileItem> data) {
        return null == data ? dataManager.getFileItems() : data;
    }

    @Override
    protected boolean isEmpty() {
        LogUtil.logDebug("BigFileListFragment", "isListSizeZero:" + dataManager.getFileItemCount());
        return dataManager.getFileItemCount() == 0;
    }

    @Override
    protected CheckableAdapter createAdapter(List<BigFileItem> filteredList) {
        LogUtil.logDebug("BigFileListFragment", "BaseRecyclerViewAdapter");
        // The decoration gets the same list as the adapter so its section headers line up with the
        // rows.
        itemDecoration.setItems(filteredList);
        return new BigFileAdapter(context, filteredList, PhotoListFragment.this);
    }

    /**
     * Both selection hooks use the same check, so select-all flips the all-selected state.
     */
    @Override
    protected boolean isSelectMode() {
        return dataManager.isAllFileItemsSelected();
    }

    @Override
    protected boolean hasItems() {
        return dataManager.getFileItemCount() > 0;
    }

    @Override
    protected boolean isAllSelected() {
        return dataManager.isAllFileItemsSelected();
    }

    @Override
    public void onItemChecked(Boolean isChecked, int position) {
        LogUtil.logDebug("BigFileListFragment", "onItemClick position:" + position + "  isChecked:" + isChecked);

        // Every row is redrawn, not only the one at position.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (positionListener != null) {
            positionListener.onTabSelected(listType);
        }
        activity.invalidateOptionsMenu();
    }

}
