package lib.page.core;

/** Builds model loaders, taking lists from the pool (Glide's MultiModelLoaderFactory). */
public class q63 {
    public final lk1.c a;

    public q63(lk1.c throwableListPool) {
        this.a = throwableListPool;
    }
}
