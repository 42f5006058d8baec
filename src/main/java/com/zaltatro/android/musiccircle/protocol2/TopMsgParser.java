package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the message info of a music-circle notice (a comment on or a like of a dynamic: who posted
 * it, the song hash, the business id, its source tag, when, its type and its file id) into the
 * dynamic itself, fetched synchronously from the feed service. Null when the info can't be read or
 * the service has no such dynamic.
 */
public class TopMsgParser {

    static final String DETAIL_URL = "http://feedservice.example/v4/feeds/detail";

    /** The dynamic that the message info JSON ("uid", "hash", "bid", "s", "time", "dt", "fid") names. */
    public DynamicEntity parse(String msgInfo) {
        if (TextUtils.isEmpty(msgInfo)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(msgInfo);
            return getDynamic(json.optLong("uid"), json.optString("hash"), json.optLong("bid"),
                    json.optString("s"), json.optLong("time"), json.optInt("dt"), json.optString("fid"));
        } catch (JSONException e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The same as {@link #parse(String)}. */
    public DynamicEntity parseEntity(String msgInfo) {
        return parse(msgInfo);
    }

    /** The same as {@link #getDynamic}. */
    public DynamicEntity parse(long uid, String hash, long bid, String s, long time, int dt, String fid) {
        return getDynamic(uid, hash, bid, s, time, dt, fid);
    }

    /** Fetches the dynamic of the given owner, song hash, business id, source tag, time, type and file id. */
    public DynamicEntity getDynamic(long uid, String hash, long bid, String s, long time, int dt, String fid) {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("token", String.valueOf(UserPrefs.getLoginAccountName()));
        params.put("uid", uid);
        params.put("hash", hash == null ? "" : hash);
        params.put("bid", bid);
        params.put("s", s == null ? "" : s);
        params.put("time", time);
        params.put("dt", dt);
        params.put("fileid", fid == null ? "" : fid);
        MusicZoneParams.appendSign(params, null);
        DynamicInfoEntity info = DynamicInfoProtocol.fetch(DETAIL_URL, params, "TopMsgParser");
        if (info == null || info.status != 1 || info.list == null || info.list.isEmpty()) {
            return null;
        }
        DynamicEntity entity = info.list.get(0);
        if (entity != null && TextUtils.isEmpty(entity.fileid) && !TextUtils.isEmpty(fid)) {
            entity.fileid = fid;
        }
        return entity;
    }
}
