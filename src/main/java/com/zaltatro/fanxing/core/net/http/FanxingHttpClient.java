package com.zaltatro.fanxing.core.net.http;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.allinone.base.http.request.HttpRequestBuilder;
import com.zaltatro.fanxing.allinone.base.http.request.RequestBuilder;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;
import com.zaltatro.fanxing.util.HostConfig;

import java.util.Map;

/**
 * The live module's entry to its HTTP stack: builders of the network core (probes and the like),
 * and plain live-service requests whose answer goes to a {@link DataCallback}.
 */
public class FanxingHttpClient {

    /** The executor priority of a request that asks for none. */
    private static final int DEFAULT_PRIORITY = 3;

    private static final FanxingHttpClient INSTANCE = new FanxingHttpClient();

    public static FanxingHttpClient getInstance() {
        return INSTANCE;
    }

    public static int getDefaultPriority() {
        return DEFAULT_PRIORITY;
    }

    /** Whether the host config turns QUIC on, so that QUIC hosts may be probed at their own priority. */
    public static boolean isQuicSupported() {
        return HostConfig.isQuicEnabled();
    }

    /** A request builder of the network core, on the application's context. */
    public static RequestBuilder newBuilder() {
        return HttpRequestBuilder.create(KGCommonApplication.getContext());
    }

    /** A GET request to the live service. */
    public static Request newRequest() {
        return new Request();
    }

    /** A GET request to the live service: its URL and parameters, then execute. */
    public static class Request {
        private final HttpRequest request = new HttpRequest(KGCommonApplication.getContext());
        private String url;
        private ConfigKey configKey;

        public Request url(String url) {
            this.url = url;
            return this;
        }

        /** The config key whose value, when the config has one, is the address instead of the url given. */
        public Request setConfigKey(ConfigKey configKey) {
            this.configKey = configKey;
            return this;
        }

        /** Settles the address: the configured one under the config key, else the url given. */
        public Request prepare() {
            if (configKey != null) {
                String configured = ConfigManager.getInstance().getString(configKey);
                if (configured != null && !configured.isEmpty()) {
                    url = configured;
                }
            }
            return this;
        }

        public Request params(Map<String, ?> params) {
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    request.put(param.getKey(), param.getValue());
                }
            }
            return this;
        }

        /** Sends the request on a background thread; the answer goes to the callback. */
        public void execute(DataCallback callback) {
            request.request(configKey, url, callback);
        }
    }
}
