/*
 * Encrypts text with AES in ECB mode with PKCS5 padding and carries the ciphertext as an
 * upper-case hex string, and decrypt reverses both steps. Cipher failures yield an empty string
 * rather than an exception, but malformed hex still throws.
 */
package com.obrilor.sdk.util2;

import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密算法
 */
public class AesUtils {
	public static String encrypt(String source, String key) {
		String result = "";
		if (!TextUtils.isEmpty(source)) {
			// An empty key is treated like a missing one and left to getKeyBytes.
			String pwd = !TextUtils.isEmpty(key) ? key : null;
			byte[] aesEcode = aesEncryptBytes(source, pwd);

			if (aesEcode != null) {
				result = bytesToHex(aesEcode);
			}
		} else {
			Log.i("AESUtils", "encode, content: " + source);
		}
		return result;
	}

	public static String decrypt(String source, String key) {
		String result = "";

		if (!TextUtils.isEmpty(source)) {
			String pwd = !TextUtils.isEmpty(key) ? key : null;

			byte[] source_byte = hexToBytes(source);
			if (source_byte != null) {
				byte[] result_byte = aesDecryptBytes(source_byte, pwd);
				if (result_byte != null) {
					// Decoded with the platform default charset, while encrypt encodes with UTF-8.
					result = new String(result_byte);
				}
			}

		} else {
			Log.i("AESUtils", "decode, content: " + source);
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes) {

		StringBuffer md5str = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {

			int digital = bytes[i];

			// Java bytes are signed; adding 256 maps -1 to 255, which prints as FF, and a value
			// below 16 such as 10 gets a leading zero to give 0A.
			if (digital < 0) {

				digital += 256;

			}

			if (digital < 16) {

				md5str.append("0");

			}

			md5str.append(Integer.toHexString(digital).toUpperCase());

		}

		return md5str.toString();

	}

	public static byte[] hexToBytes(String hex) {
		int m = 0, n = 0;
		if (hex.length() < 1)
			return null;
		// Each pair of characters becomes one byte, e.g. "1F" gives 1*16+15 = 31; an odd trailing
		// character is ignored, and a non-hex character makes parseInt throw
		// NumberFormatException.
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length() / 2; i++) {
			m = i * 2 + 1;
			n = m + 1;
			ret[i] = (byte) (Integer.parseInt(hex.substring(i * 2, m), 16) * 16 + Integer.parseInt(hex.substring(m, n), 16));
		}
		return ret;
	}

	/**
	 * Key bytes come from the default charset and must be 16, 24 or 32 bytes long, or cipher.init
	 * throws InvalidKeyException and the caller returns null; with no key a new 24-byte array is
	 * used.
	 */
	private static byte[] getKeyBytes(final String key) {
		if (key != null) {
			return key.getBytes();
		}
		return new byte[24];
	}

	private static byte[] aesEncryptBytes(String origData, String password) {

		try {
			SecretKeySpec secretKey = new SecretKeySpec(getKeyBytes(password), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] bytes = origData.getBytes("utf-8");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(bytes);
		} catch (NoSuchAlgorithmException |
				NoSuchPaddingException |
				InvalidKeyException |
				UnsupportedEncodingException |
				IllegalBlockSizeException |
				BadPaddingException e) {
      ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	private static byte[] aesDecryptBytes(byte[] crypted, String password) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(getKeyBytes(password), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(crypted);
		} catch (NoSuchAlgorithmException |
				NoSuchPaddingException |
				InvalidKeyException |
				IllegalBlockSizeException |
				BadPaddingException e) {
      ThrowableExtension.printStackTrace(e);
		}
		return null;
	}
}
