package lib.page.core;

/** Wraps the calls that a channel starts (gRPC's ClientInterceptor). */
public interface u00 {
    <ReqT, RespT> r00<ReqT, RespT> a(u43<ReqT, RespT> method, ut callOptions, fx next);
}
