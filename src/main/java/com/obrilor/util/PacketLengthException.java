/*
 * Checked exception that Md5MacPacket throws when its md5 or mac input has the wrong length.
 */
package com.obrilor.util;

/**
 * Packet length Exception
 *
 */
public class PacketLengthException extends Exception {
    public PacketLengthException(String s) {
        super(s);
    }
}
