/*
 * Serializes onNext calls against onError and onComplete, which may arrive from other threads. The
 * shared wip counter marks an emission in progress, and the error holder collects the failure, so
 * whichever side finishes last sends the terminal signal.
 */
package io.reactivex.internal.util;

import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

public final class HalfSerializer {

    public static <T> void onNext(Observer<? super T> observer, T value, AtomicInteger wip, AtomicThrowable error) {
        // The plain get skips the compare-and-set once a terminal event has raised wip. A value
        // arriving after that is dropped.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {

            observer.onNext(value);

            // A nonzero result means a terminal event arrived during the onNext above and deferred
            // its signal. For example, wip went from 1 to 2 and now drops to 1, so the signal is
            // sent here.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    observer.onError(ex);
                } else {
                    observer.onComplete();
                }
            }
        }
    }

    public static void onError(Observer<?> observer, Throwable ex, AtomicInteger wip, AtomicThrowable error) {
        if (error.addThrowable(ex)) {
            // Only the caller that moves wip from 0 emits. Otherwise the onNext in progress sends
            // the stored error when it finishes.
            if (wip.getAndIncrement() == 0) {
                observer.onError(error.terminate());
            }
        } else {
            // If the error can no longer be added, it goes to the global error handler instead.
            RxJavaPlugins.onError(ex);
        }
    }

    public static void onComplete(Observer<?> observer, AtomicInteger wip, AtomicThrowable error) {
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                observer.onError(ex);
            } else {
                observer.onComplete();
            }
        }
    }
}
