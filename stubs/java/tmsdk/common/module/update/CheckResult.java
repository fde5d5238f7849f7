/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the updates a check found.
 */
package tmsdk.common.module.update;

import java.util.List;

public class CheckResult {
    public List<UpdateInfo> mUpdateInfoList;
}
