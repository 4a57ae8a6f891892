/*
 * Transforms the one value of a source through a mapper function. Subscribing wraps the downstream
 * observer in an anonymous observer that passes the subscription through unchanged, applies the
 * mapper on success and forwards errors as they are. If the mapper throws, the success becomes an
 * error signal instead.
 */
package io.reactivex.internal.operators.single;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public final class SingleMap<T, R> extends Single<R> {

    final SingleSource<? extends T> source;

    final Function<? super T, ? extends R> mapper;

    public SingleMap(SingleSource<? extends T> source, Function<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super R> downstream) {
        source.subscribe(new SingleObserver<T>() {

            @Override
            public void onSubscribe(Disposable d) {
                downstream.onSubscribe(d);
            }

            @Override
            public void onSuccess(T value) {
                R v;
                try {
                    v = mapper.apply(value);
                } catch (Throwable e) {
                    // Fatal errors are rethrown here. Any other exception is routed to onError,
                    // and the return keeps downstream from also getting onSuccess.
                    Exceptions.throwIfFatal(e);
                    onError(e);
                    return;
                }
                downstream.onSuccess(v);
            }

            @Override
            public void onError(Throwable e) {
                downstream.onError(e);
            }
        });
    }
}
