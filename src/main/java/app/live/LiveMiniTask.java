/*
 * Lets a caller choose one of three panel updates by number and run it later, for example on a
 * thread queue.
 */
package app.live;

import app.sonar.ui.ViewBinder;

import G2.DateFormatter;

/**
 * Runnable actions on a {@link LiveContentFragment}, selected by {@code taskType}:
 * 0 = layout adjustment, 1 = range/depth views, 2 = simulator range and range.
 */
public final class LiveMiniTask implements Runnable {

    public final int taskType;
    public final LiveContentFragment panel;

    public LiveMiniTask(LiveContentFragment panel, int taskType) {
        this.taskType = taskType;
        this.panel = panel;
    }

    @Override
    public final void run() {
        LiveContentFragment pane = panel;
        switch (taskType) {
            case 0:
                DateFormatter.applyLayout(pane.getContext(), pane.key, pane.contentLayout, pane.defaultScaleFactor);
                break;
            case 1:
                // Range and depth are read from the config when the task runs, not when it is
                // created, so a delayed run shows the latest values.
                pane.rangeView.setData(pane.config.getRange());
                pane.depthView.setData(pane.config.getDepth());
                break;
            // Any taskType other than 0 or 1 lands here. The simulator range comes from ViewBinder
            // for the panel's clientId, while the service range comes from the panel's own config.
            default:
                pane.aioDataService.setSimulatorRange(
                        ViewBinder.getInstance().getRange(pane.clientId));
                pane.aioDataService.setRange(pane.config.getRange());
                break;
        }
    }
}
