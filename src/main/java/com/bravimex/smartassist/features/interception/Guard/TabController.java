/*
 * Manages the action bar tabs of the guard screen, with the call log tab at position 0 and the
 * blacklist tab at 1. The constructor adds both tabs. restoreState picks the starting tab and
 * switches the bar into tab mode. Tab clicks reach selectTab through TabSelectionHandler. Each
 * change of selection is stored in the default SharedPreferences and, optionally, reported to the
 * TabSelectionListener.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.interception.utils.RtlUtil;

public class TabController {

	final private TabSelectionHandler tabListener;
	private boolean showHomeAsUp;
	private final Context context;
	private final ActionBar actionBar;
	private TabSelectionListener listener;
	private final SharedPreferences prefs;
	private int selectedTab;
	/**
	 * Never changed in this class, so tabs show their label in upper case rather than an icon.
	 */
	private boolean showTabText = true;
	
	public interface TabSelectionListener {
		void onSelectionChanged();
	}
	
	private class TabSelectionHandler implements ActionBar.TabListener {
		// set while tabs are selected programmatically to suppress the callback
		public boolean ignoreSelection;
		public TabSelectionHandler() {
			ignoreSelection = false;
		}
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){
		}
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft){
			// applyNavigationMode sets ignoreSelection during its own selection, so that selection
			// does not loop back into selectTab.
			if (!ignoreSelection)
				selectTab(tab.getPosition());
		}
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){
		}
	};
	
	public TabController(Context context, TabSelectionListener listener, ActionBar actionBar) {
		this.context = context;
		this.listener = listener;
		this.actionBar = actionBar;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.showHomeAsUp = true;
		this.selectedTab = 0;
		this.tabListener = new TabSelectionHandler();
		// The tabs must exist before restoreState selects one.
		this.addTabs();
	}
	
	private void addTabs() {
		this.addTab(0, 0, R.string.guard_call);
		this.addTab(1, 0, R.string.guard_blacklist);
	}
	
	private void applyDisplayOptions() {
		// Because & binds tighter than ^, this compares i with the current options masked by 0x1E;
		// setDisplayOptions(i, 30) then changes only the bits in mask 30.
		int i = this.showHomeAsUp ? 12 : 8;
		if ((i ^ 0x1E & this.actionBar.getDisplayOptions()) != 0)
			this.actionBar.setDisplayOptions(i, 30);
	}
	
	private void applyNavigationMode() {
		this.tabListener.ignoreSelection = true;
		// Mode 2 is ActionBar.NAVIGATION_MODE_TABS.
		this.actionBar.setNavigationMode(2);
		this.actionBar.setSelectedNavigationItem(this.selectedTab);
		this.tabListener.ignoreSelection = false;
		this.applyDisplayOptions();
	}
	
	private void addTab(int index, int iconId, int labelId) {
		ActionBar.Tab tab = this.actionBar.newTab();
		tab.setTabListener(this.tabListener);

		String text = this.context.getResources().getString(labelId).toUpperCase();
		if (this.showTabText) {
			tab.setText(text);
		} else {
			tab.setIcon(iconId);
			tab.setContentDescription(text);
		}

		this.actionBar.addTab(tab);
		// Tabs are appended, so index must equal the new tab's position; calling addTab out of
		// order throws.
		if (index != tab.getPosition()) {
			throw new IllegalStateException("Tabs must be created in the right order");
		}
	}
	
	private int loadLastTab() {
		int result = 0;
		try {
			// Falls back to 0, the first tab, when nothing has been saved.
			result = this.prefs.getInt("actionBarAdapter.lastTab", 0);
		} catch (IllegalArgumentException localIllegalArgumentException) {
		}
		return result;
	}

	private void saveLastTab(int tab) {
		this.prefs.edit().putInt("actionBarAdapter.lastTab", tab).apply();
	}

	public int getSelectedTab() {
		return this.selectedTab;
	}

	public void restoreState(Bundle savedInstanceState, int savedTab) {
		// savedTab is first mirrored for right-to-left layouts. A non-negative result is mirrored
		// again and used. Otherwise the tab comes from preferences when there is no saved state,
		// or from the bundle's "navBar.selectedTab".
		savedTab = RtlUtil.mirrorIndex(savedTab);
		if (savedTab >= 0)
			this.selectedTab = RtlUtil.mirrorIndex(savedTab);
		else if (savedInstanceState == null)
			this.selectedTab = loadLastTab();
		else
			this.selectedTab = savedInstanceState.getInt("navBar.selectedTab");
		applyNavigationMode();
	}

	public void selectTab(int tab) {
		selectTabAndNotify(tab, true);
	}

	public void selectTabAndNotify(int tab, boolean notify) {
		// Reselecting the current tab does nothing: no listener call and no save.
		if (tab != this.selectedTab) {
			this.selectedTab = tab;
			int i = this.actionBar.getSelectedNavigationIndex();
			// The action bar is touched only when it disagrees, so a change that came from a tab
			// click does not select that tab again.
			if (this.selectedTab != i)
				this.actionBar.setSelectedNavigationItem(this.selectedTab);
			if ((notify) && (this.listener != null))
				this.listener.onSelectionChanged();
			// Saved with apply, so loadLastTab returns it on a later start that has no saved
			// state.
			saveLastTab(this.selectedTab);
		}
	}
	
}
