/*
 * Looks up the current song for a batch of rooms with one blocking GET request and maps each room
 * id to its song name and isSing flag. fetchRoomSongNames sends the room ids as a single
 * parameter, runs the request, then the handler parses the data array into
 * RoomSongNameResult.songNames. Exceptions from the request are caught and turned into markFailed.
 */
package com.zaltatro.common.fxdialog.followstar;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.fxdialog.model.RoomSongNameResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.util.ListUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSongNameProtocol {
    private static final String TAG = RoomSongNameProtocol.class.getSimpleName();

    /**
     * Blocks on the network; any exception marks the result failed instead of propagating.
     */
    public RoomSongNameResult fetchRoomSongNames(List<Long> roomIds) {
        RoomSongNameResult result = new RoomSongNameResult();
        RoomSongNameRequest request = new RoomSongNameRequest();
        RoomSongNameResponse response = new RoomSongNameResponse();

        Hashtable<String, Object> requestParams = new Hashtable<>();
       // Sends all ids in one roomIds parameter, joined by ListUtils.join with a comma separator.
       requestParams.put("roomIds", ListUtils.join(roomIds, ","));
        request.setRequestParams(requestParams);

        NetworkManager manager = NetworkManager.getInstance();
        try {
            manager.execute(request, response);
            response.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
            result.markFailed();
        }
        return result;
    }

    private class RoomSongNameResponse extends BaseHttpCallback {

        @Override public void getResponseData(Object data) {
            RoomSongNameResult result = (RoomSongNameResult) data;
            parseResponse(result);
        }

        public void parseResponse(RoomSongNameResult data) {
            // An empty reply or null target leaves songNames untouched; otherwise a new map is
            // made before parsing, so a non-empty reply always yields a map, even an empty one on
            // bad JSON.
            if (!TextUtils.isEmpty(indicatorView) && data != null) {
                data.songNames = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(indicatorView);
                    // A missing status reads as 1.
                    data.status = json.optInt("status", 1);

                    JSONArray songArray = json.optJSONArray("data");
                    if (songArray == null) {
                        return;
                    }
                    for (int i = 0; i < songArray.length(); i++) {
                        JSONObject songObj = songArray.getJSONObject(i);
                        // An entry without roomId is stored under key 0; a later entry with the
                        // same roomId replaces the earlier one.
                        long roomId = songObj.optLong("roomId", 0);
                        String songName = songObj.optString("songName", "");
                        int isSing = songObj.optInt("isSing", 0);
                        RoomSongNameResult.RoomSongInfo songInfo = new RoomSongNameResult.RoomSongInfo();
                        songInfo.songName = songName;
                        songInfo.isSing = isSing;
                        data.songNames.put(roomId, songInfo);
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }

    }

    /**
     * GET request with no body, configured by FanxingKeys.ROOM_SONG_NAMES, with its parameters set
     * through setRequestParams.
     */
    private class RoomSongNameRequest extends AbstractNetRequest {

        @Override public ConfigKey getConfigKey() {
            return FanxingKeys.ROOM_SONG_NAMES;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override public String getRequestModuleName() {
            return null;
        }

        @Override public String getRequestType() {
            return "GET";
        }
    }
}
