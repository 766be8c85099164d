package ui;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Receives the items of a background Observable; kind 1 (firmware update start) only logs them,
 * since progress and the result arrive as bus events.
 */
public final class ResultConsumer implements Consumer<Object> {
    public final int kind;

    public ResultConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        Log.d("ResultConsumer", "kind " + kind + ": " + result);
    }
}
