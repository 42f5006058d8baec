package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * What a tag page shows of its tag: its name, intro and header image, and the ids of its song,
 * playlist and album lists. Blocks: call it off the main thread.
 */
public class TagDetailRequest {

    public static final ConfigKey URL = new ConfigKey("listen.discovery.tag_detail_url");

    private final Context context;
    private final int tagId;

    public TagDetailRequest(Context context, int tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public static class Response {
        /** 1 when the server answered with the tag; 0 otherwise. */
        public int status;
        /** Never null: a failed request leaves an empty tag (its list ids 0). */
        public TagInfo data = new TagInfo();

        public static class TagInfo {
            private String name;
            private String intro;
            private String imageUrl;
            private int songTag;
            private int specialTag;
            private int albumTag;

            public String getName() {
                return name;
            }

            public String getIntro() {
                return intro;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public int getSongTag() {
                return songTag;
            }

            public int getSpecialTag() {
                return specialTag;
            }

            public int getAlbumTag() {
                return albumTag;
            }
        }
    }

    public Response request() {
        Response response = new Response();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("tagid", tagId);
        params.put("plat", DisplayUtils.getPlatform(context));
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }
        };
        request.setParams(params);
        final byte[][] content = new byte[1][];
        try {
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
            if (content[0] == null) {
                return response;
            }
            JSONObject json = new JSONObject(new String(content[0], StandardCharsets.UTF_8));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return response;
            }
            Response.TagInfo info = response.data;
            info.name = data.optString("tag_name");
            info.intro = data.optString("intro");
            info.imageUrl = data.optString("banner_url", data.optString("imgurl"));
            info.songTag = data.optInt("song_tag_id");
            info.specialTag = data.optInt("special_tag_id");
            info.albumTag = data.optInt("album_tag_id");
            response.status = 1;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return response;
    }
}
