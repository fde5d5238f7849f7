/*
 * Stand-in for the tmsdk security SDK (not served by any registry): an audio or video file found
 * by the big-file scan. title stays null when the file carries none.
 */
package tmsdk.fg.module.spacemanager;

public class FileMedia extends FileInfo {
    public String title;
}
