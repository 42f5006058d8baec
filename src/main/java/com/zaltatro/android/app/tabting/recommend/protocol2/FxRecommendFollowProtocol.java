/*
 * Collects location, device, user and app fields into a sorted parameter map, signs them, and
 * posts them as a form to fetch recommended live rooms as an RxJava Observable of Response.
 * loadRecommendList fills the params field, and buildSignedParams turns every value into text and
 * adds a sign that createSign computes over the query string from joinParams. The returned
 * RecommendItem records can be turned into LivePlayEntity objects with toTranslate. The params map
 * is an instance field, so each call writes the same keys again, and any entries already in the
 * map are signed and sent too.
 */
package com.zaltatro.android.app.tabting.recommend.protocol2;

import android.os.Build;
import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.fxdialog.FxUserStatusManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.core.common.encrypt.EncryptHelper;
import com.zaltatro.fanxing.pro.protocol.ProParamsHelper;
import com.zaltatro.fanxing.ums.stats.PushClickReporter;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;

public class FxRecommendFollowProtocol
{
    /**
     * A TreeMap keeps keys in ascending order, which fixes the order of fields in the signed query
     * string; it is protected and kept across calls.
     */
    protected TreeMap<String, Object> params = new TreeMap();
    final int appId = ConfigManager.getInstance().getConfigName(ConfigKeys.FANXING_APP_ID);
    String deviceId;
    
    public FxRecommendFollowProtocol() {
        // The device id is read once, at construction, and reused for every request made by this
        // instance.
        deviceId = DisplayUtil.getDeviceId(KGCommonApplication.getContext());
    }
    
    public Observable<Response> loadRecommendList() {
        // A new service is built on every call, with a Gson converter and a base URL read from the
        // FOLLOW_STAR_RECOMMEND_URL key, or the built-in default when that key has no value.
        RecommendApi recommendApi = new t.a_2().b("getLiveRecommendList").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(NetworkUtils.getKeyValuesOrDefault(FanxingKeys.FOLLOW_STAR_RECOMMEND_URL, "http://api.example/soa/followstar/m/recommend")).a(i.a()).b().a(RecommendApi.class);
        params.put("appid", appId);
        String gaodeCode = LocationHelper.getGaodeCode();
        // If the location helper returns null, the TreeMap still accepts it, and buildSignedParams
        // later sends it as the text null through String.valueOf.
        params.put("gaodeCode", gaodeCode);
        double longitude = LocationHelper.getLongitude();
        double latitude = LocationHelper.getLatitude();
        // NaN coordinates are sent as zero, so the formatter below never prints the NaN symbol.
        if (Double.isNaN(longitude)) {
            longitude = 0.0d;
        }
        if (Double.isNaN(latitude)) {
            latitude = 0.0d;
        }
        // The pattern #.00 keeps exactly two decimals and drops a leading zero, so 121.4737
        // becomes 121.47 and 0.0 becomes .00. The symbols are replaced so that the separator is a
        // dot even in locales that use a comma.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        params.put("longitude", decimalFormat.format(longitude));
        params.put("latitude", decimalFormat.format(latitude));
        params.put("mcl", String.valueOf(PushClickReporter.getPushChannel()));
        params.put("kugouId", String.valueOf(GlobalUser.getKugouUserId()));
        params.put("custom_os", DisplayUtils.getCustomOs());
        params.put("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        params.put("platform", String.valueOf(1));
        String androidId = PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext());
        params.put("android_id", androidId);
        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        // The two status fields are sent only when a user status is available. isFollowStar is 1
        // when the followed-star count is above zero, so a count of 3 gives 1 and a count of 0
        // gives 0.
        if (FxUserStatusManager.getInstance().getUserStatus() != null) {
            TreeMap<String, Object> map = params;
            String key = "isFanxingUser";
            String value = "0";
            if ((FxUserStatusManager.getInstance().getUserStatus() != null) && (FxUserStatusManager.getInstance().getUserStatus().isFanxingUser())) {
                value = "1";
            }
            map.put(key, value);
            params.put("isFollowStar", (FxUserStatusManager.getInstance().getUserStatus() == null || FxUserStatusManager.getInstance().getUserStatus().getFollowStarCount() <= 0) ? "0" : "1");
        }
        // The map is sorted, so the order of these puts does not change the signature; it only
        // decides which value wins when the same key is put twice.
        RequestInfoHelper.putDeviceInfoMap(params);
        RequestInfoHelper.putVerificationDataMap(params);
        // With encryption on, the device id travels only inside the encrypted protectParams value;
        // otherwise it is sent in plain text as device.
        if (EncryptHelper.getInstance().isEnabled()) {
            TreeMap<String, Object> treeMap2 = new TreeMap<>();
            treeMap2.put("device", deviceId);
            params.put("protectParams", EncryptHelper.getInstance().encrypt(treeMap2));
        } else {
            params.put("device", deviceId);
        }
        // Common params are appended last so that the signing in buildSignedParams covers them as
        // well.
        ProParamsHelper.appendCommonParams("http://api.example/soa/followstar/m/recommend", true, params);
        return recommendApi.getRecommendList(buildSignedParams());
    }
    
