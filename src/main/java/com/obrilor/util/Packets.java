/*
 * Defines the 28-byte plaintext packets that UdidGenerator encodes into a udid. Each starts with a
 * 12-byte little-endian common part: kind, device type, app id and timestamp. It ends with 16
 * identity bytes: an 8-byte md5 prefix, a random nonce and a 6-byte mac for kind 2, or 16 random
 * UUID bytes for kind 0. toBytes lays these out with a ByteBuffer, byte-swapping each number
 * because ByteBuffer writes big-endian by default.
 */
package com.obrilor.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Random;
import java.util.UUID;

/**
 * Udid packets
 *
 */
public class Packets {
    /**
     * udid packet
     */
    public static abstract class Packet {
        protected short kind = 0;
        protected short deviceType = 0;
        protected int appId = 0;
        protected int timestamp = 0;

        public Packet(short kind, short deviceType, int appId) {
            this.kind = kind;
            this.deviceType = deviceType;
            this.appId = appId;
            // Milliseconds since the epoch cast to int, keeping only the low 32 bits, so the value
            // wraps and may be negative.
            this.timestamp = (int) new Timestamp(System.currentTimeMillis())
                    .getTime();
        }

        public abstract byte[] toBytes();
    }

    /**
     * fudid packet built from md5 and mac
     */
    public static class Md5MacPacket extends Packet {
        private byte[] md5 = null;
        private short nonce = 0;
        private byte[] mac = null;

        public Md5MacPacket(short deviceType, int appId, byte[] md5, byte[] mac)
                throws PacketLengthException {
            super((short) 2, deviceType, appId);
            // Fixed sizes keep the identity part at exactly 16 bytes (8 + 2 + 6); a null array
            // throws NullPointerException here.
            if (md5.length != 8 || mac.length != 6) {
                throw new PacketLengthException(
                        "error: length of md5(8byte) or mac(6byte) is wrong.");
            }

            // Inputs are copied, so later changes by the caller do not alter the packet.
            this.md5 = Hex.copy(md5);
            Random random = new Random(System.currentTimeMillis());
            nonce = (short) random.nextInt();
            this.mac = Hex.copy(mac);
        }

        @Override
        public byte[] toBytes() {
            // 2+2+4+4+8+2+6 = 28 bytes, filling the buffer exactly.
            byte[] raw = new byte[28];

            ByteBuffer buffer = ByteBuffer.allocate(28);
            buffer.putShort(Endian.swapShort(this.kind))
                    .putShort(Endian.swapShort(this.deviceType))
                    .putInt(Endian.swapInt(this.appId))
                    .putInt(Endian.swapInt(this.timestamp)).put(md5)
                    .putShort(Endian.swapShort(nonce)).put(mac);
            ((Buffer) buffer).flip();
            // After flip rewinds to the start, get copies the whole buffer into raw.
            buffer.get(raw);

            return raw;
        }
    }

    /**
     * UuidPacket, kind=0x0000
     */
    public static class UuidPacket extends Packet {
        private byte[] uuid = null;

        public UuidPacket(short deviceType, int appId) {
            super((short) 0, deviceType, appId);
            this.uuid = generateUuid();
        }

        @Override
        public byte[] toBytes() {
            byte[] raw = new byte[28];

            ByteBuffer buffer = ByteBuffer.allocate(28);
            // The 12 common bytes plus the 16-byte uuid fill all 28 bytes.
            buffer.putShort(Endian.swapShort(this.kind))
                    .putShort(Endian.swapShort(this.deviceType))
                    .putInt(Endian.swapInt(this.appId))
                    .putInt(Endian.swapInt(this.timestamp)).put(uuid);
            ((Buffer) buffer).flip();
            buffer.get(raw);

            return raw;
        }

        public byte[] generateUuid() {
            try {
                UUID uuid = UUID.randomUUID();
                // zero-padded so the result is always 16 bytes
                String uuidStr = String.format("%016x", uuid.getMostSignificantBits())
                        + String.format("%016x", uuid.getLeastSignificantBits());
                // The 32 hex digits from the two zero-padded halves decode to 16 bytes.
                return Hex.fromHex(uuidStr);
            } catch (Exception e) {
                // Any failure returns Keys.key in place of fresh UUID bytes.
                return Keys.key;
            }
        }

    }

}
