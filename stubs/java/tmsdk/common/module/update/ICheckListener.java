/*
 * Stand-in for the tmsdk security SDK (not served by any registry): update-check callbacks.
 */
package tmsdk.common.module.update;

public interface ICheckListener {
    void onCheckStarted();

    void onCheckEvent(int event);

    void onCheckFinished(CheckResult result);

    void onCheckCanceled();
}
