/*
 * Keeps validIps, the device addresses that answer ping, up to date. Loading the class records the
 * Wi-Fi state and starts one thread that runs ReadyNotifier task 0 every 2 s, and that task calls
 * refreshValidIps. Each round gathers candidates, sets up the Ethernet ports and switches Wi-Fi,
 * pings all candidates in parallel, and drops an address only after two misses in a row.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.hardware.DeviceModel;
import app.support.AppUtils;
import app.system.NetworkShell;

import com.caltelio.common.base.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Ping多个IP，判断网络可达性
 * 包含ping、wifi管理、DHCP租约
 */
public abstract class
PingMonitor {
    public static final List<String> HOSTS;
    public static final AtomicReference<List<String>> validIps;
    /**
     * Counts consecutive ping failures for each address that was valid in the last round; any
     * success or a removal clears the entry.
     */
    public static final ConcurrentHashMap<String, Integer> failCounts;
    public static final ScheduledExecutorService scheduler;
    /**
     * Tracks the last Wi-Fi command sent here, starting from the state read at class load; the
     * system state is not read again later.
     */
    public static boolean wifiEnabled;
    public static final HashMap<String, Integer> hostIndex;

    static {
        List<String> hosts = new ArrayList<String>();
        hosts.add("192.168.10.2");
        hosts.add("192.168.20.2");
        hosts.add("192.168.30.2");
        hosts.add("192.168.40.2");
        HOSTS = Collections.unmodifiableList(hosts);
        
        validIps = new AtomicReference<>(new ArrayList<String>());
        failCounts = new ConcurrentHashMap<>();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        hostIndex = new HashMap<>();
        // Class loading needs App.appContext to be set already, because the Wi-Fi manager is
        // looked up through it here.
        Context context = App.appContext;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager.isWifiEnabled(); // 记录初始状态
        // With a fixed delay, the next refresh starts 2 s after the previous one ends, so slow
        // pings stretch the interval rather than overlap rounds.
        scheduler.scheduleWithFixedDelay(new ReadyNotifier(0), 0L, 2L, TimeUnit.SECONDS);
        hostIndex.put("192.168.10.2", 1);
        hostIndex.put("192.168.20.2", 2);
        hostIndex.put("192.168.30.2", 3);
        hostIndex.put("192.168.40.2", 4);
    }

    public static String getHostLabel(String address) {
        if (address != null) {
            String host = address.split(":")[0];
            Integer n = hostIndex.get(host);
            if (n != null) {
                return App.appContext.getString(2131820664, n);
            }
            if (host.startsWith("192.168.50.")) {
                return App.appContext.getString(2131820663, 1);
            }
            if (host.startsWith("192.168.60.")) {
                return App.appContext.getString(2131820663, 2);
            }
            if (host.startsWith("192.168.70.")) {
                return App.appContext.getString(2131820663, 3);
            }
        }
        return "";
    }

    /**
     * Setting for runs and tests: -Dsonar.device.hosts=127.0.0.1 (comma list) replaces the fixed
     * HOSTS as ping candidates; read every round.
     */
    static List<String> deviceHosts() {
        String setting = System.getProperty("sonar.device.hosts");
        // Entries are split on commas without trimming, so any spaces stay part of the address.
        return setting != null ? java.util.Arrays.asList(setting.split(",")) : HOSTS;
    }

    public static void refreshValidIps() {
        List<String> current = validIps.get();
        HashSet<String> previous = new HashSet<>(current);
        HashSet<String> valid = new HashSet<>();
        HashSet<String> candidates = new HashSet<>(deviceHosts());
        // Port setup and the Wi-Fi switch happen only on models with Ethernet ports; on other
        // models the candidates are just the host list.
        if (DeviceModel.hasEthernetPorts()) {
            boolean running1 = AppUtils.isInterfaceRunning("eth0");
            boolean running2 = AppUtils.isInterfaceRunning("eth1");
            boolean running3 = AppUtils.isInterfaceRunning("eth2");
            if (running1) {
                // 配置 eth0
                String ip = AppUtils.getIpAddress("eth0");
                if (!"192.168.50.1".equals(ip)) {
                    NetworkShell.getInstance().configureInterface("eth0", "192.168.50.1", "192.168.50.2", "192.168.50.20");
                }
                String leaseIp = AppUtils.readDhcpLeaseAddress("eth0");
                if (leaseIp != null) candidates.add(leaseIp);
            }
            if (running2) {
                // 配置 eth1
                String ip = AppUtils.getIpAddress("eth1");
                if (!"192.168.60.1".equals(ip)) {
                    NetworkShell.getInstance().configureInterface("eth1", "192.168.60.1", "192.168.60.2", "192.168.60.20");
                }
                String leaseIp = AppUtils.readDhcpLeaseAddress("eth1");
                if (leaseIp != null) candidates.add(leaseIp);
            }
            if (running3) {
                // 配置 eth2
                String ip = AppUtils.getIpAddress("eth2");
                if (!"192.168.70.1".equals(ip)) {
                    NetworkShell.getInstance().configureInterface("eth2", "192.168.70.1", "192.168.70.2", "192.168.70.20");
                }
                String leaseIp = AppUtils.readDhcpLeaseAddress("eth2");
                if (leaseIp != null) candidates.add(leaseIp);
            }
            // 无以太网口在用时开启wifi，否则关闭
            boolean shouldEnable = !(wifiEnabled) && !(running1 || running2 || running3);
            boolean shouldDisable = (wifiEnabled) && (running1 || running2 || running3);

            // Wi-Fi goes on when no port is running and off when any port is running, and a
            // command is sent only when this differs from the tracked state.
            if (shouldEnable){
                NetworkShell.getInstance().execCommand("svc wifi enable");
                wifiEnabled = true;

            }else if (shouldDisable){
                NetworkShell.getInstance().execCommand("svc wifi disable");
                wifiEnabled = false;
            }

        }

        List<String> reachable = pingMultipleIps(new ArrayList<String>(candidates));
        HashSet<String> reachableSet = new HashSet<>(reachable);

        // 有效性判定
        for (String ip : candidates) {
            // For an address valid last round, one failed ping sets its count to 1 and it stays; a
            // second miss in a row reaches 2, which drops it and clears the count. Failing
            // addresses that were not valid before are skipped with no count, and a valid address
            // that is no longer a candidate drops out at once.
            if (reachableSet.contains(ip)) {
                valid.add(ip);
                failCounts.remove(ip);
            } else {
                if (!previous.contains(ip)) {
                    continue;
                }
                int failures = failCounts.getOrDefault(ip, 0) + 1;
                if (failures >= 2) {
                    android.util.Log.e("Bims", "IP " + ip + " 连续 2 次 ping 失败，从有效列表中移除");
                    failCounts.remove(ip);
                } else {
                    failCounts.put(ip, failures);
                    valid.add(ip);
                }
            }
        }
        // The whole list is swapped with a single set, so readers never see a half-built round;
        // its order comes from the HashSet and is not fixed.
        validIps.set(new ArrayList<String>(valid));
        validIps.get().toString();
    }

    /**
     * 批量ping多个IP
     */
    static List<String> pingMultipleIps(List<String> ipList) {
        if (ipList.isEmpty()) {
            Log.e("PingUtil", "pingMultipleIps: empty ip list");
            return new ArrayList<>();
        }
        
        // At most seven pings run at once, and each call builds a fresh pool that the finally
        // block shuts down.
        int poolSize = Math.min(ipList.size(), 7);
        ExecutorService executor = Executors.newFixedThreadPool(poolSize);
        
        ArrayList<Future<PingResult>> futures = new ArrayList<>();
        for (String ip : ipList) {
            futures.add(executor.submit(new PingTask(ip)));
        }

        ArrayList<String> reachable = new ArrayList<>();
        try {
            for (Future<PingResult> future : futures) {
                // Futures are awaited in input order, each for up to 2 s, so one round can wait
                // about 2 s per address.
                PingResult result = future.get(2, TimeUnit.SECONDS);
                if (result.reachable) {
                    reachable.add(result.host);
                }
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e("PingUtil", "pingMultipleIps exception: " + e.getMessage());
            
            // An error or timeout ends collection: reachable addresses already found are kept and
            // the rest are cancelled, so a timeout on the third of five keeps only hits among the
            // first two.
            for (Future<PingResult> future : futures) {
                future.cancel(true);
            }
        } finally {
            executor.shutdownNow();
        }
        
        return reachable;
    }
}
