/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the virus-library update.
 * check() reads the signature list offered by the update source (the URL in the system property
 * "tmsdk.update.url", e.g. a file: URL or a server on 127.0.0.1; by default the list shipped with
 * the stand-ins) and reports it when its version (yyyyMMdd) is newer than the installed one;
 * update() installs it into the app's files, where the scanner and VirusBase read it.
 */
package tmsdk.common.module.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tmsdk.common.TMSDKContext;

public class UpdateManager {
    private static final int ERROR = -1;

    private volatile boolean canceled;

    public UpdateManager() {
    }

    /** flags select the SDK parts to check; the stand-in has only the virus library. */
    public void check(long flags, ICheckListener listener, long timeoutMs) {
        canceled = false;
        listener.onCheckStarted();
        Context context = TMSDKContext.getApplicationContext();
        String offered;
        try {
            String url = System.getProperty("tmsdk.update.url");
            offered = VirusBase.readAll(url != null ? new URL(url).openStream()
                    : VirusBase.class.getResourceAsStream(VirusBase.BUNDLED));
        } catch (IOException e) {
            offered = null;
        }
        String version = VirusBase.version(offered);
        if (context == null || version == null) {
            listener.onCheckEvent(ERROR);
            listener.onCheckFinished(null);
            return;
        }
        if (canceled) {
            listener.onCheckCanceled();
            return;
        }
        String installed = VirusBase.version(VirusBase.read(context));
        CheckResult result = null;
        if (installed == null || version.compareTo(installed) > 0) {
            result = new CheckResult();
            result.mUpdateInfoList = new ArrayList<UpdateInfo>();
            result.mUpdateInfoList.add(new UpdateInfo(version, offered));
        }
        listener.onCheckFinished(result);
    }

    public void update(List<UpdateInfo> infos, IUpdateListener listener) {
        listener.onUpdateStarted();
        Context context = TMSDKContext.getApplicationContext();
        for (UpdateInfo info : infos) {
            if (canceled) {
                listener.onUpdateCanceled();
                return;
            }
            try {
                File file = VirusBase.installedFile(context);
                file.getParentFile().mkdirs();
                File tmp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(info.content.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                if (!tmp.renameTo(file)) {
                    throw new IOException("cannot install " + file);
                }
                listener.onProgressChanged(info, 100);
            } catch (IOException e) {
                listener.onUpdateEvent(info, ERROR);
            }
        }
        listener.onUpdateFinished();
    }

    public void cancel() {
        canceled = true;
    }
}