    /**
     * Converts every value to text with String.valueOf and then adds sign, computed over all the
     * other fields. sign is not part of the signed string, because it is put in only after
     * createSign returns.
     */
    protected Map<String, String> buildSignedParams() {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        for (String key : params.keySet()) {
            hashtable.put(key, String.valueOf(params.get(key)));
        }
        hashtable.put("sign", createSign(hashtable));
        return hashtable;
    }
    
    /**
     * Appends the salt to the joined query, hashes it with Md5Utils and keeps characters 8 through
     * 23, lower-cased, which is a 16-character middle slice of the digest string. An empty query
     * is replaced by {} before hashing.
     */
    private String createSign(Map<String, String> map) {
        String query = joinParams(map);
        if (TextUtils.isEmpty(query)) {
            query = "{}";
        }
        try {
            String md5 = new Md5Utils().getMd5(query + "YOUR_SIGN_SALT");
            if (!TextUtils.isEmpty(md5)) {
                return md5.substring(8, 24).toLowerCase();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Reached when the digest is empty or the hashing threw, so the request then carries an
        // empty sign instead of failing.
        return "";
    }
    
    /**
     * Builds key=value pairs joined by & in the sorted key order of params and drops the trailing
     * &, so appid=1000 and platform=1 give appid=1000&platform=1. Keys come from params while
     * values come from map, so both must hold the same keys.
     */
    private String joinParams(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key + "=" + String.valueOf(map.get(key)) + "&");
        }
        String joined = sb.toString();
        if (!TextUtils.isEmpty(joined)) {
            return joined.substring(0, joined.length() - 1);
        }
        return "";
    }
    
    /**
     * Gson fills these public fields from the response body; data.list holds the recommended
     * items.
     */
    public static class Response implements PtcBaseEntity
    {
        public int code;
        public FxRecommendFollowProtocol.Response.DataBean data;
        public String msg;
        public long time;
        
        public static class DataBean implements PtcBaseEntity
        {
            public int expire;
            public String jumpData;
            public String jumpType;
            public List<FxRecommendFollowProtocol.Response.RecommendItem> list;
        }
        
        public static class RecommendItem implements PtcBaseEntity
        {
            public int entertainmentType;
            public String imgPath;
            public int isFollow;
            public long kugouId;
            public String label;
            public String nickName;
            public long roomId;
            public long userId;
            /**
             * These strings start empty, so an item built without them passes empty strings rather
             * than null on to LivePlayEntity.
             */
            public String playuuid = "";
            public String recomLeftTag = "";
            public String songName = "";
            public String recomJson = "";
            
            /**
             * Copies each field one to one into a new LivePlayEntity, storing entertainmentType as
             * type and playuuid as playUuid.
             */
            public LivePlayEntity toTranslate() {
                LivePlayEntity livePlayEntity = new LivePlayEntity();
                livePlayEntity.userId = this.userId;
                livePlayEntity.kugouId = this.kugouId;
                livePlayEntity.roomId = this.roomId;
                livePlayEntity.imgPath = this.imgPath;
                livePlayEntity.nickName = this.nickName;
                livePlayEntity.label = this.label;
                livePlayEntity.isFollow = this.isFollow;
                livePlayEntity.playUuid = this.playuuid;
                livePlayEntity.recomLeftTag = this.recomLeftTag;
                livePlayEntity.songName = this.songName;
                livePlayEntity.recomJson = this.recomJson;
                livePlayEntity.type = this.entertainmentType;
                return livePlayEntity;
            }
        }
    }
    
    /**
     * A form-encoded POST that sends each entry of the signed map as one form field.
     */
    interface RecommendApi
    {
        @retrofit2.http.FormUrlEncoded
        @POST
        Observable<FxRecommendFollowProtocol.Response> getRecommendList(
                @retrofit2.http.FieldMap
                Map<String, String> map
                );
    }
}
