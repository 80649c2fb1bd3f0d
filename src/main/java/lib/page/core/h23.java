package lib.page.core;

/** Receives one value, completion without a value, or an error (a Maybe's observer); a(kk0) hands it the upstream. */
public interface h23<T> {
    void a(kk0 disposable);

    void onSuccess(T value);

    void onComplete();

    void onError(Throwable error);
}
