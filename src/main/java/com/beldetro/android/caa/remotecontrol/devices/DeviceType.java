/*
 * Enumerates the device kinds the remote control knows, each tying a numeric code and a display
 * label to its implementing class. parse turns a stored code back into a constant, and
 * getSupportedDeviceTypes filters the constants by reflectively calling each class's static
 * isSupported and keeps the result.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import java.lang.reflect.Method;
import java.util.ArrayList;

public enum DeviceType {
    SONY(1, "Sony BRAVIA", SonyDevice.class),
    PANASONIC(2, "Panasonic Smart VIERA", PanasonicDevice.class),
    SAMSUNG(3, "Samsung Smart TV/Blu-Ray", SamsungDevice.class),
    TIVO(4, "TiVo", TiVoDevice.class),
    VESTEL(5, "Vestel", VestelDevice.class),
    SKY(5, "Sky+HD", SkyPlusHDDevice.class);

    public final String displayName;

    private final int value;

    public final Class<? extends RemoteControllableDevice> deviceType;

    private static ArrayList<DeviceType> supportedDeviceTypes;

    private DeviceType(final int value, final String displayName, final Class<? extends RemoteControllableDevice> deviceType) {
        this.value = value;
        this.displayName = displayName;
        this.deviceType = deviceType;
    }

    /**
     * Scans in declaration order and returns the first constant whose code matches, or null when
     * none does.
     */
    public static DeviceType parse (final int value) {
        for (final DeviceType type : DeviceType.values()) {
            if (type.value == value) return type;
        }
        return null;
    }

    public static ArrayList<DeviceType> getSupportedDeviceTypes() {

        // The list is built once on the first call and that same list is returned afterwards, so
        // later changes in isSupported are not seen.
        if (supportedDeviceTypes == null) {
            supportedDeviceTypes = new ArrayList<DeviceType>();
            for (DeviceType type : values()) {
                try {
                    // A class with no static no-argument isSupported declared on it, or one whose
                    // call throws, lands in the catch, is printed and is left out.
                    final Method m = type.deviceType.getDeclaredMethod("isSupported");
                    if ((Boolean) m.invoke(null)) {
                        supportedDeviceTypes.add(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return supportedDeviceTypes;
    }
}
