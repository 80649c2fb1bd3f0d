package lib.page.core;

/** A Maybe built on an upstream source b; subscribing runs f with the observer. */
public abstract class z0<T, R> implements k23<R> {
    public final k23<T> b;

    public z0(k23<T> source) {
        this.b = source;
    }

    @Override
    public final void a(h23<? super R> observer) {
        f(observer);
    }

    public abstract void f(h23<? super R> observer);
}
