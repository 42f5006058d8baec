/*
 * Builds and issues the ad requests. Each POST method creates a new API instance, tagged with a
 * name and pointed at a configured address or a built-in default. It then fills the shared base
 * body and adds its own fields. The finished body goes both into the request and into buildParams,
 * so the signature matches what is sent. The play-page lookup instead sends a GET signed through
 * ApiParams, with no body. Static helpers check a finished response and pull out its payload, or
 * build a failure record.
 */
package com.zaltatro.android.ads.api;

import android.content.Context;
import android.text.TextUtils;

import c.a.a.i;
import c.s;
import c.t;

import com.zaltatro.android.ads.api.comment.AdTimelineList;
import com.zaltatro.android.ads.api.comment.CommentAdList;
import com.zaltatro.android.ads.net.response.CommonAdResponse;
import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.cpm.model.MobileWindowResult;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends AdBaseService {


    /**
     * 获取播放页banner
     */
    public c.b_2<CommonAdResponse<PlayerBannerResult>> requestPlayerBanner(JSONObject jsonAdString) {
        // A new instance is built on every call, not kept in a field; the address comes from
        // configuration under the given key, else the default.
        AdRetrofitApi apiService = new t.a_2()
                .b("PlayerBannerAd")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_PLAYER_BANNER_URL, "http://ads.service.example/v2/play_banner"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a()).a().b().a(AdRetrofitApi.class);
        Context context = KGCommonApplication.getContext();
        //构建基础提参对象
        JSONObject jsonObject = buildBaseObject(context);
        try {
            // young when a young-mode password is set, otherwise normal.
            jsonObject.put("mode", isYoungMode() ? "young" : "normal");
            // JSONObject.put removes the key for a null value, so a null jsonAdString leaves
            // own_ads out of the body.
            jsonObject.put("own_ads", jsonAdString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        // buildParams serialises jsonObject again; the object is not changed after the body text
        // is taken, so the signed text matches the sent one.
        return apiService.requestPlayerBannerPost(buildParams(context, jsonObject), requestBody);
    }


    /**
     * 获取评论区广告信息
     */
    public c.b_2<CommonAdResponse<CommentAdList>> requestCommentAd(String hash, int albumId, long audioId) {
        AdRetrofitApi apiService = new t.a_2()
                .b("CommentAd")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_COMMENT_FLOW_URL, "http://ads.service.example/v3/comment_flow"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a()).a().b().a(AdRetrofitApi.class);
        Context context = KGCommonApplication.getContext();
        JSONObject jsonObject = buildBaseObject(context);
        //song对象
        JSONObject song = new JSONObject();
        try {
            song.put("hash", hash);
            song.put("albumid", albumId);
            song.put("album_audio_id", audioId);
            jsonObject.put("song", song);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        return apiService.requestCommentAds(buildParams(context, jsonObject), requestBody);
    }

    /**
     * 获取听页广告信息
     */
    public c.b_2<CommonAdResponse<AdTimelineList>> requestTingBanner() {
        // Unlike the Gson-backed requests, this one reads its response through
        // AdResponseConverterFactory, which parses data into an AdTimelineList.
        AdRetrofitApi apiService = new t
                .a_2().b("TingBannerAd")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_LISTEN_BANNER_URL, "http://ads.service.example/v3/listen_banner"))
                .a(AdResponseConverterFactory.create())
                .a(i.a()).a().b().a(AdRetrofitApi.class);
        Context context = KGCommonApplication.getContext();
        JSONObject jsonObject = buildBaseObject(context);
        try {
            jsonObject.put("apiver", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        return apiService.requestTingBanners(buildParams(context, jsonObject), requestBody);
    }

    /**
     * 获取统计接口
     */
    public c.b_2<CommonAdResponse<String>> reportStatistics(String info, String metric, String pos) {
        // Only the exact metric click selects the click address; any other value, null included,
        // goes to the exposure address.
        AdRetrofitApi apiService = new t.a_2()
                .b("AdStatistics")
                .a("click".equals(metric) ?
                        NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_STAT_CLICK_URL, "http://ads.service.example/v3/stat_click")
                        : NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_STAT_EXPOSE_URL, "http://ads.service.example/v3/stat_expose"))
                .a(AdResponseConverterFactory.create()).a(i.a()).a().b().a(AdRetrofitApi.class);
        Context context = KGCommonApplication.getContext();
        JSONObject jsonObject = buildBaseObject(context);
        try {
            // Renames networktype to net_type for this endpoint and keeps its text form: a
            // networktype of 4 becomes the string 4 under net_type.
            if (jsonObject.has("networktype")) {
                jsonObject.put("net_type", jsonObject.optString("networktype"));
                jsonObject.remove("networktype");
            }
            jsonObject.put("isp", DisplayUtils.getOperator());
            jsonObject.put("brand", EncodeUtils.encode(DisplayUtils.getPhoneBrand()));
            jsonObject.put("sysmodel", EncodeUtils.encode(DisplayUtils.getPhoneModel()));
            jsonObject.put("info", info);
            jsonObject.put("metric", metric);
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        // Signed only after the rename and the extra fields, so the signature covers the final
        // body.
        return apiService.requestStatistics(buildParams(context, jsonObject), requestBody);
    }

    /**
     * 弹窗广告
     */
    public c.b_2<CommonAdResponse<MobileWindowResult>> requestMobileWindow(List<Integer> showedAdIds) {
        AdRetrofitApi apiService = new t.a_2()
                .b("MobileWindowV2")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AD_MOBILE_WINDOW_URL, "http://ads.service.example/v2/mobile_window"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a()).a().b().a(AdRetrofitApi.class);
        Context context = KGCommonApplication.getContext();
        JSONObject jsonObject = buildBaseObject(context);
        try {
            // A null showedAdIds list is sent as an empty showed_list array.
            jsonObject.put("showed_list", toJsonArray(showedAdIds));
            jsonObject.put("apiver", 1);
            // The client version travels in the body as version as well as in the query as
            // clientver.
            jsonObject.put("version", UserAccountUtils.getClientVersion(context));
            jsonObject.put("phonebrand", EncodeUtils.encode(DisplayUtils.getPhoneBrand()));
            jsonObject.put("sysmodel", EncodeUtils.encode(DisplayUtils.getPhoneModel()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
        return apiService.requestMobileWindowPost(buildParams(context, jsonObject), requestBody);
    }

    /**
     * 获取播放页广告
     */
    public c.b_2<CommonAdResponse<CommentADForPlayPage>> requestCommentAdForPlayPage(long mixSongId, String hash) {
        // This request follows a different scheme: there is no base body and no buildParams, and
        // ApiParams collects the query and signs it with signDefault.
        t retrofit = new t
                .a_2().b("CommentADForPlayPage")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.COMMENT_SINGER_OPERATION_URL, "http://m.comment.service.example/r/v1/get_singer_operation"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a()).a().b();

        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("mixsongid", String.valueOf(mixSongId))
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        // A null or empty hash leaves the hash key out of the query.
        if (!TextUtils.isEmpty(hash)) {
            params.putParam("hash", hash);
        }
        return retrofit.a(AdRetrofitApi.class).requestCommentAdForPlayPageGet(params.signDefault().getParams());
    }

    /**
     * False for a null response; otherwise c() must be true and d() must give a non-null body
     * whose own isSuccess holds.
     */
    public static <E> boolean isSuccess(s<CommonAdResponse<E>> rsp) {
        if (rsp == null) {
            return false;
        }
        return rsp.c() && rsp.d() != null && rsp.d().isSuccess();
    }

    public static <E> E getPayload(s<CommonAdResponse<E>> rsp) {
        // Unlike isSuccess, this needs a non-null rsp; only a null body is handled, by returning
        // null.
        return rsp.d() != null ? rsp.d().getData() : null;
    }


    public static <T> T getResponseBody(s<T> rsp) {
        // Null for a null response or a null body, otherwise the body itself.
        return rsp != null && rsp.d() != null ? rsp.d() : null;
    }


    /**
     * The APM record of a failure that the server reported in its body: error type "E" + type,
     * with the server's error code.
     */
    public static ApmRecord buildFailStat(String errorCode, int type) {
        return new ApmRecord("E" + type, errorCode);
    }

}
