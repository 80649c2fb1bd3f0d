/*
 * Filters the single result of an upstream source with a predicate. Subscribing through f wraps
 * the observer in a_2 and subscribes that wrapper upstream. A value that passes is forwarded, and
 * one that fails becomes plain completion. Errors and completion pass straight through.
 */
package lib.page.core;

public final class MaybeFilter<T> extends z0<T, T> {

    public final vk3<? super T> c;

    public static final class a_2<T> implements h23<T>, kk0 {

        public final h23<? super T> b;
        public final vk3<? super T> c;
        public kk0 d;

        public a_2(h23<? super T> downstream, vk3<? super T> predicate) {
            this.b = downstream;
            this.c = predicate;
        }

        @Override
        public final void a(kk0 disposable) {
            // The disposable is stored, and this wrapper handed downstream, only when pk0.g
            // accepts it.
            if (pk0.g(this.d, disposable)) {
                this.d = disposable;
                b.a(this);
            }
        }

        @Override
        public final void onComplete() {
            this.b.onComplete();
        }

        @Override
        public final void onError(Throwable th) {
            this.b.onError(th);
        }

        @Override
        public final void onSuccess(T t) {
            h23<? super T> downstream = this.b;
            boolean test;
            // A throwing predicate is reported downstream as an error instead of escaping
            // onSuccess.
            try {
                test = this.c.test(t);
            } catch (Throwable th) {
                xi3.T(th);
                downstream.onError(th);
                return;
            }
            if (test) {
                downstream.onSuccess(t);
            } else {
                // A rejected value ends the stream empty: the downstream sees onComplete and never
                // the value.
                downstream.onComplete();
            }
        }

        @Override
        public final void dispose() {
            kk0 disposable = this.d;
            // The field is swapped to the disposed marker before the stored disposable is
            // disposed.
            this.d = pk0.DISPOSED;
            disposable.dispose();
        }
    }

    public MaybeFilter(k23<T> source, vk3<? super T> predicate) {
        super(source);
        this.c = predicate;
    }

    @Override
    public final void f(h23<? super T> observer) {
        a_2<T> filterObserver = new a_2<>(observer, this.c);
        b.a(filterObserver);
    }
}
