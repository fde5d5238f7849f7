/*
 * Schedules and runs JobScheduler work for four numbered events carried in the job extras.
 * scheduleJob gives each event its own job id and constraints, stores the event id and an optional
 * package name, and replaces any pending job with the same id. onStartJob reads the extras back
 * and hands event 1 to a BroadcastCleanController and events 2 to 4 to a
 * GarbageCleanServiceController. Each event runs only when PrivacyAgreement.isAgreementAccepted
 * returns true.
 */
package com.bravimex.smartassist.features.garbageclean.module.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.garbageclean.controller.GarbageCleanServiceController;
import com.bravimex.smartassist.features.garbageclean.schedule.BroadcastCleanController;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

public class GarbageJobService extends JobService {

  private GarbageCleanServiceController service;

  private BroadcastCleanController cleaner;

  public GarbageJobService() {
    super();
    cleaner = new BroadcastCleanController(AppHelper.getContext());
    service = new GarbageCleanServiceController(this);
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    PersistableBundle bundle = params.getExtras();
    // A missing eventId reads as 0 and falls to the default branch, so the job ends without doing
    // any work. packageName is null unless one was stored.
    int id = bundle.getInt("eventId");
    String packageName = bundle.getString("packageName");
    LogUtil.logWarn("GarbageJobService", "onStartJob(), eventId=" + id);
    switch (id) {
      case 1:
        // When the agreement is not accepted, the event is skipped; the periodic event 1 still
        // comes back in the next period.
        if(PrivacyAgreement.isAgreementAccepted(this)) {
          cleaner.onScreenOffTimeUp();
          jobFinished(params, false);
        }
        break;
      case 2:
        if(PrivacyAgreement.isAgreementAccepted(this)) {
          service.scanUnloadingResidue(packageName);
          jobFinished(params, false);
        }
        break;
      case 3:
        if(PrivacyAgreement.isAgreementAccepted(this)) {
          service.startNotifyScan();
          jobFinished(params, false);
        }
        break;
      case 4:
        if(PrivacyAgreement.isAgreementAccepted(this)) {
          service.updateRule();
          jobFinished(params, false);
        }
        break;
      default:
        break;
    }
    // false tells the scheduler the work is done, as no event keeps running after onStartJob.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // Returning false tells the scheduler not to retry a job it has stopped.
    return false;
  }

  public static void schedule(Context context,int eventId){
    scheduleJob(context,eventId,null);
  }


  public static void scheduleJob(Context context,int eventId,String packageName){
    LogUtil.logWarn("GarbageJobService", "startJob(), jobType=" + eventId);
    JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // Ids differ only by event. Event 2 always gets the base plus 2, whatever the package, so a
    // second removal replaces a pending scan for the first package.
    final int JOB_ID = 2131230741 + eventId;
    JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context.getPackageName(), GarbageJobService.class.getName()));

    switch (eventId){
      case 1:
        builder.setPersisted(true); //如果设备重启，该任务在系统重启后还会继续运行
        builder.setPeriodic(86400000L); //每天执行一次
        break;
      case 2:
        // A deadline of zero lets event 2 run as soon as possible.
        builder.setOverrideDeadline(0L);
        break;
      case 4:
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        break;
      default:
        // Event 3 and any unknown id wait for an idle device, but no longer than 1,800,000 ms (30
        // minutes).
        builder.setOverrideDeadline(1800000L);
        builder.setRequiresDeviceIdle(true);
        break;
    }

    PersistableBundle bundle = new PersistableBundle();
    bundle.putInt("eventId",eventId);
    if(!TextUtils.isEmpty(packageName)){
      bundle.putString("packageName",packageName);
    }
    builder.setExtras(bundle);

    if (scheduler != null) {
      // getPendingJob exists from API 24 onward, hence this check. On older versions, schedule
      // still replaces a job that has the same id.
      if(Build.VERSION.SDK_INT > 23) {
        JobInfo jobinfo = scheduler.getPendingJob(JOB_ID);
        if (jobinfo != null) {
          LogUtil.logWarn("GarbageJobService", "startJob(), job already scheduled.");
          scheduler.cancel(JOB_ID); //取消job
        }
      }
      scheduler.schedule(builder.build());
    }
  }

}
