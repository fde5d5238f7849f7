/*
 * Stand-in for the tmsdk security SDK (not served by any registry): holds the application context
 * that the stand-in managers work on, and the settings the app's config hook returns.
 */
package tmsdk.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class TMSDKContext {
    private static Context sContext;
    private static boolean sLogEnable;
    private static Map<String, String> sConfig = new HashMap<String, String>();

    private TMSDKContext() {
    }

    public static void setTMSDKLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    public static boolean init(Context context, Class<?> bootReceiver, ITMSApplicaionConfig config) {
        if (context == null) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (config != null) {
            Map<String, String> result = config.config(new HashMap<String, String>(sConfig));
            if (result != null) {
                sConfig = result;
            }
        }
        return true;
    }

    /** The context given to init, for the other stand-in classes. */
    public static Context getApplicationContext() {
        return sContext;
    }
}
