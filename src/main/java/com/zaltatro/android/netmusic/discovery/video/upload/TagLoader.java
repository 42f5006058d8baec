package com.zaltatro.android.netmusic.discovery.video.upload;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The tags offered to a video that is published: {"status":1,"data":{"tags":[{"id":"..","name":".."}]}}.
 * The address comes from the online config. Blocks.
 */
public class TagLoader {
    static final ConfigKey TAGS_URL = new ConfigKey("ugc.video_tags_url");

    public static class TagResult {
        public int status;
        /** The tags by id (key) and name (value); null when no answer came. */
        public List<KeyValue2> tags;
    }

    public TagResult load() {
        TagResult result = new TagResult();
        JSONObject root = BucketUploadClient.execute(new Request.Builder()
                .url(NetworkUtils.getConfigUrl(TAGS_URL, "http://ugc.service.example/v1/video/tags")), null);
        if (root == null) {
            return result;
        }
        result.status = root.optInt("status");
        JSONArray tags = BucketUploadClient.data(root).optJSONArray("tags");
        result.tags = new ArrayList<KeyValue2>();
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            if (tag != null && tag.optString("name").length() > 0) {
                result.tags.add(new KeyValue2(tag.optString("id"), tag.optString("name")));
            }
        }
        return result;
    }
}
