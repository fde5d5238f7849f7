/*
 * Shows the residue-cleanup screen backed by a GarbageCleanPageController. The controller is built
 * in onCreate when the storage check passes, or in onRequestPermissionsResult once every requested
 * permission is granted; a single denial finishes the screen. onResume only clears a posted
 * notification and does not touch the controller, and onDestroy detaches it when it exists.
 */
package com.bravimex.smartassist.features.garbageclean;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.cleanup.GarbageCleanPageController;

public class UnloadingResidueActivity extends BaseCompatActivity
{

	private static final String TAG = "UnloadingResidueActivity";
	private GarbageCleanPageController residueController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.logWarn(TAG, "onCreate");
		setContentView(R.layout.cleanup_activity_main_layout);
		setupToolbar(R.id.toolbar);

		if (AppHelper.checkAndRecord(this, AppHelper.STORAGE_PERMISSION))
		{
			residueController = new GarbageCleanPageController(this);
		}
		AppHelper.saveInt(this, AppHelper.STORAGE_PERMISSION, 0);
		AppHelper.setActivityActive(this, true);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// An empty permissions array skips the loop, so the controller is still created.
		for (int index = 0; index < permissions.length; index++)
		{
			if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
			{

				finish();
				return;
			}
		}

		LogUtil.logWarn(TAG, "onRequestPermissionsResult successfully");

		// Create controller.
		residueController = new GarbageCleanPageController(this);
	}

	@Override protected void onResume()
	{
		super.onResume();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
		{
			// Clears the notification under this id each time the screen returns to the front;
			// this id differs from the one the main cleanup screen clears.
			nm.cancel(17485422);
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		LogUtil.logWarn(TAG, "onBackPressed hasActFinished = true");
	}

	@Override protected void onDestroy()
	{

		// Null when permission was never granted, in which case there is nothing to detach.
		if (residueController != null)
		{
			residueController.detach();
		}

		super.onDestroy();
	}


}
