/*
 * Stand-in for the tmsdk security SDK (not served by any registry): scan events of CleanManager,
 * delivered on the main thread after the starting call has returned.
 */
package tmsdk.fg.module.cleanV2;

public interface IScanTaskCallBack {
    void onScanStarted();

    void onRubbishFound(RubbishEntity entity);

    void onScanCanceled(RubbishHolder holder);

    void onScanError(int errorCode, RubbishHolder holder);

    void onScanFinished(RubbishHolder holder);

    void onDirectoryChange(String path, int count);
}
