package com.zaltatro.framework.share.link;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns a share page's long link into the short link that is shared, through the short-link
 * service (setting share_short_link_url). Synchronous: call it off the main thread. The answer is a
 * {@link ShareSendResult}: code 0 with the short link, 1 when the service could not be reached, 2
 * when the service refuses to share the item, 3 when its answer could not be read.
 */
public class ShareSender {
    public static final int CODE_OK = 0;
    public static final int CODE_NETWORK = 1;
    public static final int CODE_NOT_SHAREABLE = 2;
    public static final int CODE_BAD_ANSWER = 3;

    static final ConfigKey SHORT_LINK_URL = new ConfigKey("share_short_link_url");
    private static final String DEFAULT_SHORT_LINK_URL = "http://short-link.example/app/";
    /** The service's error code for an item that may not be shared (no rights, taken down). */
    private static final int ERROR_NOT_SHAREABLE = 20010;

    private static OkHttpClient client;

    /** The outcome of one short-link request; code and status, url, link and shortUrl each say the same. */
    public static class ShareSendResult {
        public int code = CODE_NETWORK;
        public int status = CODE_NETWORK;
        public String url;
        public String link;
        public String shortUrl;
        /** The text the service suggests to share with the link; may be null. */
        public String shareText;

        void setCode(int code) {
            this.code = code;
            this.status = code;
        }

        void setShortUrl(String shortUrl) {
            this.url = shortUrl;
            this.link = shortUrl;
            this.shortUrl = shortUrl;
        }
    }

    /** The short link of longUrl, the share page of the song with this hash, for the user. */
    public ShareSendResult send(String longUrl, String hash, long userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("url", longUrl);
        params.put("hash", hash);
        return request(params, userId, new ShareSendResult());
    }

    public ShareSendResult requestShare(String longUrl, String hash, long userId) {
        return send(longUrl, hash, userId);
    }

    /** Posts params to the service and fills result from its answer: the short link, or why there is none. */
    <T extends ShareSendResult> T request(Map<String, String> params, long userId, T result) {
        JSONObject answer;
        try {
            answer = post(params, userId);
        } catch (Exception e) {
            result.setCode(CODE_NETWORK);
            return result;
        }
        if (answer == null) {
            result.setCode(CODE_BAD_ANSWER);
        } else if (answer.optInt("status") != 1) {
            result.setCode(answer.optInt("error_code") == ERROR_NOT_SHAREABLE ? CODE_NOT_SHAREABLE : CODE_BAD_ANSWER);
        } else {
            JSONObject data = answer.optJSONObject("data");
            String shortUrl = data == null ? null : data.optString("short_url", null);
            if (TextUtils.isEmpty(shortUrl)) {
                result.setCode(CODE_BAD_ANSWER);
            } else {
                result.setShortUrl(shortUrl);
                result.shareText = data.optString("share_text", null);
                result.setCode(CODE_OK);
            }
        }
        return result;
    }

    /**
     * Posts params, with the user id and a time stamp, to the service: its JSON answer
     * ({"status":1,"data":{...}} or status 0 with an error_code), or null when it is no JSON.
     * Throws when the service cannot be reached or answers with an HTTP error.
     */
    JSONObject post(Map<String, String> params, long userId) throws IOException {
        params.put("userid", String.valueOf(userId));
        params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder()
                .url(NetworkUtils.getConfigOrDefault(SHORT_LINK_URL, DEFAULT_SHORT_LINK_URL))
                .post(body.build())
                .build();
        Response response = client().newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("short-link service answered " + response.code());
            }
            return new JSONObject(response.body().string());
        } catch (JSONException e) {
            return null;
        } finally {
            response.close();
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
