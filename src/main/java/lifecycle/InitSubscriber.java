package lifecycle;

import android.util.Log;

import com.caltelio.common.model.BaseObserver;

/**
 * Subscriber of App's startup job (tasks.ValueObserver kind 2): nothing to hand on, a failure is
 * logged so it does not stop the start.
 */
public class InitSubscriber extends BaseObserver<Object> {
    public final int kind;

    public InitSubscriber(int kind) {
        this.kind = kind;
    }

    @Override
    public void onError(Throwable e) {
        Log.e("InitSubscriber", "startup job failed", e);
    }
}
