/*
 * Hashes a string's default-charset bytes with MessageDigest and renders the digest as lower-case
 * hex, two characters per byte.
 */
package com.obrilor.sdk.util2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 信息加密的工具类
 */
public class DigestUtils {
	
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static String digestToHex(String from) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			md.update(from.getBytes());
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Returns null when the requested algorithm is not available.
		return null;
	}
	
	private static String toHex(byte[] data) {
		return toHex(data, 0, data.length);
	}
	
	private static String toHex(byte[] data, int offset, int len) {
		StringBuffer result = new StringBuffer(2 * len);
		int end = offset + len;
		for (int i = offset; i < end; i++) {
			appendHexByte(data[i], result);
		}

		return result.toString();
	}
	
	private static void appendHexByte(byte value, StringBuffer buffer) {
		// The byte widens to a sign-extended int, but the masks keep only its low eight bits, so
		// -85 (0xAB) gives 'a' then 'b'.
		char high = HEX_DIGITS[(value & 0xf0) >> 4];
		char low = HEX_DIGITS[value & 0x0f];
		buffer.append(high);
		buffer.append(low);
	}
	
}
