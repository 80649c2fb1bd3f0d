package lib.page.core;

/** The disposed marker, and the check that an observer is handed its upstream once. */
public enum pk0 implements kk0 {
    DISPOSED;

    @Override
    public void dispose() {
    }

    /** True when next may be taken: there is none yet. Else next is disposed and false is returned. */
    public static boolean g(kk0 current, kk0 next) {
        if (next == null) {
            return false;
        }
        if (current != null) {
            next.dispose();
            return false;
        }
        return true;
    }
}
