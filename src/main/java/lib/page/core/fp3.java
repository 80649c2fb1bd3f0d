package lib.page.core;

/** A subscription that is also a queue of the values (a fuseable subscription); c picks the fusion mode. */
public interface fp3<T> {
    int c(int mode);

    void request(long count);

    void cancel();

    boolean offer(T value);

    T poll();

    boolean isEmpty();

    void clear();
}
