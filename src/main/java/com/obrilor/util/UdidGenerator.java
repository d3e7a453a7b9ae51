/*
 * Turns device identity into a hex udid string. It builds a kind 2 packet from the mac and an md5
 * of the serial and Android id. If any of that fails, it builds a kind 0 packet from a random UUID
 * instead. The packet is then encoded with PacketEncoder, and the 32-byte result is hex-encoded
 * into 64 characters.
 */
package com.obrilor.util;

import java.security.MessageDigest;

/**
 * Udid Generator
 *
 */
public final class UdidGenerator {

    /**
     * 无mac地址因素，取方案二
     */
    public static String generateFromUuid(short deviceType, int app_id) {
        Packets.UuidPacket packet = new Packets.UuidPacket(deviceType, app_id);
        byte[] keys = PacketEncoder.encode(packet.toBytes());
        return Hex.toHex(keys);
    }

    /**
     * 组合序列号+androidId通过md5（截取前8字节）+mac地址组装数据包
     */
    public static String generate(short deviceType, int app_id, String mac,
                                  String serial, String androidId) {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            // Serial is hashed before androidId; a null for either throws and drops to the UUID
            // path.
            md.update(serial.getBytes());
            md.update(androidId.getBytes());
            byte[] result = md.digest();

            byte[] md5 = new byte[8];
            for (int i = 0; i < md5.length; i++) {
                md5[i] = result[i];
            }

            // mac must be 12 hex digits with no separators to give the 6 bytes Md5MacPacket
            // requires; a colon-separated address fails and falls back.
            byte[] macb = Hex.fromHex(mac);

            Packets.Md5MacPacket packet = new Packets.Md5MacPacket(deviceType, app_id, md5,
                    macb);
            byte[] keys = PacketEncoder.encode(packet.toBytes());
            return Hex.toHex(keys);
        } catch (Exception e) {
            // The fallback udid is random, so it differs on each call and stays stable only
            // through UdidManager's storage.
            return generateFromUuid(deviceType, app_id);
        }
    }
}
