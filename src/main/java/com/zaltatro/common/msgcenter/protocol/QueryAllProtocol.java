/*
 * Fetches the current message list for the logged-in user, stores it locally, and starts follow-up
 * lookups for the chats and groups it references. queryAll signs the uid with the app id and
 * private key, runs a GET through NetworkManager, and lets QueryAllCallback build MsgEntity
 * objects for that uid. On success it saves each message with a read record. It then requests
 * friend info for mixeschat: tags and group info for gfm: tags, once per id.
 */
package com.zaltatro.common.msgcenter.protocol;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterFilter;
import com.zaltatro.common.msgcenter.badge.KuqunInfoHelper;
import com.zaltatro.common.msgcenter.badge.RequestSigner;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgReadRecord;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.cache.FriendInfoListProtocol;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询当前最新消息列表
 */
public class QueryAllProtocol {
	/**
	 * 查询最新消息列表，并保存消息及已读状态
	 */
	public static QueryAllResult queryAll() {
		// No valid user id gives null without sending a request.
		long uid = UserPrefs.getValidUserId();
		if(uid <= 0)
			return null;
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		params.put("uid", uid);

		String appid = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID);
		String priKey = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_PRIVATE_KEY);

		QueryAllRequest req = new QueryAllRequest();
		QueryAllCallback cb = new QueryAllCallback(uid);

		req.setSignedParams(RequestSigner.signParams(params, appid, priKey,
				System.currentTimeMillis() / 1000, true));

		// null when execute throws; a reply that is not a success returns the parsed result
		// without storing anything.
		QueryAllResult result = null;
		try {
			NetworkManager.getInstance().execute(req, (ResponseHandler) cb);
			result = new QueryAllResult();
			cb.parseResult(result);
		} catch (Exception e) {
			DebugLog.logException(e);
		}

		// 对结果中的群聊，查询群信息
		if(null != result && result.status == 1){
			if(result.list == null || result.list.size() == 0)
				return null;
			
			Set<Long> uids = new HashSet<Long>();
			Set<Integer> groupIds = new HashSet<Integer>();
			for(MsgEntity entity : result.list){
				
				// 逐条入库
				List<MsgEntity> entitys = new ArrayList<MsgEntity>();
				entitys.add(entity);
				
				MsgStore.saveMessages(entity.tag, entity.myuid, entitys);
				
				//保存这个信箱的已读状态
				MsgReadRecord record = new MsgReadRecord();
				record.msgId = entity.msgid;
				record.lastMsgId = entity.msgid;
				record.tag = entity.tag;
				record.status = 0;
				MsgStore.saveReadRecord(uid, record);
				
				// The sets keep each chat uid and group id once, so 5 messages from one group
				// trigger a single lookup for that group.
				if(entity.tag.startsWith("mixeschat:")){
					uids.add(MsgChatDependInfo.parseMyUid(entity.tag));
				}else if(entity.tag.startsWith("gfm:")){
					groupIds.add(MsgCenterFilter.getKuqunNormalTagGroupId(entity.tag));
				}
			}
			if(uids.size() > 0){
				FriendInfoListProtocol.getFriendInfoListByIds(uids, 0);
			}
			if(groupIds.size() > 0){
				KuqunInfoHelper.queryKuqunInfo(groupIds, null);
			}
		}
		
		if (null != result && DebugLog.isDebug) {
			DebugLog.logMessage("msgProtocol",
					"MsgQurallProtocol queryAllList result:" + result.status);
		}
		return result;
	}

	private static class QueryAllRequest extends AbstractNetRequest {
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.MSG_QUERY_ALL_URL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "Message";
		}
	}

	public static class QueryAllResult {
		public int status;
		public int errcode;
		public String error;
		public ArrayList<MsgEntity> list;
	}

	/**
	 * Keeps the uid so every parsed MsgEntity is built for the user who made the query.
	 */
	static private class QueryAllCallback extends BaseHttpCallback {
		private long uid;

		public QueryAllCallback(long uid) {
			this.uid = uid;
		}

		@Override
		public void getResponseData(Object result) {
			parseResult((QueryAllResult) result);

		}

		/**
		 * Reads the reply from the inherited indicatorView; null leaves the result unchanged. list
		 * is set only when status is 1 and the array is non-empty, so an empty list arrives as
		 * null. Entries that fail or build to null are skipped one at a time, while a failure in
		 * the header fields leaves the list unset.
		 */
		public void parseResult(QueryAllResult result) {
			if (indicatorView == null)
				return;

			try {
				JSONObject jObj = new JSONObject(indicatorView);
				result.status = jObj.getInt("status");
				result.errcode = jObj.getInt("errcode");
				result.error = jObj.getString("error");

				if (result.status == 1) {

					JSONArray jArray = jObj.optJSONArray("list");
					if (jArray == null || jArray.length() <= 0)
						return;

					result.list = new ArrayList<MsgEntity>();

					for (int i = 0; i < jArray.length(); i++) {
						try {
							MsgEntity entity = MsgEntity.buildFromJson(
									jArray.getJSONObject(i), uid, false);
							if (entity != null) {
								result.list.add(entity);
							}
						} catch (JSONException ex) {
							DebugLog.logException(ex);
						}
					}
				}
			} catch (JSONException ex) {
				DebugLog.logException(ex);
			}
		}
	}
}
