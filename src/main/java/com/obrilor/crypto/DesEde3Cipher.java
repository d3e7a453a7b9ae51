/*
 * Decodes content framed by a 36-byte Header. It parses and validates the header, decrypts the
 * remaining bytes with Triple-DES in ECB mode without padding, then lets the header strip the
 * trailer and verify the digest. Input of 36 bytes or fewer is returned as is.
 */
package com.obrilor.crypto;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des Ede3(Triple-Des) Cipher
 *
 */
public class DesEde3Cipher extends Codec {
    private static final byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    @Override
    public byte[] transform(byte[] encoded) throws Exception {
        // Content no longer than the header is treated as unencoded and handed back unchanged, so
        // both null and exactly 36 bytes pass through.
        if (encoded == null || encoded.length <= 36) {
            return encoded;
        }

        Header header = Header.parse(encoded);
        if (!header.isValid(encoded)) {
            throw new Exception();
        }

        // The payload is everything after the fixed 36-byte header; for example, 100 bytes in
        // gives a 64-byte ciphertext.
        byte[] raw = new byte[encoded.length - 36];
        System.arraycopy(encoded, 36, raw, 0, raw.length);
        byte[] decrypted = crypt(raw, true);
        return header.unwrap(decrypted);
    }

    /**
     * Runs the cipher over whole blocks one at a time and copies any leftover tail bytes through
     * untouched, since NoPadding cannot take a partial block; with the 8-byte DESede block, 20
     * bytes yield 16 processed plus 4 copied.
     */
    private byte[] crypt(byte[] raw, boolean decrypt) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init((decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE), keySpec);

        int bs = cipher.getBlockSize();
        int pieces = raw.length / bs;
        int offset = 0;
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < pieces; i++) {
            len = bs;
            out.write(cipher.update(raw, offset, len));
            offset += len;
        }
        // Only whole blocks were fed, so doFinal only closes the operation, and it must run before
        // the unprocessed tail is appended.
        out.write(cipher.doFinal());

        if (offset < raw.length) {
            len = raw.length - offset;
            out.write(raw, offset, len);
        }

        return out.toByteArray();
    }
}
