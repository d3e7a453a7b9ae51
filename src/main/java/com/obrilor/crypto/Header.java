/*
 * Models the 36-byte little-endian header that precedes encrypted content. parse reads the fields
 * from the first 36 bytes. isValid checks magic, tag and version, and checks that the declared
 * length equals the whole encoded array. unwrap drops trailerLength bytes from the decrypted
 * payload and requires the SHA-1 of the rest, with each byte pair swapped, to equal the stored
 * digest. The constructor is private and read overwrites the field defaults, so parse is the only
 * way to obtain an instance.
 */
package com.obrilor.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Header of Encrypted Content
 *
 */
public final class Header {
    private int magic = 0xFAEE;
    private long tag = 0x53444B54;
    private long length = 0;
    private int version = 2;
    private int trailerLength;
    private int headerSize = 36;
    private byte[] digest = new byte[20];
    private byte[] reserved = new byte[2];

    private Header() {

    }

    public static Header parse(byte[] content) throws Exception {
        Header header = new Header();
        header.read(content);
        return header;
    }

    /**
     * Read header from encoded content
     */
    private void read(byte[] encoded) throws Exception {
        if (encoded.length < 36) {
            throw new Exception();
        }

        // Fields are read in this order: magic 2, tag 4, length 4, version 1, headerSize 2, digest
        // 20, trailerLength 1 and reserved 2 bytes, which totals 36.
        ByteArrayInputStream baos = new ByteArrayInputStream(encoded, 0, 36);
        DataInputStream dis = new DataInputStream(baos);
        magic = readUShort(dis);
        tag = readUInt(dis);
        length = readUInt(dis);
        version = dis.readUnsignedByte();
        headerSize = readUShort(dis);
        dis.read(digest);
        trailerLength = dis.readUnsignedByte();
        dis.read(reserved);
        dis.close();
    }

    /**
     * check header of encoded content
     */
    public boolean isValid(byte[] encoded) throws Exception {
        // Length must match the full encoded array, header included, so truncated or extended
        // input fails.
        return magic == 0xFAEE
                && tag == 0x53444B54
                && length == encoded.length
                && version == 2;
    }

    /**
     * Read unsigned short (little endian)
     */
    private int readUShort(DataInputStream dis) throws Exception {
        int short0 = dis.readUnsignedByte();
        int short1 = dis.readUnsignedByte();
        // Low byte comes first: the bytes 0xEE, 0xFA give 0xFAEE.
        return (short1 << 8) + short0;
    }

    /**
     * Read unsigned int (little endian)
     */
    private long readUInt(DataInputStream dis) throws Exception {
        long int0 = dis.readUnsignedByte();
        long int1 = dis.readUnsignedByte();
        long int2 = dis.readUnsignedByte();
        long int3 = dis.readUnsignedByte();
        // Built in a long so values at or above 2^31 stay positive; the bytes 0x54, 0x4B, 0x44,
        // 0x53 give 0x53444B54.
        return (int3 << 24) + (int2 << 16) + (int1 << 8) + int0;
    }

    /**
     * Decrypted data to raw
     */
    public byte[] unwrap(byte[] decoded) throws Exception {
        // Trailer bytes sit at the end of the decrypted payload and are dropped; a trailer longer
        // than the payload is rejected.
        int len = decoded.length - trailerLength;
        if (len < 0) {
            throw new Exception();
        }

        byte[] raw = new byte[len];
        System.arraycopy(decoded, 0, raw, 0, len);
        // The digest covers only the trimmed content, and a mismatch raises an exception instead
        // of returning data.
        if (!checkDigest(raw)) {
            throw new Exception();
        }

        return raw;
    }

    /**
     * SHA-1 of raw content with each byte pair swapped
     */
    private byte[] digestSwapped(byte[] raw) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(raw);
        byte[] sha = md.digest();

        if (sha.length != digest.length) {
            throw new Exception();
        }

        // Swaps the bytes within each of the 10 pairs of the 20-byte SHA-1, so 0xAB 0xCD becomes
        // 0xCD 0xAB, to match the stored digest's order.
        for (int i = 0; i < 10; i++) {
            byte b = sha[2 * i];
            sha[2 * i] = sha[2 * i + 1];
            sha[2 * i + 1] = b;
        }

        return sha;
    }

    /**
     * Check digest of raw content
     */
    private boolean checkDigest(byte[] raw) throws Exception {
        byte[] sha = digestSwapped(raw);
        return Arrays.equals(digest, sha);
    }
}
