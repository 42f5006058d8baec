/*
 * Builds the GET request for the K-room recommendation feed and parses its reply into a
 * RecKRoomModel. getRequestJson asks buildUrl for the address, and buildUrl appends the query from
 * buildQuery. That query holds paging, an optional location and birth year, account and device
 * fields, and a sign and token computed over all of them. The lazily opened location-history
 * preferences are the only state kept between calls. handleResponse hands the body to parseRooms,
 * which builds one DynamicKRoomPlayer for each room entry through parseRoom.
 */
package com.zaltatro.android.app.tabting.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.feed.data.response.KRoomResponse;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.module.fm.FmSettings;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.network.useragent.UserAgentUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.dto.sing.event.DynamicKRoomPlayer;
import com.zaltatro.dto.sing.event.RecKRoomModel;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.kroom.protocol.token.KRoomTokenHelper;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.framework.common.sign.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K房推荐 协议
 */
public class KRoomProtocolHelper extends BaseProtocolHelper {

    /**
     * Opened on first need in buildQuery and reused afterwards. It is only read when no current
     * location is stored.
     */
    private SharedPreferences lbsPrefs;

    public JSONObject getRequestJson(int page) {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            url = buildUrl(page);
            body = getBody();
            method = getMethod();
            module = getModule();

            requestJson.put("url", url);
            requestJson.put("body", body);
            requestJson.put("method", method);
            requestJson.put("module", module);
            requestJson.putOpt("headers", getHeaders());

            if (DebugLog.enabled)
                DebugLog.debug("KRoomProtocolHelper", "getRequestJson: " + requestJson.toString());
        } catch (Exception e) {
            // Catches any exception, not only JSON ones. A failure inside buildUrl, such as a null
            // param value rejected by the sorted map, therefore returns an empty JSONObject, since
            // no key has been put yet.
            e.printStackTrace();
        }
        return requestJson;
    }

    public String buildUrl(int page) {
        StringBuilder url = new StringBuilder();

        String[] configValues = NetworkUtils.getKeyValuesOrDefault(
                AppConstants.KROOM_RECOMMEND_URL, "http://acsing.zaltatro.com/ccktv_sync/v1/get_hear_rmd_rooms");
        // Only the first configured value is used, and the '?' is always added before the query
        // built below.
        url.append(configValues[0] + "?");
        url.append(buildQuery(page, 10));

        return url.toString();
    }

    private String buildQuery(int page, int pageSize) {
        // Callers use 1-based pages and the server uses a 0-based index: page 1 becomes index 0,
        // and page 0 or a negative page is clamped to 0.
        int pageIndex = page - 1;
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        int birthdayNum = 0;
        ApiParams builder = ApiParams.create().putUid("user_id").putParamObject("page_index", pageIndex)
                .putParamObject("page_size", pageSize);
        // Without location permission, neither current nor historical coordinates are sent.
        if (LocationUtils.hasLocationPermissions(KGCommonApplication.getContext())) {
            // Integer.MAX_VALUE is the default meaning nothing is stored. As a float it is
            // 2147483648f, and the int in the comparison below widens to the same float, so the
            // default fails the check and any real coordinate passes.
            float latitude = FmSettings.getInstance().readFloat("latitude_gd", Integer.MAX_VALUE);
            float longitude = FmSettings.getInstance().readFloat("longitude_gd", Integer.MAX_VALUE);
            // Both coordinates must be present; if either is missing, the history fallback is
            // tried.
            if (longitude < Integer.MAX_VALUE && latitude < Integer.MAX_VALUE) {
                builder.putParamObject("longitude", longitude);
                builder.putParamObject("latitude", latitude);
            } else {
                // 当前没有定位时改用历史位置
                if (lbsPrefs == null) {
                    lbsPrefs = KGCommonApplication.getContext().getSharedPreferences("lbs_history",
                            Context.MODE_PRIVATE);
                }
                if (lbsPrefs != null) {
                    latitude = lbsPrefs.getFloat("lbs_history_latitude", Integer.MAX_VALUE);
                    longitude = lbsPrefs.getFloat("lbs_history_longitude", Integer.MAX_VALUE);
                }
                // If the history also lacks either value, no location params are sent at all.
                if (longitude < Integer.MAX_VALUE && latitude < Integer.MAX_VALUE) {
                    builder.putParamObject("longitude", longitude);
                    builder.putParamObject("latitude", latitude);
                }
            }
        }
        // The K-room specific birthday is preferred, and the general profile value is the fallback
        // when it is empty.
        String birthday = PreferenceUtil.getString("kroom_player_birthday_info", "");
        if (TextUtils.isEmpty(birthday)) {
            birthday = PreferenceManager2.getInstance().getBirthdayInfo();
        }
        if (!TextUtils.isEmpty(birthday)) {
            DebugLog.info("KRoomProtocolHelper", "birthday:" + birthday);
            try {
                // Takes the part before the first '-', e.g. "1990-05-01" gives 1990. A non-numeric
                // prefix throws, is caught and leaves birthdayNum at 0, so no birthday param is
                // sent.
                birthdayNum = Integer.parseInt(birthday.split("-")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (birthdayNum > 0) {
            builder.putParamObject("birthday", birthdayNum);
        }
        Map params = builder.getParams();

        int appid = ConfigManager.getInstance().getIntValue(ConfigKeys.KROOM_APP_ID);
        String mac = PreferenceManager2.getInstance().getDeviceId();
        String token = UserPrefs.getLoginAccountName();
        long userId = CommonUtil.getCurrentUserId();
        // The account name serves as both login_token and session, and the device id serves as
        // both uuid and device.
        params.put("login_token", token);
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("uuid", mac);
        params.put("session", token);
        params.put("base_user_id", String.valueOf(UserPrefs.getValidUserId()));
        params.put("appid", String.valueOf(appid));
        params.put("pid", String.valueOf(userId));
        params.put("device", mac);
        // Current time in milliseconds, so the sign and token differ on every request.
        params.put("times", String.valueOf(System.currentTimeMillis()));
        params.put("channel", DisplayUtils.getChannel(KGCommonApplication.getContext()));
        params.put("device2",
                (new Md5Utils())
                        .encode(DisplayUtil.getDeviceModel(), "utf-8"));
        params.put("version", String.valueOf(DisplayUtil.getVersionCode(KGCommonApplication.getContext())));
        params.put("platform", String.valueOf(1));
        // Copying into a ConcurrentSkipListMap sorts the keys, so SignUtils.sign sees them in key
        // order whatever params' own order is. This map rejects null values with a
        // NullPointerException, so every value put above must be non-null.
        Map treeMap = new ConcurrentSkipListMap<>(params);
        treeMap.put("sign", SignUtils.sign(treeMap));
        // The token is built after sign is added, so it covers the signature too. Both values are
        // then copied back into params, which the query string is built from.
        treeMap.put("token", KRoomTokenHelper.buildToken(treeMap));
        params.put("sign", treeMap.get("sign"));
        params.put("token", treeMap.get("token"));
        if (params.isEmpty())
            return "";
        // Joins the entries as key=value pairs separated by '&', in params' iteration order. Values
        // are URL-encoded as UTF-8.
        Iterator iter = params.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        // The first pair is written before the loop so that '&' appears only between pairs, e.g.
        // a=1&b=2.
        String key = (String) iter.next();
        String value = encodeValue(String.valueOf(params.get(key)));
        sb.append(key).append('=').append(value);
        while (iter.hasNext()) {
            sb.append('&');
            key = (String) iter.next();
            value = encodeValue(String.valueOf(params.get(key)));
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }

    /**
     * URLEncoder turns spaces into '+'. UTF-8 is a charset every Java runtime must support, so the
     * raw-value fallback is not expected to run.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void handleResponse(int action, KRoomResponse response) {
        if (response == null)
            return;
        response.roomModel = parseRooms(response.responseBody);
    }

    /**
     * A null or empty body returns a model with the default status and no data.
     */
    public RecKRoomModel parseRooms(String json) {
        RecKRoomModel result = new RecKRoomModel();
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject responseJson = new JSONObject(json);
            // A missing code reads as 0, so a body without a code is treated like success.
            int code = responseJson.optInt("code");
            result.setStatus(code);
            JSONObject dataJson = responseJson.optJSONObject("data");
            // Without a data object that holds rooms, only the status is set.
            if (dataJson == null || !dataJson.has("rooms")) {
                return result;
            }
            JSONArray data = dataJson.optJSONArray("rooms");
            // Rooms are kept only when the status is 0. An empty array leaves data unset instead
            // of setting an empty list.
            if (result.getStatus() == 0 && data != null) {
                if (data.length() == 0) {
                    return result;
                }

                List<DynamicKRoomPlayer> playerList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.optJSONObject(i);
                    // optJSONObject gives null for a non-object entry, which makes parseRoom
                    // throw. The catch below logs it, and the list built so far is dropped because
                    // setData is not reached.
                    playerList.add(parseRoom(jsonObject));
                }
                result.setData(playerList);
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }

        return result;
    }

    /**
     * Copies flat fields with opt getters, so missing keys become 0 or empty strings rather than
     * errors.
     */
    private DynamicKRoomPlayer parseRoom(JSONObject jsonObject) {
        DynamicKRoomPlayer data = new DynamicKRoomPlayer();

        data.setkOnlineCount(jsonObject.optInt("kOnlineCount"));
        data.setKroomCityName(jsonObject.optString("kroomCityName"));
        data.setKroomId(jsonObject.optInt("kroomId"));
        data.setKroomImg(jsonObject.optString("kroomImg"));
        data.setKroomName(jsonObject.optString("kroomName"));
        data.setKsongName(jsonObject.optString("ksongName"));
        data.setMicNum(jsonObject.optInt("micNum"));
        data.setShowType(jsonObject.optInt("showType"));

        PlayerBase playerBase = new PlayerBase();
        data.setLivePlayer(playerBase);

        // livePlayer is read as a plain string and used as the player's head image, and the
        // nickname is set to empty.
        String playerImg = jsonObject.optString("livePlayer");
        playerBase.setHeadImg(playerImg);
        playerBase.setNickname("");
        return data;
    }

    public JSONObject getHeaders() {
        headers = new JSONObject();
        try {
            headers.put("User-Agent",
                    UserAgentUtils.buildUserAgent(NetworkSync.getInstance(), getAgentTag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return headers;
    }

    public String getBody() {
        return "";
    }

    public String getModule() {
        return "k_room";
    }

    public String getMethod() {
        // Fixed GET, so every parameter travels in the URL and getBody stays empty.
        return "GET";
    }

    public String getAgentTag() {
        return "k_room";
    }
}
