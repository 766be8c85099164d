package app.hardware;

import java.io.File;

/**
 * Tells the vendor display unit, which has three Ethernet ports (eth0 to eth2) for sonar devices,
 * from ordinary phones and tablets.
 */
public final class DeviceModel {

    private DeviceModel() {
    }

    /** True only when the kernel lists all three Ethernet interfaces eth0, eth1 and eth2. */
    public static boolean hasEthernetPorts() {
        for (int i = 0; i < 3; i++) {
            if (!new File("/sys/class/net/eth" + i).exists()) {
                return false;
            }
        }
        return true;
    }
}
