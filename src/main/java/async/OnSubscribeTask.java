package async;

import app.update2.FirmwareUpdater;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Work started when an Observable is subscribed; kind 6 starts a firmware update with its first
 * step (FirmwareUpdater goes on from the device's acknowledgements).
 */
public final class OnSubscribeTask implements ObservableOnSubscribe<Object> {
    public final Object target;
    public final int kind;

    public OnSubscribeTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        if (kind == 6) {
            ((FirmwareUpdater) target).sendNextStep();
        }
        emitter.onComplete();
    }
}
