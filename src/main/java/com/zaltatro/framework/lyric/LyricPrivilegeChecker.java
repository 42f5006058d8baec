package com.zaltatro.framework.lyric;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the lyric service (setting lyrics_privilege_url) whether a lyric is for VIPs only, and
 * tells whether the signed-in user's music VIP is active. Synchronous: call it off the main
 * thread. When the service gives no readable answer the lyric counts as VIP-only, so a failed
 * check lets no one pass who is not a VIP.
 */
public class LyricPrivilegeChecker {
    static final ConfigKey PRIVILEGE_URL = new ConfigKey("lyrics_privilege_url");
    private static final String DEFAULT_PRIVILEGE_URL = "http://lyrics.music.example/privilege";

    /** The answer for one lyric. */
    public static class Status {
        private final boolean requiresVip;
        private final boolean userVip;

        public Status(boolean requiresVip, boolean userVip) {
            this.requiresVip = requiresVip;
            this.userVip = userVip;
        }

        /** Only a VIP may use the lyric. */
        public boolean requiresVip() {
            return requiresVip;
        }

        /** The signed-in user's music VIP is active. */
        public boolean isUserVip() {
            return userVip;
        }
    }

    public Status check(int lyricId) {
        return new Status(queryRequiresVip(lyricId), MusicFeeUtils.isVipUser());
    }

    private boolean queryRequiresVip(int lyricId) {
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigOrDefault(PRIVILEGE_URL, DEFAULT_PRIVILEGE_URL));
        if (base == null) {
            return true;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("id", String.valueOf(lyricId)).build();
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return true;
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("status") != 200 || !json.has("vip_only")) {
                return true;
            }
            return json.optInt("vip_only", 1) != 0;
        } catch (Exception e) {
            return true;
        }
    }
}
