/*
 * Shared helpers for operators that drain queues. request asks a subscription for a prefetch
 * amount, and createQueue picks a bounded or unbounded single-producer single-consumer queue by
 * the sign of its argument. drainLoop empties a queue into an Observer. drainLoop and
 * checkTerminated read done, error, cancelled and the missed-work counter through an
 * ObservableQueueDrain, so the caller's state decides when to stop and which terminal signal to
 * send.
 */
package io.reactivex.internal.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

import org.reactivestreams.Subscription;

public final class QueueDrainHelper {

    public static void request(Subscription s, int prefetch) {
        long r;
        // A negative prefetch means unbounded and becomes Long.MAX_VALUE. Zero is requested as it
        // is.
        if (prefetch < 0) {
            r = Long.MAX_VALUE;
        } else {
            r = prefetch;
        }
        s.request(r);
    }

    public static <T, U> void drainLoop(SimpleQueue<T> q, Observer<? super U> observer, boolean delayError, Disposable dispose, ObservableQueueDrain<T, U> transform) {
        // missed counts drain requests that arrived while this loop ran. leave subtracts the ones
        // handled and returns what is left.
        int missed = 1;

        for (;;) {
            if (checkTerminated(transform.done(), q.isEmpty(), observer, delayError, q, dispose, transform)) {
                return;
            }

            for (;;) {
                // done is read before poll, so done together with an empty poll shows that no
                // value was added after the check.
                boolean d = transform.done();
                T v;
                boolean empty;

                try {
                    v = q.poll();
                    empty = v == null;
                } catch (Throwable e) {
                    // A failing poll ends the drain with that error, without checking cancellation
                    // or disposing.
                    Exceptions.throwIfFatal(e);
                    observer.onError(e);
                    return;
                }

                if (checkTerminated(d, empty, observer, delayError, q, dispose, transform)) {
                    return;
                }

                if (empty) {
                    break;
                }

                transform.accept(observer, v);

            }

            // If more work was signalled during this pass, the result is nonzero and the outer
            // loop drains again. Zero exits.
            missed = transform.leave(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    /**
     * Returns true when draining must stop. Before that it clears the queue or disposes as needed
     * and sends any terminal signal.
     */
    public static <T, U> boolean checkTerminated(boolean d, boolean empty, Observer<?> observer, boolean delayError, SimpleQueue<?> q, Disposable dispose, ObservableQueueDrain<T, U> transform) {
        if (transform.cancelled()) {
            q.clear();
            dispose.dispose();
            return true;
        }

        if (d) {
            // With delayError, queued values are still emitted before the error, so termination
            // waits for an empty queue.
            if (delayError) {
                if (empty) {
                    dispose.dispose();
                    Throwable err = transform.error();
                    if (err != null) {
                        observer.onError(err);
                    } else {
                        observer.onComplete();
                    }
                    return true;
                }
            } else {
                // Without delayError, an error drops any queued values at once. A normal
                // completion still waits for the queue to empty.
                Throwable err = transform.error();
                if (err != null) {
                    q.clear();
                    dispose.dispose();
                    observer.onError(err);
                    return true;
                } else
                if (empty) {
                    dispose.dispose();
                    observer.onComplete();
                    return true;
                }
            }
        }

        return false;
    }



    public static <T> SimpleQueue<T> createQueue(int n) {
        // A negative n selects an unbounded linked-array queue sized by -n per chunk, so -16 gives
        // chunks of 16. Otherwise a fixed array queue of n is used.
        if (n < 0) {
            return new SpscLinkedArrayQueue<>(-n);
        }

        return new SpscArrayQueue<>(n);
    }

}
