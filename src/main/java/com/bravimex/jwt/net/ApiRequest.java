/*
 * Holds the pieces of one HTTP request, which a transport reads through the getters; getUrl()
 * builds the address from scheme, authority and path segments. ApiCall calls prepare() and then
 * addSignatureHeaders(); here both return the same object unchanged, and subclasses override them.
 * The header and param maps keep insertion order, and putting an existing key again replaces its
 * value in place.
 */
package com.bravimex.jwt.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the jwt client requests: scheme, authority, path segments, method, headers and form
 * params. Subclasses fill the connection values in prepare() and sign in addSignatureHeaders().
 */
public class ApiRequest {

	public enum Protocol {
		HTTP("http"), HTTPS("https");

		private final String value;

		Protocol(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum HttpMethod {
		GET("get"), POST("post");

		private final String value;

		HttpMethod(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	protected Protocol scheme = Protocol.HTTPS;
	protected String authority;
	protected HttpMethod method = HttpMethod.POST;

	private List<String> pathSegments = new ArrayList<String>();
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private Map<String, String> formParams = new LinkedHashMap<String, String>();

	public ApiRequest() {
	}

	public ApiRequest prepare() {
		return this;
	}

	public ApiRequest addSignatureHeaders() {
		return this;
	}

	public ApiRequest setPath(String path) {
		// Replaces all earlier segments with one; copying into a new ArrayList keeps the list
		// growable, which the fixed-size Arrays.asList view is not.
		pathSegments = new ArrayList<String>(Arrays.asList(path));
		return this;
	}

	public void setPaths(List<String> paths) {
		pathSegments = new ArrayList<String>(paths);
	}

	/**
	 * Returns the live list rather than a copy, so a caller that changes it changes the URL built
	 * later.
	 */
	public List<String> getPathSegments() {
		return pathSegments;
	}

	public ApiRequest addParam(String key, String value) {
		formParams.put(key, value);
		return this;
	}

	public Map<String, String> getFormParams() {
		return formParams;
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public HttpMethod getMethod() {
		return method;
	}

	/**
	 * scheme://authority/segments joined by "/".
	 */
	public String getUrl() {
		StringBuilder url = new StringBuilder(scheme.getValue()).append("://").append(authority);
		for (String segment : pathSegments) {
			url.append(segment.startsWith("/") ? "" : "/").append(segment);
		}
		return url.toString();
	}
}
