/*
 * Mirrors FreezeListview for the UnfreezeAppCache singleton. initAdapter attaches an
 * UnfreezeListAdapter holding a clone of that cache. refreshData swaps a fresh clone into the same
 * adapter and notifies it, so it needs initAdapter to have set viewAdapter first.
 */
package com.bravimex.smartassist.features.freezeapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bravimex.smartassist.base.control.CNoScrollListView;
import com.bravimex.smartassist.features.freezeapp.adapter.UnfreezeListAdapter;
import com.bravimex.smartassist.features.freezeapp.model.UnfreezeAppCache;

public class UnFreezeListview extends CNoScrollListView {

	public UnFreezeListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnFreezeListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnFreezeListview(Context context) {
		super(context);
	}

	@Override
	public void initAdapter() {
		viewAdapter = new UnfreezeListAdapter(getContext());
		// The adapter gets a copy, so later cache changes show only after refreshData()
		UnfreezeAppCache checkedPackages = (UnfreezeAppCache) UnfreezeAppCache
				.getInstance().clone();
		(viewAdapter).setList(checkedPackages);
		this.setAdapter(viewAdapter);
	}

	@Override
	public void refreshData() {
		// A new clone is taken on each refresh, so the adapter sees the cache as it stands at this
		// call.
		UnfreezeAppCache checkedPackages = (UnfreezeAppCache)UnfreezeAppCache.getInstance().clone();
		(viewAdapter).setList(checkedPackages);
		viewAdapter.notifyDataSetChanged();
	}
}
