// Stand-in for the push SDK's configuration (com.zaltatro.sdk.external.base.push), which this
// build can't have: it keeps the app's ids on the push channels that the builder is given.
package com.zaltatro.sdk.external.base.push.agent;

import java.util.HashMap;
import java.util.Map;

public class KGPushConfig {

    final Map<String, String> channelIds;
    final boolean needKgPush;

    private KGPushConfig(Builder builder) {
        this.channelIds = new HashMap<>(builder.channelIds);
        this.needKgPush = builder.needKgPush;
    }

    public static class Builder {
        private final Map<String, String> channelIds = new HashMap<>();
        private boolean needKgPush;

        public Builder kugou(String appId, String appKey) {
            channelIds.put("kugou", appId + ":" + appKey);
            return this;
        }

        public Builder oppo(String id) {
            channelIds.put("oppo", id);
            return this;
        }

        public Builder vivo(String id) {
            channelIds.put("vivo", id);
            return this;
        }

        public Builder hw(String id) {
            channelIds.put("hw", id);
            return this;
        }

        public Builder mi(String id) {
            channelIds.put("mi", id);
            return this;
        }

        public Builder needKgPush(boolean need) {
            needKgPush = need;
            return this;
        }

        public KGPushConfig build() {
            return new KGPushConfig(this);
        }
    }
}
