package task;

import app.net.http1.FlagHolder;

import com.caltelio.sonar.R;

/**
 * Kind 4: one step of the calibration progress toast. Each step adds 1 % and re-posts itself
 * every STEP_MS until 100 %, then shows the done icon and text and clears the running flag.
 */
public final class CalibrationTask implements Runnable {
    public static final long STEP_MS = 100L;

    public final FlagHolder holder;
    public final int kind;

    public CalibrationTask(FlagHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        FlagHolder h = holder;
        h.count++;
        h.progressBar.setProgress(h.count);
        if (h.count < 100) {
            h.handler.postDelayed(this, STEP_MS);
            return;
        }
        h.progressBar.setVisibility(8);
        h.iconView.setVisibility(0);
        if (h.messageView != null) {
            h.messageView.setText(R.string.calibration_done);
        }
        h.toast.show();
        FlagHolder.calibrating = false;
    }
}
