package lib.page.core;

/** Object pools; c is a pool of lists that loaders reuse. */
public final class lk1 {
    public interface c {
    }
}
