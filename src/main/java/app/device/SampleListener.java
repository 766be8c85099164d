/*
 * Callback receiving short-array samples by key from ListenerRegistryB.
 */
package app.device;

/**
 * 数据采样监听接口
 * 数据可用通知分发
 */
public interface SampleListener {
    void onData(String key, short[] data);
}
