/*
 * Runs one of several unrelated one-shot actions, chosen by the integer given at construction, so
 * one Runnable type can be posted for each. The EmojiCompat branch loads only when EmojiCompat is
 * already configured, and it wraps that work in a trace section.
 */
package app.startup;

import app.net.http1.FlagHolder;
import app.sonar.ui.ToastUtil;

import androidx.emoji2.text.EmojiCompat;

import android.os.Trace;
import android.widget.Toast;

import com.caltelio.common.base.App;

public final class MultiTaskRunnable implements Runnable {
    public final int i;

    public MultiTaskRunnable(int i) {
        this.i = i;
    }

    @Override
    public final void run() {
        // 0 shows a long toast, 1 clears ToastUtil.suppressed, 2 clears FlagHolder.calibrating, and any
        // other value loads EmojiCompat.
        switch (this.i) {
            case 0:
                Toast.makeText(App.appContext, 2131820640, Toast.LENGTH_LONG).show();
                break;
            case 1:
                ToastUtil.suppressed = false;
                break;
            case 2:
                FlagHolder.calibrating = false;
                break;
            default:
                try {
                    // The finally block ends the trace section on both returns and when load
                    // throws, so the begin and end calls stay paired.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                        return;
                    }
                    return;
                } finally {
                    Trace.endSection();
                }
        }
    }
}
