/*
 * Refreshes a range view from its config on the thread that runs it: action 0 updates the forward
 * view from forwardConfig, and any other action updates the down view from downConfig.
 */
package app.live;

public final class LiveMiniRunnable implements Runnable {

    public final int action;
    public final LiveMiniFragment target;

    public LiveMiniRunnable(LiveMiniFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                target.forwardRangeView.setData(target.forwardConfig.getRange());
                break;
            default:
                target.downRangeView.setData(target.downConfig.getRange());
                break;
        }
    }
}
