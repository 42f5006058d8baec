package com.zaltatro.android.musiczone.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.cache.SsaUtils;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The music zone's request params: the common ones every request carries (app id, client version,
 * device ids, client time) and the signature over the params and the JSON body, signed with
 * MusicZoneHttp.APP_KEY unless a key is given. The body is read as MusicZoneHttp sends it: a
 * string as it is, anything else as its JSON, none as "{}".
 */
public class MusicZoneParams {
    private static final Gson GSON = new Gson();

    /** A new map of the common params. */
    public static Map<String, Object> createParams() {
        Map<String, Object> params = new HashMap<>();
        putCommon(params);
        return params;
    }

    public static Map<String, Object> create() {
        return createParams();
    }

    public static Map<String, Object> getDefaultParams() {
        return createParams();
    }

    /** Adds the common params that params lacks, then the signature over params and body. */
    public static Map<String, Object> addCommonParams(Map<String, Object> params, Object body) {
        putCommon(params);
        appendSign(params, body);
        return params;
    }

    public static Map<String, Object> appendCommonParams(Map<String, Object> params, Object body) {
        return addCommonParams(params, body);
    }

    public static Map<String, Object> buildParams(Map<String, Object> params, Object body) {
        return addCommonParams(params, body);
    }

    /** The query params of a request whose JSON body is body: params with the common ones, signed. */
    public static Map<String, Object> mergeParams(Map<String, Object> params, Map<String, Object> body) {
        return addCommonParams(params, body);
    }

    /** Adds the common params, then the signature with appKey over params and an empty body. */
    public static Map<String, Object> applyParams(Map<String, Object> params, String appKey) {
        putCommon(params);
        params.remove("signature");
        params.put("signature", sign(params, null, appKey));
        return params;
    }

    /** Puts the signature over params (as they stand) and body into params. */
    public static void appendSign(Map<String, Object> params, Object body) {
        params.remove("signature");
        params.put("signature", getSignature(params, body));
    }

    public static void signParams(Map<String, Object> params, Object body) {
        appendSign(params, body);
    }

    /** The signature over params and body, with MusicZoneHttp.APP_KEY. */
    public static String getSignature(Map<String, Object> params, Object body) {
        return sign(params, body, MusicZoneHttp.APP_KEY);
    }

    /** The song's album audio id (its mix id) as a number; 0 when it has none. */
    public static long toAlbumAudioId(String mixId) {
        if (TextUtils.isEmpty(mixId)) {
            return 0;
        }
        try {
            return Long.parseLong(mixId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sign(Map<String, Object> params, Object body, String key) {
        String json = body == null ? "{}" : body instanceof String ? (String) body : GSON.toJson(body);
        return SsaUtils.sign(new HashMap<>(params), json, key);
    }

    private static void putCommon(Map<String, Object> params) {
        if (!params.containsKey("appid")) {
            params.put("appid", ConfigManager.getInstance().getString(ConfigKeys.USER_APP_ID));
        }
        if (!params.containsKey("clientver")) {
            params.put("clientver", UserAccountUtils.getClientVersion(KGCommonApplication.getContext()));
        }
        if (!params.containsKey("mid")) {
            params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        }
        if (!params.containsKey("uuid")) {
            params.put("uuid", PreferenceManager2.getInstance().getUuid());
        }
        if (!params.containsKey("dfid")) {
            String dfid = PreferenceManager2.getInstance().getDfid();
            params.put("dfid", TextUtils.isEmpty(dfid) ? "-" : dfid);
        }
        if (!params.containsKey("clienttime")) {
            params.put("clienttime", System.currentTimeMillis() / 1000);
        }
    }
}
