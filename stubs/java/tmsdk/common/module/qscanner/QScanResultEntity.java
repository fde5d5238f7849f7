/*
 * Stand-in for the tmsdk security SDK (not served by any registry): one scanned app or APK file.
 * scanResult 257 = no risk, 258 = matched a signature of the list.
 */
package tmsdk.common.module.qscanner;

public class QScanResultEntity {
    public String packageName;
    public String softName;
    public String version;
    public int versionCode;
    public String path;
    public int scanResult;
    public String virusName;
    public String virusDiscription;
    public String virusUrl;
}
