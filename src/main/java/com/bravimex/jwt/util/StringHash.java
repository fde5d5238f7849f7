/*
 * Hashes the text's UTF-8 bytes with SHA-256 into 64 lower-case hex characters; toHex is
 * package-private and Sha1Digest uses it too.
 */
package com.bravimex.jwt.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex SHA-256 of a UTF-8 string (the x-uuid / whitelist uuid).
 */
public class StringHash {

	public static String hash(String text) {
		try {
			return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0 to 255, e.g. (byte) -1 prints "ff",
			// and %02x pads 0x0a to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
