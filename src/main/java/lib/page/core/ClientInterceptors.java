/*
 * Builds a chain of gRPC channels so each call passes through a list of client interceptors before
 * reaching the base channel. Each InterceptorChannel hands newCall to its interceptor along with
 * the channel it wraps, so the interceptor decides how to forward.
 */
package lib.page.core;

import com.google.common.base.Preconditions;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import java.util.Iterator;
import java.util.List;

public final class ClientInterceptors {

    public static final int a = 0;

    /**
     * A channel whose calls are created by one interceptor, which gets the wrapped channel as the
     * next link.
     */
    public static final class InterceptorChannel extends Channel {

        public final Channel channel;
        public final ClientInterceptor interceptor;

        /**
         * Only the interceptor is null-checked here. The channel was checked once in intercept(Channel, List).
         */
        public InterceptorChannel(Channel channel, ClientInterceptor interceptor) {
            this.channel = channel;
            Preconditions.checkNotNull(interceptor, "interceptor");
            this.interceptor = interceptor;
        }

        @Override // io.grpc.Channel
        public final String authority() {
            // The authority is passed down through every wrapper to the base channel.
            return this.channel.authority();
        }

        @Override // io.grpc.Channel
        public final <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions) {
            return this.interceptor.interceptCall(method, callOptions, this.channel);
        }
    }

    static {
        new ClientCall<Object, Object>() {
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
            public final void start(ClientCall.Listener<Object> listener, Metadata headers) {}
        };
    }

    /**
     * Wraps in list order, so the last interceptor is outermost and runs first: for [A, B] a call
     * reaches B, then A, then the base channel. An empty list returns the channel unchanged.
     */
    public static Channel intercept(Channel channel, List<? extends ClientInterceptor> list) {
        Preconditions.checkNotNull(channel, "channel");
        Iterator<? extends ClientInterceptor> it = list.iterator();
        while (it.hasNext()) {
            channel = new InterceptorChannel(channel, it.next());
        }
        return channel;
    }
}
