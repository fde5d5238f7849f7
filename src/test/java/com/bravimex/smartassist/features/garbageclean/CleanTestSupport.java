package com.bravimex.smartassist.features.garbageclean;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.features.ads.AdsTestSupport;
import com.bravimex.smartassist.features.garbageclean.rubbish.RubbishCache;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.concurrent.Callable;

import tmsdk.common.TMSDKContext;

/** Shared set-up of the clean tests: consent, storage permission, seeded junk, waiting. */
public final class CleanTestSupport {
    private CleanTestSupport() {
    }

    /**
     * Privacy accepted and the cleaning SDK started, storage permitted. Animation frames run only
     * as the clock is advanced, since the scan headers animate in an endless loop. The clock starts
     * days after the epoch, so never-recorded scans and notices are due. Ads of the result screens
     * ask a local port where nothing answers.
     */
    public static Application prepareApp() throws Exception {
        AdsTestSupport.serverDown();
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = RuntimeEnvironment.getApplication();
        PrivacyAgreement.setAgreementAccepted(app, true);
        PrivacyAgreement.tmsInitialized = TMSDKContext.init(app, null, null);
        RubbishCache.getInstance().setJunkHolder(null);
        RubbishCache.getInstance().setCacheHolder(null);
        RubbishCache.getInstance().setScanTime(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Writes a file of the given size under the external storage root. */
    public static File seed(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Registers the service's binder for its intent, as the system would on bindService. */
    public static <T extends Service> T bindable(Class<T> type, T service) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = service.onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), binder);
        return service;
    }

    /** Runs the main looper (with clock) until the condition holds; worker threads post to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("condition not reached");
    }

    /** Lays the list out so it has rows to show, tap and animate. */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The row whose title text is the given one, or null. */
    public static View row(RecyclerView list, int titleId, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(titleId);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The parameters the system hands a job, built from its JobInfo (the constructor is hidden). */
    public static JobParameters jobParameters(JobInfo job) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || constructor.getParameterCount() > widest.getParameterCount()) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            } else if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
