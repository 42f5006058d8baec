package com.zaltatro.android.app.player.runmode;

import android.text.TextUtils;

import com.zaltatro.android.app.player.runmode.runresult.newone.RunShareRequestParams;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the shared page of a run on the run service: the picture of the run (its uploaded URL) and
 * the songs that played, posted as JSON with the query signed over that body the way the run log is
 * saved. The answer gives the link of the page and its short code, which the share pictures carry
 * as a QR code. Synchronous: call it off the main thread.
 */
public class RunShareProtocol {
    private static final ConfigKey RUN_SHARE_URL = new ConfigKey("listenrun.share_url");
    private static final String DEFAULT_URL = "http://listenrun.service.example/v1/share";
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    private final OkHttpClient client = new OkHttpClient();

    /** The service's answer: status 1 with the shared page's link and its short code. */
    public static class ShareResult {
        private int status;
        private String sharePath;
        private String qrCode;

        public int getStatus() {
            return status;
        }

        public String getSharePath() {
            return sharePath;
        }

        public String getQrCode() {
            return qrCode;
        }
    }

    /** The answer for the songs and picture; null when none arrived or it could not be read. */
    public ShareResult requestShare(List<KGMusic> songs, String imageUrl) {
        String body = buildRequestJson(songs, imageUrl);
        Map<String, String> params = RunShareRequestParams.buildRequestParams();
        params.put("signature", RunShareRequestParams.sign(params, body));
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigUrl(RUN_SHARE_URL, DEFAULT_URL));
        if (base == null) {
            return null;
        }
        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url.build()).post(RequestBody.create(JSON, body)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            ShareResult result = new ShareResult();
            result.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.sharePath = data.optString("share_url");
                result.qrCode = data.optString("code");
            }
            return result;
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** {"userid", "img", "songs": [{hash, name, mixsongid, album_id}]}; the songs may be empty. */
    static String buildRequestJson(List<KGMusic> songs, String imageUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", String.valueOf(UserPrefs.getValidUserId()));
            json.put("img", TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
            JSONArray array = new JSONArray();
            if (songs != null) {
                for (KGMusic music : songs) {
                    if (music == null) {
                        continue;
                    }
                    JSONObject song = new JSONObject();
                    song.put("hash", music.getHashValue());
                    song.put("name", music.getSongName());
                    song.put("mixsongid", music.getMixId());
                    song.put("album_id", music.getAlbumId());
                    array.put(song);
                }
            }
            json.put("songs", array);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return json.toString();
    }
}
