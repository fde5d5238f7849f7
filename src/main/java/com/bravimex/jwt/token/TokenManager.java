/*
 * Obtains a JWT for the app in two network steps and caches it in TokenConfig. requestToken first
 * calls the whitelist request for an encrypted uuid and decrypts it with the configured app key.
 * It then sends the token request with that uuid and stores the returned jwt in memory and on
 * disk. Each failure checked below is logged and yields null.
 */
package com.bravimex.jwt.token;

import android.text.TextUtils;

import com.bravimex.jwt.Logger;
import com.bravimex.jwt.util.AesCipher;
import com.bravimex.jwt.net.ApiCall;
import com.bravimex.jwt.net.UFOResult;
import com.bravimex.jwt.token.core.RequestFactory;
import com.bravimex.jwt.token.core.Token;
import com.bravimex.jwt.token.core.UUID;
import com.bluelinelabs.logansquare.ParameterizedType;

/**
 * <p>
 * Token获取
 */
public class TokenManager {

	private static final String LOG_TAG = TokenManager.class.getName();

	private TokenConfig config;

	private TokenManager() {
		config = TokenConfig.getInstance();
	}

	public static TokenManager getInstance() {
		return TokenManager.Holder.INSTANCE;
	}

	private static class Holder {
		private static TokenManager INSTANCE = new TokenManager();
	}

	/**
	 * 获取token：1 优先使用已存储的token，2 或无存储时重新请求
	 */
	public String resolveToken(int algorithm) {
		String token = null;

		// Algorithm 1 reuses the stored token and requests a new one only when it is empty; 2
		// always requests. Any other value leaves token null, so isEmpty is true and a request is
		// made, e.g. 0 behaves like 2.
		if (algorithm == 1) {
			token = config.getToken();
		}

		if (algorithm == 2 || TextUtils.isEmpty(token)) {
			token = requestToken();
		}
		return token;
	}

	private String requestToken() {
		String token = null;
		Logger.debug(LOG_TAG, "start authenticate....");
		ApiCall authenticateCall = new ApiCall(RequestFactory.buildWhitelistRequest());
		UFOResult<UUID> result = authenticateCall.execute(new ParameterizedType<UUID>() {
		});
		// Integer division makes code / -1000 equal 1 for codes from -1000 down to -1999, so -1500
		// and -999 are rewritten to -400; since -400 is not 0, the check below treats them as
		// failure.
		if (result.getCode() == -999 || result.getCode() / -1000 == 1) {
			result.setCode(-400);
		}

		if (result.getCode() == 0 && result.getData() != null) {// UUID request normal
			UUID uuid = result.getData();
			if (TextUtils.isEmpty(uuid.getUuid())) {//uuid is null
				Logger.error(LOG_TAG, "the uuid is null");
			} else {
				// decrypt uuid
				String uuidStr = null;
				try {
					// The uuid arrives encrypted; a decrypt exception is only printed, leaving
					// uuidStr null for the check below.
					uuidStr =AesCipher.decrypt(uuid.getUuid(), config.getAppKey());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (TextUtils.isEmpty(uuidStr)) {
					Logger.error(LOG_TAG, "decrypt uuid error, uuid is null.");
				} else {// request token
					ApiCall tokenCall = new ApiCall(RequestFactory.buildTokenRequest(uuidStr));
					UFOResult<Token> tokenResult = tokenCall.execute(new ParameterizedType<Token>() {
					});

					if (tokenResult.getCode() == -999 || tokenResult.getCode() / -1000 == 1) {
						tokenResult.setCode(-400);
					}

					if (tokenResult.getCode() == 0 && tokenResult.getData() != null) {
						token = tokenResult.getData().getJwt();
						// 存储token
						config.setToken(token);
						config.savePreferences();
					} else {// request token error
						Logger.error(LOG_TAG, "request token error!");
					}
				}
			}
		} else {// request UUID error
			Logger.error(LOG_TAG, "request uuid error!");
		}
		return token;
	}


}
