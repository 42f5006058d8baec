/*
 * Uploads one local file to a configured endpoint as a raw POST body and turns the JSON reply into
 * an UploadResult. upload builds signed query parameters and wraps them with the file in an
 * UploadRequest. It hands that request to NetworkManager with an UploadResponseCallback, then asks
 * the callback to parse the bytes it kept during the call. Subclasses supply the file type, the
 * config key for the endpoint URL and the module name, and may enable retries through the
 * protected fields. The callback instance carries the reply text from the network call to the
 * parsing step.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.entity.UploadResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractResponseHandler;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

public abstract class FileUploadProtocol {
	/**
	 * Keeps the raw reply as text so parseUploadResult can fill an UploadResult after
	 * NetworkManager.execute returns; both error hooks are empty, so an HTTP error leaves
	 * jsonString as it was.
	 */
	private static class UploadResponseCallback extends AbstractResponseHandler {
		
		/**
		 * The reply body decoded as UTF-8; it stays null until setContext receives a non-empty
		 * body.
		 */
		private String jsonString;
		
		@Override
		public void getResponseData(Object keys) {
			parseUploadResult((UploadResult) keys);
		}

		/**
		 * A null or empty body is ignored, so jsonString keeps its previous value; a decoding
		 * error is only logged.
		 */
		@Override
		public void setContext(byte[] data) {
			if (data == null || data.length == 0) {
				return;
			}
			try {
				jsonString = new String(data, "UTF-8");
				if(DebugLog.isDebug)
					DebugLog.logMessage("UPLOAD_FILE", "jsonString is " + jsonString);
			} catch (UnsupportedEncodingException e) {
				DebugLog.logException(e);
			}

		}
		
		/**
		 * Sets status and error_code first, then the file URL and name from the nested data
		 * object. Any exception, including a null jsonString or a missing key, lands in the catch,
		 * which overrides status with 0 but keeps any fields already set.
		 */
		public void parseUploadResult(UploadResult result) {
			try {
				JSONObject jObj = new JSONObject(jsonString);
				result.setStatus(jObj.getInt("status"));
				result.setErrorCode(jObj.getInt("error_code"));
				// getString throws when data is absent, which ends in the catch. An empty data
				// string gives an empty file URL and leaves the file name untouched. A non-empty
				// value must be a JSON object, or getJSONObject throws. optString gives "" for a
				// missing fileurl or filename.
				if(TextUtils.isEmpty(jObj.getString("data"))){
					result.getData().setFileUrl("");
				}else{
					JSONObject jData = jObj.getJSONObject("data");
					result.getData().setFileUrl(jData.optString("fileurl"));
					result.getData().setFileName(jData.optString("filename"));
				}
				if(DebugLog.isDebug)
					DebugLog.logMessage("postFileEntity", "data is " + result.getData().getFileUrl());
			} catch (Exception ex) {
				result.setStatus(0);
				DebugLog.logException(ex);
			}
			
		}

		/**
		 * Asks for the reply as raw bytes, the form setContext decodes.
		 */
		@Override
		public NetworkResponseTypes.ResponseType getResponseType() {
			return NetworkResponseTypes.ResponseType.BYTES;
		}

		@Override
		public void onContentException(int statusCode, String statusLine,
				int responseLength, byte[] errorContent) {
			
		}

		@Override
		public void onHeaderException(int statusCode, String statusLine,
				int responseLength, Header[] headers) {
			
		}
	}

	/**
	 * Not static, because getUrl and getRequestModuleName call the enclosing protocol's abstract
	 * getUrlConfigKey and getModuleName, and the body uses its getContentType.
	 */
	private class UploadRequest extends BaseRequest {
		private Hashtable<String, String> params;

		private File file;

		public UploadRequest(Hashtable<String, String> params, File file) {
			this.params = params;
			this.file = file;
		}

		/**
		 * Sends the file itself as the body, using the enclosing getContentType; a missing file or
		 * a directory gives no body.
		 */
		@Override
		public HttpEntity getPostRequestEntity() {
			if (file != null
					&& file.exists()
					&& !file.isDirectory()) {
				return new FileEntity(file,getContentType());
			}
			return null;
		}

		/**
		 * Uses the configured URL for the subclass key and falls back to the fixed default when
		 * that is null or empty. It then appends every parameter as the query string, so the
		 * signed fields travel in the URL while the file fills the body.
		 */
		@Override
		public String getUrl() {
			String url = ConfigManager.getInstance().getConfigValue(getUrlConfigKey());
			if (url == null || TextUtils.isEmpty(url)) {
				url = "http://imstore.upload.example/stream_upload";
			}
			url += "?" + buildQuery(params);
			return url;
		}

		@Override
		public String getRequestModuleName() {
			return getModuleName();
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

	}

	/**
	 * 文件类型
	 */
	public abstract String getFileType();
	
	/**
	 * Retry settings read by upload and left to subclasses; with these defaults upload makes a
	 * single attempt and never sleeps.
	 */
	protected boolean useRetry = false;
	protected int retryCount = 0;
	protected int retryInterval = 0;
	
	/**
	 * 获取相应的URL对应的ConfigKey
	 */
	public abstract ConfigKey getUrlConfigKey();
	public abstract String getModuleName();
	
	
	/**
	 * 上传一个文件，支持重试与重试间隔
	 */
	public UploadResult upload(File file) {
		// A null, missing or directory file returns status -1 without any network call. Every
		// other path returns this same result object, filled by the callback's parser even when
		// the request fails.
		UploadResult result = new UploadResult();
		if (file == null
				|| !file.exists()
				|| file.isDirectory()) {
			result.setStatus(-1);
			return result;
		}
		String appid = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID);
		String priKey = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_PRIVATE_KEY);
		int clientver = UserAccountUtils.getClientVersion(KGCommonApplication.getContext());
		String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
		// Seconds since the epoch; the same value goes into the key hash and the clienttime
		// parameter, so the two always match.
		long clienttime = System.currentTimeMillis() / 1000;
		String key = "";
		Md5Utils md5Utils = new Md5Utils();
		// The key is the lowercase MD5 of appid, private key, client version and client time
		// joined with no separator. For example, clientver 100 and clienttime 1700 make the hashed
		// text end in "1001700". The private key is only hashed and is never put in params.
		key = md5Utils.md5(appid + priKey + clientver + clienttime);
		key = key.toLowerCase();

		// Hashtable throws on null values, so each value put here must be non-null. type is added
		// only when the subclass gives a non-empty one, and extend_name is "" for a file without
		// an extension.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("appid", appid);
		params.put("clientver", clientver+"");
		params.put("mid", mid);
		params.put("clienttime", clienttime+"");
		params.put("key", key);
		if (!TextUtils.isEmpty(getFileType()))
			params.put("type", getFileType());
		params.put("extend_name", getExtension(file));

		UploadRequest request = new UploadRequest(params, file);
		UploadResponseCallback callback = new UploadResponseCallback();
		NetworkManager manager = NetworkManager.getInstance();
		// Retries happen only when useRetry is true: up to retryCount more attempts after a
		// failed one, retryInterval ms apart. Otherwise the upload is tried once.
		int attempts = useRetry ? Math.max(0, retryCount) + 1 : 1;  //配置重试次数与重试间隔
		// Example: useRetry true, retryCount 2 and retryInterval 500 give attempts 3. A failure on
		// attempt 1 or 2 sleeps 500 ms and tries again, while a failure on attempt 3 ends the
		// loop; a negative retryCount still allows one attempt. A normal return from execute
		// breaks at once, whatever status was parsed.
		for (int attempt = 1; attempt <= attempts; attempt++) {
			try {
				manager.execute(request, (ResponseHandler) callback);
				callback.parseUploadResult(result);
				break;
			} catch (Exception e) {
				// Parsing still runs on failure, so the result shows whatever reply was stored, or
				// status 0 when nothing parses. An interrupt during the pause restores the
				// interrupt flag and stops retrying.
				callback.parseUploadResult(result);
				DebugLog.logException(e);
				if (attempt < attempts && retryInterval > 0) {
					try {
						Thread.sleep(retryInterval);
					} catch (InterruptedException interrupted) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Convenience overload for a path string; a null path makes the File constructor throw before
	 * any check.
	 */
	public UploadResult upload(String imagePath) {
		File file = new File(imagePath);
		return upload(file);
	}
	
	/**
	 * Joins key=value pairs with &, URL-encoding only the values as UTF-8; the keys go in as
	 * given. Hashtable iteration order is not insertion order, so the parameter order in the URL
	 * is not fixed. For example, {appid=1, type=a b} may give type=a+b&appid=1.
	 */
	protected static String buildQuery(Hashtable<String, String> params){
		StringBuilder builder = new StringBuilder();
		
		for(String key : params.keySet()){
			if(builder.length() > 0){
				builder.append("&");
			}
			builder.append(key);
			builder.append("=");
			try {
				builder.append(URLEncoder.encode(params.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				builder.append("");
			}
		}
		
		return builder.toString();
	}
	
	protected String getContentType(){
		return "application/octet-stream";
	}
	
	/**
	 * Returns the text after the last dot of the file name, or "" for a missing file, a directory,
	 * a name with no dot, or a name ending in a dot. So photo.jpg gives jpg, archive.tar.gz gives
	 * gz, notes. gives "" and .hidden gives hidden.
	 */
	protected String getExtension(File file){
		if (file != null
				&& file.exists()
				&& !file.isDirectory()) {
			String path = file.getName();
			int index = path.lastIndexOf('.');
			if(index > -1 && index < path.length() - 1) {
				return path.substring(index+1);
			}
		}
		
		return "";
	}
}
