/*
 * Signs token requests. addSignatureHeaders adds three headers: a hash of application plus app
 * key, the current time in milliseconds, and the stored token. It then computes x-signature over
 * the path, the method, those three headers and the form parameters. The signature is computed
 * after the three headers are added so it covers them, and x-signature itself is left out of the
 * signed data.
 */
package com.bravimex.jwt.token;

import com.bravimex.jwt.util.Sha1Digest;
import com.bravimex.jwt.util.StringHash;
import com.bravimex.jwt.net.ApiRequest;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 构造token相关请求
 */
public class TokenRequest extends ApiRequest {
	private static final String LOG_TAG = TokenRequest.class.getName();

	private TokenConfig config;

	public TokenRequest() {
		super();
		config = TokenConfig.getInstance();
	}

	@Override
	public ApiRequest addSignatureHeaders() {
		// x-uuid：application与appKey拼接后的哈希
		String x_uuid = StringHash.hash(config.getApplication() + config.getAppKey());
		TokenConfig tokenConfig = TokenConfig.getInstance();
		addHeader("x-uuid", x_uuid);
		addHeader("x-timestamp", String.valueOf(System.currentTimeMillis()));
		addHeader("x-token", tokenConfig.getToken());
		String x_signature = computeSignature(this);
		addHeader("x-signature", x_signature);
		return this;
	}

	/**
	 * 计算签名：依次拼接path各段（以/分隔）、请求方法、按key排序的x-timestamp/x-uuid/x-token头（key=value）、
	 * 按key排序的form表单参数（key=value），转为小写后做摘要
	 */
	private String computeSignature(ApiRequest apiRequest) {

		//构造签名，path/method/header/body
		StringBuilder signatureBuilder = new StringBuilder();

		// getPathSegments must hold at least one segment, or deleteCharAt(-1) below throws; the
		// method value then follows the path with no separator.
		List<String> appNameList = apiRequest.getPathSegments();
		for (int i = 0; i < appNameList.size(); i++) {
			signatureBuilder.append(appNameList.get(i)).append("/");
		}
		//删除末尾的/
		signatureBuilder.deleteCharAt(signatureBuilder.length() - 1);
		signatureBuilder.append(apiRequest.getMethod().getValue());

		//增加排序：x-timestamp、x-uuid、x-token
		Map<String, String> headers = apiRequest.getHeaders();
		List<String> headerKeylist = new ArrayList<String>();
		if (headers.size() > 0) {
			for (String key : headers.keySet()) {
				if ("x-uuid".equals(key) || "x-timestamp".equals(key) || "x-token".equals(key)) {
					headerKeylist.add(key);
				}
			}
			//排序
			Collections.sort(headerKeylist);
			// Sorting gives x-timestamp, x-token, x-uuid. For path [api, token], method value m,
			// timestamp 123, token t, uuid h and form {b=2, a=1}, the digest input is
			// api/tokenmx-timestamp=123x-token=tx-uuid=ha=1b=2; a null value adds nothing after
			// its equals sign.
			for (String key : headerKeylist) {
				signatureBuilder.append(key).append("=").append(headers.get(key) == null ? "" : headers.get(key));
			}
		}


		Map<String, String> formParams = apiRequest.getFormParams();
		List<String> paraKeylist = new ArrayList<String>();
		//增加form表单参数按key自然排序
		if (formParams.size() > 0) {
			paraKeylist.addAll(formParams.keySet());
			//排序
			Collections.sort(paraKeylist);
			for (String key : paraKeylist) {
				signatureBuilder.append(key).append("=").append(formParams.get(key) == null ? "" : formParams.get(key));
			}
		}

		String outSignature = null;
		try {
			// Lowercasing the whole string means values differing only in case give the same
			// signature; a DigestException leaves the result null.
			outSignature = Sha1Digest.digest(signatureBuilder.toString().toLowerCase());

		} catch (DigestException e) {
			e.printStackTrace();
		}

		return outSignature;
	}

}
