/*
 * Sends blacklist requests for the logged-in user and parses their JSON replies. updateBlackList
 * and queryBlackList each follow the same steps. They build a request and pass it to
 * NetworkManager.sendRequest with a matching BaseHttpCallback subclass. They then call
 * getResponseData so the handler fills a result object from its responseText. Both request classes
 * put userid into jsonBody in plain form. They encrypt a params map with the SIGN_KEY config into
 * field p, then encode the whole body as a UTF-8 entity. For updates, the operation type picks
 * both the body fields and the endpoint key.
 */
package com.zaltatro.common.userinfo.cache;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.entity.BaseRequest;
import com.zaltatro.common.useraccount.entity.FriendEntry;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.NumberParser2;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListProtocol 
{
	/**
	 * Holds the type from the most recent updateBlackList call. Each BlackListOpRequest carries
	 * its own copy of the type.
	 */
	private static int operationType;
	
	//更新黑名单状态
	public static BlackListOpResult updateBlackList(String targetUserIds, int source, int type, int reason, String content, int btype) 
	{
		// A null or empty id string returns null and sends nothing, so callers must handle a null
		// result as well as status 0.
		if (TextUtils.isEmpty(targetUserIds))
			return null;
		// The request keeps its own copy of the type, read while it is being sent.
		operationType = type;
		
		BlackListOpResult result = new BlackListOpResult();
		ResponseHandler respHandler;

		// The caller's type becomes operationType and selects the operation. btype is stored as
		// the request's own type field, which only the operation 3 branch puts into the body.
		BlackListOpRequest request = new BlackListOpRequest(targetUserIds, source, reason, content, btype);//第一个参数是目标userid，多个用逗号隔开
		request.operationType = type;
		respHandler = new BlackListOpResponse();
		
		try 
		{
			// getResponseData runs after sendRequest because the handler parses the reply text it
			// holds. An exception from either step is logged and forces status 0.
			NetworkManager.getInstance().sendRequest(request, respHandler);
			respHandler.getResponseData(result);
		} 
		catch (Exception e) 
		{
			DebugLog.error(e);
			result.status = 0;
		}

		if (DebugLog.DEBUG) 
		{
			DebugLog.d("BlackListProtocol", result.toString());
		}
		
		// Status 1 is the only value treated as success. For example, "101,202," splits to "101"
		// and "202", because Java's split drops trailing empty strings. Each id is then parsed
		// with parseLong and removed from StrangerMsgHelper.
		if (result.status == 1)
		{
			String[] userids = targetUserIds.split(",");

			for (int i = 0; i < userids.length; i++)
			{
				StrangerMsgHelper.removeStranger(NumberParser2.parseLong(userids[i]));
			}
		}
		
		return result;
	}
	
	//查看黑名单列表接口
	public static BlackListResult queryBlackList(int page, int pageSize)
	{
		// When getValidUserId yields 0, the method returns null and sends nothing.
		long myUserId = UserPrefs.getValidUserId();
		
		if (myUserId == 0)
		{
			return null;
		}
		
		BlackListResult result = new BlackListResult();
		ResponseHandler respHandler;
		BlackListResponse mResp;

		GetBlackListRequest request = new GetBlackListRequest(myUserId, page, pageSize);
		mResp = new BlackListResponse();
		respHandler = mResp;
		
		try 
		{
			NetworkManager.getInstance().sendRequest(request, respHandler);
			respHandler.getResponseData(result);
		} 
		catch (Exception e) 
		{
			DebugLog.error(e);
			result.status = 0;
		}

		if (DebugLog.DEBUG) 
		{
			DebugLog.d("BlackListProtocol", result.toString());
		}
		
		return result;
	}
	/**
	 * 返回结果
	 */
	public static class BlackListResult 
	{
		/**
		 * status is 1 on success, and 0 by default or after an exception. errorCode is filled only
		 * when a parsed status is not 1, and data only when it is 1.
		 */
		public int status;
		public int errorCode;
		public BlackListData data;
	}
	
	public static class BlackListOpResult
	{
		public int status;
		public int errorCode;
	}
	/**
	 * 返回结果中的data字段
	 */
	public static class BlackListData 
	{
		/**
		 * total is copied from the reply, not counted. userList has one FriendEntry per element of
		 * data.lists.
		 */
		public int total;
		public ArrayList<FriendEntry> userList;
	}

	/**
	 * 解析黑名单操作结果返回
	 */
	public static class BlackListOpResponse extends BaseHttpCallback 
	{
		@Override
		public void getResponseData(Object pObject) 
		{
			BlackListOpResult result = (BlackListOpResult) pObject;
			parseBlackListOpResponse(result);
		}

		/**
		 * 解析http返回内容
		 */
		public void parseBlackListOpResponse(BlackListOpResult result) 
		{
			// An absent or empty reply leaves result untouched. A missing status or error_code key
			// makes getString or getInt throw JSONException. That exception is logged here, so
			// result keeps whatever was already set.
			if (null != responseText && !TextUtils.isEmpty(responseText)) 
			{
				try 
				{
					Log.e("devlog", "BlackListProtocol" + "-respStr:" + responseText);
					JSONObject jsonObj = new JSONObject(responseText);
				
					if (null == jsonObj.getString("status")) {
						return;
					}
					result.status = jsonObj.getInt("status");
					
					if (result.status != 1) {
						result.errorCode = jsonObj.getInt("error_code");
					}
				} catch (JSONException e) {
					DebugLog.error(e);
				}
			}
		}
	}

	/**
	 * 获取黑名单列表返回的 response
	 */
	public static class BlackListResponse extends BaseHttpCallback 
	{

		@Override
		public void getResponseData(Object pObject) 
		{
			BlackListResult data = (BlackListResult) pObject;
			parseBlackListResponse(data);
		}

		/**
		 * 解析http返回内容
		 */
		public void parseBlackListResponse(BlackListResult result) 
		{
			if (null != responseText && !TextUtils.isEmpty(responseText)) 
			{
				try 
				{
					Log.e("devlog", "BlackListProtocol" + "-respStr:" + responseText);
					JSONObject jsonObj = new JSONObject(responseText);

					if (null == jsonObj.getString("status")) {
						return;
					}
					result.status = jsonObj.getInt("status");
					
					// data is built in local objects and attached only at the end. A JSONException
					// midway, such as a missing total or lists, therefore leaves result.data null
					// even though status is already 1.
					if (result.status == 1) {
						JSONObject obj = jsonObj.getJSONObject("data");
						BlackListData data = new BlackListData();
						ArrayList<FriendEntry> userList = new ArrayList<FriendEntry>();
						
						data.total = obj.getInt("total");
						JSONArray list = obj.getJSONArray("lists");

						// nickname, source and addtime are read with optString or optInt, so an
						// entry missing any of them gets an empty or zero value.
						for (int i = 0; i < list.length(); i++) {
							FriendEntry friend = new FriendEntry();
							JSONObject firstObj = list.getJSONObject(i);
							
							// optLong gives 0 for an entry without userid. pic is copied only when
							// non-empty; otherwise FriendEntry keeps its default.
							friend.userId = firstObj.optLong("userid");
							friend.nickname = firstObj.optString("nickname");
							
							if (!TextUtils.isEmpty(firstObj.optString("pic")))
								friend.pic = firstObj.getString("pic");
							
							friend.source = firstObj.optInt("source");
							friend.addTime = firstObj.optString("addtime");
							
							userList.add(friend);
						}

						data.userList = userList;
						result.data = data;
					} else {
						result.errorCode = jsonObj.getInt("error_code");
					}
				} catch (JSONException e) {
					DebugLog.error(e);
				}
			}
		}
	}

	/**
	 * 【Request】更新黑名单
	 */
	public static class BlackListOpRequest extends BaseRequest {
		/**
		 * targetUserIds is one id or a comma-separated list. Operations 1 and 3 send it as
		 * t_userid in params; operation 2 sends it as t_userid_list in the plain body.
		 */
		String targetUserIds;
		int source;
		int reason;
		String content;
		int type;
		/**
		 * updateBlackList sets this after construction. It must be set before the entity or config
		 * key is requested; the default 0 matches no branch.
		 */
		int operationType;
		
		public BlackListOpRequest(String targetUserIds, int source, int reason, String content, int type) {
			this.targetUserIds = targetUserIds;
			this.source = source;
			this.reason = reason;
			this.content = content;
			this.type = type;
		}

		@Override
		public HttpEntity getPostRequestEntity() 
		{
			HttpEntity ret = null;
			
			try 
			{
				UserInfo2 mUserInfo = UserPrefs.getLoginUserInfo();
				jsonBody.put("userid", mUserInfo.userId);

				HashMap params = new HashMap();
				params.put("token", mUserInfo.token);
				
				if (operationType == 1)//移除单个黑名单
				{
					params.put("clienttime", clientTime);
					params.put("t_userid", targetUserIds);
					
					jsonBody.put("source", source);
				}
				else if (operationType == 2)//批量移除黑名单
				{
					//加载MD5生成器
					Md5Utils mMd5 = new Md5Utils();
					// Operation 2 sends no clienttime. Instead, k is the MD5 of the whole id
					// string, e.g. of "101,202".
					String md5Str = mMd5.digest(targetUserIds + "");
					params.put("k", md5Str);
					jsonBody.put("t_userid_list", targetUserIds);
				}
				else if (operationType == 3)//加单个黑名单
				{
					params.put("clienttime", clientTime);
					params.put("t_userid", targetUserIds + "");
					
					jsonBody.put("reason", reason);
					jsonBody.put("content", content);
					jsonBody.put("type", type);
					jsonBody.put("source", source);
				}
				
				// p must be put before jsonBody is encoded so that it is part of the body. A type
				// outside 1 to 3 sends only token in p. If any step throws, the error is logged
				// and null is returned instead of an entity.
				String encryptedParams = ParamEncryptor.encrypt(UserAccountUtils.encode(params), ConfigManager.getInstance().getConfig(ConfigKeys.SIGN_KEY));
				jsonBody.put("p", encryptedParams);
				String aesStr = UserAccountUtils.encode(jsonBody);
				ret = new StringEntity(aesStr, "utf-8");
			} 
			catch (Exception e) 
			{
				DebugLog.error(e);
			}
			
			return ret;
		}

		@Override
		public String getGetRequestParams() 
		{
			return "";
		}

		@Override
		public ConfigKey getConfigKey() 
		{
			// Types 1, 2 and 3 map to their own endpoint keys. Any other value, including the
			// default 0, falls back to BLACK_LIST_OP_ONE.
			if (operationType == 1)
				return ConfigKeys.BLACK_LIST_OP_ONE;
			else if (operationType == 2)
				return ConfigKeys.BLACK_LIST_OP_TWO;
			else if (operationType == 3)
				return ConfigKeys.BLACK_LIST_OP_THREE;
			return ConfigKeys.BLACK_LIST_OP_ONE;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "friend";
		}

	}
	
	/**
	 * 【Request】获取黑名单列表
	 */
	public static class GetBlackListRequest extends BaseRequest {
		long userId;
		int page;
		int pageSize;
		
		public GetBlackListRequest(long userId, int page, int pageSize) {
			this.userId = userId;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		public HttpEntity getPostRequestEntity() 
		{
			HttpEntity ret = null;
			
			try 
			{
				// Same body layout as BlackListOpRequest, but the encrypted params hold only token
				// and clienttime. A failure is logged and yields a null entity.
				UserInfo2 mUserInfo = UserPrefs.getLoginUserInfo();
				jsonBody.put("userid", mUserInfo.userId);
				
				HashMap params = new HashMap();
				params.put("token", mUserInfo.token);
				params.put("clienttime", clientTime);
				String encryptedParams = ParamEncryptor.encrypt(UserAccountUtils.encode(params), ConfigManager.getInstance().getConfig(ConfigKeys.SIGN_KEY));
				jsonBody.put("p", encryptedParams);

				String aesStr = UserAccountUtils.encode(jsonBody);
				ret = new StringEntity(aesStr, "utf-8");
			} 
			catch (Exception e) 
			{
				DebugLog.error(e);
			}
			
			return ret;
		}

		@Override
		public String getGetRequestParams() 
		{
			return "";
		}

		@Override
		public ConfigKey getConfigKey() 
		{
			return ConfigKeys.BLACK_LIST_GET;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "friend";
		}

	}
}
