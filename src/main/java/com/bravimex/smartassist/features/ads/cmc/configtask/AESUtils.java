package com.bravimex.smartassist.features.ads.cmc.configtask;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the gray-release request parameter: the content is encrypted with the 16-byte key
 * (AES/ECB/PKCS5Padding) and returned as Base64 text, which the caller URL-encodes.
 */
public class AESUtils {

    /**
     * Returns null when the key is not a valid AES key or the cipher fails.
     */
    public static String AESEncode(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
