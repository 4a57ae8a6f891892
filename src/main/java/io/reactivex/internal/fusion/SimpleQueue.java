package io.reactivex.internal.fusion;

public interface SimpleQueue<T> {
    boolean offer(T value);
    /**
     * Returns null when nothing is available and may throw, so callers must catch.
     */
    T poll() throws Exception;
    boolean isEmpty();
    void clear();
}
