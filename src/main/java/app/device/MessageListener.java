package app.device;

/**
 * 消息回调
 * 通知 key 和对应的值
 */
public interface MessageListener {
    /**
     * Receives one float value tagged by its key.
     */
    void onValue(String key, float v);
}
