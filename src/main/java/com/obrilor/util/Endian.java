/*
 * Reverses the byte order of ints and shorts; Packets uses it so ByteBuffer's big-endian writes
 * come out little-endian.
 */
package com.obrilor.util;

/**
 * Endian 字节序转换
 *
 */
public class Endian {

    public static int swapInt(int v) {
        return Integer.reverseBytes(v);
    }

    public static short swapShort(short v) {
        return Short.reverseBytes(v);
    }
}
