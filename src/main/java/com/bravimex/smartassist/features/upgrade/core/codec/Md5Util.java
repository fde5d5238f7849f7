/*
 * Hashes a byte array with MD5 and returns the 32-character lower-case hex string.
 */
package com.bravimex.smartassist.features.upgrade.core.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5.
 */
public class Md5Util {

    public static String toMd5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte is masked to 0..255 and written as two hex digits, so byte -1 (0xff)
                // becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support MD5, so a missing algorithm is rethrown
            // unchecked and callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
