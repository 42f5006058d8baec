/*
 * Fetches comment counts for a comma-separated list of child IDs with one GET request and turns
 * the JSON reply into one entity per ID. fetchCommentCounts stores the raw ID string and its split
 * array in fields that the inner request and callback both read, so they must be set before the
 * request is built and parsed. The request builds a signed query string, and the callback, after
 * the network call returns, maps each ID to the number the reply gives for it.
 */
package com.zaltatro.android.netmusic.bills.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.netmusic.bills.comment.entity.SpecialCommentEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class CommentCountFetcher {

    /** 评论接口的code码 */
    protected final String code = "ca53b96fe5a1d9c22d71c8f522ef7c4f";

    /** 要查询多个子评论的childrenId */
    protected String childrenId = "";

    /** 要查询多个子评论的childrenId数组 */
    protected String[] ids;

    /**
     * 获取评论数量
     */
    public ArrayList<SpecialCommentEntity> fetchCommentCounts(final String childrenid) {

        // Null or empty input returns null with no network call, unlike an empty reply, which
        // yields an empty list.
        if (TextUtils.isEmpty(childrenid)) {
            return null;
        }

        childrenId = childrenid;

        // For example "12,34" gives ids {"12","34"}; the callback makes one entity per element, in
        // this order.
        ids = childrenid.split(",");

        ArrayList<SpecialCommentEntity> countList = new ArrayList<SpecialCommentEntity>();

        CommentCountRequest req = new CommentCountRequest();

        ResponseHandler callback = new CountResultCallback();

        try {
            NetworkManager.getInstance().request(req, callback);
            // Fills countList from the reply text once request has returned; any exception from
            // either call turns the result into null.
            callback.getResponseData(countList);
        } catch (Exception e) {
            countList = null;
        }

        return countList;
    }

    /** 评论数量请求类 */
    class CommentCountRequest extends AbstractNetRequest {

        public String getRequestType() {
            return "GET";
        }

        public String getRequestModuleName() {
            return "COMMENT";
        }

        public String getGetRequestParams() {

            long appid = DisplayUtils.getAppId();
            String appSecret = ConfigManager.getInstance().getString(AppConstants.COMMENT_APP_KEY);
            int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long time = System.currentTimeMillis() / 1000;

            UserInfo2 info = UserPrefs.getUserInfo();
            // The key is the MD5 of the values joined as text: with appid 1, clientver 2 and time
            // 3 it hashes "1" + secret + "23". The time is in seconds and is the same value sent
            // as clienttime below.
            String key = new Md5Utils().getMd5(appid + appSecret + clientver + time);

            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication
                    .getContext()));

            StringBuffer sb = new StringBuffer();
            // Each parameter ends with &, except key, which is appended last.
            sb.append("r=comments/getcommentsnum&");
            sb.append("code=" + code + "&");// code码--不变的量
            sb.append("childrenid=" + childrenId + "&");// 评论的id
            sb.append("kugouid=" + info.userId + "&");// 唯一码
            sb.append("clienttoken=" + info.token + "&");// 用户token
            sb.append("appid=" + appid + "&");// 平台ID
            sb.append("clientver=" + clientver + "&");// 客户端版本号
            sb.append("mid=" + mid + "&");
            sb.append("clienttime=" + time + "&"); // 时间戳
            sb.append("key=" + key);

            return sb.toString();
        }

        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.COMMENT_NUM_URL;
        }
    }

    /** 评论数量回调函数; any status, headers and text are accepted and parsed. */
    class CountResultCallback extends BaseHttpCallback {

        public void getResponseData(Object object) {
            ArrayList<SpecialCommentEntity> countList = (ArrayList<SpecialCommentEntity>) object;

            parseResponse(countList);
        }

        public void parseResponse(ArrayList<SpecialCommentEntity> countList) {

            // An empty reply leaves countList empty, so fetchCommentCounts returns an empty list
            // rather than null.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }

            try {
                JSONObject json = new JSONObject(responseString);

                for (int i = 0; i < ids.length; i++) {
                    SpecialCommentEntity temp = new SpecialCommentEntity();
                    temp.id = ids[i];
                    // optString gives an empty string for a missing ID, so Long.valueOf throws and
                    // the catch ends the loop: with ids {"12","34"} and a reply {"12":"5"} the
                    // list keeps only the entry for 12 with count 5.
                    temp.count = Long.valueOf(json.optString(ids[i]));
                    countList.add(temp);
                }

            } catch (Exception e) {
            }
        }
    }

}
