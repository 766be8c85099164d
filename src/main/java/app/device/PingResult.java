/*
 * Plain holder pairing a pinged host with whether it answered.
 */
package app.device;

/**
 * Ping 结果包装类
 */
public final class PingResult {
    public String host;
    public boolean reachable;
}
