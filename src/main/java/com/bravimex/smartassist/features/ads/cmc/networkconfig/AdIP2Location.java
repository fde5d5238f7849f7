/*
 * Resolves the device's country code and reports it asynchronously to queued listeners. A caller's
 * listener is added to the single shared instance, and getMyCountryId then picks the cached code,
 * a network lookup through LocationRequestTask, or a fallback read from a system property. Every
 * outcome goes through callbackListeners, which drains the queue so that each queued listener is
 * called once per result. A debug country stored in the same preferences file bypasses all of
 * this. The without-cache path asks the network but leaves the stored code alone.
 */
package com.bravimex.smartassist.features.ads.cmc.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.smartassist.features.ads.cmc.configtask.LocationRequestTask;
import com.bravimex.smartassist.features.ads.cmc.configtask.NetWorkRequestTask;

import java.util.ArrayList;
import java.util.Locale;

public class AdIP2Location extends AdBaseConfigs implements NetWorkRequestTask.NWRequestListener {
    private static final String PREFERENCES_FILE_NAME = "ad_local_info";                   // 保存的信息集合
    private static final String LOCAL_URL = "https://cdn.adconfig.example/config/ip2local/ip2localUrl.json";
    // System property that points the location requests at another server (e.g. a local one); LOCAL_URL is the default.
    public static final String LOCAL_URL_PROPERTY = "smartassist.ip2local.url";
    private static final String DEBUG_COUNTRY_ID = "debug_country_id";
    private static final String TAG = "ADNetworkConfigs";
    private static AdIP2Location sInstance;
    private ArrayList<IP2LocationListener> mListenerList = new ArrayList<>();                         // 监听器List

    protected AdIP2Location(Context context) {
        super(context);
    }

    @Override
    protected String getPreferencesFileName() {
        return PREFERENCES_FILE_NAME;
    }

    /**
     * Creates the instance on first use and appends the listener, which stays queued until the
     * next callbackListeners call drains the list.
     */
    protected synchronized static AdIP2Location getInstance(Context context, IP2LocationListener listener) {
        synchronized (sLockObj) {
            if (sInstance == null) {
                sInstance = new AdIP2Location(context);
            }

            if (listener != null) {
                sInstance.mListenerList.add(listener);
            }

            return sInstance;
        }
    }

    public static void exit() {
        synchronized (sLockObj) {
            if (sInstance != null) {
                // A request still in flight holds this instance as its listener; the flag makes
                // its callback return before it touches the preferences, which are nulled here.
                sInstance.mIsExist = true;
                sInstance.mContext = null;
                sInstance.mPreferences = null;
                if (sInstance.mListenerList != null) {
                    sInstance.mListenerList.clear();
                    sInstance.mListenerList = null;
                }
                sInstance = null;
            }
        }
    }

    public interface IP2LocationListener {
        void requestFinished(String countryId, ValueType type);
    }

    public static void getCountryId(Context context, IP2LocationListener listener) {
        if (listener != null) {
            // A non-empty debug country is answered at once as fromCache, without creating the
            // singleton or queuing the listener.
            String mDebugCountryId = getDebugCountryId(context);
            if (TextUtils.isEmpty(mDebugCountryId)) {
                getInstance(context, listener).getMyCountryId();
            } else {
                listener.requestFinished(mDebugCountryId, ValueType.fromCache);
            }
        }
    }

    // 设置本地地址更新的频率
    public static void setUpateDuring(Context context, long time) {
        // Both branches write the same preferences file, so an interval set before the singleton
        // exists still applies to isCacheTimeout later.
        if (sInstance == null || sInstance.mPreferences == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            preferences.edit().putLong(UPDATE_DATA_DUR, time).apply();
        } else {
            sInstance.mPreferences.edit().putLong(UPDATE_DATA_DUR, time).apply();
        }
    }

    // 获取本地地址更新的频率值
    public static long getUpdateDuring(Context context) {
        if (sInstance == null || sInstance.mPreferences == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            return preferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        } else {
            return sInstance.mPreferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        }
    }

    /*****************************************************************************************************
     * Function: Get Country Id                                                                          *
     *****************************************************************************************************/

    private void getMyCountryId() {
        String countryId = "";
        // Cases: with no cached code, it requests the network when online, and offline it falls
        // back to the system-version code, which is reported as invalid if empty. A stale code is
        // refreshed when online, or reported as fromCacheTimeout when offline. A fresh code is
        // reported directly.
        countryId = mPreferences.getString(COUNTRY_ID, countryId);

        if (TextUtils.isEmpty(countryId)) {                                          // 为空状态，需要立马获取网络数据
            if (isNetworkConnected(mContext)) {                                                   // 首次失败也不要像普通缓存超时一样，一定要去获取网络数据后返回
                startRequestTask();
            } else {
                String country = getCountryIdFromSystemVersion();
                callbackListeners(country, TextUtils.isEmpty(country) ? ValueType.invalid : ValueType.fromCache);
            }
        } else if (isCacheTimeout()) {                                               // 缓存已超时，则去获取网络数据
            if (isNetworkConnected(mContext)) {                                                   // 已超时，如果网络不通，则使用已过期的缓存数据进行回调
                startRequestTask();
            } else {
                callbackListeners(countryId, ValueType.fromCacheTimeout);
            }
        } else {                                                                     // 缓存直接使用
            callbackListeners(countryId, ValueType.fromCache);
        }
    }

