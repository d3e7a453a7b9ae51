// Stand-in for the usage-report SDK's device checks (a vendor SDK no registry serves): the SDK is
// only shipped in TV apps, so the device is a TV.
package com.obrilor.update.util;

public final class CommonUtils {
    public static boolean isTv() {
        return true;
    }
}
