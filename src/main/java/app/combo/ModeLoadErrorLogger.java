/*
 * RxJava error consumer that logs a failed mode-data load with its throwable.
 */
package app.combo;

import android.util.Log;

public final class ModeLoadErrorLogger implements io.reactivex.rxjava3.functions.Consumer {
    @Override
    public final void accept(Object error) {
        Log.e("j", "Failed to load mode data", (Throwable) error);
    }
}
