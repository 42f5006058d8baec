/*
 * Follows a user through the user service and, on success, spreads the change across the app.
 * followAndNotify sends a FollowProtocol request with a FollowResponseHandler, which keeps the
 * UTF-8 reply body and an APM timing record. After execute, the handler parses the body into a
 * FollowResult2 and posts its own relation and count events. On success the caller then updates
 * the contact cache, posts a ProgressRecord, registers the user with StrangerMsgHelper and posts a
 * KTV follow change event. Header and content errors are ignored, so they show up only as an
 * unsuccessful result.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes.ResponseType;
import com.zaltatro.common.userCenter.CountTimestamp;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.SourceLabel;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.ktv.statistics.EventTracker;
import com.zaltatro.ktv.event.follow.KtvFollowChangeEvent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserFollowManager {
    /**
     * Chooses "2" over "1" as the value tracked for type 13 follows.
     */
    private boolean liveSource;

    /**
     * Same as followAndNotify with isNotify true; that flag is carried only in the posted
     * ProgressRecord.
     */
    public FollowResult2 follow(int type, long userIdNum) {
        return followAndNotify(type, userIdNum, true);
    }

    public FollowResult2 followAndNotify(int type, long userIdNum, boolean isNotify) {
        FollowResult2 result = new FollowResult2();
        // A zero or negative id returns an empty result, with no request and no events.
        if (userIdNum <= 0) {
            return result;
        }
        FollowProtocol request = new FollowProtocol(type, userIdNum);
        FollowResponseHandler handler = new FollowResponseHandler(type, userIdNum);
        try {
            NetworkManager.getInstance().execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        // Copied even when execute threw. It stays null if the handler never received an APM
        // record.
        result.setTiming(handler.timing);
        if (result.isSuccess()) {
            updateFollowCache(userIdNum);
            // Relation 1 maps to 3 and any other value maps to 1, both here and in the entity
            // below. For example, relation 1 gives 3 and relation 0 gives 1.
            EventBus.getDefault().post(
                    new com.zaltatro.common.userCenter.ProgressRecord(userIdNum, 1, (result
                            .getRelation() == 1 ? 3 : 1), isNotify));
            RelationshipEntity entity = new RelationshipEntity();
            entity.userId = userIdNum;
            entity.relation = (result.getRelation() == 1 ? 3 : 1);
            StrangerMsgHelper.addStranger(entity);
            if (type == 13) {
                EventTracker.track(KGCommonApplication.getContext(), "ktv_live_follow_success",
                        liveSource ? "2" : "1");
            }
            KtvFollowChangeEvent.post(true, userIdNum, type);
        }
        return result;
    }

    /**
     * Passes type and target id to RequestItem and only picks the ADD_FOLLOW config key. The log
     * line adds the label SourceLabel gives for type.
     */
    class FollowProtocol extends RequestItem {
        FollowProtocol(int type, long userIdNum) {
            super(type, userIdNum);
            DebugLog.logInfo("ottolog", " AddFollowProtocol Request Source:  " + type
                    + "    " + SourceLabel.getSourceLabel(type));
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.ADD_FOLLOW;
        }

    }

    class FollowResponseHandler extends com.zaltatro.common.apm.monitor.ApmResponseHandler {
        private long targetUserId;

        public int source = -1;

        FollowResponseHandler(int type, long userIdNum) {
            source = type;
            targetUserId = userIdNum;
        }

        private String responseBody;

        public ApmRecord timing;

        /**
         * A null or empty buffer leaves responseBody null, and a decoding failure is swallowed.
         * Either way parseResponse then does nothing and the result keeps its defaults.
         */
        @Override
        public void setContext(byte[] contentBuffer) {
            if (contentBuffer != null && contentBuffer.length > 0) {
                try {
                    responseBody = new String(contentBuffer, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        /**
         * Both error callbacks do nothing, so a failed call is seen only through responseBody
         * staying null.
         */
        @Override
        public void onHeaderException(int statusCode, String transContent, int headerCode,
                Header[] headerArray) {
            ;
        }

        @Override
        public void onContentException(int statusCode, String transContent, int contentCode,
                byte contentBuffer[]) {
            ;
        }

        @Override
        public void setApmRecord(ApmRecord record) {
            timing = record;
        }

        @Override
        public void getResponseData(Object result) {
            parseResponse((FollowResult2) result);
        }

        @Override
        public ResponseType getResponseType() {
            return ResponseType.STRING;
        }

        public void parseResponse(FollowResult2 followResult) {

            // Parsing has side effects. On status 1 it posts the relation event
            // and the count timestamp, so calling getResponseData twice repeats them.
            if (null != responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int status = jo.getInt("status");
                    if (status == 1) {
                        // A missing data object leaves the friend value unset but still counts as
                        // success.
                        JSONObject jd = jo.optJSONObject("data");
                        if (null != jd) {
                            followResult.setFriend(jd.optInt("is_friend"));
                        }
                        followResult.setResultCode(1);
                        UserRelationEvent.postUnfollowEvent(UserPrefs.getValidUserId(),
                                targetUserId, true);

                        com.zaltatro.common.userCenter.CountTimestamp countTimestamp = new CountTimestamp(
                                targetUserId, source);
                        EventBus.getDefault().post(countTimestamp);

                    } else {
                        // Any non-1 status must carry error_code. If it is absent, getInt throws
                        // and the error code stays unset.
                        int errorCode = jo.getInt("error_code");
                        followResult.setErrorCode(errorCode);

                    }
                } catch (Exception e) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Marks the target as followed in the contact table for the current valid user id.
     */
    public void updateFollowCache(long mUserIdNum) {

        ContactRegisterUserDao.updateFollowStatus(true, mUserIdNum, UserPrefs.getValidUserId());
    }

}
