/*
 * Shows a long Toast of a string resource using the application context; VersionCheckListener
 * posts it to the main looper.
 */
package app.update2;

import android.widget.Toast;

import com.caltelio.common.base.App;

public final class ToastRunnable implements Runnable {
    public final int messageRes;

    public ToastRunnable(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    public final void run() {
        Toast.makeText(App.appContext, messageRes, Toast.LENGTH_LONG).show();
    }
}
