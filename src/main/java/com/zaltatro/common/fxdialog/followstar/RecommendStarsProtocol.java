/*
 * Fetches recommended stars, or an activity banner, with a blocking GET request and parses the
 * JSON reply into a RecommendStarsResult. fetchStars puts the query parameters on the request,
 * runs it through NetworkManager, then the response handler fills the result. Depending on the
 * reply's data.type, the result ends up holding either a star list (type 1) or a banner (type 2).
 * Failures are reported through errCode rather than thrown.
 */
package com.zaltatro.common.fxdialog.followstar;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.fxdialog.dialog.AvatarUrlUtils;
import com.zaltatro.common.fxdialog.model.FollowActivityBanner;
import com.zaltatro.common.fxdialog.model.RecommendStar;
import com.zaltatro.common.fxdialog.model.RecommendStarsResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides http request and response parse method.
 *
 */
public class RecommendStarsProtocol {

    /**
     * Always asks for page 1, with refreshCount used as the page size; null areaCode or cityName
     * are sent as empty strings.
     */
    public RecommendStarsResult fetchStars(long kgUserId, int refreshCount, String areaCode, String cityName, boolean notOnline) {
        RecommendStarsResult result = new RecommendStarsResult();
        RecommendStarsRequest request = new RecommendStarsRequest();
        RecommendStarsResponse response = new RecommendStarsResponse();

        Hashtable<String, Object> requestParams = new Hashtable<>();
        requestParams.put("kugouId", kgUserId);
        requestParams.put("page", 1);
        requestParams.put("pageSize", refreshCount);
        requestParams.put("version", UserAccountUtils.getAppVersion(KGCommonApplication.getContext()));
        requestParams.put("areaCode", areaCode == null ? "" : areaCode);
        requestParams.put("cityName", cityName == null ? "" : cityName);
        requestParams.put("notOnline", notOnline);
        requestParams.put("from", 1);   //固定值 1
        requestParams.put("phoneType", getPhoneType());

        request.setRequestParams(requestParams);
        NetworkManager manager = NetworkManager.getInstance();
        try {
            manager.execute(request, response);
            response.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
            // Marks any network or parse exception as errCode 1, so isSuccess returns false.
            result.setErrCode(1);
        }

        return result;
    }

    /**
     * Buckets the screen width in pixels: 719 gives android1, 720 to 1079 give android2, and 1080
     * or more give android3.
     */
    private String getPhoneType() {
        int width = DisplayUtil.getScreenWidth(KGCommonApplication.getContext());
        if (width < 720) {
            return "android1";
        } else if (width >= 1080) {
            return "android3";
        }

        return "android2";
    }

    /**
     * Parses the text reply in indicatorView; the fields set before any JSONException keep their
     * values.
     */
    private class RecommendStarsResponse extends BaseHttpCallback {

        @Override public void getResponseData(Object data) {
            RecommendStarsResult result = (RecommendStarsResult) data;
            parseResponse(result);
        }

        public void parseResponse(RecommendStarsResult data) {
            // With an empty reply and no exception, the result keeps errCode 0 and reports success
            // with no stars or banner.
            if (!TextUtils.isEmpty(indicatorView) && data != null) {
                try {
                    JSONObject json = new JSONObject(indicatorView);
                    data.setErrCode(json.optInt("code", -1));
                    data.setMsg(json.optString("msg"));
                    // 单位秒
                    data.setTime(json.optLong("time") * 1000);

                    // data
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj == null) {
                        return;
                    }

                    // A missing type reads as -1, which matches neither branch below, so neither a
                    // star list nor a banner is set.
                    data.setType(dataObj.optInt("type", -1));
                    JSONObject result = dataObj.optJSONObject("result");
                    if (result == null) {
                        return;
                    }
                    if (data.getType() == 1) {

                        data.setHasNext(result.optBoolean("hasNext", false));
                        JSONArray starsArray = result.optJSONArray("list");
                        if (starsArray == null) {
                            return;
                        }
                        List<RecommendStar> starList = new ArrayList<>();
                        for (int i = 0; i < starsArray.length(); i++) {
                            JSONObject object = starsArray.getJSONObject(i);
                            RecommendStar star = new RecommendStar();
                            star.setMsg(object.optString("msg"));
                            // Entries without starOnlineInfo are skipped, so the list can be
                            // shorter than the array; msg set just above is then lost with the
                            // star.
                            JSONObject starInfo = object.optJSONObject("starOnlineInfo");
                            if (starInfo == null) {
                                continue;
                            }
                            star.setKugouId(JsonUtils.optLong(starInfo, "kugouId", 0L));
                            star.setUserId(JsonUtils.optLong(starInfo, "userId", 0L));
                            star.setNickName(starInfo.optString("nickName", ""));
                            star.setLogo(starInfo.optString("logo", ""));
                            if (!TextUtils.isEmpty(star.getLogo())) {
                                star.setLogo(AvatarUrlUtils.formatUrl(star.getLogo()));
                            }
                            if (DebugLog.debugEnabled) {
                                DebugLog.debug("RecommendStarsProtocol", "logo :" + star.getLogo());
                            }
                            star.setRoomId(starInfo.optInt("roomId", 0));
                            star.setLiveType(starInfo.optInt("liveType", 0));
                            star.setSort(starInfo.optInt("sort", 0));
                            // Missing status defaults to 1, as in the follow-list parser.
                            star.setStatus(starInfo.optInt("status", 1));
                            starList.add(star);
                        }
                        data.setStars(starList);
                    } else if (data.getType() == 2) {
                        // Type 2 carries one banner object in result instead of a list, and
                        // hasNext is left unset.
                        FollowActivityBanner banner = new FollowActivityBanner();      //活动
                        banner.setActImage(result.optString("actImage", ""));
                        // Only a non-empty image URL is passed through formatUrl; an empty one
                        // stays empty, which hasNoContent relies on.
                        if (!TextUtils.isEmpty(banner.getActImage())) {
                            banner.setActImage(AvatarUrlUtils.formatUrl(banner.getActImage()));
                        }
                        banner.setActUrl(result.optString("actUrl", ""));
                        banner.setShareCopy(result.optString("shareCopy", ""));
                        data.setActivityBanner(banner);
                    }


                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }

    }

    /**
     * GET request with no body, configured by FX_RECOMMEND_STARS under module "fx"; its parameters
     * come from setRequestParams in fetchStars.
     */
    private class RecommendStarsRequest extends AbstractNetRequest {

        @Override public ConfigKey getConfigKey() {
            return ConfigKeys.FX_RECOMMEND_STARS;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override public String getRequestModuleName() {
            return "fx";
        }

        @Override public String getRequestType() {
            return "GET";
        }
    }
}
