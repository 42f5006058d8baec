package com.zaltatro.android.app.eq.protocol;

import android.text.TextUtils;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the lyric resource service for a song's beat and lyric resources by its hash, and reads
 * its answer {"status":1,"data":[{"kgg":..,"dbn":..,"path":..,"url":..}]}. The address is the
 * config's "eq.lyrics_resource_url"; with none set nothing is asked. The request runs on the
 * calling thread; a failure is noted in the record.
 */
public class LyricsResourceFetcher {
    public static final ConfigKey LYRICS_RESOURCE_URL = new ConfigKey("eq.lyrics_resource_url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The song's resources, or an empty list when there are none or the request failed. */
    public static ArrayList<LyricsResource> fetch(String hash, ApmRecord record) {
        ArrayList<LyricsResource> resources = new ArrayList<>();
        String address = NetworkUtils.getConfigUrl(LYRICS_RESOURCE_URL, "");
        HttpUrl base = TextUtils.isEmpty(address) || TextUtils.isEmpty(hash) ? null : HttpUrl.parse(address);
        if (base == null) {
            return resources;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("hash", hash).build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (record != null) {
                record.setHttpCode(response.code());
            }
            if (response.isSuccessful() && response.body() != null) {
                parse(resources, response.body().string());
            }
        } catch (IOException | JSONException e) {
            DebugLog.e(e);
            if (record != null) {
                record.setErrorType(e.getClass().getSimpleName());
            }
        }
        return resources;
    }

    private static void parse(ArrayList<LyricsResource> resources, String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray data = root.optInt("status") == 1 ? root.optJSONArray("data") : null;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject entry = data.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            LyricsResource resource = new LyricsResource();
            resource.setKggContent(entry.optString("kgg"));
            resource.setDbnContent(entry.optString("dbn"));
            resource.setLocalPath(entry.optString("path"));
            resource.setDownloadUrl(entry.optString("url"));
            resources.add(resource);
        }
    }
}
