/*
 * Runs virus scans as JobScheduler jobs. scheduleJobForPath packs an event id, and optionally a
 * package name, into the job extras, and onStartJob dispatches on that id. Event 1 scans the one
 * package with the tmsdk QScannerManagerV2. Event 2 rearms the cache-update alarm and runs a full
 * scan through VirusScanManager. TimerReceiver turns the "ape.assist.VIRUS_UPDATE_CACHE" broadcast
 * into event 2, and ScanListener turns scan results into notifications, stored records and risk
 * dialogs.
 */
package com.bravimex.smartassist.features.virusclean.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.PackageUtils;
import com.bravimex.smartassist.features.virusclean.dialog.RiskRemindDialog;
import com.bravimex.smartassist.features.virusclean.manager.ScanAlarmScheduler;
import com.bravimex.smartassist.features.virusclean.manager.ScanNotifier;
import com.bravimex.smartassist.features.virusclean.manager.ScanTimePrefs;
import com.bravimex.smartassist.features.virusclean.manager.VirusScanManager;
import com.bravimex.smartassist.features.virusclean.database.VirusRecordStore;

import java.util.ArrayList;
import java.util.List;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class VirusJobService extends JobService {

	@Override
	public boolean onStartJob(final JobParameters params) {
		PersistableBundle extras = params.getExtras();
		// A missing "eventId" reads as 0, which falls to the default branch and finishes the job
		// at once.
		int eventId = extras.getInt("eventId");
		LogUtil.logWarn("VirusJobService", "onStartJob(), eventId=" + eventId);
		switch (eventId) {
			case 1:
				String pkgName = extras.getString("extra_package_path");
				LogUtil.logWarn("VirusJobService", "onStartCommand-path:" + pkgName);
				if (pkgName != null && !TextUtils.isEmpty(pkgName)) {
					List<String> pathList = new ArrayList<String>();
					pathList.add(pkgName);
					// scanInstalledPackages takes a list, so the single package name is wrapped in
					// one.
					scanPackages(this, params, pathList);
				} else {
					jobFinished(params, false);
				}
				break;
			case 2:
				Context appContext = getApplicationContext();
				// This is called before startScan, so the alarm is rearmed whatever the scan
				// outcome.
				ScanAlarmScheduler.scheduleCacheUpdate(appContext);
				VirusScanManager scanManager = VirusScanManager.getInstance(appContext);
				scanManager.startScan(new VirusScanManager.ScanCallback() {
					@Override
					public void onScanComplete() {
						jobFinished(params, false);
					}
				});
				break;
			default:
				jobFinished(params, false);
				break;
		}
		// Returning true tells JobScheduler the work goes on asynchronously, so each branch must
		// call jobFinished itself, either directly or from a scan callback.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a stopped job is not rescheduled.
		return false;
	}

	private static void scanPackages(JobService jobService, JobParameters params, List<String> pathList) {
		QScannerManagerV2 qScanner = ManagerCreatorF.getManager(QScannerManagerV2.class);
		int retCode = qScanner.initScanner();
		// A nonzero init code ends the job immediately, without rescheduling.
		if (retCode != 0) {
			LogUtil.logWarn("VirusJobService", "initScanner error:[" + retCode + "]");
			jobService.jobFinished(params, false);
			return;
		}

		int flag = 4;
		int type = 6;
		long timeout = 20000;
		// The flag, type and timeout values are passed on unchanged, and the job is closed by
		// ScanListener.onScanFinished, not here.
		retCode = qScanner.scanInstalledPackages(type, pathList, new ScanListener(jobService, params), flag, timeout);
		LogUtil.logWarn("VirusJobService", "scanInstalledPackages return code:" + retCode);
	}

	public static void scheduleJob(Context context, int eventId) {
		// A null path means no "extra_package_path" extra is stored, which suits event 2.
		scheduleJobForPath(context, eventId, null);
	}

	public static void scheduleJobForPath(Context context, int eventId, String pkgPath) {
		LogUtil.logWarn("VirusJobService", "startJob(), jobType=" + eventId);
		JobScheduler RFJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Every job uses the same id, so scheduling a new one replaces any pending job with that
		// id.
		JobInfo.Builder builder = new JobInfo.Builder(
				R.integer.job_id_virus_service, new ComponentName(context.getPackageName(), VirusJobService.class.getName()));
		// The override deadline makes the job run within 10000 ms even though no other constraints
		// are set.
		builder.setOverrideDeadline(10000);
		PersistableBundle bundle = new PersistableBundle();
		bundle.putInt("eventId", eventId);
		// isEmpty treats null and "" alike, so neither one stores the extra.
		if (!TextUtils.isEmpty(pkgPath)) {
			bundle.putString("extra_package_path", pkgPath);
		}
		builder.setExtras(bundle);
		// If the scheduler service is unavailable, nothing is scheduled and no error is raised.
		if (RFJobScheduler != null) {
			RFJobScheduler.schedule(builder.build());
		}
	}

	public static class TimerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Calling equals on the constant keeps a null action from throwing.
			if ("ape.assist.VIRUS_UPDATE_CACHE".equals(intent.getAction())) {
				scheduleJob(context, 2);
			}
		}
	}

	private static class ScanListener extends QScanListener {
		private Context appContext;
		private JobService jobService;
		private JobParameters jobParams;

		public ScanListener(JobService jobService, JobParameters params) {
			// The application context is kept for the notifications, record writes and dialogs
			// that onScanFinished creates.
			this.appContext = jobService.getApplicationContext();
			this.jobService = jobService;
			this.jobParams = params;
		}
		@Override
		public void onScanStarted(int taskId) {
			super.onScanStarted(taskId);
			LogUtil.logWarn("VirusJobService", "onScanStarted");
		}
		@Override
		public void onScanProgress(int taskId, int total, int scanned, QScanResultEntity result) {
			super.onScanProgress(taskId, total, scanned, result);
		}
		@Override
		public void onScanPaused(int taskId) {
			super.onScanPaused(taskId);
			LogUtil.logWarn("VirusJobService", "onScanPaused");
		}
		@Override
		public void onScanError(int taskId) {
			super.onScanError(taskId);
			LogUtil.logWarn("VirusJobService", "onScanError");
		}
		@Override
		public void onScanContinue(int taskId) {
			super.onScanContinue(taskId);
		}
		@Override
		public void onScanCanceled(int taskId) {
			super.onScanCanceled(taskId);
			LogUtil.logWarn("VirusJobService", "onScanCanceled");
		}
		@Override
		public void onScanFinished(int taskId, List<QScanResultEntity> results) {
			super.onScanFinished(taskId, results);
			LogUtil.logWarn("VirusJobService", "onScanFinished-size:" + results.size());
			for (QScanResultEntity entity : results) {
				// Results for packages no longer installed and for this app itself are skipped.
				boolean ignore = !PackageUtils.isPackageInstalled(appContext, entity.packageName) ||
						entity.packageName.equals("com.bravimex.smartassist");
				if (!ignore) {
					// Result codes 257 and 263 only produce a no-risk notification; any other code
					// is logged, saved as a category-0 record (the same category the receiver
					// deletes on removal) and may open a dialog.
					if (entity.scanResult == 257 ||
							entity.scanResult == 263) {
						new ScanNotifier(appContext).showNoRiskNotification(entity.softName);
					} else {
						LogUtil.logWarn("VirusJobService",
								"risk soft name:" + entity.softName + " ,path:" + entity.path + " ,result:" + entity.scanResult);
						VirusRecordStore.getInstance(appContext).saveRecord(ScanTimePrefs.fromScanResult(entity, 0));
						// Below API 23 no runtime overlay permission exists; from API 23 on, the
						// dialog shows only if Settings.canDrawOverlays grants it.
						if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext))) {
							RiskRemindDialog dialog = new RiskRemindDialog(appContext.getApplicationContext(), entity);
							if (dialog.getWindow() != null) {
								// TYPE_SYSTEM_ALERT lets the dialog appear from a non-activity
								// context.
								dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							}
							dialog.show();
						}
					}
				}
			}
			// The job finishes once, after every result is handled, and is not rescheduled.
			jobService.jobFinished(jobParams, false);
		}
	}
}
