/*
 * Hashes a string's UTF-8 bytes to lower-case hex MD5.
 */
package com.game.jni;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** The lower-case hex MD5 of the string's UTF-8 bytes, 32 characters. */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Unlike Md5SignUtils, a missing MD5 algorithm yields "" here, not an exception.
			return "";
		}
	}
}
