/*
 * Runs a cleanup screen for one app, titled with the SPECIAL_CLEAN_APP_LABEL extra and backed by a
 * SpecialCleanController. The controller is created in onCreate when the storage check passes,
 * otherwise in onRequestPermissionsResult after every permission is granted, and both paths hand
 * it the same title through setFinishTitle. Up navigation finishes the screen, and onDestroy
 * releases the controller if one was made.
 */
package com.bravimex.smartassist.features.garbageclean;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.cleanup.SpecialCleanController;

public class SpecialCleanCleanMainActivity extends AppCompatActivity
{

	private static final String TAG = "SpecialCleanCleanMainActivity";
	private SpecialCleanController controller;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogUtil.logWarn(TAG, "onCreate");
		setContentView(R.layout.cleanup_activity_main_layout);
		AppHelper.saveInt(this, AppHelper.STORAGE_PERMISSION, 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		Intent intent = getIntent();
		// The fallback string is used only when there is no intent; an intent without the extra
		// leaves this null, and both the toolbar and the controller then receive that null.
		String appShortName;
		if (intent != null)
		{
			appShortName = intent.getStringExtra("SPECIAL_CLEAN_APP_LABEL");
		}
		else
		{
			appShortName = getResources().getString(R.string.facebook_special_clean);
		}
		toolbar.setTitle(appShortName);

		setSupportActionBar(toolbar);
		// The support action bar was set on the line above, so it is non-null here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Check permission
		boolean storagePermitted = AppHelper.checkAndRecord(this, AppHelper.STORAGE_PERMISSION);

		if (storagePermitted)
		{
			// Create controller.
			controller = new SpecialCleanController(this);
			controller.setFinishTitle(appShortName);
		}

		if (intent != null)
		{
			String mSource = intent.getStringExtra(AppHelper.KEY_SOURCE);
			// A source is recorded only when present and non-empty, and a second fixed key is
			// recorded along with it.
			if (!TextUtils.isEmpty(mSource))
			{
				AppHelper.checkAndRecord(this, mSource);
				AppHelper.checkAndRecord(this, "FACEBOOK_CLEAN");

			}
		}

		AppHelper.setActivityActive(this, true);

	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// A single denied entry finishes the screen; an empty permissions array skips the loop and
		// the controller is still created.
		for (int index = 0; index < permissions.length; index++)
		{
			if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
			{

				finish();
				return;
			}
		}
		// Create controller.
		controller = new SpecialCleanController(this);
		Intent intent = getIntent();
		// The title is read again from the intent because the local value from onCreate no longer
		// exists here.
		controller.setFinishTitle(intent != null ? intent.getStringExtra("SPECIAL_CLEAN_APP_LABEL") : getResources().getString(R.string.facebook_special_clean));
	}

	@Override protected void onDestroy()
	{

		if (controller != null)
		{
			controller.release();
		}
		super.onDestroy();
	}
}
