/*
 * Uploads a run-history byte payload in two HTTP steps. upload checks its input, the network state
 * and the login, then asks the bssAuthorization URL for an authorization value. When that reply
 * has status 1 and a non-empty data.authorization, uploadImage posts the bytes to the bssUpload
 * URL with that value in an Authorization header. Any failure ends the chain through notifyError,
 * tagged client for local checks and server for reply problems. A reply with status 1 and a
 * non-empty x-bss-filename reaches callback.onSuccess.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.retry.RetryableBytesEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.framework.common.http.KtvHttpClient;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class RunDataUploadProtocol extends BaseProtocol {

	/**
	 * Log tag for the length traces in upload, uploadImage and buildEntity.
	 */
	private final String tag = "PlayerRunUploadPicProtocol2";

	public RunDataUploadProtocol(Context context) {
		super(context);
	}

	/**
	 * The checks run in order and stop at the first failure, so an empty type is reported before
	 * empty data and a missing network before login. No request is sent unless every check passes.
	 */
	public void upload(final String type, final byte[] data, final UploadCallback callback) {
		if (TextUtils.isEmpty(type)) {
			notifyError(callback, "文件参数错误", ProtocolError.client);
			return;
		}

		if (data == null || data.length <= 0) {
			notifyError(callback, "文件数据不存在", ProtocolError.client);
			return;
		}

		if (!DisplayUtil.isNetworkAvailable(context)) {
			notifyError(callback, context.getString(R.string.bnf), ProtocolError.client);
			return;
		}

		// The not-ready case only blocks on the main thread, where a network tip is shown and an
		// empty message is reported. On any other thread the upload goes on.
		if (!UserPrefs.isNetworkReady() && Looper.getMainLooper() == Looper.myLooper()) {
			DisplayUtils.showNetworkTip(context);
			notifyError(callback, "", ProtocolError.client);
			return;
		}
		// Both a logged-in user and a non-empty account name are required, because the account
		// name is sent as the token parameter below.
		if (GlobalUser2.isLoggedIn() && !TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
			// 已登录，继续上传
		} else {
			notifyError(callback, "请先登录再上传哦", ProtocolError.client);
			return;
		}

		ConfigKey configKey = KtvConfigKeys.bssAuthorization;
		String url = KtvConfigUrls.getConfigOrDefault(configKey);
		if (TextUtils.isEmpty(url)) {
			notifyError(callback, "访问地址有误", ProtocolError.client);
			return;
		}
		DebugLog.logDebug(tag, "md5 before:" + data.length);

		// The user id and the account name become the userid and token fields of the authorization
		// request.
		Hashtable<String, Object> params = buildTokenParams("", String.valueOf(GlobalUser2.getKugouUserId()), UserPrefs.getLoginAccountName());
		Header[] headers = new Header[] {
				new BasicHeader("charset", "utf-8")
		};
		// Headers are set on the inherited httpClient just before each request. uploadImage sets
		// its own array, adding the Authorization header, before it posts.
		httpClient.setHeaders(headers);
		httpClient.requestWithParams(configKey, url, params, new KtvHttpClient.ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = toUtf8String(responseBody);
				if (DebugLog.isDebug) {
					DebugLog.logDebug("xfeng", "response: " + content);
				}
				if (TextUtils.isEmpty(content)) {
					notifyError(callback, "获取token返回内容为空", ProtocolError.server);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only status 1 counts as success. A missing data object leaves dataJson null,
					// and the exception that follows is caught below and reported as a malformed
					// reply.
					if (jsonObject.optInt("status") == 1) {
						JSONObject dataJson = jsonObject.optJSONObject("data");
						String authorization = dataJson.optString("authorization");
						DebugLog.logDebug("xfeng", "authorization length:" + authorization.length());
						if (!TextUtils.isEmpty(authorization)) {
							// Because the file name is "", buildUploadParams leaves out the
							// filename field.
							uploadImage(type, authorization, "", data, callback);
						} else {
							notifyError(callback, "返回token信息为空", ProtocolError.server);
						}
					} else {
						int errorCode = jsonObject.optInt("error_code");
						notifyError(callback, "上传文件获取token出错：" + errorCode, ProtocolError.server);
					}
				} catch (Exception e) {
					DebugLog.logException(e);
					notifyError(callback, "获取token返回内容有错", ProtocolError.server);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content) {
				notifyError(callback, content, ProtocolError.server);
			}
		});
	}

	/**
	 * Second step, reached only from a token reply with a non-empty authorization. On success it
	 * reports the value of x-bss-filename.
	 */
	private void uploadImage(String type, String authorization, String fileName, byte[] data, final UploadCallback callback) {

		ConfigKey configKey = KtvConfigKeys.bssUpload;
		String url = KtvConfigUrls.getConfigOrDefault(configKey);
		if (TextUtils.isEmpty(url)) {
			notifyError(callback, "地址有误", ProtocolError.client);
			return;
		}
		DebugLog.logDebug(tag, "uploadImage before:" + data.length);
		// With fileName "", the params hold just three keys: bucket runhistory, the caller's type,
		// and extendname txt.
		Hashtable<String, Object> params = buildUploadParams(type, fileName, "txt");
		HttpEntity entity = buildEntity(data);
		Header[] headers = new Header[]{
				new BasicHeader("Authorization", authorization),
				new BasicHeader("charset", "utf-8")
		};
		httpClient.setHeaders(headers);
		httpClient.postEntity(configKey, url, params, entity, new KtvHttpClient.ResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = toUtf8String(responseBody);
				if (DebugLog.isDebug) {
					DebugLog.logDebug("xfeng", "response: " + content);
				}
				if (TextUtils.isEmpty(content)) {
					notifyError(callback, "返回内容为空", ProtocolError.server);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Same status and null-data handling as the token reply. An exception thrown
					// by callback.onSuccess is also caught here and turned into an onError call.
					if (jsonObject.optInt("status") == 1) {
						JSONObject data = jsonObject.optJSONObject("data");
						String fileUrl = data.optString("x-bss-filename");
						if (!TextUtils.isEmpty(fileUrl)) {
							if (callback != null) {
								callback.onSuccess(fileUrl);
							}
						} else {
							notifyError(callback, "返回文件地址为空", ProtocolError.server);
						}
					} else {
						int errorCode = jsonObject.optInt("error_code");
						notifyError(callback, "上传文件出错：" + errorCode, ProtocolError.server);
					}
				} catch (Exception e) {
					DebugLog.logException(e);
					notifyError(callback, "返回内容有错", ProtocolError.server);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content) {
				notifyError(callback, content, ProtocolError.server);
			}
		});
	}

	/**
	 * All errors go through this one method, so a null callback is tolerated on every path.
	 */
	private void notifyError(UploadCallback callback, String errorMsg, ProtocolError type) {
		if (callback != null) {
			callback.onError(errorMsg, type);
		}
	}

	/**
	 * Builds the authorization request from a fixed bucket runhistory, an empty filename and
	 * method POST, plus the user id, the account name, the configured app id and the app version.
	 */
	private Hashtable<String, Object> buildTokenParams(String type, String userId, String token) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("bucket", "runhistory");
		params.put("filename", "");
		params.put("method", "POST");
		params.put("userid", userId);
		params.put("token", token);
		params.put("appid", ConfigManager.getInstance().getConfigName(AppConstants.bssAppIdKey));
		params.put("version", DisplayUtil.getVersion(KGCommonApplication.getContext()));
		return params;
	}

	/**
	 * Null or undecodable bytes leave the empty default, which callers then report as an empty
	 * reply.
	 */
	private String toUtf8String(byte[] data) {
		String defaultString = "";
		try {
			defaultString = new String(data, "UTF-8");
		} catch (Exception ignore) {}
		return defaultString;
	}

	private Hashtable<String, Object> buildUploadParams(String type, String fileName, String extendName) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("bucket", "runhistory");
		params.put("type", type);
		if (!TextUtils.isEmpty(fileName)) {
			params.put("filename", fileName);
		}
		params.put("extendname", extendName);
		return params;
	}

	/**
	 * Wraps the bytes in a RetryableBytesEntity typed text/plain to serve as the POST body.
	 */
	private HttpEntity buildEntity(byte[] data) {
		if (DebugLog.isDebug) {
			DebugLog.logDetail(tag, "data: " + data.length);
		}
		RetryableBytesEntity entity = new RetryableBytesEntity(data);
		entity.setContentType("text/plain");
		if (DebugLog.isDebug) {
			DebugLog.logDetail(tag, "data2: " + entity.getContentLength());
		}
		// 延时0.2秒后返回
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			DebugLog.logException(e);
		}
		return entity;
	}

	/**
	 * onSuccess receives the x-bss-filename value. onError receives a message, possibly empty, and
	 * whether the failure was found locally (client) or in a reply (server).
	 */
	public interface UploadCallback {
		void onSuccess(String path);

		void onError(String errorMsg, ProtocolError type);
	}
}
