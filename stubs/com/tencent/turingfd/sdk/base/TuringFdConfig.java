/*
 * Stand-in for the device-identifier SDK's configuration (a closed library that is not served):
 * it keeps what the app configures, for the stand-in service.
 */
package com.tencent.turingfd.sdk.base;

import android.content.Context;

public final class TuringFdConfig {
    final Context context;
    final String appKey;
    final String clientChannel;
    final int channel;
    final String clientVersion;

    private TuringFdConfig(Builder b) {
        context = b.context;
        appKey = b.appKey;
        clientChannel = b.clientChannel;
        channel = b.channel;
        clientVersion = b.clientVersion;
    }

    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    public static final class Builder {
        private final Context context;
        private final String appKey;
        private String clientChannel;
        private int channel;
        private String clientVersion;

        Builder(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        public Builder clientChannel(String clientChannel) {
            this.clientChannel = clientChannel;
            return this;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder clientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public TuringFdConfig build() {
            return new TuringFdConfig(this);
        }
    }
}
