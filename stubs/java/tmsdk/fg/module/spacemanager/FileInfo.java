/*
 * Stand-in for the tmsdk security SDK (not served by any registry): one file found by a scan.
 */
package tmsdk.fg.module.spacemanager;

public class FileInfo {
    public String mPath;
    public long mSize;

    public String getFileName() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }
}
