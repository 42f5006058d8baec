/*
 * Fetches a group member's nickname and group name from the server. fetchGroupMemberInfo signs the
 * request parameters and sends them as a POST through NetworkManager using GroupMemberInfoRequest.
 * It then calls getResponseData on its callback with a fresh GroupMemberInfo, which deliverResult
 * fills by parsing the callback's indicatorView text in parseGroupInfo. Failures are only logged,
 * and the caller still gets a GroupMemberInfo, possibly with only default fields.
 */
package com.zaltatro.android.app.msgchat.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.msgchat.bean.GroupMemberInfo;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GroupMemberInfoLoader {
	
	/**
	 * Describes the call for NetworkManager: the address comes from the config key, and the POST
	 * body is built from the signed parameter table.
	 */
	private static class GroupMemberInfoRequest extends AbstractNetRequest {
		private Hashtable<String, Object> data;

		public GroupMemberInfoRequest(Hashtable<String, Object> data) {
			this.data = data;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConstants.GROUP_MEMBER_SIMPLE_INFO_URL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return SecureSignShareUtils.buildPostEntity(data);
		}

		@Override
		public String getRequestModuleName() {
			return "GroupMemberSimpleInfoProtocol";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}
	}
	
	public GroupMemberInfo fetchGroupMemberInfo(long memberid,int groupId) {
		GroupMemberInfo info = new GroupMemberInfo();
		try {
			Hashtable<String, Object> param = new Hashtable<String, Object>();
			param.put("plat", 0);
			param.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
			param.put("memberid", memberid);
			param.put("groupid", groupId);
			
			// The signature is computed with the device's current time, so it depends on the local
			// clock.
			long servertime = System.currentTimeMillis();
			Hashtable<String, Object> data = SecureSignShareUtils.signParams(param, "<SIGN_SECRET>", servertime);
			
			GroupMemberInfoRequest request = new GroupMemberInfoRequest(data);
			ResponseHandler handler = new GroupMemberInfoCallback();
			NetworkManager.getInstance().request(request, handler);
			// Runs after request returns and fills info from whatever text the handler holds; if
			// indicatorView is empty, info stays unfilled.
			handler.getResponseData(info);
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return info;
	}
	
	private static class GroupMemberInfoCallback extends BaseHttpCallback {

		@Override
		public void getResponseData(Object object) {
			GroupMemberInfo info = (GroupMemberInfo)object;
			deliverResult(info);
			
		}

		public void deliverResult(GroupMemberInfo info) {
			if (TextUtils.isEmpty(indicatorView)) return;
			parseGroupInfo(indicatorView, info);
		}
	}
	
	private static void parseGroupInfo(String text,GroupMemberInfo info){
		if(info == null) return;
		if(TextUtils.isEmpty(text)) return;
		try {
			JSONObject jSObejct = new JSONObject(text);
			info.status = jSObejct.getInt("status");
			// Any status other than 1 stops parsing after recording errcode, with a fixed message
			// set only for errcode 3003; nickName and groupName are then left unset.
			if (info.status != 1) {
				info.errorCode = jSObejct.optInt("errcode");
				if(info.errorCode == 3003){
					info.errorMessage = "权限有误：非群成员";
				}
				return;
			}
			JSONObject dataJOb = jSObejct.optJSONObject("data");
			if (dataJOb == null)
				return;
			JSONObject infoJOb = dataJOb.optJSONObject("info");
			if(infoJOb == null) return;
			// Missing names become empty strings rather than null.
			info.nickName = infoJOb.optString("nick_name", "");
			info.groupName = infoJOb.optString("group_name", "");
			
		}catch (Exception e) {
			DebugLog.e(e);
		}
	}

}
