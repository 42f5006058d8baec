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
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Reads what a chart page shows of its chart: its name, kind, intro, images and issue. Blocks:
 * call it off the main thread. The chart pages ask under several names; they are one request.
 */
public class RankingDataLoader {

    public static final ConfigKey URL = new ConfigKey("listen.rank.info_url");

    private final Context context;

    public RankingDataLoader(Context context) {
        this.context = context;
    }

    /** The chart's detail; null when the request or its answer failed. */
    public RankDetail load(int rankId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("rankid", rankId);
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
            return parse(data, rankId);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    public RankDetail loadRankDetail(int rankId) {
        return load(rankId);
    }

    public RankDetail requestRankDetail(int rankId) {
        return load(rankId);
    }

    static RankDetail parse(JSONObject data, int rankId) {
        RankDetail detail = new RankDetail();
        detail.setRankId(data.optInt("rankid", rankId));
        detail.setRankName(data.optString("rankname"));
        detail.setType(data.optInt("ranktype"));
        detail.setIntro(data.optString("intro"));
        detail.setImageUrl(data.optString("imgurl"));
        if (data.has("banner_9")) {
            detail.setDetailImageUrl(data.optString("banner_9"));
        }
        if (data.has("album_img_9")) {
            detail.setAlbumImageUrl(data.optString("album_img_9"));
        }
        if (data.has("share_pic")) {
            detail.setShareImageUrl(data.optString("share_pic"));
        }
        detail.setRankCid(data.optInt("rank_cid"));
        detail.setRankVersion(data.optInt("rank_version"));
        detail.setRankUpdateTime(data.optString("update_frequency"));
        detail.setIsVol(data.optInt("isvol"));
        detail.setIssue(data.optInt("issue"));
        detail.setClassify(data.optInt("classify"));
        detail.setBadge(data.optInt("badge") == 1);
        detail.setJumpTitle(data.optString("jump_title"));
        detail.setJumpUrl(data.optString("jump_url"));
        return detail;
    }
}
