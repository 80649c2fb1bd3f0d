package lib.page.core;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;

public final class v00 {

    public static final int a = 0;

    public static final class b extends fx {

        public final fx a;
        public final u00 b;

        /**
         * Only the interceptor is null-checked here. The channel was checked once in a(fx, List).
         */
        public b(fx channel, u00 interceptor) {
            this.a = channel;
            Preconditions.checkNotNull(interceptor, "interceptor");
            this.b = interceptor;
        }

        @Override // lib.page.core.fx
        public final String b() {
            return this.a.b();
        }

        @Override // lib.page.core.fx
        public final <ReqT, RespT> r00<ReqT, RespT> h(u43<ReqT, RespT> method, ut callOptions) {
            // The interceptor receives the inner channel, so it can pass the call on or replace
            // it.
            return this.b.a(method, callOptions, this.a);
        }
    }

    static {
        // Every method of this instance does nothing, and isReady always reports false.
        new r00<Object, Object>() {
            @Override
            public final void cancel(String message, Throwable cause) {}

            @Override
            public final void halfClose() {}

            @Override
            public final boolean isReady() {
                return false;
            }

            @Override
            public final void request(int count) {}

            @Override
            public final void sendMessage(Object message) {}

            @Override
            public final void start(r00.a_2<Object> listener, q43 headers) {}
        };
    }

    /**
     * Each interceptor wraps the previous result, so the last one in the list is outermost. For
     * [A, B], B sees a call first, then A, then channel. An empty list returns channel unchanged,
     * and a null list throws NullPointerException.
     */
    public static fx a(fx channel, List<? extends u00> list) {
        Preconditions.checkNotNull(channel, "channel");
        Iterator<? extends u00> it = list.iterator();
        while (it.hasNext()) {
            channel = new b(channel, it.next());
        }
        return channel;
    }
}
