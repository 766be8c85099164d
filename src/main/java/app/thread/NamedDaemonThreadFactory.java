/*
 * Makes threads that all share one fixed name and get the daemon flag given at construction.
 */
package app.thread;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ThreadFactory;

public final class NamedDaemonThreadFactory implements ThreadFactory {

    public final String name;

    public final boolean daemon;

    public NamedDaemonThreadFactory(final String name, final boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        final String prefix = this.name;
        // A null name fails here.
        Intrinsics.checkNotNullParameter(prefix, "$name");
        // No counter is appended, so threads cannot be told apart by name.
        final Thread daemonThread = new Thread(runnable, prefix);
        daemonThread.setDaemon(daemon);
        return daemonThread;
    }
}
