package lib.page.core;

/** A channel that starts calls (gRPC's Channel): b is its authority, h starts a call of a method. */
public abstract class fx {
    public abstract String b();

    public abstract <ReqT, RespT> r00<ReqT, RespT> h(u43<ReqT, RespT> method, ut callOptions);
}
