/*
 * Loads a remote ad configuration, caches it as a JSON array in preferences, and hands callers an
 * instance of a class they supply, filled from that cache. getNWConfigs queues the listener on the
 * single shared instance. If the cache is empty or stale, it first resolves the country through
 * AdIP2Location, then fetches the config with ConfigRequestTask, and requestFinish caches the
 * reply. getConfigValuesFromCache builds each result by matching the class's declared fields to
 * cached entries by name and setting them through reflection. callbackListeners then drains the
 * queue, so each queued listener is called once per result.
 */
package com.bravimex.smartassist.features.ads.cmc.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.smartassist.features.ads.cmc.configelment.AdBaseElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdBooleanElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdDoubleElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdIntElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdLongElement;
import com.bravimex.smartassist.features.ads.cmc.configelment.AdStringElement;
import com.bravimex.smartassist.features.ads.cmc.configtask.ConfigRequestTask;
import com.bravimex.smartassist.features.ads.cmc.configtask.NetWorkRequestTask;
import com.bravimex.smartassist.features.ads.utils.AdUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNWConfigs extends AdBaseConfigs implements NetWorkRequestTask.NWRequestListener {

    public static final String PREFERENCES_FILE_NAME = "ad_networkConfigs";      // 存储配置信息的文件名
    public static final String IS_USE_GRAY_VALUE = "is_use_gray_value";
    public static final int MAX_GRAY_VALUE = 100;
    private static final String DATA_TAG = "data";
    private static final String OBJECT_KEY = "param";                                       // jsonObject版关键字
    private static final String BASE_URL = "https://cdn.adconfig.example";
    // System property that points the config requests at another server (e.g. a local one); BASE_URL is the default.
    public static final String BASE_URL_PROPERTY = "smartassist.adconfig.url";
    private static final String TAG = "ADNetworkConfigs";
    private static AdNWConfigs sInstance;
    private ArrayList<NWConfigsListener> mListenerList = new ArrayList<>();                 // 监听器List
    /**
     * Fixed by the first getInstance call; while the instance lives, the class passed by later
     * callers is ignored.
     */
    private Class<?> mDataClz;                                                              // 存储的对象的Class

    protected AdNWConfigs(Context context, Class<?> clz) {
        super(context);
        mDataClz = clz;
    }

    @Override
    protected String getPreferencesFileName() {
        return PREFERENCES_FILE_NAME;
    }

    protected static AdNWConfigs getInstance(Context context, Class<?> clz, NWConfigsListener listener) {
        synchronized (sLockObj) {
            if (sInstance == null) {
                sInstance = new AdNWConfigs(context, clz);
            }

            if (listener != null) {
                sInstance.mListenerList.add(listener);
            }

            return sInstance;
        }
    }

    /**
     * Removes a queued listener so it is not called when the pending result arrives.
     */
    public static void removeListener(NWConfigsListener listener) {
        if (listener != null && sInstance != null && sInstance.mListenerList != null) {
            sInstance.mListenerList.remove(listener);
        }
    }

    public static synchronized void exist() {
        synchronized (sLockObj) {
            if (sInstance != null) {
                // A pending config request still holds this instance as its listener; the flag
                // makes it drop its result.
                sInstance.mIsExist = true;
                sInstance.mContext = null;
                sInstance.mPreferences = null;
                sInstance.mDataClz = null;
                if (sInstance.mListenerList != null) {
                    sInstance.mListenerList.clear();
                    sInstance.mListenerList = null;
                }
                sInstance = null;
            }
        }
    }

    public interface NWConfigsListener {
        void getConfigFinished(Object data, ValueType type);
    }

    // 获取配置参数
    public static void getNWConfigs(Context context, Class<?> clz, NWConfigsListener listener) {
        if (listener != null) {
            getInstance(context, clz, listener).getMyNWConfigs();
        }
    }

    // 设置配置参数更新的频率
    public static void setUpateDuring(Context context, long time) {
        if (sInstance == null || sInstance.mPreferences == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            preferences.edit().putLong(UPDATE_DATA_DUR, time).apply();
        } else {
            sInstance.mPreferences.edit().putLong(UPDATE_DATA_DUR, time).apply();
        }
    }

    // 获取配置参数更新的频率值
    public static long getUpdateDuring(Context context) {
        if (sInstance == null || sInstance.mPreferences == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            return preferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        } else {
            return sInstance.mPreferences.getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR);
        }
    }

    private void getMyNWConfigs() {
        String data = mPreferences.getString(DATA_TAG, "");
        // A missing or stale cache needs the country first, because the config request is built
        // per country. Any country result other than invalid, including a stale cached one, is
        // enough to proceed.
        if (TextUtils.isEmpty(data) || isCacheTimeout()) {                           // 缓存为空或已超时，先获取地区再请求网络数据
            AdIP2Location.getCountryId(mContext, new AdIP2Location.IP2LocationListener() {
                @Override
                public void requestFinished(String countryId, ValueType type) {
                    switch (type) {
                        case fromCacheTimeout:
                        case fromCache:
                        case fromNetwork:
                            getConfigValuesFromNetwork(countryId);
                            break;
                        case invalid:
                            callbackListeners(null, ValueType.invalid);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {                                                                     // 缓存不需要更新，直接返回值
            // With a fresh cache, the object is built synchronously and listeners are called
            // before getNWConfigs returns.
            callbackListeners(getConfigValuesFromCache(), ValueType.fromCache);
        }
    }

    private boolean getConfigValuesFromNetwork(String countryId) {
        if (isNetworkConnected(mContext)) {
            // Only one config request runs at a time; listeners queued meanwhile are all answered
            // when it finishes.
            if (mRequestTask == null) {
                // 网络请求
                mRequestTask = new ConfigRequestTask(mContext, System.getProperty(BASE_URL_PROPERTY, BASE_URL), countryId, this);
                mRequestTask.myExecute();
            }
        } else {
            handleErrorCase();
        }
        return false;
    }

    private void handleErrorCase()
    {
        // Reached when offline or when a request fails. If nothing was ever cached, listeners get
        // invalid; otherwise they get the old values as fromCacheTimeout.
        if (TextUtils.isEmpty(mPreferences.getString(DATA_TAG, ""))) {            // 默认不联网，一次也没成功请求过
            callbackListeners(null, ValueType.invalid);
        } else {                                                // 返回过期的数据值，保证体验
            callbackListeners(getConfigValuesFromCache(), ValueType.fromCacheTimeout);
        }
    }

    @Override
    public void requestFinish(String data) {
        // 回调网络请求结果
        boolean isNoFound = false;

        if (mRequestTask != null) {
            // Read before the task reference is cleared, because the task is the only source of
            // the not-found flag.
            isNoFound = mRequestTask.isNotFound();
        }

        mRequestTask = null;

        if (!mIsExist) {
            if (TextUtils.isEmpty(data)) {
                if (isNoFound) {
                    callbackListeners(null, ValueType.invalid);
                    // A not-found reply also empties the cached data, so the next getNWConfigs
                    // call goes back to the network instead of serving old values.
                    mPreferences.edit().putString(DATA_TAG, "").apply();
                } else {
                    handleErrorCase();
                }
            } else {
                // Stores the raw reply with the current time, which restarts the refresh interval.
                // This happens before the object is built from that cache.
                cacheData(data);
                callbackListeners(getConfigValuesFromCache(), ValueType.fromNetwork);
                // Store the pop-up and open-screen settings of the config that just arrived.
                AdUtils.saveAdConfigs(mContext);
            }
        }
    }

    private void callbackListeners(Object data, ValueType type) {
        if (!mIsExist) {
            if (data == null) {
                // A null object, for example after a reflection failure in
                // getConfigValuesFromCache, is reported as invalid whatever type was passed.
                type = ValueType.invalid;
            }

            ArrayList<NWConfigsListener> listeners = new ArrayList<>();
            // Copied and emptied under the lock, then called outside it, so a listener can
            // register again and is not called twice for this result.
            synchronized (sLockObj) {
                listeners.addAll(mListenerList);
                mListenerList.clear();
            }

            for (NWConfigsListener listener : listeners) {
                if (listener != null) {
                    listener.getConfigFinished(data, type);
                }
            }
            listeners.clear();
        }
    }

    private void cacheData(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(DATA_TAG, data);
            editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    private Object getConfigValuesFromCache() {
        // 根据缓存的JSONObject数据，通过反射调用mDataClz各字段对应的set方法赋值
        Object object = null;
        HashMap<String, JSONObject> jsonObjectHashMap = getJsonObjectFromCache();
        // The stored flag is passed to each element's fromJson; it reads false unless
        // IS_USE_GRAY_VALUE has been written to this file.
        boolean isUseGrayValue = mPreferences.getBoolean(IS_USE_GRAY_VALUE, false);

        try {
            // mDataClz needs an accessible no-argument constructor. Any exception here or in a
            // setter turns the whole result into null.
            object = mDataClz.newInstance();
            for (Field field : mDataClz.getDeclaredFields()) {
                // The generic type string contains the field's class name, so a substring test
                // picks the element kind. A field with no cached entry of the same name, or of
                // another type, keeps whatever the constructor gave it.
                String type = field.getGenericType().toString();
                JSONObject nwJsonObject = jsonObjectHashMap.get(field.getName());
                Class<?> clz = null;
                AdBaseElement element = null;
                if (nwJsonObject == null)
                    continue;

                if (type.contains("AdStringElement")) {
                    clz = AdStringElement.class;
                    element = AdStringElement.fromJson(nwJsonObject, isUseGrayValue);
                } else if (type.contains("AdBooleanElement")) {
                    clz = AdBooleanElement.class;
                    element = AdBooleanElement.fromJson(nwJsonObject, isUseGrayValue);
                } else if (type.contains("AdIntElement")) {
                    clz = AdIntElement.class;
                    element = AdIntElement.fromJson(nwJsonObject, isUseGrayValue);
                } else if (type.contains("AdLongElement")) {
                    clz = AdLongElement.class;
                    element = AdLongElement.fromJson(nwJsonObject, isUseGrayValue);
                } else if (type.contains("AdDoubleElement")) {
                    clz = AdDoubleElement.class;
                    element = AdDoubleElement.fromJson(nwJsonObject, isUseGrayValue);
                }
                if (element == null || clz == null)
                    continue;

                String methodName = setMethodName(field.getName());
                // Requires a public setter named set plus the capitalized field name, taking
                // exactly that element class.
                Method method = mDataClz.getMethod(methodName, clz);
                method.invoke(object, element);
            }
        } catch (Exception e) {
            object = null;
            e.printStackTrace();
        }

        return object;
    }

    private String setMethodName(String name) {
        byte[] items = name.getBytes();
        // Shifts the first byte from lower to upper case using ASCII codes ('a' is 97, 'A' is 65),
        // so the field name must begin with a lowercase ASCII letter. Example: "splashSwitch"
        // becomes "setSplashSwitch".
        items[0] = (byte) ((char) items[0] - 97 + 65);
        return "set" + new String(items);
    }

    private HashMap<String, JSONObject> getJsonObjectFromCache() {
        HashMap<String, JSONObject> result = new HashMap<>();

        // Each array entry is keyed by its "param" string, and a later entry with the same key
        // replaces an earlier one. A parse error keeps the entries read so far, or none if the
        // array itself cannot be parsed.
        String jsonArrayStr = mPreferences.getString(DATA_TAG, "");
        if (!jsonArrayStr.isEmpty()) {
            try {
                JSONObject obj;
                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    obj = jsonArray.getJSONObject(i);
                    result.put(obj.getString(OBJECT_KEY), obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    public static void setIsDebug(boolean isDebug) {
        // Sets the flag that lives in AdBaseConfigs and is shared by both subclasses.
        g_isDebug = isDebug;
    }

    public static void resetCacheData(Context context) {
        SharedPreferences mSP = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSP.edit();

        editor.putString(DATA_TAG, "");
        // An empty data string makes the next getNWConfigs call see an empty cache and fetch
        // again, and the zero time also marks the cache stale.
        editor.putLong(LAST_UPDATE_TIME, 0);
        editor.apply();
    }

}
