package lib.page.core;

/** Checks on subscription requests. */
public final class vh4 {
    private vh4() {
    }

    /** A request must be for more than 0 values. */
    public static boolean c(long count) {
        return count > 0;
    }
}
