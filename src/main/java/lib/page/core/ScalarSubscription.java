/*
 * Delivers one stored value to a subscriber and tracks its state in its own integer: 0 before
 * delivery, 1 once delivered or cleared, 2 after cancel.
 */
package lib.page.core;

import java.util.concurrent.atomic.AtomicInteger;

public final class ScalarSubscription<T> extends AtomicInteger implements fp3<T> {
    public final nh4<? super T> c;
    public final T b;

    public ScalarSubscription(Object value, nh4 subscriber) {
        this.c = subscriber;
        this.b = (T) value;
    }

    @Override
    public final int c(int i) {
        // Only mode bit 1 is granted; for example, a request of 3 yields 1 and a request of 2
        // yields 0.
        return i & 1;
    }

    @Override
    public final void cancel() {
        lazySet(2);
    }

    @Override
    public final void clear() {
        lazySet(1);
    }

    @Override
    public final boolean isEmpty() {
        // Empty means the state has left 0, because the value was taken, cleared or cancelled.
        return get() != 0;
    }

    @Override
    public final boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final T poll() {
        if (get() != 0) {
            return null;
        }
        lazySet(1);
        return this.b;
    }

    @Override
    public final void request(long count) {
        // The compare-and-set from 0 to 1 lets only one request emit, even if several arrive at
        // once.
        if (vh4.c(count) && compareAndSet(0, 1)) {
            T t = this.b;
            nh4<? super T> subscriber = this.c;
            subscriber.onNext(t);
            // Completion is skipped if cancel ran during onNext.
            if (get() != 2) {
                subscriber.onComplete();
            }
        }
    }
}
