package io.reactivex.internal.fusion;

import io.reactivex.Observable;

/**
 * Implemented by types that can hand out an Observable view of themselves.
 */
public interface ObservableSupplier<T> {
    Observable<T> toObservable();
}
