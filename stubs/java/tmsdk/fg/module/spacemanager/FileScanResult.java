/*
 * Stand-in for the tmsdk security SDK (not served by any registry): result of the big-file scan.
 */
package tmsdk.fg.module.spacemanager;

import java.util.ArrayList;
import java.util.List;

public class FileScanResult {
    public List<FileInfo> mBigFiles = new ArrayList<FileInfo>();
    public List<FileMedia> mRadioFiles = new ArrayList<FileMedia>();
    public List<FileMedia> mVideoFiles = new ArrayList<FileMedia>();
}
