/*
 * Base codec whose transform returns its input array unchanged; subclasses override it to decode.
 */
package com.obrilor.crypto;

/**
 * Codec
 *
 */
public class Codec {
    public byte[] transform(byte[] encoded) throws Exception {
        return encoded;
    }
}
