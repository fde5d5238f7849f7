/*
 * Hosts the main junk-cleanup screen and drives a CleanupController through the activity
 * lifecycle. The controller is built in onCreate when the storage check passes, or later in
 * onRequestPermissionsResult once every requested permission is granted; until then it stays null
 * and each lifecycle hook skips it. The is_from_action extra marks a launch that finishes itself
 * on pause once storage is permitted and that hides the mobile-slimming menu entry. onResume
 * clears a posted notification and resumes the controller, and onDestroy destroys it.
 */
package com.bravimex.smartassist.features.garbageclean;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.cleanup.CleanupController;
import com.bravimex.smartassist.features.mobileslimming.MobileSlimmingActivity;

public class GarbageCleanMainActivity extends BaseCompatActivity
{

	private CleanupController cleanController;

	/**
	 * Set from the storage check in onCreate and set to true once permissions are granted; onPause
	 * reads it.
	 */
	private boolean storagePermitted = false;

	private boolean fromAction;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LogUtil.logWarn("GarbageCleanMainActivity", "onCreate");

		setContentView(R.layout.cleanup_activity_main_layout);

		setupToolbar(R.id.toolbar);

		storagePermitted = AppHelper.checkAndRecord(this, AppHelper.STORAGE_PERMISSION);

		// When the check fails the controller stays null here and is built only after
		// onRequestPermissionsResult reports every permission granted.
		if (storagePermitted)
		{
			cleanController = new CleanupController(this);
		}
		AppHelper.saveInt(this, AppHelper.STORAGE_PERMISSION, 0);

		AppHelper.setActivityActive(this, true);

		AppHelper.recordFeature("CLEAN_UP_MANAGER");

		Intent intent = getIntent();
		if (intent != null)
		{
			fromAction = intent.getBooleanExtra("is_from_action", false);

			String mSource = intent.getStringExtra(AppHelper.KEY_SOURCE);
			AppHelper.checkAndRecord(this, mSource);
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Both conditions are needed: a from-action launch that does not yet have storage
		// permission stays open when paused.
		if (fromAction && storagePermitted)
		{
			finish();
		}
	}


	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Any denied entry closes the screen; an empty permissions array skips the loop and still
		// builds the controller.
		for (int index = 0; index < permissions.length; index++)
		{
			if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
			{

				finish();
				return;
			}
		}

		storagePermitted = true;

		// Create controller.
		cleanController = new CleanupController(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			// Removes whatever notification is shown under this id each time the screen comes to
			// the front.
			nm.cancel(17485421);
		}

		if (cleanController != null)
		{
			cleanController.resume();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		LogUtil.logWarn("GarbageCleanMainActivity", "onBackPressed hasActFinished = true");
		if (cleanController != null)
		{
			// Runs after the default back handling, so it is called even though that handling may
			// already have finished the activity.
			cleanController.setForeground(true);
		}
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (fromAction)
		{
			MenuItem item = menu.findItem(R.id.action_mobile_slimming);
			// The menu may lack this item, so it is checked before hiding.
			if (item != null)
			{
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.cleanup_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bReturnValue = true;
		switch (item.getItemId())
		{
			// Opens the mobile-slimming screen and reports the item as handled; other items fall
			// through to the default handling.
			case R.id.action_mobile_slimming:
				bReturnValue = true;
				Intent intent = new Intent(this, MobileSlimmingActivity.class);
				startActivity(intent);
				break;
			default:
				bReturnValue = super.onOptionsItemSelected(item);
				break;
		}
		return bReturnValue;
	}

	@Override
	protected void onDestroy()
	{
		// Torn down before the superclass teardown runs.
		if (cleanController != null)
		{
			cleanController.destroy();
		}

		super.onDestroy();
	} // End of method onDestroy

}
