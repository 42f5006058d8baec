package com.zaltatro.framework.avatar.protocol.search;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.avatar.entity.AvatarImage;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarRequest;
import com.zaltatro.framework.avatar.protocol.search.entity.AvatarResult;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Asks the avatar service for the singer pictures of a song (by its hash and file name). Blocks:
 * call it off the main thread.
 */
public class AvatarHttpClient {

    public static final ConfigKey URL = new ConfigKey("listen.avatar.search_url");

    /**
     * The pictures found; null when the answer could not be read. withAuthorsOnly leaves the
     * pictures out and keeps only the singers. A request that fails throws.
     */
    public AvatarResult request(final AvatarRequest avatarRequest, boolean withAuthorsOnly) throws Exception {
        final JSONObject body = new JSONObject();
        body.put("data", new JSONArray().put(avatarRequest.params != null ? avatarRequest.params : new JSONObject()));
        if (avatarRequest.size > 0) {
            body.put("size", avatarRequest.size);
        }
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    return new StringEntity(body.toString(), "UTF-8");
                } catch (Exception e) {
                    return null;
                }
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
        if (content[0] == null) {
            return null;
        }
        JSONObject json = new JSONObject(new String(content[0], StandardCharsets.UTF_8));
        AvatarResult result = new AvatarResult();
        result.status = json.optInt("status");
        JSONArray data = json.optJSONArray("data");
        JSONObject song = data == null ? null : data.optJSONObject(0);
        if (result.status != 1 || song == null) {
            return result;
        }
        JSONArray images = withAuthorsOnly ? null : song.optJSONArray("imgs");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject img = images.optJSONObject(i);
            if (img != null) {
                AvatarImage image = new AvatarImage();
                image.setUrl(img.optString("sizable_portrait", img.optString("url")));
                result.avatarImages.add(image);
            }
        }
        JSONArray authors = song.optJSONArray("authors");
        for (int i = 0; authors != null && i < authors.length(); i++) {
            JSONObject a = authors.optJSONObject(i);
            if (a != null) {
                AuthorAvatarEntity author = new AuthorAvatarEntity();
                author.setAuthorId(a.optInt("author_id"));
                author.setAuthorName(a.optString("author_name"));
                author.setAvatarUrl(a.optString("sizable_avatar", a.optString("avatar")));
                result.authorAvatars.add(author);
            }
        }
        return result;
    }

    /**
     * The singers the service finds for a song by its singer's name and its hash, without their
     * pictures; empty when it found none. Blocks; a request that fails throws.
     */
    public java.util.List<AuthorAvatarEntity> searchAuthors(String artistName, String hash) throws Exception {
        JSONObject params = new JSONObject();
        // a missing hash is sent as an empty string, as the song avatar request does
        params.put("hash", hash == null ? "" : hash);
        params.put("filename", com.zaltatro.framework.avatar.helper.AvatarDirHelper.encodeFileName(artistName == null ? "" : artistName));
        AvatarRequest avatarRequest = new AvatarRequest();
        avatarRequest.params = params;
        AvatarResult result = request(avatarRequest, true);
        return result == null ? new java.util.ArrayList<AuthorAvatarEntity>() : result.authorAvatars;
    }
}
