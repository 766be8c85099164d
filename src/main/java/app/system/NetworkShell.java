package app.system;

import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Runs network commands in a root shell ("su -c"). Used on the vendor display unit to give its
 * Ethernet ports a fixed address with a DHCP range, and to switch Wi-Fi on or off.
 */
public final class NetworkShell {

    private static volatile NetworkShell instance;

    public static NetworkShell getInstance() {
        if (instance == null) {
            synchronized (NetworkShell.class) {
                if (instance == null) {
                    instance = new NetworkShell();
                }
            }
        }
        return instance;
    }

    /**
     * Sets ip/24 on the interface and serves DHCP leases from dhcpStart to dhcpEnd on it. The
     * leases go to the file that AppUtils.readDhcpLeaseAddress reads.
     */
    public boolean configureInterface(String iface, String ip, String dhcpStart, String dhcpEnd) {
        return execCommand("ifconfig " + iface + " " + ip + " netmask 255.255.255.0 up")
                && execCommand("dnsmasq --interface=" + iface + " --bind-interfaces --except-interface=lo"
                + " --dhcp-range=" + dhcpStart + "," + dhcpEnd + ",255.255.255.0,12h"
                + " --dhcp-leasefile=/data/data/com.caltelio.sonar/dnsmasq_" + iface + ".leases");
    }

    /** Runs the command as root; true when it exits with 0 within 5 s. */
    public boolean execCommand(String command) {
        try {
            Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return false;
            }
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
            return process.exitValue() == 0;
        } catch (Exception e) {
            Log.e("NetworkShell", "command failed: " + command + ": " + e.getMessage());
            return false;
        }
    }
}
