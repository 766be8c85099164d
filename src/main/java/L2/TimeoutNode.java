package L2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A node of the timeout queue MenuHelper.takeNextNode walks: head is a sentinel, nodes are in due
 * order, whenNanos is the System.nanoTime at which a node is due. Waiters hold lock.
 */
public final class TimeoutNode {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    /** How long the watchdog waits on an empty queue before it reports idle. */
    public static final long awaitMillis = 60000L;
    public static final long idleNanos = TimeUnit.MILLISECONDS.toNanos(awaitMillis);
    public static TimeoutNode head;

    public TimeoutNode next;
    public long whenNanos;
}
