/*
 * Encrypts a UTF-8 string with AES in ECB mode with PKCS5 padding. The key comes from a SHA-256
 * digest of the key string, and the cipher bytes are returned as one line of Base64.
 */
package com.bravimex.smartassist.features.upgrade.core.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5 encryption, Base64 without line breaks; the AES key is the first 16 bytes of
 * SHA-256(key).
 */
public class AesBase64Util {

    public static String encrypt(String key, String plain) throws Exception {
        // The digest is always 32 bytes, so the 16 bytes taken below always exist and give a
        // 128-bit AES key.
        byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
        // An empty plain string still encrypts to one 16-byte padding block.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
