/*
 * Stand-in for the tmsdk security SDK (not served by any registry): update callbacks.
 */
package tmsdk.common.module.update;

public interface IUpdateListener {
    void onUpdateStarted();

    void onProgressChanged(UpdateInfo info, int progress);

    void onUpdateEvent(UpdateInfo info, int event);

    void onUpdateFinished();

    void onUpdateCanceled();
}
