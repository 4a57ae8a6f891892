/*
 * Appends values into a chain of fixed-size arrays. Each array is one slot longer than the
 * capacity, so its last slot can link to the next array. Traversal starts at head, stops within an
 * array at the first null slot, and follows link slots until one is null. Both forEachWhile and
 * accept stop early when the per-item check returns true.
 */
package io.reactivex.internal.util;

import io.reactivex.Observer;
import io.reactivex.functions.Predicate;

public class LinkedArrayList<T> {
    final int capacity;

    final Object[] head;

    Object[] tail;

    /**
     * Index of the next free slot in the tail array, not the total count. It resets when a new
     * array is linked.
     */
    int size;

    public LinkedArrayList(int cap) {
        this.capacity = cap;
        Object[] n = new Object[cap + 1];
        this.head = n;
        this.tail = n;
    }

    public void add(T value) {
        int idx = size;
        int cap = capacity;
        // When the tail is full, for example capacity 4 and size 4, a new array is stored in
        // tail[4] and writing restarts at index 0.
        if (idx == cap) {
            Object[] next = new Object[cap + 1];
            tail[cap] = next;
            tail = next;
            idx = 0;
        }
        tail[idx] = value;
        size = idx + 1;
    }

    public void setFirst(T value) {
        // Overwrites slot 0 of the head array without changing size.
        head[0] = value;
    }

    public void forEachWhile(final ArrayPredicate<? super T> predicate) {
        Object[] a = head;
        int cap = capacity;

        while (a != null) {
            for (int i = 0; i < cap; i++) {
                Object o = a[i];
                // A null slot marks the end of the written values, so a null item would cut
                // traversal short.
                if (o == null) {
                    break;
                }
                if (predicate.test((T)o)) {
                    return;
                }
            }
            a = (Object[])a[cap];
        }
    }

    public <U> boolean accept(Observer<? super U> observer) {
        Object[] a = head;
        int cap = capacity;

        while (a != null) {
            for (int i = 0; i < cap; i++) {
                Object o = a[i];
                if (o == null) {
                    break;
                }
                // A true result from NotificationLite.accept stops the walk and is returned to the
                // caller.
                if (NotificationLite.accept(o, observer)) {
                    return true;
                }
            }
            a = (Object[])a[cap];
        }
        return false;
    }

    public interface ArrayPredicate<T> extends Predicate<T> {
        @Override
        boolean test(T object) ;
    }

}
