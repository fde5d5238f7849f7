/*
 * Lets the user pick installed apps and add them to the white list kept by MemorySuAppManager.
 * onCreate wires a RecyclerView adapter to the shared adapterItems list, shows a blocking progress
 * dialog and starts LoadWhiteListTask. That task turns each installed app into a checkable item
 * off the main thread, and each item's check changes come back through onItemClick. onItemClick
 * keeps selectedApps in step and shows the confirm menu item only while something is selected.
 * Confirming writes the selection to the manager, returns its size under "WhiteListSize" with
 * result code 1, and finishes.
 */
package com.bravimex.smartassist.features.memoryspeedup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseActivity;
import com.bravimex.smartassist.features.cleanup.list.adapter.ExpandableAdapter;
import com.bravimex.smartassist.features.cleanup.list.adapter.ShowMode;
import com.bravimex.smartassist.features.cleanup.list.item.BaseItem;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.memoryspeedup.listener.MemoryItemListener;
import com.bravimex.smartassist.features.memoryspeedup.model.AddWhiteListItem;
import com.bravimex.smartassist.features.memoryspeedup.model.AppInfo;
import com.bravimex.smartassist.features.memoryspeedup.model.EmptyWhiteListItem;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySuAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MemorySuAddWhiteListActivity extends BaseActivity implements MemoryItemListener {
	
	private static final String TAG = MemorySuAddWhiteListActivity.class.getSimpleName();
	
    private RecyclerView recyclerView;
	/**
	 * The adapter holds this same list object, so results are copied into it rather than the field
	 * being replaced.
	 */
	private List<BaseItem> adapterItems = new ArrayList<BaseItem>(); 
    private ExpandableAdapter<BaseItem> adapter;
    private List<AppInfo> memoryApps;
    private MemorySuAppManager whiteListManager;
    private ProgressDialog loadingDialog = null;
    private MenuItem confirmMenuItem;
    private List<AppInfo> selectedApps = new ArrayList<AppInfo>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.memory_su_add_white_list_act_layout);
		 
		 setupToolbar(R.id.toolbar);

		recyclerView = (RecyclerView)findViewById(R.id.memory_su_add_white_list_rev);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new ExpandableAdapter<BaseItem>(this, adapterItems, ShowMode.SHOW_DEFUTAL);
		recyclerView.setAdapter(adapter);
		
		whiteListManager = new MemorySuAppManager(getApplicationContext());
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.per_loading));
		// Not cancelable, so the dialog stays up until showResults dismisses it once loading ends,
		// or until the activity is destroyed.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		
		AppHelper.recordEvent("MEMORY_ADDTOLIST");
	
		// The load runs on a newly created cached thread pool instead of AsyncTask's default
		// executor.
		new LoadWhiteListTask().executeOnExecutor(Executors.newCachedThreadPool());
		
		AppHelper.attachActivity(this, true);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		// If the activity is destroyed before loading ends, the dialog is dismissed here so it
		// does not outlive its window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.default_actionbar_menu, menu);
		
		// The first item of default_actionbar_menu serves as the confirm action and stays hidden
		// until an app is checked; onItemClick relies on this field being set.
		confirmMenuItem = menu.getItem(0);
		confirmMenuItem.setVisible(false);
		menu.getItem(0).setIcon(R.drawable.icon_toolbar_menu_normal);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes but does not return, so control still falls through to the checks and the
		// super call below.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		
		if (item.getItemId() == R.id.common_menu) {
			// The selection is written to the manager before the result is set, so the caller sees
			// a count of apps already added.
			whiteListManager.addAppsToWhiteList(selectedApps);

			Intent resultIntent = new Intent();
			// For example, confirming with three apps checked returns 3.
			resultIntent.putExtra("WhiteListSize", (selectedApps == null) ? 0 : selectedApps.size());
			this.setResult(
				1,
				resultIntent);

			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AppInfo appInfo, boolean isChecked) {

		if (isChecked) {
			selectedApps.add(appInfo);
			// Visibility changes only on the transitions: checking the first app shows the item,
			// and unchecking the last one hides it.
			if (selectedApps.size() == 1) {
				confirmMenuItem.setVisible(true);	
			}
		} else {
			selectedApps.remove(appInfo);
			if (selectedApps.size() == 0) {
				confirmMenuItem.setVisible(false);	
			}
		}
	}
	
	public class LoadWhiteListTask extends AsyncTask<String, Void, List<BaseItem>> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<BaseItem> doInBackground(String... url) {
			
			return loadWhiteList(url);
		}

		@Override
		protected void onPostExecute(List<BaseItem> adapterItems) {
			
			showResults(adapterItems);
		}

		protected List<BaseItem> loadWhiteList(String... url) {
			
			// The field is assigned on the background thread.
			memoryApps = whiteListManager.getInstalledApps();
			// Items are built in a separate list; showResults copies them into the adapter's
			// list on the main thread before notifyDataSetChanged.
			List<BaseItem> items = new ArrayList<BaseItem>();
			
			// A null or empty app list produces one placeholder item with a message, so the list
			// is never left blank.
			if (memoryApps == null || memoryApps.isEmpty()) {
				EmptyWhiteListItem emptyItem = new EmptyWhiteListItem(
						MemorySuAddWhiteListActivity.this);
				emptyItem.setDescription(getResources().getString(
						R.string.memory_su_no_app_to_add));
				items.add(emptyItem);
			} else {
				for (AppInfo memoryApp : memoryApps) {
					AddWhiteListItem item = new AddWhiteListItem(memoryApp,
							MemorySuAddWhiteListActivity.this);
					// Registers the activity so each check change on this item reaches
					// onItemClick.
					item.setCheckListener(MemorySuAddWhiteListActivity.this);
					items.add(item);
				}
			}
			
			return items;
		}

		protected void showResults(List<BaseItem> adapterItems) {
			
			// Runs on the main thread after doInBackground, so the dialog closes and the list is
			// swapped in one step.
			loadingDialog.dismiss();
			MemorySuAddWhiteListActivity.this.adapterItems.clear();
			MemorySuAddWhiteListActivity.this.adapterItems.addAll(adapterItems);
			adapter.notifyDataSetChanged();
		}
	}
}
