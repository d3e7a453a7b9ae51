/*
 * Device kinds with a short type code that UdidManager feeds into udid generation: 3 for phone and
 * 4 for pad.
 */
package com.obrilor.device;

/**
 * DeviceType类型（aphone、apad）
 *
 */
public enum DeviceType {
    APHONE((short) 3, "aphone"),
    APAD((short) 4, "apad");
    private short type;
    private String name;

    private DeviceType(short type, String name) {
        this.type = type;
        this.name = name;
    }

    public short getTypeCode() {
        return type;
    }
}
