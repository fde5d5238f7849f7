/*
 * Stand-in for the tmsdk security SDK (not served by any registry): listener of the SpaceManager
 * scans. SpaceManager calls it on the main thread.
 */
package tmsdk.fg.module.spacemanager;

public interface ISpaceScanListener {
    void onStart();

    void onFound(Object result);

    void onProgressChanged(int progress);

    void onFinish(int errorCode, Object result);

    void onCancelFinished();
}
