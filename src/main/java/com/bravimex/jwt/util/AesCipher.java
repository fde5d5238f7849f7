package com.bravimex.jwt.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the Base64 AES/ECB/PKCS5 text the auth server sends; the AES key is the first 16
 * bytes of SHA-256(key).
 */
public class AesCipher {

	public static String decrypt(String cipherText, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
