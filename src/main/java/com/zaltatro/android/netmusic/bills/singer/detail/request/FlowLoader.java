/*
 * Fetches one page of a user's feed. requestFlow records its arguments, builds a FlowRequest and
 * runs it through NetworkManager with a FlowResponseHandler. It then asks the handler to fill a
 * fresh FlowResult. The handler keeps the raw body as a UTF-8 string and passes it to parseFlow,
 * which reads the status, paging fields and the list items built by FlowBeanParser. For the
 * logged-in user's first page, a successful body is also stored in a KeyValueStore. The handler
 * reads the loader's context, userId and offset fields, which each requestFlow call overwrites.
 * fillUserInfo separately copies profile fields onto the parsed beans.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.request;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillInfo;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.parser.FlowBeanParser;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterFeedAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户动态列表
 */
public class FlowLoader {

    /**
     * These fields are shared with the inner handler, which uses them to decide whether to cache
     * the body.
     */
    private Context context;
    private long userId;
    private int offset;


    /**
     * The offset is sent as next_did. If the request or parsing throws, the exception is logged
     * and the FlowResult keeps its defaults: status 0 and a null list.
     */
    public FlowResult requestFlow(Context context, long userId, int offset, int pageSize) {
        this.context = context;
        this.userId = userId;
        this.offset = offset;

        FlowResult result = new FlowResult();

        FlowRequest request = new FlowRequest(userId, offset, pageSize);
        ResponseHandler handler = new FlowResponseHandler();
        try {
            NetworkManager.getInstance().request(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return result;
    }

    class FlowResponseHandler implements ResponseHandler {
        /**
         * Stays null when the body is empty or cannot be decoded. handleResponse then leaves the
         * result untouched.
         */
        private String responseBody;

        @Override
        public void setContext(byte[] body) {
            if (body == null || body.length <= 0) {
                return;
            }

            try {
                responseBody = new String(body, "UTF-8");
            } catch (Exception e) {
            }

        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }

        /**
         * Header and content errors are ignored here. They surface only as a missing body and a
         * default result.
         */
        @Override
        public void onHeaderException(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onContentException(int i, String s, int i1, byte[] bytes) {

        }

        @Override
        public void getResponseData(Object responseObject) {
            FlowResult result = (FlowResult) responseObject;
            handleResponse(result);
        }

        public void handleResponse(FlowResult result) {
            String body = responseBody;
            if (body == null) {
                return;
            }

            // parseFlow also returns true for a parsed non-1 status. For the logged-in user's
            // first page, only a status-1 body is therefore cached.
            boolean success = FlowLoader.this.parseFlow(result, body);
            if (success && result.status == 1) {
                // Example: the logged-in user 123 at offset 0 stores the raw JSON under key "123"
                // in the "UserCenterStatusList" store. Later pages and other users are not stored.
                if (userId == UserPrefs.getValidUserId()) {
                    if (offset == 0) {
                        // 缓存自己的第一页动态
                        KeyValueStore.getInstance(context, "UserCenterStatusList").put("" + userId, body);
                    }
                }
            }
        }
    }

    class FlowRequest extends BaseRequest {

        /**
         * Seconds since the epoch, cut to int and then widened. The same value goes into the
         * signed key, the plain body and the encrypted payload.
         */
        protected long timestamp;
        private long targetUserId;
        private int nextDid;
        private int pageSize;

        /**
         * nextDid receives the loader's offset as the paging cursor.
         */
        public FlowRequest(long targetUserId, int nextDid, int pageSize) {
            this.targetUserId = targetUserId;
            this.nextDid = nextDid;
            this.pageSize = pageSize;
            long appid;
            // When the app id config is missing or not numeric, the parse throws and a fixed
            // default is used instead.
            try {
                appid = Long.valueOf(ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.f("AbsUserInfoRequestPackage", "get appid error");
                }
                appid = 1005L;
            }

            String key = ConfigManager.getInstance().getConfig(ConfigKeys.APP_KEY);
            int ver = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
            String deviceMid = DisplayUtils.getMid(KGCommonApplication.getContext());
            timestamp = (int) (System.currentTimeMillis() / 1000);
            // These shared client parameters are later copied into the JSON body by
            // getPostRequestEntity.
            this.dragIcon = new Hashtable<String, Object>();
            this.dragIcon.put("appid", appid);
            this.dragIcon.put("clientver", ver);
            this.dragIcon.put("mid", deviceMid);
            this.dragIcon.put("clienttime", timestamp);
            // The signature is built from the app id, app key, client version and the timestamp as
            // a string.
            this.dragIcon.put("key", UserAccountUtils.getSignKey(appid, key, ver, "" + timestamp));
        }


        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfig(AppConstants.USER_FEED_LIST_URL);
        }

        /**
         * Builds the JSON body from the viewer's own id, the target id, the paging values, every
         * shared client parameter and the encrypted "p" field. Any exception is logged and null is
         * returned.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity requestEntity = null;
            try {
                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                long userId = userInfo.userId;
                String token = userInfo.token;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userid", userId);
                jsonObject.put("t_userid", targetUserId);
                jsonObject.put("next_did", nextDid);
                jsonObject.put("pagesize", pageSize);
                for (Map.Entry<String, Object> entry : FlowRequest.this.dragIcon.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }

                //加密串
                JSONObject pjson = new JSONObject();
                // The encrypted part repeats clienttime and t_userid alongside the login token and
                // is encrypted with the configured parameter key.
                pjson.put("clienttime", timestamp);
                pjson.put("token", token);
                pjson.put("t_userid", targetUserId);
                String p = ParamEncryptor.encrypt(pjson.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY));

                jsonObject.put("p", p);
                String params = jsonObject.toString();
                requestEntity = new StringEntity(params);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.e(e);
                }
            }
            return requestEntity;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }


    /**
     * Returns true when the JSON parses and has a status. Status 1 fills the paging fields and
     * list; any other status records error_code and sets status 0. Example:
     * {"status":0,"error_code":5} gives status 0, errorCode 5 and true. Any JSON failure, such as
     * a missing status, returns false and leaves the result as it was.
     */
    public boolean parseFlow(FlowResult result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            int status = jsonObject.getInt("status");

            if (status == 1) { // success

                JSONObject data = jsonObject.getJSONObject("data");

                result.nextDid=data.optInt("next_did");
                // The next flag defaults to 0 when absent.
                result.hasNext = data.optInt("next",0);
                result.nextInfo = data.optString("next_info");
                result.total = data.optInt("total");
                JSONArray feedArray = data.optJSONArray("list");
                result.list = new ArrayList<BaseFlowBean>();

                // An absent or empty list still counts as success, with an empty list.
                if (feedArray == null || feedArray.length() == 0) {
                    result.status = 1;
                    return true;
                }

                int length = feedArray.length();
                if (length == 0) {
                    result.status = 1;
                    return false;
                }

                // Beans the parser returns null for are dropped, so the list can be shorter than
                // the array. total comes from the server field, not from the list size.
                for (int i = 0; i < length; i++) {
                    JSONObject feedObject = feedArray.getJSONObject(i);
                    BaseFlowBean bean = FlowBeanParser.parse(feedObject);
                    if (bean != null) {
                        result.list.add(bean);
                    }
                }

                result.status = 1;

            }
            else {
                result.errorCode = jsonObject.getInt("error_code");
                result.status = 0;
            }
            return true;

        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.e(e);
            }
        }
        return false;
    }


    /**
     * This is a non-static inner class, so instances need a FlowLoader. All fields stay at 0 or
     * null until parseFlow fills them.
     */
    public class FlowResult {
        /**
         * 请求结果状态 0 表示失败 1 表示成功
         */
        public int status;

        /**
         * 访问动态发生错误的时候，错误码
         */
        public int errorCode;

        /**
         * 该用户动态的总条数
         */
        public int total;

        /**
         * 下一次拉去的开始位置
         */
        public int nextDid;

        public String nextInfo;

        public int hasNext;

        public SingerBillInfo singerInfo;

        public List<BaseFlowBean> list;
    }


    /**
     * Overwrites the profile fields on each bean from one SingerBillInfo. The mapping mirrors
     * UserStatusLoader's parser: position holds biz_status, count holds tme_star_status, status
     * holds actor_status and type holds star_status. A null list is a no-op.
     */
    public static void fillUserInfo(List<BaseFlowBean> beanList, SingerBillInfo singerBillInfo){
        if(beanList != null){
            for(BaseFlowBean bean : beanList){
                bean.userId = singerBillInfo.getBillId();
                bean.bizStatus = singerBillInfo.getPosition();
                bean.tmeStarStatus = singerBillInfo.getCount();
                bean.actorStatus = singerBillInfo.getStatus();
                bean.starStatus = singerBillInfo.getType();
                bean.authInfo = singerBillInfo.getSubtitle();
                bean.avatar = singerBillInfo.getCover();
                bean.nickname = singerBillInfo.getTitle();

                // authInfo is set from the subtitle first and then replaced by a label computed
                // from the bean. The label is computed after the status fields are filled, so it
                // sees their new values.
                bean.authInfo = UserCenterFeedAdapter.getStatusLabel(bean);
            }
        }
    }

}
