package com.zaltatro.common.userCenter.request;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A change of the signed-in user's relation to another user (follow, unfollow), posted as JSON to
 * the address of the subclass's config key: the signed-in user, the other user, the source the
 * change came from (type), the common parameters, and the client time and token encrypted with
 * the user-centre key.
 */
public abstract class RequestItem extends BaseUserInfoRequest {
    protected final int type;
    protected final long targetUserId;

    protected RequestItem(int type, long targetUserId) {
        this.type = type;
        this.targetUserId = targetUserId;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            UserInfo2 userInfo = UserPrefs.getUserInfo();
            JSONObject json = new JSONObject();
            json.put("userid", userInfo.userId);
            json.put("touserid", targetUserId);
            json.put("type", type);
            json.put("dfid", PreferenceManager2.getInstance().getDfid());
            json.put("plat", 1);
            for (Map.Entry<String, Object> entry : dragIcon.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            JSONObject p = new JSONObject();
            p.put("clienttime", clientTime);
            p.put("token", userInfo.token);
            json.put("p", ParamEncryptor.encrypt(p.toString(),
                    ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_PARAM_KEY)));
            return new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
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
