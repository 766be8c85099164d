/*
 * Runs on the UI thread once the fragment's client-state callback posts it. Kind 0 comes from a
 * connect and 1 from a disconnect, and every kind ends in the owner fragment's refreshView.
 */
package app.combo;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final FragmentStateCallback owner;

    public CallbackRunnable(FragmentStateCallback fragmentStateCallback, int kind) {
        this.kind = kind;
        this.owner = fragmentStateCallback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        FragmentStateCallback owner = this.owner;
        switch (kind) {
            case 0:
                owner.owner.refreshView();
                return;
            default:
                owner.owner.refreshView();
                return;
        }
    }
}
