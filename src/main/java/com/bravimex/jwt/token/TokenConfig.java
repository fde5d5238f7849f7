/*
 * Keeps the token-related settings in a process-wide singleton. Eight string values live in a
 * concurrent in-memory map, keyed by the same names used in a private SharedPreferences file, and
 * typed getters and setters read and write that map. init must be called first, because only it
 * sets the context reference; it loads stored values, overrides scheme, method, application and
 * appKey, and persists the result. Setters change only memory until savePreferences copies all
 * eight values to disk.
 */
package com.bravimex.jwt.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.jwt.util.Logs;
import com.bravimex.jwt.net.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 全局配置文件
 */
public class TokenConfig {
	private static final String LOG_TAG = TokenConfig.class.getName();

	public static TokenConfig getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Class initialisation of Holder creates the instance lazily on the first getInstance call,
	 * and the JVM's class-init locking makes that thread safe.
	 */
	private static class Holder {
		private static TokenConfig INSTANCE = new TokenConfig();
	}

	/**
	 * Held weakly so the config does not keep the Context alive; once the Context is collected,
	 * loadPreferences and savePreferences silently do nothing.
	 */
	private WeakReference<Context> contextRef;

	/**
	 * ConcurrentHashMap rejects null values, so every setter throws NullPointerException when
	 * given null.
	 */
	private Map<String, String> valueCache;

	private TokenConfig() {
		Logs.debug(LOG_TAG, "Configuration");
		valueCache = new ConcurrentHashMap<>();
	}

	// ----------------------------------------------------------------
	// Begin setup methods
	// ----------------------------------------------------------------

	/**
	 * 初始化http配置信息
	 */
	public void init(Context context) {
		this.contextRef = new WeakReference<>(context);

		// Loading first keeps the stored authority, whitelist path, uuid path and token. The four
		// values set next always replace what was stored, so a stored HTTP scheme is reset to
		// HTTPS on every init.
		loadPreferences();

		//设置默认配置参数
		setScheme(ApiRequest.Protocol.HTTPS);
		setMethod(ApiRequest.HttpMethod.POST);

		//设置参数
		setApplication(context.getPackageName());
		setAppKey(AppKeyProvider.getAppKey(context));

		savePreferences();
	}

	public void loadPreferences() {
		Context context = contextRef.get();
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences("com_bravimex_common_configuration", Context.MODE_PRIVATE);
			String keyScheme = sp.getString("key_scheme", "https");
			String keyAuthority = sp.getString("key_authority", "");
			String keyMethod = sp.getString("key_method", "post");
			String keyPathWhitelist = sp.getString("key_path_whitelist", "");
			String keyPathUuid = sp.getString("key_path_uuid", "");
			String keyToken = sp.getString("key_token", "");
			String keyParamApplication = sp.getString("key_param_application", "");
			String keyParamAppKey = sp.getString("key_param_app_key", "");

			// The map is cleared and refilled with all eight keys, so values set before the load
			// are discarded; missing preferences fall back to https, post or an empty string.
			valueCache.clear();
			valueCache.put("key_scheme", keyScheme);
			valueCache.put("key_authority", keyAuthority);
			valueCache.put("key_method", keyMethod);
			valueCache.put("key_path_whitelist", keyPathWhitelist);
			valueCache.put("key_path_uuid", keyPathUuid);
			valueCache.put("key_token", keyToken);
			valueCache.put("key_param_application", keyParamApplication);
			valueCache.put("key_param_app_key", keyParamAppKey);
		}
	}

	public void savePreferences() {
		Context context = contextRef.get();
		if (context != null) {

			String keyScheme = valueCache.get("key_scheme");
			String keyAuthority = valueCache.get("key_authority");
			String keyMethod = valueCache.get("key_method");
			String keyPathWhitelist = valueCache.get("key_path_whitelist");
			String keyPathUuid = valueCache.get("key_path_uuid");
			String keyToken = valueCache.get("key_token");
			String keyParamApplication = valueCache.get("key_param_application");
			String keyParamAppKey = valueCache.get("key_param_app_key");

			SharedPreferences.Editor editor = context.getSharedPreferences("com_bravimex_common_configuration", Context.MODE_PRIVATE).edit();
			editor.putString("key_scheme", keyScheme);
			editor.putString("key_authority", keyAuthority);
			editor.putString("key_method", keyMethod);
			editor.putString("key_path_whitelist", keyPathWhitelist);
			editor.putString("key_path_uuid", keyPathUuid);
			editor.putString("key_token", keyToken);
			editor.putString("key_param_application", keyParamApplication);
			editor.putString("key_param_app_key", keyParamAppKey);

			// apply updates the in-memory preferences at once and writes to disk asynchronously,
			// without reporting a failure.
			editor.apply();
		}
	}

	public void setScheme(ApiRequest.Protocol s) {
		valueCache.put("key_scheme", s.getValue());
	}

	public ApiRequest.Protocol getScheme() {
		String cache = valueCache.get("key_scheme");
		// An empty or missing value counts as HTTPS; any other string not equal to the HTTPS
		// value, including one that differs only in case, maps to HTTP.
		if (TextUtils.isEmpty(cache) || cache.equals(ApiRequest.Protocol.HTTPS.getValue())) {
			return ApiRequest.Protocol.HTTPS;
		}
		return ApiRequest.Protocol.HTTP;
	}

	public void setAuthority(String s) {
		valueCache.put("key_authority", s);
	}

	public String getAuthority() {
		return valueCache.get("key_authority");
	}

	public void setPathWhitelist(String s) {
		valueCache.put("key_path_whitelist", s);
	}

	public void setMethod(ApiRequest.HttpMethod s) {
		valueCache.put("key_method", s.getValue());
	}

	public ApiRequest.HttpMethod getMethod() {
		String cache = valueCache.get("key_method");
		// Same rule as getScheme: empty or missing means POST, and any other value, even a
		// mistyped one, means GET.
		if (TextUtils.isEmpty(cache) || cache.equals(ApiRequest.HttpMethod.POST.getValue())) {
			return ApiRequest.HttpMethod.POST;
		}
		return ApiRequest.HttpMethod.GET;
	}

	public String getPathWhitelist() {
		return valueCache.get("key_path_whitelist");
	}

	public void setPathUuid(String s) {
		valueCache.put("key_path_uuid", s);
	}

	public String getPathUuid() {
		return valueCache.get("key_path_uuid");
	}

	public void setToken(String s) {
		valueCache.put("key_token", s);
	}

	public String getToken() {
		return valueCache.get("key_token");
	}

	public void setApplication(String s) {
		valueCache.put("key_param_application", s);
	}

	public String getApplication() {
		return valueCache.get("key_param_application");
	}

	public void setAppKey(String s) {
		valueCache.put("key_param_app_key", s);
	}

	public String getAppKey() {
		return valueCache.get("key_param_app_key");
	}
}
