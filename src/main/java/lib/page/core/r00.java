package lib.page.core;

/** One call of a method (gRPC's ClientCall); a_2 hears its responses. */
public abstract class r00<ReqT, RespT> {
    public abstract static class a_2<T> {
        public void onMessage(T message) {
        }
    }

    public abstract void start(a_2<RespT> listener, q43 headers);

    public abstract void request(int count);

    public abstract void cancel(String message, Throwable cause);

    public abstract void halfClose();

    public abstract void sendMessage(ReqT message);

    public boolean isReady() {
        return true;
    }
}
