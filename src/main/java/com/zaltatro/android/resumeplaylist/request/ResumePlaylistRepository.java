package com.zaltatro.android.resumeplaylist.request;

import android.text.TextUtils;

import com.zaltatro.android.resumeplaylist.entity.ResumePlaylistPageResult;
import com.zaltatro.android.resumeplaylist.entity.ResumeSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the playlist-recovery server (setting resume_playlist_songs_url, as ResumePlaylistFetcher
 * asks it for the playlists) for one page of a recoverable playlist's songs, 500 a page. Synchronous;
 * a failed request gives a page with status 0.
 */
public class ResumePlaylistRepository {
    static final ConfigKey RESUME_SONGS_URL = new ConfigKey("resume_playlist_songs_url");
    static final int PAGE_SIZE = 500;

    /** page is 1-based. */
    public ResumePlaylistPageResult requestPage(int listId, int page) {
        ResumePlaylistPageResult result = new ResumePlaylistPageResult();
        SongsRequest request = new SongsRequest(listId, page);
        SongsResponseHandler handler = new SongsResponseHandler(request.key, request.iv);
        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        handler.parse(result);
        return result;
    }

    private static class SongsRequest extends BaseCloudRequest {
        private final int listId;
        private final int page;

        SongsRequest(int listId, int page) {
            this.listId = listId;
            this.page = page;
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(RESUME_SONGS_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject body = new JSONObject();
                body.put("listid", listId);
                body.put("page", page);
                body.put("pagesize", PAGE_SIZE);
                return new StringEntity(body.toString(), "UTF-8");
            } catch (Exception e) {
                DebugLog.printException(e);
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "恢复歌单歌曲";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    private static class SongsResponseHandler extends BaseResponseHandler {
        private String responseText;

        SongsResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void setContext(byte[] data) {
            try {
                responseText = decodeResponse(data);
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public void getResponseData(Object response) {
            parse((ResumePlaylistPageResult) response);
        }

        /** {"status":1,"data":{"info":[{"fileid":..,"hash":"..","name":".."}]}}; no answer leaves status 0. */
        void parse(ResumePlaylistPageResult result) {
            if (TextUtils.isEmpty(responseText)) {
                result.setStatus(0);
                return;
            }
            try {
                JSONObject json = new JSONObject(responseText);
                result.setStatus(json.optInt("status"));
                JSONObject data = json.optJSONObject("data");
                JSONArray info = data == null ? null : data.optJSONArray("info");
                List<ResumeSong> songs = new ArrayList<>();
                for (int i = 0; info != null && i < info.length(); i++) {
                    JSONObject item = info.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ResumeSong song = new ResumeSong();
                    song.setFileId(item.optInt("fileid"));
                    song.setHash(item.optString("hash"));
                    song.setName(item.optString("name"));
                    songs.add(song);
                }
                result.setSongs(songs);
            } catch (Exception e) {
                DebugLog.printException(e);
                result.setStatus(0);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void onHeaderException(int statusCode, String headerInfo, int errorCode, Header[] headers) {
        }

        @Override
        public void onContentException(int errorType, String error, int statusCode, byte[] responseBody) {
        }
    }
}
