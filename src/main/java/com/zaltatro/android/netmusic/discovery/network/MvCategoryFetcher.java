package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;

import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the playlist and video categories from the server: the groups of tags that the category
 * pages and pickers show, and the tags recommended to the user.
 */
public class MvCategoryFetcher {

    public static final ConfigKey URL = new ConfigKey("listen.discovery.special_category_url");

    private final Context context;

    public MvCategoryFetcher(Context context) {
        this.context = context;
    }

    /** Blocks; null when the request failed or the answer can't be read. */
    public MvCategoryData fetch() {
        try {
            JSONObject json = request();
            return json == null ? null : parse(json);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    static MvCategoryData parse(JSONObject json) {
        MvCategoryData data = new MvCategoryData();
        data.status = json.optInt("status");
        JSONObject body = json.optJSONObject("data");
        if (body == null) {
            return data;
        }
        JSONArray groups = body.optJSONArray("list");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group == null) {
                continue;
            }
            MvCategoryData.MvCategory category = new MvCategoryData.MvCategory();
            category.id = group.optInt("id");
            category.name = group.optString("name");
            category.items = new ArrayList<MvCategoryData.MvCategory.CategoryGroupItem>();
            JSONArray tags = group.optJSONArray("tags");
            for (int j = 0; tags != null && j < tags.length(); j++) {
                JSONObject tag = tags.optJSONObject(j);
                if (tag == null) {
                    continue;
                }
                MvCategoryData.MvCategory.CategoryGroupItem item =
                        new MvCategoryData.MvCategory.CategoryGroupItem(tag.optString("tag_name"), category.name);
                item.tagId = tag.optInt("tag_id");
                category.items.add(item);
            }
            data.categories.add(category);
        }
        JSONArray recommended = body.optJSONArray("recommend");
        if (recommended != null) {
            data.tagList = new ArrayList<MvCategoryData.CategoryTag>();
            for (int i = 0; i < recommended.length(); i++) {
                JSONObject tag = recommended.optJSONObject(i);
                if (tag != null) {
                    MvCategoryData.CategoryTag item = new MvCategoryData.CategoryTag();
                    item.tagId = tag.optInt("tag_id");
                    item.tagName = tag.optString("tag_name");
                    data.tagList.add(item);
                }
            }
        }
        return data;
    }

    private JSONObject request() throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }
        };
        final byte[][] content = new byte[1][];
        NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] bytes) {
                content[0] = bytes;
            }

            @Override
            public void getResponseData(Object data) {
            }

            @Override
            public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
            }

            @Override
            public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
            }
        });
        return content[0] == null ? null : new JSONObject(new String(content[0], StandardCharsets.UTF_8));
    }
}
