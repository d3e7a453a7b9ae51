/*
 * Maps a cipher type to a Codec: DES_EDE3 gets the Triple-DES decoder, and any other value,
 * including null, gets the pass-through base Codec.
 */
package com.obrilor.crypto;

/**
 * Cipher Factory
 *
 */
public class CipherFactory {
    public static enum CipherType {
        DES_EDE3
    }

    /**
     * Create Cipher instance
     */
    public static Codec forType(CipherType type) {
        if (type == CipherType.DES_EDE3) {
            return new DesEde3Cipher();
        }

        return new Codec();
    }
}
