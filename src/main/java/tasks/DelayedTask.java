package tasks;

import android.content.SharedPreferences;

import functions.Callback;

/**
 * One Runnable for several posted or scheduled jobs; the kind picks the job run on the target.
 */
public final class DelayedTask implements Runnable {
    public final Object target;

    public final int kind;

    public DelayedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9:
                ((Callback) this.target).call();
                return;
            case 16:
                // Simulation data copied: remember it so the copy runs once.
                ((SharedPreferences) this.target).edit().putBoolean("isFinishCopySimData", true).apply();
                return;
            default:
                return;
        }
    }
}
