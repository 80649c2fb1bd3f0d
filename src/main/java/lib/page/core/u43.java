package lib.page.core;

/** A remote method by its full name (gRPC's MethodDescriptor). */
public final class u43<ReqT, RespT> {
    public final String a;

    public u43(String fullMethodName) {
        this.a = fullMethodName;
    }
}
