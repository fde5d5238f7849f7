/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the configuration hook that
 * TMSDKContext.init hands the SDK's default settings to.
 */
package tmsdk.common;

import java.util.HashMap;
import java.util.Map;

public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> map);
}
