/*
 * Hashes the text's UTF-8 bytes with SHA-1 and formats them through StringHash.toHex, so the
 * result is always 40 lower-case hex characters.
 */
package com.bravimex.jwt.util;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex SHA-1 of a UTF-8 string (the request signature).
 */
public class Sha1Digest {

	public static String digest(String text) throws DigestException {
		try {
			return StringHash.toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new DigestException(e);
		}
	}
}
