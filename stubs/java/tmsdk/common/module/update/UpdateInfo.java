/*
 * Stand-in for the tmsdk security SDK (not served by any registry): one update to install (the
 * newer signature list found by UpdateManager.check).
 */
package tmsdk.common.module.update;

public class UpdateInfo {
    final String version;
    final String content;

    UpdateInfo(String version, String content) {
        this.version = version;
        this.content = content;
    }
}
