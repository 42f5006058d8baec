package com.zaltatro.fanxing.allinone.base.net.socket.config;

import com.zaltatro.fanxing.allinone.base.net.socket.address.AddressStrategy;
import com.zaltatro.fanxing.allinone.base.net.socket.handler.PacketCodec;
import com.zaltatro.fanxing.allinone.base.net.socket.handler.SocketPacketHandler;
import com.zaltatro.fanxing.allinone.base.net.socket.retry.RetryPolicy;

/**
 * What a socket connection needs: the codec class it makes its codec from, where to connect, who
 * gets its events, and how it retries.
 */
public class ConnectionConfig {
    private final Class<? extends PacketCodec> codecClass;
    private final AddressStrategy addressStrategy;
    private final SocketPacketHandler handler;
    private final RetryPolicy retryPolicy;

    private ConnectionConfig(Builder builder, Class<? extends PacketCodec> codecClass,
                             AddressStrategy addressStrategy, SocketPacketHandler handler) {
        this.codecClass = codecClass;
        this.addressStrategy = addressStrategy;
        this.handler = handler;
        this.retryPolicy = builder.retryPolicy != null ? builder.retryPolicy : new RetryPolicy(null, 0);
    }

    public Class<? extends PacketCodec> getCodecClass() {
        return codecClass;
    }

    public AddressStrategy getAddressStrategy() {
        return addressStrategy;
    }

    public SocketPacketHandler getHandler() {
        return handler;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public static class Builder {
        private RetryPolicy retryPolicy;

        public Builder setRetryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public ConnectionConfig build(Class<? extends PacketCodec> codecClass, AddressStrategy addressStrategy,
                                      SocketPacketHandler handler) {
            return new ConnectionConfig(this, codecClass, addressStrategy, handler);
        }
    }
}
