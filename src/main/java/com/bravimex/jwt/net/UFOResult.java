package com.bravimex.jwt.net;

/**
 * Envelope of an auth server answer: {"code": 0, "data": {...}}. Code 0 means success.
 */
public class UFOResult<T> {
	private int code;
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
