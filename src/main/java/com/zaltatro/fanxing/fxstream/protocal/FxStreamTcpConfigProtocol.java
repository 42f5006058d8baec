/*
 * Fetches the TCP stream-pull server configuration with a GET request and converts the JSON reply
 * into a ServerConfig for a ConfigCallback. Each reply that converts is stored in HttpCache under
 * a key derived from the class name. When the request fails, or its reply cannot be converted, the
 * last stored reply is converted instead. The caller gets onSuccess when either source yields a
 * config, and onFail only when both fail.
 */
package com.zaltatro.fanxing.fxstream.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ServerConfig;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.http.HttpCache;
import com.zaltatro.fanxing.pro.net.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取tcp拉流配置
 */
public class FxStreamTcpConfigProtocol extends HttpRequest {
    /**
     * MD5 of the class's canonical name, set by the constructor. It depends only on the class
     * name, so all instances read and write the same cache entry.
     */
    private static String cacheKey;

    public FxStreamTcpConfigProtocol(Context context) {
        super(context);
        cacheKey = new Md5Utils().md5(FxStreamTcpConfigProtocol.class.getCanonicalName());
    }

    /**
     * 获取配置
     */

    public void fetchConfig(ConfigCallback callback) {
        // The query carries the IMEI, app version, user id and Android id, with platform fixed at
        // 5. The body is requested as a raw String so the same text can be both parsed and cached.
        setGetMethod(true);
        put("imei", DisplayUtils.getImei(context));
        put("platform", 5);
        put("version", DisplayUtils.getAppVersion(context));
        put("kugouId", GlobalUser.getKugouUserId());
        put("android_id", PreferenceManager2.getInstance().getAndroidId());
        super.request(null, "http://service1.fanxing.zaltatro.com/video/mo/gateway/api/config", new DataCallback(String.class) {

            @Override
            public void success(Object param, long startTime) {
                parseResponse((String) param, startTime);
            }

            // A transport failure takes the parse path with a null body, which skips parsing and
            // goes straight to the cached reply.
            @Override
            public void fail(int errorCode, String errorMessage, ErrorType type) {
                parseResponse(null, 0);
            }

            // The result comes from the fresh reply first, then from the cache. For example, a
            // reply that Gson rejects leaves serverConfig null, is not cached, and the previous
            // stored reply is used if one exists.
            public void parseResponse(String response, long startTime) {
                ServerConfig serverConfig = null;
                try {
                    if (!TextUtils.isEmpty(response)) {
                        StreamTcpConfigEntity entity = new Gson().fromJson(response, StreamTcpConfigEntity.class);
                        serverConfig = entity.transformToFA();
                        // Caching runs only after conversion succeeded, so a malformed reply never
                        // replaces the last good one.
                        saveConfigCache(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 如果请求失败，从缓存中再试一下
                if (serverConfig == null) {
                    String cachedResult = loadCachedConfig();
                    if (!TextUtils.isEmpty(cachedResult)) {
                        try {
                            StreamTcpConfigEntity entity = new Gson().fromJson(cachedResult, StreamTcpConfigEntity.class);
                            serverConfig = entity.transformToFA();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Without a callback the fresh reply has still been cached.
                if (callback == null) {
                    return;
                }
                if (serverConfig != null) {
                    callback.onSuccess(serverConfig);
                } else {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Empty replies are skipped so an existing entry is not overwritten.
     */
    private static void saveConfigCache(String response) {
        if (!TextUtils.isEmpty(response)) {
            HttpCache.put(cacheKey, response);
        }
    }

    /**
     * Returns the stored raw JSON, or null when nothing is stored under the key.
     */
    private static String loadCachedConfig() {
        HttpCache.CacheEntry entry = HttpCache.get(cacheKey);
        if (entry != null) {
            return entry.data;
        }
        return null;
    }

    public interface ConfigCallback {
        void onSuccess(ServerConfig serverConfig);

        void onFail();
    }

    private static class StreamTcpConfigEntity implements PtcBaseEntity, Serializable {

        /// <summary>
        /// 服务器地址
        /// </summary>
        private List<Address> addrs;
        private int expireSeconds;
        /// <summary>
        /// socket关闭延迟时间
        /// </summary>
        private int closeDelaySeconds;
        /// <summary>
        /// socket建立连接超时时间
        /// </summary>
        private int timeoutSeconds;
        /// <summary>
        /// 是否启用拉流接口
        /// </summary>
        private int open;

        /**
         * Always gives a non-null address list: missing addrs give an empty list, otherwise one
         * HostAddress per entry in order. For example, entries a port 80 and b port 443 become
         * a:80 and b:443. The int settings are copied as is, so absent JSON fields arrive as 0.
         */
        public ServerConfig transformToFA() {
            ServerConfig c = new ServerConfig();
            c.addresses = new ArrayList<>();
            if (addrs != null) {
                int size = addrs.size();
                for (int i = 0; i < size; ++i) {
                    ServerConfig.HostAddress address = new ServerConfig.HostAddress();
                    address.port = addrs.get(i).port;
                    address.host = addrs.get(i).host;
                    c.addresses.add(address);
                }
            }
            c.open = open;
            c.timeoutSeconds = timeoutSeconds;
            c.closeDelaySeconds = closeDelaySeconds;
            c.expireSeconds = expireSeconds;
            return c;
        }

        /**
         * One endpoint from the reply; toString gives host:port, printing null for a missing host.
         */
        public class Address implements PtcBaseEntity, Serializable {
            private String host;
            private int port;

            public String getHost() {
                return host;
            }

            public int getPort() {
                return port;
            }

            @Override
            public String toString() {
                return "" + host + ":" + port;
            }
        }
    }
}
