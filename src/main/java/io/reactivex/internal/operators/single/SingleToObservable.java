/*
 * Adapts a single-value source to an Observable. Each subscriber gets an observer that turns one
 * success into onNext followed by onComplete, and passes errors through. The same object acts as
 * the downstream's Disposable, so dispose and isDisposed go straight to the upstream.
 */
package io.reactivex.internal.operators.single;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleToObservable<T> extends Observable<T> {
    final SingleSource<? extends T> source;

    public SingleToObservable(SingleSource<? extends T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new SingleToObservableObserver<T>(observer));
    }

    static final class SingleToObservableObserver<T> implements Disposable, SingleObserver<T> {

        Disposable upstream;
        final Observer<? super T> downstream;

        SingleToObservableObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription, so upstream is set only once. The downstream
            // receives this wrapper rather than the raw upstream.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onNext(value);
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void dispose() {
            // Needs onSubscribe to have run first, because upstream is null before then.
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
