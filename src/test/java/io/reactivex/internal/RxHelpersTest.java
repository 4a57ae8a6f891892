/*
 * Drives RxJava 2 internal helpers directly: SingleMap and SingleToObservable through test
 * observers, LinkedArrayList's chunked storage and its two walks, QueueDrainHelper's queue factory
 * and a drain loop fed by a Drain with fixed state, and HalfSerializer's handling of a completion
 * raised inside onNext. subscribed() gives an observer onSubscribe before any event, since
 * TestObserver records an error for events that arrive without it.
 */
package io.reactivex.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleToObservable;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;
import io.reactivex.internal.util.LinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.internal.util.ObservableQueueDrain;
import io.reactivex.internal.util.QueueDrainHelper;
import io.reactivex.observers.TestObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** J16: the RxJava 2 helpers under src/main/java/io/reactivex, called as a caller would. */
public class RxHelpersTest {

    @Test
    public void helpersWorkForACaller() throws Exception {
        new SingleMap<Integer, String>(Single.just(4), v -> "v" + v).test().assertResult("v4");
        new SingleToObservable<>(Single.just("one")).test().assertResult("one");

        // Two values per chunk, so five adds span three linked chunks and both walks must cross
        // chunk links.
        LinkedArrayList<Integer> list = new LinkedArrayList<>(2);
        for (int i = 1; i <= 5; i++) list.add(i);
        List<Integer> seen = new ArrayList<>();
        // seen.add returns true, so the predicate is false for each value and the walk never
        // stops, visiting all five.
        list.forEachWhile(v -> !seen.add(v));
        assertEquals(List.of(1, 2, 3, 4, 5), seen);
        TestObserver<Integer> values = new TestObserver<>();
        // Only the values are asserted, so this observer skips onSubscribe.
        list.accept(values);
        values.assertValues(1, 2, 3, 4, 5);

        // A positive capacity gives a bounded queue, and four leaves room for the three values.
        SimpleQueue<Integer> queue = QueueDrainHelper.createQueue(4);
        for (int i = 1; i <= 3; i++) queue.offer(i);
        TestObserver<Integer> drained = subscribed();
        // done with no error makes the loop complete the observer once the queue is empty.
        QueueDrainHelper.drainLoop(queue, drained, false, Disposables.empty(), new Drain(true, null, false));
        drained.assertResult(1, 2, 3);
    }

    @Test
    public void linkedArrayListStopsAtThePredicateAndAtATerminal() {
        LinkedArrayList<Object> list = new LinkedArrayList<>(2);
        for (Object o : new Object[] {1, 2, 3, NotificationLite.complete(), 5}) list.add(o);
        List<Object> seen = new ArrayList<>();
        // The walk stops when the predicate returns true: false at 1, true at 2.
        list.forEachWhile(v -> seen.add(v) && v.equals(2));
        assertEquals(List.of(1, 2), seen);
        TestObserver<Integer> values = subscribed();
        // accept stops at the complete marker: it emits 1, 2 and 3, completes, returns true and
        // never reaches 5.
        assertTrue(list.accept(values));
        values.assertResult(1, 2, 3);
    }

    @Test
    public void singleMapTurnsAMapperThrowIntoOnError() {
        // A checked exception thrown by the mapper arrives as onError.
        new SingleMap<Integer, Integer>(Single.just(1), v -> {
            throw new IOException("bad");
        }).test().assertFailure(IOException.class);
    }

    @Test
    public void queuesAreBoundedOrUnbounded() {
        SimpleQueue<Integer> bounded = QueueDrainHelper.createQueue(2);
        assertTrue(bounded.offer(1) && bounded.offer(2));
        assertFalse(bounded.offer(3));
        // A negative capacity selects the unbounded linked queue, chunked by its absolute value, 2
        // here.
        SimpleQueue<Integer> unbounded = QueueDrainHelper.createQueue(-2);
        for (int i = 0; i < 100; i++) assertTrue(unbounded.offer(i));
    }

    @Test
    public void delayErrorDeliversQueuedValuesFirst() {
        IOException error = new IOException("late");
        TestObserver<Integer> delayed = subscribed();
        // With delayError true the queue is emptied before the error: 1, 2, then the IOException.
        QueueDrainHelper.drainLoop(queueOf(1, 2), delayed, true, Disposables.empty(), new Drain(true, error, false));
        delayed.assertFailure(IOException.class, 1, 2);

        TestObserver<Integer> eager = subscribed();
        // With delayError false the error is sent as soon as done is seen, so no queued value
        // arrives.
        QueueDrainHelper.drainLoop(queueOf(1, 2), eager, false, Disposables.empty(), new Drain(true, error, false));
        eager.assertFailure(IOException.class);
    }

    @Test
    public void cancelClearsTheQueueAndDisposesSilently() {
        SimpleQueue<Integer> queue = queueOf(1, 2);
        Disposable upstream = Disposables.empty();
        TestObserver<Integer> observer = subscribed();
        // Cancelled is checked first, so the queue is cleared and upstream disposed without any
        // call to the observer.
        QueueDrainHelper.drainLoop(queue, observer, false, upstream, new Drain(false, null, true));
        assertTrue(queue.isEmpty());
        assertTrue(upstream.isDisposed());
        observer.assertNoValues().assertNotComplete().assertNoErrors();
    }

    @Test
    public void terminalEventDuringOnNextIsDeliveredOnceAfterIt() {
        AtomicInteger wip = new AtomicInteger();
        AtomicThrowable error = new AtomicThrowable();
        TestObserver<Integer> observer = new TestObserver<Integer>() {
            @Override
            public void onNext(Integer value) {
                super.onNext(value);
                // wip is still held by the outer onNext, so this only records the completion; the
                // check below confirms none was delivered yet.
                HalfSerializer.onComplete(this, wip, error);
                assertEquals(0, completions());
            }
        };
        observer.onSubscribe(Disposables.empty());
        HalfSerializer.onNext(observer, 7, wip, error);
        // On leaving onNext, the outer call finds the recorded completion and delivers it once,
        // after 7.
        observer.assertResult(7);
        // wip stays above zero after the terminal event, so 8 is dropped.
        HalfSerializer.onNext(observer, 8, wip, error);
        observer.assertResult(7);
    }

    private static TestObserver<Integer> subscribed() {
        TestObserver<Integer> observer = new TestObserver<>();
        observer.onSubscribe(Disposables.empty());
        return observer;
    }

    private static SimpleQueue<Integer> queueOf(Integer... values) {
        SimpleQueue<Integer> queue = QueueDrainHelper.createQueue(8);
        for (Integer v : values) queue.offer(v);
        return queue;
    }

    /** A drain whose done, error and cancelled states are fixed. */
    private static final class Drain implements ObservableQueueDrain<Integer, Integer> {
        final boolean done;
        final Throwable error;
        final boolean cancelled;

        Drain(boolean done, Throwable error, boolean cancelled) {
            this.done = done;
            this.error = error;
            this.cancelled = cancelled;
        }

        public boolean cancelled() { return cancelled; }
        public boolean done() { return done; }
        public Throwable error() { return error; }
        public boolean enter() { return true; }
        /**
         * Returning 0 ends drainLoop after one pass instead of looping for missed work.
         */
        public int leave(int m) { return 0; }
        public void accept(Observer<? super Integer> a, Integer v) { a.onNext(v); }
    }
}
