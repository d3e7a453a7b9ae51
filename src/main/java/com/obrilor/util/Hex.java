/*
 * Byte and hex helpers: lowercase hex encoding and decoding, combining two bytes, little-endian
 * short serialisation and array copying, with decoding errors reported as HexException.
 */
package com.obrilor.util;

/**
 * 十六进制帮助类
 *
 */
public class Hex {

    /**
     * byte to hex
     */
    public static String toHex(byte[] raw) {
        StringBuilder sb = new StringBuilder();
        int left = 0;
        int right = 0;
        for (int i = 0; i < raw.length; i++) {
            // Masking with 0xf after the shift drops the sign extension of negative bytes, so 0xAB
            // gives "a" then "b"; each byte always yields two digits, with leading zeros kept.
            left = (raw[i] >> 4) & 0xf;
            right = (raw[i]) & 0xf;
            sb.append(Integer.toHexString(left));
            sb.append(Integer.toHexString(right));
        }

        return sb.toString();
    }

    public static short combine(byte high, byte low) {
        // The masks keep the sign of low from spilling into the high byte; 0x12 and 0xFF give
        // 0x12FF.
        return (short) (((high << 8) & 0xFF00) | (low & 0xFF));
    }

    /**
     * 十六进制串转byte[]
     */
    public static byte[] fromHex(String hex) throws HexException {
        int len = hex.length();
        // Only an odd length is rejected; an empty string yields an empty array.
        if (len % 2 != 0) {
            throw new HexException(
                    "error: length of the input hex string must be pow of 2");
        }

        try {
            byte[] bytes = new byte[len / 2];
            int left, right;
            int j = 0;
            for (int i = 0; i < len; ) {
                // Each character is parsed separately, and any non-hex character surfaces as a
                // HexException; for example, "a5" gives 0xA5.
                left = Integer.valueOf(hex.substring(i++, i), 16);
                right = Integer.valueOf(hex.substring(i++, i), 16);
                bytes[j++] = (byte) ((left << 4) | right);
            }

            return bytes;
        } catch (Exception e) {
            throw new HexException("error: invalid hex string.");
        }
    }

    /**
     * Short to bytes (little endian)
     */
    public static byte[] shortToBytes(short s) {
        byte[] b = new byte[2];
        // Low byte first: 0x1234 becomes {0x34, 0x12}.
        b[0] = (byte) (s & 255);
        b[1] = (byte) ((s >> 8) & 255);
        return b;
    }

    /**
     * copy bytes
     */
    public static byte[] copy(byte[] raw) {
        byte[] copy = new byte[raw.length];
        for (int i = 0; i < raw.length; i++) {
            copy[i] = raw[i];
        }

        return copy;
    }

    /**
     * Hex Exception
     */
    public static class HexException extends Exception {
        public HexException(String s) {
            super(s);
        }
    }
}
