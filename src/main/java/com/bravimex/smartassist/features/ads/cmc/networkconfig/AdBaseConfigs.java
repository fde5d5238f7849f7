/*
 * Shared base for cached settings that are refreshed from the network: each subclass opens its own
 * private preferences file named by getPreferencesFileName. isCacheTimeout compares the
 * last-update time and refresh interval stored in that file to decide when to fetch again. The
 * static helpers read system properties through reflection, derive a device country and brand, and
 * test connectivity. sLockObj is one lock shared by both subclasses to guard their singletons and
 * listener lists.
 */
package com.bravimex.smartassist.features.ads.cmc.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bravimex.smartassist.features.ads.cmc.configtask.NetWorkRequestTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AdBaseConfigs {
    protected static final String LAST_UPDATE_TIME = "last_update_time";                    // 参数更新时间
    protected static final long DEFAULT_UPDATE_DUR = 259200000L;                              // 默认更新参数频率: 3 days
    protected static final String UPDATE_DATA_DUR = "update_data_dur";                      // 更新参数频率
    protected static final String COUNTRY_ID = "country_id";                                // 存储在SP中的地址Key值
    protected static final String CHINA_COUNTRY_ID = "CN";
    private static final String TAG = "ADNetworkConfigs";

    public static boolean g_isDebug = false;

    /**
     * Static and shared by every subclass, so creating, releasing and notifying either singleton
     * all use the same monitor.
     */
    protected static Object sLockObj = new Object();

    protected SharedPreferences mPreferences;                                               // 各自的SharedPreferences文件存储对象
    protected Context mContext;
    /**
     * Checked by request callbacks, so a result that arrives after release is dropped.
     */
    protected boolean mIsExist;                                                             // 是否已经被释放
    /**
     * Non-null while a request is pending; subclasses test it so they never start a second one.
     */
    protected NetWorkRequestTask mRequestTask;

    public enum ValueType {
        fromCache,
        fromNetwork,
        fromCacheTimeout,
        invalid
    }

    protected AdBaseConfigs(Context context) {
        mContext = context.getApplicationContext();
        mIsExist = false;

        // getPreferencesFileName is called from this constructor, so an override must not rely on
        // subclass fields, which are not yet assigned at this point.
        mPreferences = mContext.getSharedPreferences(getPreferencesFileName(), Context.MODE_PRIVATE);
    }

    protected abstract String getPreferencesFileName();

    protected boolean isCacheTimeout() {
        long durTime = mPreferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);  // 默认超过3天，更新数据
        long lastUpdate = mPreferences.getLong(LAST_UPDATE_TIME, 0);
        // A missing last-update time reads as 0, so a first run counts as stale. Example: interval
        // 3600000, last update at T, now T+3600001 gives 3600001 > 3600000, so it is stale.
        return System.currentTimeMillis() - lastUpdate > durTime;
    }

    public static void exit() {
        // 释放AdIP2Location和AdNWConfigs的单例及其监听器
        AdIP2Location.exit();
        AdNWConfigs.exist();
    }

    public static String getCountryIdFromDevice() {
        String country = systemPropertiesGet("ro.product.locale.region", "");
        String brand = systemPropertiesGet("ro.product.brand", "");
        // For one specific brand whose type property reads "unify", a non-empty customer country
        // property overrides the locale region.
        if (brand != null && brand.equalsIgnoreCase("wiko")) {
            String type = systemPropertiesGet("ro.wiko.type", "");
            if (type != null && type.equalsIgnoreCase("unify")) {
                String customerCountry = systemPropertiesGet("persist.ro.customer.country", "");
                if (customerCountry != null && !customerCountry.isEmpty()) {
                    return customerCountry;
                }
            }
        }
        return country;
    }

    public static String systemPropertiesGet(String key, String defaultValue) {
        String val = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            val = (String) (get.invoke(c, key, defaultValue));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // After any reflection failure this is null rather than defaultValue, which is why callers
        // test for null.
        return val;
    }

    public static String getBrand() {
        String brand = systemPropertiesGet("ro.real.brand", "");
        if (brand == null || brand.isEmpty()) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static boolean isTinnoMobile() {
        String buildVersion = systemPropertiesGet("ro.internal.build.version", "");
        return buildVersion != null && !buildVersion.isEmpty();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            return (info != null && info.isAvailable() && info.isConnected());
        }
        return false;
    }
}
