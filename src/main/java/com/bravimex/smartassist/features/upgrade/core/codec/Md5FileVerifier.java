/*
 * Computes a file's MD5 while reading it through, then compares the lower-case hex result with an
 * expected digest. A read failure or a missing expected value gives false rather than an
 * exception.
 */
package com.bravimex.smartassist.features.upgrade.core.codec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.File;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Checks a file against an expected MD5 hex (case ignored). An unreadable file or an empty md5
 * fails.
 */
public class Md5FileVerifier {

    public static boolean verifyFileMd5(File file, String md5) {
        // Checked before opening the file, so an empty expectation never reads the file at all.
        if (md5 == null || md5.length() == 0) {
            return false;
        }
        // The DigestInputStream adds every byte read to the MD5, so reading the stream to its end
        // is all the hashing needs. Try-with-resources closes the file on every path.
        try (InputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"))) {
            byte[] buf = new byte[8192];
            // The loop has no body because reading alone feeds the digest.
            while (in.read(buf) != -1) {
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : ((DigestInputStream) in).getMessageDigest().digest()) {
                // Masking to 0..255 and %02x give two digits per byte, so the 16 digest bytes give
                // 32 characters; for example 0x0a becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5);
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }
}
