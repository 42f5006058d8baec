/*
 * Fetches one member's details within one group through a signed GET request and fills a
 * GroupMemberInfo from the JSON reply. fetchMemberInfo builds and signs the parameters, then runs
 * a GroupMemberInfoRequest through NetworkManager. It then hands its own result object to
 * GroupMemberInfoHandler, which passes the inherited indicatorView text to parseMemberInfo.
 * Exceptions are logged, and the partly filled object is still returned.
 */
package com.zaltatro.android.kuqun.kuqunchat.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.kuqunchat.entities.GroupMemberInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 获取指定群下指定成员的信息
 *
 */
public class GroupMemberInfoLoader {

	public GroupMemberInfoLoader() {}
	
	/**
	 * 获取群中成员的信息
	 * @param memberId 群成员的memberid
	 * @param groupId 群的groupId
	 */
	public GroupMemberInfo fetchMemberInfo(long memberId, int groupId) {
		// Created before the try so the caller always gets an object, even when signing, the
		// request or parsing throws.
		final GroupMemberInfo result = new GroupMemberInfo();
		try {
			final Hashtable<String, Object> params = new Hashtable<>();
			
			result.memberId = memberId;
			// Base parameters go in first so the explicit memberid and groupid puts overwrite any
			// base keys with the same name; a null value makes Hashtable throw, which the catch
			// below logs.
			params.putAll(KuqunUtils.getBaseParams());
			params.put("memberid", memberId);
			params.put("groupid", groupId);
			
			// Signing uses the key and the current time in milliseconds, and only the returned
			// wrapper is attached to the request.
			final Hashtable<String, Object> paramsWrapper = SecureSignShareUtils.signGetParams(params, "YOUR_SIGN_KEY", System.currentTimeMillis());
			final GroupMemberInfoRequest request = new GroupMemberInfoRequest();
			request.setParams(paramsWrapper);
			
			ResponseHandler handler = new GroupMemberInfoHandler();
			NetworkManager.getInstance().execute(request, handler);
			// Parsing runs only after execute returns and reads whatever indicatorView holds then;
			// if that text is empty, the result carries only memberId.
			handler.getResponseData(result);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		
    	return result;
    }
	
	private static class GroupMemberInfoHandler extends BaseHttpCallback {

		@Override
		public void getResponseData(Object obj) {
			final GroupMemberInfo groupMemberInfo = (GroupMemberInfo) obj;
			handleMemberInfo(groupMemberInfo);
		}
		
		public void handleMemberInfo(GroupMemberInfo groupMemberInfo) {
			if (TextUtils.isEmpty(indicatorView)) {
				return;
			}
			parseMemberInfo(indicatorView, groupMemberInfo);
		}
	}
	
	/**
	 * Only status 1 reaches the data.info fields; any other status, including a missing one
	 * (default 0), stores errcode and stops. For example, {"status":0,"errcode":3003} gives role 3
	 * and profile 0, while errcode 5 leaves both as they were. A missing data or info object, or
	 * malformed JSON, also leaves the fields unchanged.
	 */
	private static void parseMemberInfo(String json, GroupMemberInfo memberInfo) {
		if (memberInfo == null) {
			return;
		}
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			final JSONObject response = new JSONObject(json);
			memberInfo.status = response.optInt("status", 0);
			if (memberInfo.status != 1) {
				memberInfo.errcode = response.optInt("errcode");
				if (memberInfo.errcode == 3003) {
					memberInfo.role = 3;
					memberInfo.profile = 0;
				}
				return;
			}
			final JSONObject data = response.optJSONObject("data");
			if (data == null) {
				return;
			}
			final JSONObject info = data.optJSONObject("info");
			if (info == null) {
				return;
			}
			memberInfo.active = info.optInt("active", 0);
			memberInfo.addtime = info.optString("addtime", "");
			memberInfo.profile = info.optInt("profile", 0);
			memberInfo.nickName = info.optString("nick_name", "");
			// A missing role defaults to 3, the same value forced for errcode 3003.
			memberInfo.role = info.optInt("role", 3);
			memberInfo.memberActiveLimit = info.optInt("member_active_limit", 0);
			memberInfo.activeTopLimit = info.optInt("active_top_limit", 0);
			memberInfo.isDj = info.optInt("is_dj", 0);
			memberInfo.setPower(info.optInt("power", 0));
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}
	
	/**
	 * A GET with no body: parameters travel through setParams, and the endpoint comes from the
	 * config key.
	 */
	private static class GroupMemberInfoRequest extends AbstractNetRequest {

		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.GROUP_MEMBER_INFO_KEY;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "GroupMemberInfoProtocol";
		}

		@Override
		public String getRequestType() {
			return "GET";
		}
		
	}
	
	
	
}
