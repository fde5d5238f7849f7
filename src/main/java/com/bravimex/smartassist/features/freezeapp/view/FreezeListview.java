/*
 * Fills a list view from the FreezeAppCache singleton. initAdapter creates a FreezeListAdapter,
 * gives it a clone of the cache and attaches it. refreshData reuses the adapter held in
 * viewAdapter, so it depends on initAdapter having run first.
 */
package com.bravimex.smartassist.features.freezeapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bravimex.smartassist.base.control.CNoScrollListView;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.freezeapp.adapter.FreezeListAdapter;
import com.bravimex.smartassist.features.freezeapp.model.FreezeAppCache;

public class FreezeListview extends CNoScrollListView {

	public FreezeListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FreezeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FreezeListview(Context context) {
		super(context);
	}
	
	@Override
	public void initAdapter() {
		// Writes the cache size at error level under the "dataBind" tag before the adapter is
		// built.
		LogUtil.logError("dataBind", "dataBind-data.size:" + FreezeAppCache.getInstance().size());
		viewAdapter=new FreezeListAdapter(getContext());
		// The adapter gets a copy, so later cache changes show only after refreshData()
		FreezeAppCache checkedPackages = (FreezeAppCache)FreezeAppCache.getInstance().clone();
		(viewAdapter).setList(checkedPackages);
		this.setAdapter(viewAdapter);
	}
	
	@Override
	public void refreshData() {
		FreezeAppCache checkedPackages = (FreezeAppCache)FreezeAppCache.getInstance().clone();
		(viewAdapter).setList(checkedPackages);
		// Without this notification the list keeps drawing rows from the previous snapshot even
		// though setList has replaced it.
		viewAdapter.notifyDataSetChanged();
	}
}
