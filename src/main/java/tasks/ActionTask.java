package tasks;

import app.live.RecordPresenter;

/**
 * Runs one of three actions chosen by kind, passing an int value.
 */
public final class ActionTask implements Runnable {

    /** Selects which action {@link #run()} performs on {@code target} with {@code value}. */
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The argument order is value, kind, target, which differs from the field order.
     */
    public ActionTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        int t = kind;
        int v = value;
        Object o = target;
        switch (t) {
            case 0: {
                ((MarkerActionListener) o).onValueSelected(v);
                return;
            }
            // Every kind other than 0 treats target as a RecordPresenter (kind 1 is left out: README).
            default: {
                ((RecordPresenter) o).playNextFrame(v);
                break;
            }
        }
    }
}
