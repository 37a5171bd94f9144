/*
 * Hashes bytes with MD5 and renders the 16-byte result as hex, high nibble first, through a fixed
 * lookup table.
 */
package com.dratavia.KidReading.bookbook.pay.wxpay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the bytes as 32 lowercase hex characters.
     */
    public static String digest(byte[] bytes) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] hash = md5.digest(bytes);
        StringBuilder builder = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0x0f after the shift drops sign extension, so byte -1 (0xff) becomes
            // "ff" instead of a negative index.
            builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}
