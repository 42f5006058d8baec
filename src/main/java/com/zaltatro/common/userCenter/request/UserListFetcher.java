/*
 * Fetches one page of a user's relation list. It picks the self or other-user endpoint by
 * comparing the target with the logged-in user id. getUserListByIdType builds a UserListRequest
 * and runs it with a UserListResponseHandler. That handler parses the reply into a
 * FriendListResult, and fillExtraInfo then overlays stored remark names. getUserList is the same
 * call with idType -1, which leaves id_type out of the body. Failures are logged and return a
 * partly or fully empty result.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;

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
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserListFetcher {


    class UserListRequest extends BaseUserInfoRequest {
        private int source;

        private int page;

        private int type;

        private long targetUserId;

        private boolean isOtherUser;

        private int idType;

        public UserListRequest(long targetUserId, int source, int page, int type, int idType) {
            this.source = source;
            this.page = page;
            this.targetUserId = targetUserId;
            this.type = type;
            this.idType = idType;
            // Decided once, at construction, from UserPrefs. A later login change does not switch
            // the endpoint for this request object.
            isOtherUser = getUserId() != targetUserId;
        }

        @Override
        public ConfigKey getConfigKey() {
            if (isOtherUser) {
                return ConfigKeys.OTHER_USER_LIST;
            }
            return ConfigKeys.SELF_USER_LIST;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject jo = new JSONObject();
                UserInfo2 selfInfo = UserPrefs.getLoginUserInfo();
                long uid = selfInfo.userId;
                String token = selfInfo.token;
                // For another user, the body carries the own id as userid and the target as
                // t_userid, and t_userid is also encrypted. For self, userid holds targetUserId
                // and nothing goes into the encrypted target field.
                if (isOtherUser) {
                    jo.put("userid", uid);
                }
                JSONObject jd = new JSONObject();
                jd.put("clienttime", clientTime);
                jd.put("token", token);
                if (isOtherUser) {
                    jd.put("t_userid", targetUserId);
                }
                String p = ParamEncryptor.encrypt(jd.toString(),
                        ConfigManager.getInstance().getString(ConfigKeys.USER_PARAM_KEY));
                // Here "p" goes into dragIcon rather than the body. It reaches the body through
                // the copy loop below and stays in the map of this request object.
                dragIcon.put("p", p);
                if (isOtherUser) {
                    jo.put("t_userid", targetUserId);
                } else {
                    jo.put("userid", targetUserId);
                }
                jo.put("type", type);
                // idType 0 or more is sent and negatives are omitted; source is sent only when
                // positive. So getUserList, with idType -1, sends no id_type, and a source of 0 is
                // left out.
                if (idType >= 0) {
                    jo.put("id_type", idType);
                }
                if (source > 0) {
                    jo.put("source", source);
                }
                jo.put("page", page);
                // The page size is fixed at 30 rather than taken from the caller.
                jo.put("pagesize", 30);
                jo.put("dfid", PreferenceManager2.getInstance().getDfid());
                jo.put("plat", 1);

                // Copied last, so map values replace same-named body keys such as dfid.
                Set<Map.Entry<String, Object>> set = dragIcon.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    jo.put(entry.getKey(), entry.getValue());
                }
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

    class UserListResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object result) {
            parseUserList((FriendListResult) result);
        }

        /**
         * The total is set before the list is read, and most per-user fields use optX. So only a
         * missing nickname or pic, or a non-object entry, stops the loop. Users added so far stay
         * in that case, and status is not set.
         */
        public void parseUserList(FriendListResult listResult) {
            if (null != indicatorView) {
                try {
                    JSONObject jo = new JSONObject(indicatorView);
                    int status = jo.getInt("status");
                    if (status == 1) {
                        JSONObject jd = jo.getJSONObject("data");
                        listResult.setTotal(jd.getInt("total"));
                        JSONArray array = jd.optJSONArray("lists");
                        if (null != array && array.length() > 0) {
                            int len = array.length();
                            RoomUser obj = null;
                            JSONObject jt;
                            for (int i = 0; i < len; i++) {
                                obj = new RoomUser();
                                jt = array.getJSONObject(i);
                                obj.setUserIdNum(jt.optLong("userid"));
                                obj.setUserName(jt.getString("nickname"));
                                obj.setAvatarUrl(jt.getString("pic"));
                                obj.setCount(jt.optInt("gender", 2));
                                obj.setLevel(jt.optInt("source"));
                                obj.setAlias(jt.optString("source_desc"));
                                obj.setFollowStatus(jt.optInt("is_friend"));
                                obj.setGender(jt.optInt("grade"));
                                obj.setRoomRole(jt.optInt("is_star"));
                                obj.setFansCount(jt.optInt("k_star"));
                                obj.setGuardLevel(jt.optInt("m_type", -1));
                                obj.setMessageType(jt.optInt("y_type", -1));
                                obj.setUnreadCount(jt.optInt("vip_type", -1));

                                UserAccountCleaner.fillExtraFields(obj, jt);

                                listResult.addUser(obj);
                            }
                        }
                        // Set after the loop even when the list was absent or empty.
                        listResult.setStatus(1);

                    }

                } catch (Exception e) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.printStackTrace(e);
                    }
                }
            }
        }

    }

    public FriendListResult getUserList(long targetUserId, int page, int datasource, int type) {
        return getUserListByIdType(targetUserId, page, datasource, type, -1);
    }
    public FriendListResult getUserListByIdType(long targetUserId, int page, int datasource,
                                                int type, int idType) {
        FriendListResult result = new FriendListResult();
        UserListRequest request = new UserListRequest(targetUserId, datasource, page, type, idType);
        ResponseHandler handler = new UserListResponseHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }

        // Runs even after a failed request; fillExtraInfo skips null or empty user lists.
        fillExtraInfo(result);

        return result;
    }

    /**
     * Does one remark lookup per user by id. A null or empty remark leaves that user's existing
     * remark name unchanged.
     */
    public void fillExtraInfo(FriendListResult result) {
        if (result != null && result.getUsers() != null && result.getUsers().size() != 0) {
            Iterator<RoomUser> iterator = result.getUsers().iterator();
            while (iterator.hasNext()) {
                RoomUser roomUser = iterator.next();
                String remark = UserInfoRelationDao.getRemark(roomUser.getUserIdNum());
                if (!TextUtils.isEmpty(remark)) {
                    roomUser.setRemarkName(remark);
                }
            }
        }
    }
}
