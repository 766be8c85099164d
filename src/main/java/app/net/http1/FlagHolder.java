package app.net.http1;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * State of the stabilisation-calibration progress toast. calibrating is static: one calibration
 * runs at a time across all settings lists.
 */
public final class FlagHolder {
    public static boolean calibrating;

    public int count;
    public Toast toast;
    public ProgressBar progressBar;
    public TextView messageView;
    public ImageView iconView;
    public Handler handler;
    public Runnable task;
}
