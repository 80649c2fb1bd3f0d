package lib.page.core;

/** A source of at most one value (a Maybe); a(observer) subscribes the observer. */
public interface k23<T> {
    void a(h23<? super T> observer);
}
