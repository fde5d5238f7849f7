/*
 * Shared base for cleanup controllers: keeps the context, leaves the alarm manager null for
 * subclasses to set, and does nothing on start or stop.
 */
package com.bravimex.smartassist.features.garbageclean.schedule;

import android.app.AlarmManager;
import android.content.Context;

public class BaseCleanController implements CleanController
{

	/**
	 * the alarm
	 */
	protected AlarmManager alarmManager = null;

	protected Context context;


	public BaseCleanController(Context context)
	{
		this.context = context;
	}


	@Override public void start()
	{

	}

	@Override public void stop()
	{

	}
}
