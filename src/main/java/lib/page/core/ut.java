package lib.page.core;

/** Options of a call (gRPC's CallOptions). */
public final class ut {
}
