/*
 * Runs a SoftGainListener's work at most once per instance and guards the started and running
 * flags with the object's monitor. When the run ends, whether it returns or throws, the object
 * wakes any waiters with notifyAll. The listener is read inside the lock but run outside it, so
 * other threads can inspect the flags while the work is in progress.
 */
package app.sync;

import app.ui.listeners.SoftGainListener;

import app.task.TaskHandle;

public final class OnceRunner {
    public SoftGainListener callbacks;
    public boolean running;
    public boolean started;

    // Runs the callbacks at most once; waiters are notified when it finishes.
    public final void execute() {
        SoftGainListener listener;
        synchronized (this) {
            // Every later call returns at once, even while the first call is still running the
            // work.
            if (this.started) {
                return;
            }
            this.started = true;
            this.running = true;
            listener = this.callbacks;
        }

        if (listener != null) {
            try {
                Runnable runnable = (Runnable) listener.config;
                TaskHandle action = (TaskHandle) listener.chart;
                Runnable runnable2 = (Runnable) listener.sonarMode;
                // When the config runnable is absent, the chart handle is cancelled and sonarMode
                // runs instead; otherwise only config runs.
                if (runnable == null) {
                    action.cancel();
                    runnable2.run();
                } else {
                    runnable.run();
                }
            } catch (Throwable th) {
                // On failure, running is cleared and waiters are woken before the throwable is
                // rethrown, so no waiter stays blocked.
                synchronized (this) {
                    this.running = false;
                    notifyAll();
                    throw th;
                }
            }
        }
        synchronized (this) {
            this.running = false;
            notifyAll();
        }
    }
}
