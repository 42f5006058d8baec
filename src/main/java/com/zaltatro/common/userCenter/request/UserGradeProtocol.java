/*
 * Fetches a user's grade progress and converts it between JSON, a comma-separated string and
 * message-center notices. fetchGrade posts a signed, partly encrypted UserGradeRequest, then has
 * UserGradeHandler parse the captured body into a UserGradeResult. Parsing runs even when sending
 * throws, and errors are only logged, so a result object is always returned.
 * UserGradeResult.toString and parse round-trip the six grade fields as a string, and toJsonObject
 * maps that string back to the server's keys. parseFromMessage builds a result from a message held
 * by MsgCenterManager.
 */
package com.zaltatro.common.userCenter.request;

import android.text.format.Time;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ByteResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGradeProtocol {
	public UserGradeResult fetchGrade(long userId) {
		UserGradeResult grade = new UserGradeResult();
		UserGradeRequest getGradeRequest = new UserGradeRequest(userId);
		ByteResponseHandler handler = new UserGradeHandler();
		try {
			NetworkManager.getInstance().send(getGradeRequest, handler);
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		// Called outside the try, so a failed send still gets a parse attempt; parseResponse
		// catches its own errors and leaves grade at its defaults.
		handler.getResponseData(grade);
		return grade;
	}

	private class UserGradeRequest extends AbstractNetRequest {
		private long userId;

		public UserGradeRequest(long userId) {
			this.userId = userId;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "User-Grade";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.USER_GRADE_URL;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			StringEntity postBody = null;
			String appid = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID);
			String appKey = ConfigManager.getInstance().getConfigValue(AppConstants.APP_KEY);
			String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
			String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
			Time t = new Time();
			t.setToNow();
			// clienttime is in seconds, so 12345678 ms gives 12345. The key is the MD5 of appid,
			// appKey, clientver and clienttime joined without separators.
			String clienttime = String.valueOf((t.toMillis(false)) / 1000);
			String keyString = appid + appKey + clientver + clienttime;
			String key = Md5Utils.getMd5(keyString);
			JSONObject params = new JSONObject();
			try {
				params.put("appid", appid);
				params.put("clientver", clientver);
				params.put("mid", mid);
				params.put("clienttime", clienttime);
				params.put("key", key);
				params.put("userid", userId);
				params.put("type", 2);
				// p is built from only clienttime and userid through UserAccountUtils.buildParams,
				// then encrypted with the PARAM_ENCRYPT_KEY config value.
				Map extralParam = new HashMap();
				extralParam.put("clienttime", clienttime);
				extralParam.put("userid", userId);
				params.put("p", ParamEncryptor.encrypt(UserAccountUtils.buildParams(extralParam), ConfigManager.getInstance()
						.getConfigValue(ConfigKeys.PARAM_ENCRYPT_KEY)));
			} catch (JSONException e) {
				DebugLog.printException(e);
			}
			// A JSONException above only skips the remaining puts, and whatever params holds is
			// still sent; postBody stays null if UTF-8 is rejected.
			try {
				postBody = new StringEntity(params.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				DebugLog.printException(e);
			}
			return postBody;
		}

	}

	private class UserGradeHandler extends ByteResponseHandler {

		@Override
		public NetworkResponseTypes.ResponseType getResponseType() {
			return NetworkResponseTypes.ResponseType.JSON;
		}

		@Override
		public void getResponseData(Object setObj) {
			UserGradeResult grade = (UserGradeResult) setObj;
			parseResponse(grade);
		}

		/**
		 * Left empty, so content and header errors trigger no action in this handler.
		 */
		@Override
		public void onContentException(int errorcode, String errorMessageInfo, int responseCode, byte[] content) {
		}

		private String responseBody;

		/**
		 * Decodes the bytes with the platform default charset; null content leaves responseBody
		 * unset.
		 */
		@Override
		public void setContext(byte[] content) {
			if (content != null)
				responseBody = new String(content);
		}

		@Override
		public void onHeaderException(int errorcode, String errorMessageInfo, int responseCode, Header[] headers) {
		}


		public void parseResponse(UserGradeResult grade) {
			try {
				JSONObject json = new JSONObject(responseBody);
				// Point values arrive as strings and go through Float.parseFloat, and p_speed
				// defaults to "1". A missing point value gives an empty string that throws, which
				// skips the rest, including errorCode and status, so both stay 0.
				if (json.optInt("status") == 1) {
					JSONObject json_data = json.optJSONObject("data");
					grade.grade = json_data.optInt("p_grade");
					grade.gradePoint = Float.parseFloat(json_data.optString("p_grade_point"));
					grade.nextGrade = json_data.optInt("p_next_grade");
					grade.nextGradePoint = Float.parseFloat(json_data.optString("p_next_grade_point"));
					grade.currentPoint = Float.parseFloat(json_data.optString("p_current_point"));
					grade.speed = Float.parseFloat(json_data.optString("p_speed", "1"));
				}
				// errorCode and status are recorded whatever the status, so a caller can tell a
				// server rejection from a success.
				grade.errorCode = json.optInt("error_code");
				grade.status = json.optInt("status");
			} catch (Exception e) {
				DebugLog.printException(e);
			}
		}
	}

	/**
	 * msgId is filled only by parseFromMessage, which also sets status from the message center
	 * rather than the server.
	 */
	public static class UserGradeResult {
		public int grade;
		public float gradePoint;
		public int nextGrade;
		public float nextGradePoint;
		public float currentPoint;
		public float speed;
		public int status;
		public int errorCode;
		public long msgId;

		@Override
		public String toString() {
			// Writes the six grade fields comma-separated in a fixed order, such as
			// 3,120.5,4,200.0,150.0,1.0, which parse and toJsonObject read back by position.
			StringBuilder sb = new StringBuilder();
			sb.append(grade).append(",");
			sb.append(gradePoint).append(",");
			sb.append(nextGrade).append(",");
			sb.append(nextGradePoint).append(",");
			sb.append(currentPoint).append(",");
			sb.append(speed);
			return sb.toString();
		}

		public static UserGradeResult parse(String str) {
			if (StringUtils.isEmpty(str))
				return null;
			String[] strs = str.split(",");
			// Fewer than six parts returns null, and parts past the sixth are ignored; a
			// non-numeric part makes the parse calls throw, which is not caught here.
			if (strs == null || strs.length <= 5)
				return null;
			UserGradeResult result = new UserGradeResult();
			result.grade = (Integer.parseInt(strs[0]));
			result.gradePoint = (Float.parseFloat(strs[1]));
			result.nextGrade = (Integer.parseInt(strs[2]));
			result.nextGradePoint = (Float.parseFloat(strs[3]));
			result.currentPoint = (Float.parseFloat(strs[4]));
			result.speed = Float.parseFloat(strs[5]);
			return result;
		}

		public static UserGradeResult parseFromMessage(String userId) {
			// Reads a one-item page for the user; no page, an empty list or an empty message body
			// yields null.
			MsgListEntity msgListPage = MsgCenterManager.getMsgListPage(userId, -1L, 1);
			if (msgListPage == null || msgListPage.msgList == null || msgListPage.msgList.size() <= 0)
				return null;
			if (StringUtils.isEmpty(msgListPage.msgList.get(0).message)) {
				return null;
			} else {
				try {
					UserGradeResult result = new UserGradeResult();
					JSONObject object = new JSONObject(msgListPage.msgList.get(0).message);
					result.msgId = msgListPage.msgList.get(0).msgid;
					result.grade = object.optInt("p_grade");
					List<MsgExtra> msgExtras = MsgCenterManager.getMsgExtras(userId);
					if (msgExtras == null || msgExtras.size() == 0) {
						result.status = 1;
					} else {
						// status is 0 when the first extra's extraAddtime is at least the message
						// id, and 1 otherwise or when there are no extras; msgid 500 with
						// extraAddtime 600 gives 0.
						if (msgExtras.get(0).extraAddtime >= result.msgId) {
							result.status = 0;
						} else {
							result.status = 1;
						}
					}
					return result;
				} catch (JSONException e) {
					// A malformed message body is logged only when error logging is on, and null
					// is returned.
					if (DebugLog.errorEnabled) {
						DebugLog.logMessage("com.zaltatro.common.userCenter.protocol.UserGradeResult", "用户等级升级通知提醒消息体格式不正确");
					}
				}
				return null;
			}
		}

		/**
		 * Maps the six-part string from toString to the server's JSON keys, keeping each value a
		 * string. It reads six parts, and empty input returns null.
		 */
		public static JSONObject toJsonObject(String str) {
			try {
				if (StringUtils.isEmpty(str))
					return null;
				JSONObject json = new JSONObject();
				String[] strs = str.split(",");
				json.put("p_grade", strs[0]);
				json.put("p_grade_point", strs[1]);
				json.put("p_next_grade", strs[2]);
				json.put("p_next_grade_point", strs[3]);
				json.put("p_current_point", strs[4]);
				json.put("p_speed", strs[5]);
				return json;
			} catch (JSONException e) {
				DebugLog.printException(e);
			}
			return null;
		}
	}
}
