/*
 * Watches screen on and off broadcasts and, once the screen has stayed off for 10 seconds, checks
 * whether an update or a background junk scan is due. start registers the receiver; stop
 * unregisters it and drops any pending delayed check, so start must come first. A screen-off posts
 * message 1 on the handler with a 10 s delay, a screen-on removes it, and the handler then calls
 * onScreenOffTimeUp, which runs checkUpdate before checkBackgroundScan. The custom time-up action
 * runs the same checks at once.
 */
package com.bravimex.smartassist.features.garbageclean.schedule;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanNotifier;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.garbageclean.module.service.GarbageJobService;
import com.bravimex.smartassist.features.upgrade.core.service.UpdateJobService;

public class BroadcastCleanController extends BaseCleanController
{

	private static final String TAG = "GarbageBroadCastController";

	/**
	 * Handler
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			onScreenOffTimeUp();
		}
	};

	/**
	 * Screen onOrOff BroadcastReceiver
	 */
	private ScreenReceiver screenReceiver = new ScreenReceiver();

	/**
	 * @param context
	 */
	public BroadcastCleanController(Context context)
	{
		super(context);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@Override public void start()
	{
		LogUtil.logWarn(TAG, "onCreate");

		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");

		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("ape.cleanup.SCREENOFF_TIME_UP");
		filter.addAction("ape.cleanup.SCREENOFF_RESTART");
		// Registered on the context passed to the constructor; stop unregisters it from the same
		// context.
		context.registerReceiver(screenReceiver, filter);

	}

	public void onScreenOff()
	{
		LogUtil.logWarn(TAG, "CleanUpBroadcastReceiver screen off");
		// Each screen-off queues a run 10 s later, replacing any pending run, and screen-on
		// cancels it.
		scheduleDelayedCheck();
	}



	public void onScreenOffTimeUp()
	{
		LogUtil.logWarn(TAG, "CleanUpBroadcastReceiver screen off for 10s");
		checkUpdate();
		checkBackgroundScan();
	}

	private void checkBackgroundScan()
	{
		LogUtil.logWarn(TAG, "startNotify check is scan time out ");

		// When a scan is due, a residue notification takes priority: if it is shown, the method
		// returns without scheduling any scan job this round.
		if (CleanupUtils.isScanDue(context))
		{
			if (CleanupUtils.isMemoryNotifyDue(context))
			{
				LogUtil.logWarn(TAG, "startNotify memory scan time out");

				if (CleanNotifier.needsResidueNotification(context))
				{
					// The scan time and the memory-notification time are recorded only on this
					// path, together with the notification.
					CleanupUtils.markScanTime(context);
					LogUtil.logWarn(TAG, "startNotify show memory notifition");
					CleanupUtils.markMemoryNotifyTime(context);
					CleanNotifier.showNotificationWithExtra(context, context.getResources().getString(R.string.cleanup_notification_title),
							context.getResources().getString(R.string.cleanup_notification_content), "PUSH_SPACE_FEW");

					AppHelper.checkAndRecord(context, "PUSH_SPACE_FEW_COUNT");
					return;
				}

			}

			// Without storage permission no job is scheduled and no time is recorded.
			if (AppHelper.checkAndRecord(context, AppHelper.STORAGE_PERMISSION))
			{
				GarbageJobService.schedule(context, 3);

				UpdateJobService.startJob(context, 3);
			}
			else
			{
				LogUtil.logWarn(TAG, "NO STORAGE_PERMISSION,won't start background scan");
			}

		}
	}


	private void checkUpdate()
	{
		LogUtil.logWarn(TAG, "startUpdate check is update time out ");
		boolean isTiemOut = CleanupUtils.isUpdateDue(context);

		if (isTiemOut)
		{
			LogUtil.logWarn(TAG, "startUpdate update scan time is out");

			// The update time is recorded only when the job is actually scheduled, so an offline
			// check records nothing and leaves the decision to the next screen-off.
			if (CleanupUtils.isNetworkAvailable(context))
			{
				LogUtil.logWarn(TAG, "startUpdate network is connected and start update");
				CleanupUtils.markUpdateTime(context);
				CleanupUtils.setRubbishUpdateState(context, false);
				GarbageJobService.schedule(context, 4);
			}

		}
	}


	/**
	 * Send a delay message
	 */
	private void scheduleDelayedCheck()
	{
		// Removing first keeps at most one pending message 1; for example, screen-offs at 0 s and
		// 4 s lead to a single check at 14 s.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 10000L);
	}

	/**
	 * BroadcastReceive
	 */
	private class ScreenReceiver extends BroadcastReceiver
	{

		@Override public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (null != action)
			{
				if (action.equals("android.intent.action.SCREEN_OFF"))
				{
					onScreenOff();
				}
				else if (action.equals("android.intent.action.SCREEN_ON"))
				{
					handler.removeMessages(1);
				}
				else if (action.equals("ape.cleanup.SCREENOFF_TIME_UP"))
				{
					onScreenOffTimeUp();
				}
				else if (action.equals("ape.cleanup.SCREENOFF_RESTART"))
				{
					// This action is only logged and triggers no check.
					LogUtil.logWarn(TAG, "CleanUpBroadcastReceiver restart time up after 5 min");
				}

			}

		}
	}

	@Override public void stop()
	{
		LogUtil.logWarn(TAG, "CleanUpService on destroy");
		// Dropping the pending message first stops a delayed check from running after the
		// controller is stopped.
		handler.removeMessages(1);
		try
		{
			// Unregistering a receiver that was never registered, for example when start was not
			// called, throws; the catch logs the exception instead of propagating it.
			context.unregisterReceiver(screenReceiver);
		}
		catch (Exception e)
		{
			LogUtil.logWarn(TAG, "CleanUpService on destroy ex:" + e.toString());
		}
	}
}
