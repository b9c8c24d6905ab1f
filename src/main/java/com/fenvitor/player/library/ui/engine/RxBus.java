package com.fenvitor.player.library.ui.engine;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The base of the event buses: what is posted reaches every current observer.
 */
public class RxBus<T> {

    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());

    public void post(T event) {
        subject.onNext(event);
    }

    public Observable<T> observe() {
        return subject;
    }
}
