/*
 * Wraps a packet in a 4-byte header and scrambles it. The header carries a random seed and a
 * checksum of the plaintext. Everything after the seed is XORed with a two-byte key formed from
 * the seed and a table entry that the seed selects. The seed is left as the clear first two bytes,
 * so the body key can be rebuilt from the output.
 */
package com.obrilor.util;

import java.util.Random;

/**
 * Packet Encoder
 *
 */
public class PacketEncoder {
    /**
     * Sixteen-entry key table, indexed by bits 4 to 7 of the seed.
     */
    public static final short keys[] = {0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0,};

    /**
     * 通过加密规则根据明文出密文
     */
    public static byte[] encode(byte[] raw) {
        // Null or empty input yields null rather than a header-only packet.
        if (raw == null || raw.length == 0) {
            return null;
        }

        EncodeHeader header = new EncodeHeader();
        header.setChecksum(checksum(raw));
        byte[] head = header.toBytes();

        short headKey = header.getSeed();
        // The body key is the table entry XOR the seed: seed 0x1234 picks index 3, and a table
        // entry k gives k ^ 0x1234.
        short bodyKey = (short) (keys[header.getKeyIndex()] ^ headKey);
        byte[] all = new byte[raw.length + head.length];
        for (int i = 0; i < head.length; i++) {
            all[i + 0] = head[i];
        }
        for (int i = 0; i < raw.length; i++) {
            all[i + head.length] = raw[i];
        }

        return xorBody(all, bodyKey);
    }

    /**
     * special xor for body bytes
     */
    private static byte[] xorBody(byte[] raw, short bodyKey) {
        byte[] xored = new byte[raw.length];
        for (int i = 0; i < raw.length; i++) {
            xored[i] = raw[i];
        }

        byte[] keys = Hex.shortToBytes(bodyKey);
        int idx = 0;
        // Starting at index 2 leaves the seed readable, while the checksum and body are XORed
        // alternately with the key's low and high bytes; key 0x1234 XORs byte 2 with 0x34 and byte
        // 3 with 0x12.
        for (int i = 2; i < xored.length; i++) {
            xored[i] = (byte) (xored[i] ^ keys[idx]);
            idx++;
            if (idx == 2) {
                idx = 0;
            }
        }

        return xored;
    }

    /**
     * 按16bit异或计算的16位校验值
     */
    public static short checksum(byte[] raw) {
        // Inputs shorter than 4 bytes get checksum 0 instead of a computed value.
        if (raw.length < 4) {
            return 0;
        }

        byte[] sum = new byte[]{0x00, 0x00};
        int idx = 0;
        for (int i = 0; i < raw.length; i++) {
            // Even-indexed bytes fold into sum[0] and odd-indexed bytes into sum[1].
            sum[idx] = (byte) (sum[idx] ^ raw[i]);
            idx++;
            if (idx == 2) {
                idx = 0;
            }
        }

        // sum[1] becomes the high byte before the XOR with the fixed constant; sums 0x01 and 0x00
        // give 0x0001 ^ 0x6f2d = 0x6f2c.
        return (short) (0x6f2d ^ Hex.combine(sum[1], sum[0]));
    }

    /**
     * 加密头
     */
    public static class EncodeHeader {
        private short seed = 0;
        private short checksum = 0;

        public EncodeHeader() {
            // Seeded from the clock, so headers built in the same millisecond share a seed.
            Random rnd = new Random(System.currentTimeMillis());
            seed = (short) rnd.nextInt();
            checksum = 0;
        }

        /**
         * keys[index]为加密Body传输密钥索引（0-15）
         */
        public int getKeyIndex() {
            return (seed & 0xf0) >> 4;
        }

        /**
         * 设置校验值
         */
        public void setChecksum(short cs) {
            checksum = cs;
        }

        /**
         * 获取头种子
         */
        public short getSeed() {
            return seed;
        }

        /**
         * header to bytes
         */
        public byte[] toBytes() {
            // Layout is the seed followed by the checksum, each little-endian.
            byte[] head = new byte[4];
            byte[] seeds = Hex.shortToBytes(seed);
            head[0] = seeds[0];
            head[1] = seeds[1];

            byte[] cs = Hex.shortToBytes(checksum);
            head[2] = cs[0];
            head[3] = cs[1];

            return head;
        }
    }

}
