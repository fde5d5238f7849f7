/*
 * Stand-in for the tmsdk security SDK (not served by any registry): clean events of CleanManager,
 * delivered on the main thread after the starting call has returned.
 */
package tmsdk.fg.module.cleanV2;

public interface ICleanTaskCallBack {
    void onCleanStarted();

    void onCleanProcessChange(int progress, String path);

    void onCleanCanceled();

    void onCleanFinished();

    void onCleanError(int errorCode);
}
