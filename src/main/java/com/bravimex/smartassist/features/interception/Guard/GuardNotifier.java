/*
 * Posts and clears the status bar notification that reports blocked SMS messages or calls.
 * getInstance keeps one shared instance, built from the application context, whose
 * BlockListManager supplies the counts. showBlockedNotification reads the count for the given
 * type; when it is positive, it posts a custom-view notification with id 8888 that opens the guard
 * screen, then briefly wakes the screen. The reset methods cancel that same id.
 */
package com.bravimex.smartassist.features.interception.Guard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;

public class GuardNotifier {
	/**
	 * Guards lazy creation so that concurrent first calls build only one instance.
	 */
	private static final Object lock = new Object();
	private static GuardNotifier instance = null;

	private Context context;
	private BlockListManager blockStats;

	public GuardNotifier(Context context) {
		this.context = context;
		this.blockStats = new BlockListManager(context);
	}

	/**
	 * The context argument is not used: the instance is built from AppHelper.getContext() on the
	 * first call and returned after that.
	 */
	public static GuardNotifier getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new GuardNotifier(AppHelper.getContext());
			}
		}
		return instance;
	}

	public void notifySmsBlocked() {

		showBlockedNotification(R.string.guard_sms_block_tips, R.drawable.nm_sms, R.drawable.nm_sms_l, 0);
	}

	public void resetSmsBlocked() {

		// cancelNotification(0) cancels id 8888, the id that notify uses for both SMS and call
		// alerts; then 0 is passed to the SMS counter.
		cancelNotification(0);
		blockStats.addBlockedSmsCount(0);
	}

	public void notifyCallBlocked() {
		showBlockedNotification(R.string.guard_call_block_tip, R.drawable.nm_call, R.drawable.nm_call_l, 1);
	}

	public void resetCallBlocked() {
		// Cancels the same id 8888 as resetSmsBlocked, so it also removes an SMS alert that is
		// showing.
		cancelNotification(0);
		blockStats.addBlockedCallCount(0);
	}

	/**
	 * Type 0 reads the SMS count and any other value reads the call count. For calls, a count
	 * above 1 switches to the plural tip string, so 3 blocked calls format guard_call_block_tips
	 * with 3. A count of 0 or less posts nothing.
	 */
	public void showBlockedNotification(int tipId, int iconResId, int imageResId, int type) {
		int count = 0;
		if (type == 0) {
			count = blockStats.getBlockedSmsCount();
		} else {
			count = blockStats.getBlockedCallCount();
			if (count > 1) {
				tipId = R.string.guard_call_block_tips;
			}
		}

		if (count > 0) {

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			if (nm != null) {
				Notification.Builder builder;
				final String channelTag = "GuardNManager";
				// API 26 and later need a channel; creating it again with the same id leaves the
				// existing channel in place.
				if (Build.VERSION.SDK_INT > 25) {
					 builder = new Notification.Builder(context, channelTag);
					 NotificationChannel channel = new NotificationChannel(channelTag, "BlackList Notification", NotificationManager.IMPORTANCE_HIGH);
					 nm.createNotificationChannel(channel);
				} else {
					 builder = new Notification.Builder(context);
				}

				Notification notification = builder.build();

				notification.icon = iconResId;
				// tipId is a format string that takes the count as its argument.
				notification.tickerText = context.getString(tipId, count);

				RemoteViews mRemoteViews = new RemoteViews(AppHelper.getPackageName(), R.layout.guard_blocked_notification_bar);
				mRemoteViews.setTextViewText(R.id.notification_text, context.getResources().getString(tipId, count));
				mRemoteViews.setImageViewResource(R.id.notification_image, imageResId);

				// PendingIntent to launch activity.
				Intent intent = new Intent("com.bravimex.cleanassist.interception.GUARD");
				// Opens the guard screen by action with tab 0 selected, under the same key name
				// that TabController.restoreState reads.
				intent.putExtra("navBar.selectedTab", 0);

				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentView = mRemoteViews;
				notification.contentIntent = pendingIntent;
				notification.ledARGB = Color.GREEN;
				notification.ledOnMS = 500;
				notification.ledOffMS = 1500;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				// Because the id is fixed at 8888, a new alert replaces the previous one instead
				// of stacking.
				nm.notify((8888), notification);

				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
				if (pm != null) {
					final int flags = PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP; 
					PowerManager.WakeLock wl = pm.newWakeLock(flags, "tag_notify"); 
					// The timed acquire releases itself after 1500 ms, so no release call is
					// needed.
					wl.acquire(1500);
				}
			}
		}
	}

	public void cancelNotification(int notificationId) {
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(((8888) + notificationId));
		}
	}
}
