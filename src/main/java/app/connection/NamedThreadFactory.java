/*
 * Creates daemon threads named by action: 0 gives the TCP server broadcast name and any other
 * value the UDP broadcast sender name. Because they are daemon threads, they do not keep the JVM
 * alive on their own.
 */
package app.connection;

import java.util.concurrent.ThreadFactory;

/**
 * 线程创建工厂
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int action;

    public NamedThreadFactory(int action) {
        this.action = action;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (action) {
            case 0:
                Thread thread = new Thread(runnable, "TCP-Server-Broadcast");
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread1 = new Thread(runnable, "UDP-Broadcast-Sender");
                thread1.setDaemon(true);
                return thread1;
        }
    }
}
