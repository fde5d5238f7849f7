/*
 * Prepares and signs the request, sends it through HttpTransportImpl, reads the whole body into a
 * string and copies the envelope's "code" and typed "data" into a new UFOResult. The finally block
 * closes the transport in every outcome, including the early return on a null reader.
 */
package com.bravimex.jwt.net;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bravimex.jwt.Logger;
import com.bravimex.jwt.net.httpclient.HttpTransportImpl;

import org.json.JSONObject;

import java.io.Reader;
import java.io.StringWriter;

/**
 * Sends one auth request and parses its UFOResult envelope; "data" is read with LoganSquare.
 * A failed transport gives code -999, an unreadable answer -1000.
 */
public class ApiCall {
	private static final String LOG_TAG = ApiCall.class.getName();

	private ApiRequest request;

	public ApiCall(ApiRequest request) {
		this.request = request;
	}

	public <T> UFOResult<T> execute(ParameterizedType<T> type) {
		UFOResult<T> result = new UFOResult<T>();
		HttpTransport transport = null;
		boolean bodyRead = false;
		try {
			// prepare() fills the connection values before addSignatureHeaders() signs them, and
			// both finish before the transport is built from the request.
			request.prepare().addSignatureHeaders();
			transport = new HttpTransportImpl(request);
			Reader reader = transport.execute();
			if (reader == null) {
				result.setCode(-999);
				return result;
			}
			StringWriter body = new StringWriter();
			char[] buf = new char[1024];
			for (int n; (n = reader.read(buf)) != -1; ) {
				body.write(buf, 0, n);
			}
			// Set only once the full body is in memory, so an exception while reading maps to -999
			// and one during JSON or LoganSquare parsing maps to -1000.
			bodyRead = true;
			JSONObject json = new JSONObject(body.toString());
			// A body without "code" gets -1000; a missing or non-object "data" leaves data null
			// even when the code is 0.
			result.setCode(json.optInt("code", -1000));
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.setData(LoganSquare.parse(data.toString(), type));
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, "api call failed: " + e);
			result.setCode(bodyRead ? -1000 : -999);
		} finally {
			if (transport != null) {
				transport.close();
			}
		}
		return result;
	}
}
