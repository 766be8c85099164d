/*
 * Static toast helpers that drop a request when the context or message is null or while suppressed
 * is set. Otherwise they post a ToastTask to a handler on the main looper, so the toast is shown
 * on the UI thread whatever thread calls.
 */
package app.sonar.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.startup.MultiTaskRunnable;

public abstract class ToastUtil {
    public static final MultiTaskRunnable worker = new MultiTaskRunnable(1);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Toast currentToast;
    /**
     * While true, showToast silently discards every message.
     */
    public static boolean suppressed = false;

    public static void showToast(final Context context, final String message, final int duration) {
        if (context == null) return;
        if (message == null || suppressed) return;
        ToastTask toastTask = new ToastTask(context, message, duration);
        mainHandler.post(toastTask);
    }

    public static void showToastResource(final Context context, final int msgStrResId) {
        if (context == null) return;
        // Passes 0 as the duration, the value of Toast.LENGTH_SHORT.
        showToast(context, context.getString(msgStrResId), 0);
    }

}
