/*
 * Fetches one page of a user list for a given user and type from the user service and turns the
 * JSON reply into a FriendListResult. getAddedUsers builds an AddedUserListRequest and runs it
 * through NetworkManager with an AddedUserListResponseHandler. Once execute returns, it asks the
 * handler to fill a fresh result, and the handler passes the raw reply text to the static
 * parseAddedUsers. A failure at any step is logged and leaves the result as it was created, so
 * callers get an empty result rather than an exception.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;

import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddedUserListFetcher {

    /**
     * The four constructor arguments go unchanged into the POST body. The base constructor has
     * already filled dragIcon and clientTime before these fields are set.
     */
    class AddedUserListRequest extends BaseUserInfoRequest {
        private int type = 0;

        private long userId = 0;

        private int page = 0;

        private int pageSize = 0;

        public AddedUserListRequest(int type, long userId, int page, int pageSize) {
            super();
            this.type = type;
            this.userId = userId;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.ADDED_USER_LIST;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jo = new JSONObject();
                jo.put("userid", userId);
                jo.put("type", type);
                jo.put("page", page);
                jo.put("pagesize", pageSize);
                jo.put("dfid", PreferenceManager2.getInstance().getDfid());
                jo.put("plat", 1);

                // The common parameters are copied after the explicit ones, and JSONObject.put
                // overwrites. So a key present in both, such as dfid, ends up with the dragIcon
                // value.
                Set<Map.Entry<String, Object>> set = dragIcon.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    jo.put(entry.getKey(), entry.getValue());
                }

                // The client time and login account name travel encrypted with the configured user
                // param key as "p". clientTime is the same value the base constructor put into
                // dragIcon, so both timestamps agree.
                JSONObject jData = new JSONObject();
                jData.put("clienttime", clientTime);
                jData.put("token", UserPrefs.getLoginAccountName());
                String key = ConfigManager.getInstance().getString(ConfigKeys.USER_PARAM_KEY);
                String p = ParamEncryptor.encrypt(jData.toString(), key);
                jo.put("p", p);
                String description = jo.toString();
                StringEntity str = new StringEntity(description);
                return str;
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.printStackTrace(e);
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    /**
     * Always returns a result object. Its status only becomes 1 when the reply was parsed with
     * status 1; exceptions from execute or parsing are caught here.
     */
    public FriendListResult getAddedUsers(int type, long userId, int page, int pagesize) {
        FriendListResult result = new FriendListResult();
        AddedUserListRequest request = new AddedUserListRequest(type, userId, page, pagesize);
        ResponseHandler handler = new AddedUserListResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * Only a reply whose status is 1 changes listResult. Required fields are read with getX, so a
     * list entry missing, for example, "nickname" throws and stops the loop: users added so far
     * stay, but total, rawJson and status are left unset.
     */
    public static void parseAddedUsers(FriendListResult listResult, String indicatorView) {
        try {
            JSONObject jo = new JSONObject(indicatorView);
            int status = jo.getInt("status");
            if (status == 1) {
                JSONObject jd = jo.getJSONObject("data");
                RoomUser obj = null;
                JSONArray array = jd.optJSONArray("lists");
                // An absent or empty "lists" array skips both the users and the total, yet status
                // still becomes 1 below.
                if (array != null && array.length() > 0) {
                    int len = array.length();
                    JSONObject jt;
                    for (int i = 0; i < len; i++) {
                        jt = array.getJSONObject(i);
                        obj = new RoomUser();
                        obj.setUserIdNum(jt.optLong("userid"));
                        obj.setUserName(jt.getString("nickname"));
                        // Pinyin and initials are derived from the nickname just stored, so they
                        // follow whatever name the server sent.
                        String[] result = SongNameSplitter.split(obj.getUserName());
                        obj.setPinyin(result[0]);
                        obj.setPinyinInitials(result[1]);
                        obj.setAvatarUrl(jt.getString("pic"));
                        obj.setLevel(jt.getInt("source"));
                        obj.setLastActiveTime(jt.getLong("addtime"));
                        // A missing gender defaults to 2, stored via setCount. The m_type, y_type
                        // and vip_type reads below default to -1 when absent.
                        obj.setCount(jt.optInt("gender", 2));
                        obj.setFollowStatus(jt.getInt("is_friend"));
                        obj.setRoomRole(jt.getInt("is_star"));
                        obj.setFansCount(jt.optInt("k_star"));
                        // The four live fields are required and read only when is_star is 1. For
                        // any other value they keep the RoomUser defaults.
                        if (obj.getRoomRole() == 1) {
                            obj.setGender(jt.getInt("grade"));
                            obj.setSignature(jt.getString("live_addr"));
                            obj.setFollowerCount(jt.getInt("live_notice"));
                            obj.setSongCount(jt.getInt("live_status"));
                        }
                        obj.setGuardLevel(jt.optInt("m_type", -1));
                        obj.setMessageType(jt.optInt("y_type", -1));
                        obj.setUnreadCount(jt.optInt("vip_type", -1));

                        // Runs after every field above has been set on obj, just before it is
                        // added.
                        UserAccountCleaner.fillExtraFields(obj, jt);

                        listResult.addUser(obj);
                    }
                    listResult.setTotal(jd.getInt("total"));
                }
                // The whole reply text is kept, but only on the status 1 path.
                listResult.rawJson = indicatorView;
                listResult.setStatus(1);

            }
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.printStackTrace(e);
            }
        }

    }

    /**
     * A null indicatorView leaves the result untouched. getResponseData casts its argument, so
     * passing anything other than a FriendListResult throws ClassCastException, which
     * getAddedUsers catches.
     */
    class AddedUserListResponseHandler extends BaseHttpCallback {

        public void parseResponse(FriendListResult listResult) {
            if (null != indicatorView) {
                parseAddedUsers(listResult, indicatorView);
            }
        }

        @Override
        public void getResponseData(Object result) {
            parseResponse((FriendListResult) result);
        }

    }
}
