/*
 * Looks up counts for a batch of songs identified by audio id, by a singer-and-song string, or
 * both, through a form-encoded POST. requestSongInfo builds a SongInfoRequest, passes it with a
 * SongInfoResponse to NetworkManager, then parses the reply text with Gson into SongInfoResult and
 * returns its data only when code is 0. The request body pairs the two input lists index by index
 * into a JSON array, sent as the queryJson form field alongside sourceType.
 */
package com.zaltatro.android.app.tabting.recommend.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 根据歌手名，歌曲名批量获取歌曲信息接口
 */
public class SongInfoProtocol {

    /**
     * Returns null when code is not 0 or when anything throws; an empty reply makes parseResult
     * return null, and reading code from it throws inside the try, so that case also ends in null.
     */
    public List<SongCount> requestSongInfo(List<Long> audioIds, List<String> singerSongs, int sourceType) {
        SongInfoRequest request = new SongInfoRequest(audioIds, singerSongs, sourceType);
        SongInfoResponse response = new SongInfoResponse();
        try {
            NetworkManager.getInstance().request(request, response);
            SongInfoResult result = response.parseResult();
            if (result.code == 0) {
                return result.data;
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.logThrowable("dev", e);
            }
        }
        return null;
    }

    /**
     * Gson fills only the fields named here and ignores any other keys in the reply.
     */
    private static class SongInfoResult {
        @SerializedName("code")
        int code;
        @SerializedName("data")
        List<SongCount> data;
    }

    public static class SongCount {
        @SerializedName("count")
        public int count;
    }


    class SongInfoRequest extends AbstractNetRequest {
        private List<Long> audioIds;
        private List<String> singerSongs;
        private int sourceType;

        public SongInfoRequest(List<Long> audioIds, List<String> singerSongs, int sourceType) {
            this.audioIds = audioIds;
            this.singerSongs = singerSongs;
            this.sourceType = sourceType;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.SONG_INFO_URL;
        }


        @Override
        public String getRequestModuleName() {
            return "SHORT_VIDEO";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }


        @Override
        public Header[] getHttpHeaders() {
            return new Header[]{
                    new BasicHeader("Content-Type", "application/x-www-form-urlencoded"),
            };
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // A null list counts as size 0.
                int audioSize = audioIds == null ? 0 : audioIds.size();
                int singerSongSize = singerSongs == null ? 0 : singerSongs.size();
                // With both lists non-empty the shorter length wins, e.g. 3 ids and 5 names give 3
                // elements; with one empty the other's length is used, e.g. 0 ids and 4 names give
                // 4.
                int size = audioSize == 0 ? singerSongSize :
                        (singerSongSize == 0 ? audioSize : Math.min(audioSize, singerSongSize));
                JsonArray queryJson = new JsonArray();
                for (int i = 0; i < size; i++) {
                    JsonObject element = new JsonObject();
                    // Ids of 0 or below and empty strings are left out, so an element can end up
                    // as an empty object; it is still added, so the array keeps one element per
                    // index.
                    if (audioSize > 0) {
                        long audioId = audioIds.get(i);
                        if (audioId > 0) {
                            element.addProperty("audioId", String.valueOf(audioId));
                        }
                    }
                    if (singerSongSize > 0) {
                        String singerSong = singerSongs.get(i);
                        if (!TextUtils.isEmpty(singerSong)) {
                            element.addProperty("singerAndSong", singerSong);
                        }
                    }
                    queryJson.add(element);
                }
                List<NameValuePair> list = new ArrayList<>();
                BasicNameValuePair queryJsonPair = new BasicNameValuePair("queryJson", queryJson.toString());
                list.add(queryJsonPair);
                BasicNameValuePair typePair = new BasicNameValuePair("sourceType", String.valueOf(sourceType));
                list.add(typePair);
                // Both fields are form-encoded as UTF-8, matching the Content-Type header set
                // above.
                return new UrlEncodedFormEntity(list, "UTF-8");
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.logThrowable("dev", e);
                }
                return null;
            }
        }
    }

    class SongInfoResponse extends BaseHttpCallback {

        /** The result is read through parseResult, so there is no object to fill here. */
        @Override
        public void getResponseData(Object data) {
        }

        /**
         * Returns null for empty text; otherwise Gson maps code and data, leaving data null when
         * the reply has none.
         */
        public SongInfoResult parseResult() {
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }

            Gson gson = new Gson();
            return gson.fromJson(responseText, SongInfoResult.class);
        }

    }

}
