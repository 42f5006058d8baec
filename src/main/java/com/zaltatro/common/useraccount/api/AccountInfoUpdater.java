/*
 * Loads stored login info and, when it is valid and carries a token, sends an update through
 * UserUpdateProtocol, then syncs local avatar, preference and cache state with the outcome. Every
 * public fetch variant ends in fetchUserInfoOrError, which calls readUserInfo first and then
 * either only checks the login info or passes it to updateUserInfo. forceRefresh is instance
 * state: only fetchUserInfoForced sets it, and every later update made through the same instance
 * sends that value.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.entity.LoginInfo;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.useraccount.utils.ErrorMessageMapper;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ImageUploadHelper;

public class AccountInfoUpdater {
	/**
	 * Keeps its last set value for the life of the instance; fetchUserInfo and the key-based
	 * variants do not reset it.
	 */
	private boolean forceRefresh = false;

	public OperationResult fetchUserInfoForced(boolean sendSex) {
		this.forceRefresh = sendSex;
		return fetchUserInfoByKey("");
	}
	
	public OperationResult fetchUserInfo() {
		return fetchUserInfoByKey("");
	}

	public OperationResult fetchUserInfoByKey(String key) {
		return fetchUserInfoAndStore(key, false);
	}

	public OperationResult fetchUserInfoAndStore(String key, boolean isFacebook) {
		return fetchUserInfoOrError(key, isFacebook, false);
	}
	
	/**
	 * @param noSyncLFM same as isFacebook
	 * @param onlyCheckLogin only checks the read login info without updating; succeeds when it is valid and has a token
	 */
	public OperationResult fetchUserInfoOrError(String key, boolean noSyncLFM, boolean onlyCheckLogin) {
		// The read happens in both modes, so even a check-only call clears the UserInfoManager
		// cache inside readUserInfo.
		LoginInfo loginInfo = readUserInfo(key);
		
		if (onlyCheckLogin) {
			if(loginInfo != null && loginInfo.isValid() && !TextUtils.isEmpty(loginInfo.getToken())) {
				return new OperationResult(true, loginInfo.getMessage());
			} else {
				return new OperationResult(false, loginInfo != null ? loginInfo.getMessage() : "");
			}
		} else {
			return updateUserInfo(loginInfo, noSyncLFM);
		}
	}

	public LoginInfo readUserInfo(String key) {
		UserInfoManager.getInstance().clearCache();
		
		// An empty or null key falls back to ImageUploadHelper.userUploadImagePath, so
		// fetchUserInfo() and fetchUserInfoForced read from that path.
		if (TextUtils.isEmpty(key)) {
			key = ImageUploadHelper.userUploadImagePath;
		}
		
		UserInfoReader reader = new UserInfoReader();
		LoginInfo loginInfo = reader.read(key);
		return loginInfo;
	}

	public OperationResult updateUserInfo(LoginInfo loginInfo, boolean isFacebook) {
		OperationResult result = null;
		// This is the same test as the check-only branch: non-null, isValid and a non-empty token.
		// Anything else takes the error branch, and no request is sent.
		if(loginInfo != null && loginInfo.isValid() && !TextUtils.isEmpty(loginInfo.getToken())) {
			UserUpdateProtocol protocol = new UserUpdateProtocol();
			UpdateUserInfo updateUserInfo = new UpdateUserInfo();

			// The avatar URL is derived from the token before the request so that the success
			// branch can store it; see buildAvatarUrl.
			String url = buildAvatarUrl(loginInfo.getToken());
			updateUserInfo.setToken(loginInfo.getToken());
			updateUserInfo.setForceRefresh(forceRefresh);
			// The user id is sent in its decimal string form.
			UserUpdateProtocol.UpdateResult updateResult = protocol.update(String.valueOf(UserPrefs.getValidUserId()), updateUserInfo);
			if (updateResult.isSuccess()) {
				//update image
				LoginHelper.getInstance().setUserImg(url);
				//copy image
				FileUtils2.writeFileContent(ImageUploadHelper.userUploadImagePath, PreferenceManager2.getInstance().getUserImagePath(url));
				PreferenceManager2.getInstance().removeUserImage(url);
				UserPrefs.setBoundPhone(url);
				
				if (isFacebook) {
					PreferenceManager2.getInstance().saveUserImage(UserPrefs.getValidUserId() + "", url);
				}
				
				// Listeners are notified only after the image, image-path and bound-phone values
				// above have been written.
				UserInfoManager.getInstance().notifyChanged();
				UserPrefs.saveFanxingToken(false);
				result = new OperationResult(true, null);
			} else {
				// These two codes notify listeners as a success would and do not cache the failed
				// result; every other code caches it in UserInfoManager instead.
				if (updateResult.errorCode == 34235 ||
					updateResult.errorCode == 34236) {
					UserInfoManager.getInstance().notifyChanged();
				} else {
					UserInfoManager.getInstance().cacheUpdateResult(updateResult);
				}
				String errorMsg = ErrorMessageMapper.getErrorMessage(updateResult.errorCode, updateResult.errorMessage);
				result = new OperationResult(false, updateResult.errorCode, errorMsg);
			}
		} else {
			// Invalid login info is cached as it is, and it may be null here.
			UserInfoManager.getInstance().cacheLoginInfo(loginInfo);
			
			String errorMsg = null;
			// The code taken from the login message picks the user-facing text. 11107 gives the
			// image-too-large text, 11108 the unsupported-extension text, 11109 or 11110 the
			// nonconforming-image text, and any other code the network-error text. With null
			// loginInfo the extractor is given an empty string.
			String code = ErrorMessageMapper.extractErrorCode(loginInfo != null ? loginInfo.getMessage() : "");
			if ("11107".equals(code)) {
				errorMsg = "上传的图片太大，请选择其他图片重试";
			} else if ("11108".equals(code)) {
				errorMsg = "不支持图片文件扩展名";
			} else if ("11109".equals(code) ||
					   "11110".equals(code)) {
				errorMsg = "上传的图片不符合规范，请选择其他图片重试";
			}else {
				errorMsg = "网络错误，请稍后重试";
			}
			result = new OperationResult(false, errorMsg);
		}
		
		return result;
	}

    /**
     * A null or empty token comes back unchanged, so callers can receive null. Otherwise the token
     * is appended to a fixed avatar base path; for example, token "abc" gives a URL ending in
     * "abc".
     */
    public String buildAvatarUrl(String token) {
		if (TextUtils.isEmpty(token)) {
			return token;
		}
    	
		String url = "http://avatar.example/v2/usericon/" + token;
		return url;
    }
}
