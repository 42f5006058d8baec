/*
 * Fetches the song lists for a set of rooms using a URL built from the config value
 * tingRoomSongsUrl plus query parameters. It parses a status/data JSON reply into ISong objects.
 * fetchSongs sends the request, then calls getResponseData itself to parse the stored response
 * string. It returns null on any failure.
 */
package com.zaltatro.fanxing.tingtab;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.util.HttpEntityBuilder;
import com.zaltatro.fanxing.util.ListUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomSongListFetcher {

    /**
     * Read once when the class loads, so later config changes are not seen here.
     */
    private static final String songListUrl = ConfigManager.getInstance().getConfigValue(FanxingKeys.tingRoomSongsUrl);

    public List<ISong> fetchSongs(List<Integer> snIds, int channelId) {
        // The room ids are joined by ListUtils.join with commas, followed by kugouId, deviceId and
        // cId, each appended without URL encoding.
        String url = songListUrl + "?roomIds=" + ListUtils.join(snIds, ",");
        url = url + "&kugouId=" + GlobalUser.getKugouUserId() + "&deviceId=" + DisplayUtil.getDeviceId(KGCommonApplication.getContext()) + "&cId=" + channelId;
        HttpEntityBuilder b = new HttpEntityBuilder(true);
        b.setUrl(url);
        SongListResponse response = new SongListResponse();
        try {
            NetworkManager manager = NetworkManager.getInstance();
            // Connect and read timeouts of 5000 ms are set on the NetworkManager.getInstance()
            // instance before this send.
            manager.setConnectTimeout(5 * 1000);
            manager.setReadTimeout(5 * 1000);
            manager.sendRequest(b, response);
            // Parsing happens here, after sendRequest returns. SongListResponse ignores the
            // argument.
            response.getResponseData(null);
            // Also null when the body is empty or status is not 1, since songs is then never
            // assigned.
            return response.getSongs();
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    private static class SongListResponse extends BaseHttpCallback<Object> {

        private List<ISong> songs;

        @Override
        public void getResponseData(Object obj) {
            String ret = getResponseString();
            if (ret != null && !TextUtils.isEmpty(ret)) {
                try {
                    JSONObject data = new JSONObject(ret);
                    // getInt and getString throw JSONException for a missing key. That exception
                    // is logged and leaves songs null.
                    int status = data.getInt("status");
                    String dataStr = data.getString("data");
                    if (status == 1) {
                        TypeToken<List<ISong>> dataType = new TypeToken<List<ISong>>() {
                        };
                        songs = JsonUtils.getGson().fromJson(dataStr, dataType.getType());
                    }
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
            }
        }

        public List<ISong> getSongs() {
            return songs;
        }

    }
}
