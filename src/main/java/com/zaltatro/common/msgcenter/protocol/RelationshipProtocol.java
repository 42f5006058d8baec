package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Asks the message server how the logged-in user and another user stand (relation 1 and 3 block
 * chatting, 3 is a block list entry; see RelationshipEntity). The address is the config value of
 * "msg.relationship".
 */
public class RelationshipProtocol {
    static final ConfigKey RELATIONSHIP_URL = new ConfigKey("msg.relationship");

    /** The relation with the user; status stays 0 when the request fails. */
    public RelationshipEntity getRelationship(long targetUserId, int source) {
        RelationshipEntity entity = new RelationshipEntity();
        entity.userId = targetUserId;
        RelationshipRequest request = new RelationshipRequest();
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("userid", UserPrefs.getUserId());
        params.put("token", String.valueOf(UserPrefs.getToken()));
        params.put("t_userid", targetUserId);
        params.put("source", source);
        request.setParams(params);
        RelationshipHandler handler = new RelationshipHandler();
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(entity);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return entity;
    }

    public RelationshipEntity fetchRelation(long targetUserId, int source) {
        return getRelationship(targetUserId, source);
    }

    public RelationshipEntity queryRelation(long targetUserId, int source) {
        return getRelationship(targetUserId, source);
    }

    public RelationshipEntity request(long targetUserId, int source) {
        return getRelationship(targetUserId, source);
    }

    public RelationshipEntity query(long targetUserId, int source) {
        return getRelationship(targetUserId, source);
    }

    static class RelationshipRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return RELATIONSHIP_URL;
        }
    }

    static class RelationshipHandler extends BaseHttpCallback<RelationshipEntity> {
        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        /** {"status":1,"errcode":0,"error":"","data":{"relation":..,"userid":..,...}} */
        @Override
        public void getResponseData(RelationshipEntity entity) {
            if (TextUtils.isEmpty(responseString) || entity == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                entity.status = root.optInt("status");
                entity.errorCode = root.optInt("errcode");
                entity.error = root.optString("error");
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    entity.relation = data.optInt("relation");
                    entity.userId = data.optLong("userid", entity.userId);
                    entity.nickname = data.optString("nickname");
                    entity.headUrl = data.optString("headUrl");
                    entity.isStar = data.optInt("is_star");
                    entity.mNickname = data.optString("m_nickname");
                    entity.mHeadUrl = data.optString("m_headUrl");
                    entity.groupName = data.optString("groupName");
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
    }
}
