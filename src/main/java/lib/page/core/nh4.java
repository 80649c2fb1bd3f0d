package lib.page.core;

/** Receives a stream's values and its end (reactive streams' Subscriber). */
public interface nh4<T> {
    void onNext(T value);

    void onComplete();
}
