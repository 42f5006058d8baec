/*
 * Loads one user's profile synchronously. fetchGuestUserInfo builds a GuestUserInfoRequest and
 * sends it through NetworkManager with a GuestUserInfoHandler, which then copies the JSON reply
 * into a new GuestUserInfoEntity. The request and the handler both compare the target id with the
 * logged-in user's id. For the user's own id, the request goes to the self URL without t_userid
 * and the handler reads the main_* text fields. For any other id, it uses the guest URL and reads
 * guest_short_case. Network and parse failures are logged or reported, not thrown, so the caller
 * always gets an entity, possibly only partly filled.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.GuestUserInfoKnockEntity;
import com.zaltatro.common.userCenter.ReviewPicUtils;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GuestUserInfoProtocol {
	
	/**
	 * 获取指定用户的信息
	 */
	public static GuestUserInfoEntity fetchGuestUserInfo(long userId) {
		// A negative id is only reported with a stack trace; the request still goes out with that
		// id.
		if (userId < 0) {
			ExceptionReporter.getInstance().report(11564631, Log.getStackTraceString(new RuntimeException()));
		}

		// The entity is created before sending so the method can return it even when sending or
		// parsing throws.
		GuestUserInfoEntity info = new GuestUserInfoEntity();
		GuestUserInfoRequest getFollowRequest = new GuestUserInfoRequest(userId);
		ResponseHandler handler = new GuestUserInfoHandler(userId);
		try {
			// Parsing follows the send in the same try, so an exception from send skips parsing
			// and is reported to APM under 41021 and error_code_net with the code derived from the
			// exception.
			NetworkManager.getInstance().send(getFollowRequest, handler);
			handler.getResponseData(info);
		} catch (Exception e) {
			DebugLog.printException(e);
			String errorCode = String.valueOf(ExceptionCodeUtil.getErrorCode(e));
			ApmManager.getInstance().report("41021", "error_code_net", errorCode);
		}

		// Runs on every path, including after a failed request, so checkReviewPic sees the entity
		// as filled so far.
		ReviewPicUtils.checkReviewPic(userId, info);
		return info;
	}

	/**
	 * Parses the JSON held in the inherited responseText into the entity passed to
	 * getResponseData; targetUserId decides which case-text fields are read.
	 */
	static class GuestUserInfoHandler extends BaseHttpCallback {
		private long targetUserId = -1;

		public GuestUserInfoHandler(long targetUserId) {
			this.targetUserId = targetUserId;
		}

		@Override
		public void getResponseData(Object setObj) {
			parseGuestUserInfo((GuestUserInfoEntity) setObj);
		}

		public void parseGuestUserInfo(GuestUserInfoEntity myCounts) {
			// Without a response body the entity is left untouched.
			if (responseText == null) {
				return;
			}
			try {
				JSONObject responseObject = new JSONObject(responseText);
				// getInt throws when status is missing, and the catch below swallows it. Status 1
				// fills the entity, status 0 handles a server error, and any other value is
				// ignored.
				int status = responseObject.getInt("status");
				if (status == 1) {
					JSONObject dataObject = responseObject.getJSONObject("data");

					// These fields are copied by JSON key with optString and optInt, so a missing
					// key gives an empty string or 0 instead of failing. visible, comment_visible
					// and follow_visible default to 1 instead.
					myCounts.setUserId(dataObject.optString("nickname"));
					myCounts.setAccountName(dataObject.optString("pic"));
					myCounts.setRegisterSource(dataObject.optString("k_nickname"));
					myCounts.setChannel(dataObject.optString("k_pic"));
					myCounts.setDeviceId(dataObject.optString("fx_nickname"));
					myCounts.setClientVersion(dataObject.optString("fx_pic"));

					myCounts.setAgeGroup(dataObject.optInt("relation"));
					myCounts.setSignature(dataObject.optString("remark"));
					myCounts.setOnlineFlag(dataObject.optInt("visible", 1));
					myCounts.setPrivacyFlag(dataObject.optInt("comment_visible", 1));
					myCounts.setVisibleFlag(dataObject.optInt("follow_visible", 1));
					myCounts.setStarLevel(dataObject.optInt("face_auth"));
					myCounts.setMedalLevel(dataObject.optInt("avatar_review"));
					myCounts.setShareFlag(dataObject.optInt("real_auth"));

					myCounts.setPageIndex(dataObject.optInt("knock_cnt"));

					// Knock entries use getLong and getString, so one entry missing userid, pic or
					// nickname throws out of the whole parse: the knock list is never set and
					// every field after this point keeps its default.
					JSONArray knockArray = dataObject.optJSONArray("knock");
					if (knockArray != null) {
						ArrayList<GuestUserInfoKnockEntity> knockList = new ArrayList<GuestUserInfoKnockEntity>();
						int length = knockArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = knockArray.getJSONObject(i);
							GuestUserInfoKnockEntity knockEntity = new GuestUserInfoKnockEntity();
							knockEntity.setKnockTime(jsonObject.getLong("userid"));
							knockEntity.setKnockerName(jsonObject.getString("pic"));
							knockEntity.setKnockMessage(jsonObject.getString("nickname"));

							knockList.add(knockEntity);
						}
						myCounts.setKnockList(knockList);
					}
					// Set to 1 unconditionally before the remaining fields.
					myCounts.setAge(1);
					myCounts.setDetailLink(dataObject.optString("bg_pic"));
					myCounts.setLocation(dataObject.optString("static_pic"));
					myCounts.setPhone(dataObject.optString("auth_info_singer"));
					myCounts.setEmail(dataObject.optString("auth_info_talent"));
					myCounts.setBlackFlag(dataObject.optInt("is_star"));
					myCounts.setFollowedFlag(dataObject.optInt("star_id"));
					myCounts.setVerifiedFlag(dataObject.optInt("star_status"));
					myCounts.setFriendStatus(dataObject.optInt("actor_status"));
					myCounts.setVipFlag(dataObject.optInt("tme_star_status"));
					myCounts.setLastLoginIp(dataObject.optString("auth_info"));
					myCounts.setRankLevel(dataObject.optInt("singer_status"));
					myCounts.setLiveStatus(dataObject.optInt("live_status"));

					// top_number and top_version default to 0 when absent.
					myCounts.setCommentCount(dataObject.optInt("top_number", 0));
					myCounts.setPhotoCount(dataObject.optInt("top_version", 0));

					// Same self-versus-guest test as in the request: self reads main_long_case and
					// main_short_case, anyone else reads only guest_short_case.
					if (targetUserId == UserPrefs.getLoginUserInfo().userId) {
						myCounts.setTitle(dataObject.optString("main_long_case"));  //长文案
						myCounts.setTagText(dataObject.optString("main_short_case"));  //短文案
					} else {
						myCounts.setAlias(dataObject.optString("guest_short_case"));
					}

					// This block is read only when the entity's isOnline() reports true, based on
					// the fields set above.
					if (myCounts.isOnline()) {
						myCounts.setRelationStatus(dataObject.optInt("gender"));
						myCounts.setOnlineStatus(dataObject.optInt("vip_type"));
						myCounts.setUserFlag(dataObject.optInt("m_type"));

						myCounts.setAttentionCount(dataObject.optInt("y_type"));
						myCounts.setStarVipType(dataObject.optInt("star_vip_type"));

						UserAccountCleaner.fillVipInfo(myCounts, dataObject);

						myCounts.setVerifyLevel(dataObject.optInt("bookvip_valid"));
						myCounts.setBgImage(dataObject.optString("descri"));

						myCounts.setGiftCount(dataObject.optInt("follows"));
						myCounts.setSongCount(dataObject.optInt("fans"));
						myCounts.setListenCount(dataObject.optInt("visitors"));
						myCounts.setReportCount(dataObject.optInt("friends"));
						myCounts.setGender(dataObject.optInt("constellation"));
						myCounts.setKnockCount(dataObject.optInt("kq_talent"));
						myCounts.setNickName(dataObject.optString("talent_pic"));
						myCounts.setCoverUrl(dataObject.optString("birthday"));
						myCounts.setHomepage(dataObject.optString("city"));
						myCounts.setSessionId(dataObject.optString("province"));
						myCounts.setToken(dataObject.optString("servertime"));
						// p_grade and user_type default to -1 when absent, unlike most fields
						// here, which default to 0.
						myCounts.setVisitCount(dataObject.optInt("p_grade", -1));
						myCounts.setBlockStatus(dataObject.optInt("user_type", -1));
						myCounts.setSourceType(dataObject.optInt("biz_status", 0));
						myCounts.setLastVisitTime(dataObject.optLong("logintime", 0));
						myCounts.setRank(dataObject.optInt("dynamic_count", 0));
						myCounts.setLevel(dataObject.optInt("student_status"));
						myCounts.setExtraInfo(dataObject.optString("student_expire_time"));

						myCounts.setAvatarUrl(dataObject.optString("student_school"));
						myCounts.setRegisterTime(dataObject.optLong("duration"));
						myCounts.setKnockTimes(dataObject.optInt("pic_like"));
						myCounts.setPraiseCount(dataObject.optInt("pic_is_like"));
						myCounts.setIntro(dataObject.optString("pic_likeid"));
						myCounts.setUpdateTime(dataObject.optLong("user_like"));
						myCounts.setVipLevel(dataObject.optInt("user_is_like"));
						myCounts.setBirthday(dataObject.optString("user_likeid"));

						// medal may hold ktv and fx objects; each is read only when present and a
						// JSON object, so a missing or non-object value is skipped silently.
						JSONObject optJSONObject = dataObject.optJSONObject("medal");
						if (optJSONObject != null && optJSONObject.has("ktv")) {
							JSONObject ktvObject = optJSONObject.optJSONObject("ktv");
							if (ktvObject != null) {
								myCounts.setGreeting(ktvObject.optString("type1"));
								myCounts.setRemarkName(ktvObject.optString("type2"));
								myCounts.setDescription(ktvObject.optString("type3"));
							}

						}
						if (optJSONObject != null && optJSONObject.has("fx")) {
							JSONObject fxObject = optJSONObject.optJSONObject("fx");
							if (fxObject != null) {
								int starLevel = fxObject.optInt("starLevel");
								int richLevel = fxObject.optInt("richLevel");
								// starLevel 限制在 0~50
								starLevel = (starLevel < 0) ? 0 : starLevel;
								starLevel = (starLevel > 50) ? 50 : starLevel;
								// richLevel 限制在 0~33
								richLevel = (richLevel < 0) ? 0 : richLevel;
								richLevel = (richLevel > 33) ? 33 : richLevel;
								// Stores the clamped values, so a starLevel of 60 arrives as 50
								// and a richLevel of 40 as 33; vipLevel is passed on unclamped.
								myCounts.setRelationType(starLevel);
								myCounts.setFansCount(richLevel);
								myCounts.setFollowCount(fxObject.optInt("vipLevel"));
							}
						}

					}
				} else if (status == 0) {
					// getInt throws if error_code is missing, and the catch swallows it before any
					// report. Code 20018 also posts a LoginRequiredEvent on the default EventBus,
					// and any code read here is then reported to APM under error_code_content.
					int errorCode = responseObject.getInt("error_code");
					if (errorCode == 20018) {
						EventBus.getDefault().post(new LoginRequiredEvent("self_user_center"));
					}
					ApmManager.getInstance().report("41021", "error_code_content", String.valueOf(errorCode));
				}
			} catch (Exception e) {
				// Parse errors are printed only when DebugLog.isDebug() is true; the entity keeps
				// whatever was set before the failure.
				if (DebugLog.isDebug()) {
					DebugLog.printException(e);
				}
			}
		}

	}

	/**
	 * getExtraSignKey returns the JSON body that getPostRequestEntity sends and caches it in
	 * requestBody, so later calls reuse one string built with one clientTime.
	 */
	static class GuestUserInfoRequest extends BaseUserInfoRequest {
		private long targetUserId = -1;
		private String requestBody;

		public GuestUserInfoRequest(long userId) {
			targetUserId = userId;
		}

		@Override
		protected String getExtraSignKey() {
			try {
				UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
				JSONObject objJSON = new JSONObject();

				// For the logged-in user, both the outer object and the encrypted p object leave
				// out t_userid; otherwise both carry it. p holds clienttime from the inherited
				// clientTime, the token and any t_userid, and is encrypted with the
				// PARAM_ENCRYPT_KEY config value.
				if (targetUserId == userInfo.userId) {
					objJSON.put("userid", userInfo.userId);
					JSONObject pObject = new JSONObject();
					pObject.put("clienttime", this.clientTime);
					pObject.put("token", userInfo.token);
					objJSON.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_ENCRYPT_KEY)));
				} else {
					objJSON.put("userid", userInfo.userId);
					objJSON.put("t_userid", targetUserId);
					JSONObject pObject = new JSONObject();
					pObject.put("clienttime", this.clientTime);
					pObject.put("token", userInfo.token);
					pObject.put("t_userid", targetUserId);
					objJSON.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_ENCRYPT_KEY)));
				}

				requestBody = objJSON.toString();
				return requestBody;
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.printException(e);
				}
			}
			// Any failure while building, such as an encryption error, returns null and leaves
			// requestBody as it was.
			return null;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				// Reuses the cached body when present, otherwise builds it now; a null body makes
				// the StringEntity constructor throw, so the catch returns null.
				if (!TextUtils.isEmpty(requestBody)) {
					StringEntity postBody = new StringEntity(requestBody);
					return postBody;
				}
				StringEntity postBody = new StringEntity(getExtraSignKey());
				return postBody;
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					DebugLog.printException(e);
				}
			}

			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			// Chooses the self or guest endpoint with the same id comparison used for the body.
			if (targetUserId == UserPrefs.getLoginUserInfo().userId) {
				return ConfigKeys.SELF_USER_INFO_URL;
			} else {
				return ConfigKeys.GUEST_USER_INFO_URL;
			}
		}

		@Override
		public String getGetRequestParams() {
			// The query string comes from the inherited common parameters; the user data travels
			// in the POST body.
			return buildCommonParams();
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}
	}

}
