/*
 * Signs request data with MD5 taken over the data and the key joined with no separator.
 */
package com.brivirix.wa5.sdk.common.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5SignUtils {
    private Md5SignUtils() {
    }

    /** The sign of the data: the lower-case hex MD5 of the data followed by the partner's key. */
    public static String Third_MD5_Sign(String data, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((data + key).getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive and %032x restores leading zeros, so the result
            // is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must supply MD5, so this path is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
