package tasks;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Body of an Observable, chosen by kind. Kind 2 is App's startup job on the io scheduler; its
 * work is not in the tree, so it only completes (InitSubscriber receives the completion).
 */
public final class ValueObserver implements ObservableOnSubscribe<Object> {
    public final int kind;

    public ValueObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        emitter.onComplete();
    }
}
