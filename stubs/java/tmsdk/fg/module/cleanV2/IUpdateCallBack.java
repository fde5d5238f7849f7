/*
 * Stand-in for the tmsdk security SDK (not served by any registry): end of a rule update.
 */
package tmsdk.fg.module.cleanV2;

public interface IUpdateCallBack {
    void updateEnd(int code);
}
