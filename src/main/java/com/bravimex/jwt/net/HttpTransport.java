package com.bravimex.jwt.net;

import java.io.Reader;

/**
 * Runs one ApiRequest and hands back the body of a 200 answer (null otherwise).
 */
public interface HttpTransport {
	String LOG_TAG = HttpTransport.class.getName();

	Reader execute();

	void close();
}
