/*
 * RxJava 3 Observer whose four callbacks all do nothing, so a subclass overrides only the events
 * it needs; an error reaching onError is ignored unless overridden.
 */
package com.caltelio.common.model;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class BaseObserver<T>  implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
