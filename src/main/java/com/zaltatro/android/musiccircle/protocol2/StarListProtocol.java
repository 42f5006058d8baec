/*
 * Fetches one page of the music-zone star list and turns the JSON reply into a
 * MusicZoneStarResultEntity. fetchStarList sends a StarListRequest through NetworkManager, then
 * has StarListCallback parse the response text it holds. onContentException keeps the body of
 * error replies, so their status and error code are parsed too. An exception thrown out of the
 * request or the parse call makes fetchStarList return null instead of an entity.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.musiccircle.bean.MusicZoneStarEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneStarResultEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class StarListProtocol {
    public MusicZoneStarResultEntity fetchStarList(int page, int pageSize) {
        MusicZoneStarResultEntity resultEntity = new MusicZoneStarResultEntity();
        StarListRequest request = new StarListRequest(page, pageSize);
        StarListCallback callback = new StarListCallback();
        try {
            NetworkManager.getInstance().request(request, callback);
            // Parsing runs after request returns and reads whatever responseText the callback
            // holds by then.
            callback.parseStarList(resultEntity);
        } catch (Exception e) {
            // Callers must handle null, which means the request or the parse threw; a server-side
            // failure still yields an entity with status 0.
            resultEntity = null;
            DebugLog.e(e);
        }
        return resultEntity;
    }

    private class StarListRequest extends AbstractNetRequest {

        private int pageNum = 1;
        private int pageSize = 0;

        public StarListRequest(int page, int pageSize) {
            // A page below 1 stays 1, and a page size of 0 or less becomes 20: (0, 0) gives page 1
            // with 20 items, while (3, 50) keeps both values.
            if (page>0) {
                this.pageNum = page;
            }
            if (pageSize<=0) {
                this.pageSize = 20;
            } else {
                this.pageSize = pageSize;
            }
        }

        @Override
        public String getGetRequestParams() {
            String accessKey = ConfigManager.getInstance().getString(AppConstants.ACCESS_KEY);
            String appId = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
            int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // Seconds since the epoch, used in the signature and sent as clienttime.
            long timestamp = System.currentTimeMillis() / 1000;

            // Unlike in DynamicFeedProtocol, the app id here comes from ConfigKeys.APP_ID in the
            // config manager. The key is the Md5Utils digest of the app id, access key, version
            // code and time joined together.
            String sign = DisplayUtils.joinParams(appId,accessKey,versionCode,timestamp);
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));

            Md5Utils md5Utils = new Md5Utils();
            String key = md5Utils.digest(sign);

            UserInfo2 userInfo = UserPrefs.getUserInfo();

            // No value is URL-encoded; the parameters are joined with & and the string ends with
            // key, with no trailing &.
            return new StringBuffer()
                .append("p=").append(pageNum).append("&")
                .append("pagesize=").append(pageSize).append("&")
                .append("appid=").append(appId).append("&")
                .append("clientver=").append(versionCode).append("&")
                .append("mid=").append(mid).append("&")
                .append("kugouid=").append(userInfo.userId).append("&")
                .append("clienttoken=").append(userInfo.token).append("&")
                .append("clienttime=").append(timestamp).append("&")
                .append("key=").append(key)
                .toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "MusicZone";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.STAR_LIST_URL;
        }
    }

    public static class StarListCallback extends BaseHttpCallback {

        @Override
        public void getResponseData(Object paramObject) {
            // paramObject must be a MusicZoneStarResultEntity, or the cast throws.
            parseStarList((MusicZoneStarResultEntity) paramObject);
        }

        public void parseStarList(MusicZoneStarResultEntity responseEntity) {

            // An empty responseText leaves the entity unchanged.
            if (!TextUtils.isEmpty(this.responseText)) {
                try {
                    JSONObject jObject = new JSONObject(this.responseText);
                    responseEntity.status = jObject.optInt("status");//接口无status默认不走后续
                    responseEntity.starCount = jObject.optInt("count");
                    responseEntity.errorCode = jObject.optInt("err_code");

                    // With status 0, count and err_code are still filled, but current_page and
                    // starList are not.
                    if (responseEntity.status == 0) {
                        return;
                    }

                    responseEntity.currentPage = jObject.optInt("current_page");

                    JSONArray jArray = jObject.optJSONArray("list");
                    if (jArray != null && jArray.length() > 0) {
                        // starList is created only for a non-empty list, so an empty or missing
                        // list leaves it null rather than empty.
                        responseEntity.starList = new ArrayList<>();

                        for (int i = 0; i < jArray.length(); i++) {
                            // getJSONObject throws for an element that is not an object; the catch
                            // then stops the loop and keeps the entries added before it.
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            if (jsonObject != null) {
                                MusicZoneStarEntity dEntity = new MusicZoneStarEntity();
                                dEntity.recommendReason = jsonObject.optString("recommend_reason","");
                                dEntity.userName = jsonObject.optString("user_name","");
                                dEntity.userPic = jsonObject.optString("user_pic","");
                                // Missing text fields default to "" and a missing user_id to "0";
                                // fillFromJson then sets further fields from the same object.
                                dEntity.userId = jsonObject.optString("user_id","0");

                                CommentDataHelper.fillFromJson(dEntity, jsonObject);

                                responseEntity.starList.add(dEntity);
                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }
        }

        /**
         * Keeps the body of an error response so parseStarList can still read status and err_code
         * from it. A null or empty body, or a failed decode, leaves responseText as it was.
         */
        @Override
        public void onContentException(int httpCode, String httpMsg, int errorCode, byte[] binaryContent) {
            if (binaryContent != null) {
                try {
                    if (binaryContent.length > 0) {
                        this.responseText = new String(binaryContent, "UTF-8");
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
}
