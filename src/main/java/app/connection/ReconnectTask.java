/*
 * Retries TcpClient.connect when run, but only while the client is running and not stopping; both
 * action values behave the same, and scheduleReconnect uses action 1.
 */
package app.connection;

/**
 * 重连任务,继续连接类
 */
public final class ReconnectTask implements Runnable {
    public final int action;
    public final TcpClient client;

    public ReconnectTask(TcpClient client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The flags are re-checked at run time because stop may have been called after the
                // task was queued.
                if (client.running && !client.stopping) {
                    client.connect();
                }

                break;
            default:
                if (client.running && !client.stopping) {
                    client.connect();// 继续连接

                }

                break;
        }
    }
}
