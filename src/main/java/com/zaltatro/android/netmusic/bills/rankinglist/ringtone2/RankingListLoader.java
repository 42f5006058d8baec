package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the charts listed under a parent chart (the rank lists' page): each chart as
 * RankingDataLoader reads one, with the pictures, line and first songs its row shows, and the
 * charts grouped under it. Blocks: call it off the main thread.
 */
public class RankingListLoader {

    public static final ConfigKey URL = new ConfigKey("listen.rank.list_url");

    private final Context context;

    public RankingListLoader(Context context) {
        this.context = context;
    }

    /** The charts under parentId; null when the request or its answer failed. */
    public ArrayList<RankDetail> loadRankList(int parentId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("parentid", parentId);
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
                return null;
            }
            JSONObject json = new JSONObject(new String(content[0], StandardCharsets.UTF_8));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return null;
            }
            return parseList(data.optJSONArray("info"));
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static ArrayList<RankDetail> parseList(JSONArray array) {
        ArrayList<RankDetail> list = new ArrayList<RankDetail>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            RankDetail detail = RankingDataLoader.parse(item, 0);
            detail.setRecommendImage(item.optString("img_cover"));
            detail.setArtistImage(item.optString("singer_img"));
            detail.setSubtitle(item.optString("intro"));
            List<String> topSongs = new ArrayList<String>();
            JSONArray songs = item.optJSONArray("songinfo");
            for (int j = 0; songs != null && j < songs.length(); j++) {
                JSONObject song = songs.optJSONObject(j);
                String name = song != null ? song.optString("songname") : songs.optString(j);
                if (name != null && name.length() > 0) {
                    topSongs.add(name);
                }
            }
            detail.setTopSongs(topSongs);
            JSONArray children = item.optJSONArray("children");
            if (children != null) {
                detail.setChildren(parseList(children));
            }
            list.add(detail);
        }
        return list;
    }
}