    private void startRequestTask() {
        // One lookup at a time; listeners queued while it is pending are all answered when it
        // finishes.
        if (mRequestTask == null) {
            // When the system property is set, its value replaces LOCAL_URL as the lookup address.
            mRequestTask = new LocationRequestTask(System.getProperty(LOCAL_URL_PROPERTY, LOCAL_URL), this);
            mRequestTask.myExecute();
        }
    }

    @Override
    public void requestFinish(String data) {
        if (!mIsExist) {
            // Read before any caching, so that if the network result is empty the earlier code can
            // still be reported.
            String countryId = mPreferences.getString(COUNTRY_ID, "");

            // Cleared first so a later getMyCountryId call can start a new request.
            mRequestTask = null;

            if (!TextUtils.isEmpty(data)) {
                // Stores the code together with the current time, which restarts the refresh
                // interval.
                cacheCountryId(data);
                callbackListeners(data, ValueType.fromNetwork);
            } else {
                if (!TextUtils.isEmpty(countryId)) {          // 如果之前已经存储了数据，就将数据下发
                    callbackListeners(countryId, ValueType.fromCacheTimeout);
                } else {
                    String country = getCountryIdFromSystemVersion();
                    callbackListeners(country, TextUtils.isEmpty(country) ? ValueType.invalid : ValueType.fromCache);
                }
            }
        }
    }

    private void callbackListeners(String countryId, ValueType type) {
        if (!mIsExist) {
            // The queue is copied and emptied under the lock and the listeners run outside it. A
            // listener can therefore register again without blocking on the lock, and it is not
            // called twice for this result.
            ArrayList<AdIP2Location.IP2LocationListener> listeners = new ArrayList<>();

            synchronized (sLockObj) {
                listeners.addAll(mListenerList);
                mListenerList.clear();
            }

            for (AdIP2Location.IP2LocationListener locationListener : listeners) {
                if (locationListener != null) {
                    locationListener.requestFinished(countryId, type);
                }
            }

            listeners.clear();
        }
    }

    private void cacheCountryId(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(COUNTRY_ID, data);
            editor.putLong(AdBaseConfigs.LAST_UPDATE_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    private static String getCountryIdFromSystemVersion() {
        // The "vendor" default is used when the property is absent. An upper-cased version
        // containing CN_SUG maps to "CN"; anything else gives an empty string, which callers
        // report as invalid.
        String version = AdBaseConfigs.systemPropertiesGet("ro.internal.build.version", "vendor");
        version = version.toUpperCase(Locale.ENGLISH);
        if (version.contains("CN_SUG")) {
            return "CN";
        }
        return "";
    }

    /*****************************************************************************************************
     * Function: Get Country Id WithOut Cache                                                            *
     *****************************************************************************************************/

    // 获取用户所属地区，无论缓存情况如何，都会去请求网络获取数据。一般用于网络数据更新验证等，慎用
    public static void getCountryIdWithoutCache(Context context, IP2LocationListener listener) {
        if (listener != null) {
            getInstance(context, listener).getMyCountryIdWithoutCache();
        }
    }

    private void getMyCountryIdWithoutCache() {
        if (isNetworkConnected(mContext)) {                                                       // 网络连通时直接请求网络，忽略所有缓存
            NetWorkRequestTask requestTask;
            // This listener neither caches the result nor touches mRequestTask, so the stored code
            // stays unchanged. It drains the same queue as the normal lookup, so whichever
            // finishes first answers every listener queued at that moment. An empty result is
            // reported as invalid.
            NetWorkRequestTask.NWRequestListener listener = new NetWorkRequestTask.NWRequestListener() {
                @Override
                public void requestFinish(String data) {
                    if (!mIsExist) {
                        if (!TextUtils.isEmpty(data)) {
                            callbackListeners(data, ValueType.fromNetwork);
                        } else {
                            callbackListeners("", ValueType.invalid);
                        }
                    }
                }
            };

            requestTask = new LocationRequestTask(System.getProperty(LOCAL_URL_PROPERTY, LOCAL_URL), listener);
            requestTask.myExecute();
        } else {
            callbackListeners("", ValueType.invalid);
        }
    }

    public static void setDebugCountryId(Context context, String countryId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Stored in the same file as the cached code. Storing an empty string turns the override
        // off, because getCountryId only uses a non-empty value.
        preferences.edit().putString(DEBUG_COUNTRY_ID, countryId).apply();
    }

    public static String getDebugCountryId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(DEBUG_COUNTRY_ID, "");
    }

}
