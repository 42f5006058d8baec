/*
 * Sends a relation change for one user and, when the result reports success, updates local records
 * and posts events. fetchUserRelationWithNotify runs a UserRelationRequest through NetworkManager
 * with a UserRelationResponseHandler. The handler keeps the decoded reply text and the APM record,
 * and parses the text into a FollowResult2. On success the caller then clears the stored remark,
 * marks the contact as not followed, records the user as a stranger and posts several events.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.UserIdName;
import com.zaltatro.common.userCenter.UserInfoRelationDao;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contact.ContactRegisterUserDao;
import com.zaltatro.ktv.event.follow.KtvFollowChangeEvent;

import org.json.JSONObject;

public class UserRelationFetcher {
	
	public FollowResult2 fetchUserRelation(int op, long userId) {
		// Always requests notification.
		return fetchUserRelationWithNotify(op, userId, true);
	}
	
	
	public FollowResult2 fetchUserRelationWithNotify(int op, long userId, boolean sendNotify) {
		FollowResult2 response = new FollowResult2();
		// A user id of zero or less returns an empty result with no network call and no local
		// change.
		if(userId <= 0) {
			return response;
		}
		BaseUserInfoRequest request = new UserRelationRequest(op, userId);
		ResponseHandler handler = new UserRelationResponseHandler(userId);
		try {
		    NetworkManager.getInstance().execute(request, handler);
		    handler.getResponseData(response);
		} catch (Exception e) {
		    DebugLog.e(e);
		} 
		// The APM record is attached even when the call threw. It is whatever the handler last
		// stored, possibly null.
		response.setApmRecord(((UserRelationResponseHandler) handler).apmRecord);
		// The local updates below run only when the result reports success. A failed or unparsed
		// reply leaves every local record untouched.
		if (response.isSuccess()) {
			
			// 将对应记录的用户名置空
			UserInfoRelationDao.updateRemark(userId, "");
			// Posted with an empty name, matching the remark just cleared.
			de.greenrobot.event.EventBus.getDefault().post(new UserIdName(userId, ""));
			deleteLocalUser(userId); // 数据库有变动
			// sendNotify is used only here, inside this event.
			de.greenrobot.event.EventBus.getDefault().post(new ProgressRecord(userId, 2, 3, sendNotify));
			
			RelationshipEntity relationship = new RelationshipEntity();
			relationship.userId = userId;
			// The stranger entry is recorded with relation 0.
			relationship.relation = 0;
			StrangerMsgHelper.addStranger(relationship);
			// Passes false together with the op and user id given to this call.
			KtvFollowChangeEvent.post(false, userId, op);
		}
		return response;
    }
	
	public void deleteLocalUser(long userId) {
		// Sets the follow status to false for this user, scoped to the current valid user id.
		ContactRegisterUserDao.updateFollowStatus(false, userId, UserPrefs.getValidUserId());
	}
	
	/**
	 * Body building comes from RequestItem with the op and user id. This class only supplies the
	 * config key.
	 */
	class UserRelationRequest extends RequestItem {
		UserRelationRequest(int addOrUpd, long userid) {
			super(addOrUpd, userid);
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.USER_RELATION_CONFIG;
		}
	}
	
	
	
	class UserRelationResponseHandler extends ApmResponseHandler {

		private long userId;
	    /**
	     * Stays null for null or empty bytes or a decode failure. Parsing then leaves the result
	     * untouched.
	     */
	    private String responseText;
	    public ApmRecord apmRecord;

		UserRelationResponseHandler(long uid) {
			userId = uid;
		}

		@Override
		public void setContext(byte[] response) {
			// The base class gets the bytes first, even when they are empty.
			super.setContext(response);
	        if (response == null || response.length <= 0) {
	            return;
	        }
        
	        try {
	            // A decode exception is swallowed, leaving responseText null.
	            responseText = new String(response, "UTF-8");
	        } catch (Exception e) {
	        }
	    }
		
		@Override
		public void getResponseData(Object response) {
		    FollowResult2 result = (FollowResult2) response;
		    parseRelationResponse(result);
		}

		@Override
		public NetworkResponseTypes.ResponseType getResponseType() {
			return NetworkResponseTypes.ResponseType.TEXT;
		}

		public void parseRelationResponse(FollowResult2 response) {
			if (responseText != null) {
				try {
					JSONObject respJson = new JSONObject(responseText);
					int status = respJson.getInt("status");
					if (status == 1) {
						// 此处为成功取消关注时
						response.setStatus(1);
						// The unfollow event fires during parsing, before the caller's local
						// cleanup.
						UserRelationEvent.postUnfollowEvent(UserPrefs.getValidUserId(), userId, false);
					} else {
						// Any non-1 status needs error_code. If it is missing, getInt throws, the
						// exception is only logged, and the error code stays unset.
						int errorCode = respJson.getInt("error_code");
						response.setErrorCode(errorCode);
					}
				} catch (Exception e) {
					if (DebugLog.isDebug()) {
						DebugLog.e(e);
					}
				}
			}
		}

        @Override
        public void setApmRecord(ApmRecord record) {
            // Kept in a public field so the fetch method can copy it onto the result after
            // execution.
            apmRecord = record;
            
        }

	}

}
