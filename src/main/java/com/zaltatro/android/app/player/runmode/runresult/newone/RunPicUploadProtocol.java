/*
 * Uploads an image in two chained HTTP requests and reports one outcome to a
 * PictureUploadCallback. uploadPicture checks the inputs, the network and the login, then posts
 * user and app details to the bssAuthorization URL. When that reply has status 1 and a non-empty
 * data.authorization, uploadToBucket posts the bytes to the bssUpload URL and sends that value as
 * the Authorization header. A status-1 upload reply with a non-empty x-bss-filename becomes a URL
 * passed to onSuccess. Every other path ends in notifyFailure: ProtocolError.client for local
 * checks and ProtocolError.server for replies and transport errors.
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
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
import com.zaltatro.ktv.android.protocol.PictureStreamUploadProtocol;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.framework.common.http.KtvHttpClient;

import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 上传图片中转类
 */

public class RunPicUploadProtocol extends BaseProtocol {

    /**
     * Tag for this class's own debug logs; the response callbacks log under the
     * PictureStreamUploadProtocol tag instead.
     */
    private final String logTag = "PlayerRunUploadPicProtocol2";

    /**
     * The inherited context is used below for the network check, string resources and the network
     * tip.
     */
    public RunPicUploadProtocol(Context context) {
        super(context);
    }
    /**
     * 上传图片
     */
    public void uploadPicture(final String type, final String uploadImageType,
          final byte[] data, final PictureStreamUploadProtocol.PictureUploadCallback callback) {

        // Each guard below reports a client error and returns before any request is made, so no
        // token is fetched; an empty type fails here.
        if (TextUtils.isEmpty(type)) {
            notifyFailure(callback, "图片参数错误", ProtocolError.client);
            return;
        }

        // A null or zero-length array is rejected here, because the same array later becomes the
        // request body.
        if (data == null || data.length <= 0) {
            notifyFailure(callback, "文件数据不存在", ProtocolError.client);
            return;
        }

        if (!DisplayUtil.isNetworkAvailable(context)) {
            notifyFailure(callback, context.getString(R.string.bnf), ProtocolError.client);
            return;
        }

        // The network-ready check applies only on the main thread, where it also shows a tip;
        // calls from a background thread, such as the io-thread upload from RunSharePresenter,
        // skip it. The callback then gets an empty message.
        if (!UserPrefs.isNetworkReady() && Looper.getMainLooper() == Looper.myLooper()) {
            DisplayUtils.showNetworkTip(context);
            notifyFailure(callback, "", ProtocolError.client);
            return;
        }

        // Both a logged-in user and a non-empty account name are needed, because the account name
        // is sent as the token parameter of the next request.
        if (!GlobalUser2.isLoggedIn() || TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
            notifyFailure(callback, "请先登录再上传哦", ProtocolError.client);
            return;
        }
        // 如果没有请求成功，就不再进行上传图片的操作
        /* 1. 获取 token */
        final ConfigKey verifyKey = KtvConfigKeys.bssAuthorization;
        // A missing token URL fails locally instead of issuing a request.
        final String verifyUrl = KtvConfigUrls.getConfigOrDefault(verifyKey);
        if (TextUtils.isEmpty(verifyUrl)) {
            notifyFailure(callback, "访问地址有误", ProtocolError.client);
            return;
        }
        DebugLog.log(logTag, "md5 before:" + data.length);
        // The empty first argument is the file name; the login account name goes in under the key
        // token.
        Hashtable<String, Object> verifyParams = buildTokenParams("", String.valueOf(GlobalUser2.getKugouUserId()),
              UserPrefs.getLoginAccountName());

        Header[] verifyHeaders = new Header[]{new BasicHeader("charset", "utf-8")};
        // Headers are set on the client just before each request; uploadToBucket sets its own
        // headers before the second request.
        httpClient.setHeaders(verifyHeaders);
        this.httpClient.post(verifyKey, verifyUrl, verifyParams, new KtvHttpClient.ResponseCallback() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body decodes to an empty string and ends in the empty-response failure
                // below.
                String response = decodeUtf8(bytes);

                if (DebugLog.isDebug) {
                    DebugLog.logMessage("response: " + response);
                }

                if (TextUtils.isEmpty(response)) {
                    notifyFailure(callback, "获取token返回内容为空", ProtocolError.server);
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status 1 counts as success; a missing status reads as 0 through optInt
                    // and takes the error_code branch, which reports code 0 if that key is missing
                    // too.
                    if (jo.optInt("status") == 1) {
                        JSONObject dataJson = jo.optJSONObject("data");
                        // If data is missing, dataJson is null and this call throws; the catch
                        // below reports it as a malformed token reply.
                        String authorization = dataJson.optString("authorization");
                        DebugLog.log("PictureStreamUploadProtocol", "authorization received:" + !TextUtils.isEmpty(authorization));
                        if (!TextUtils.isEmpty(authorization)) {
                            // 请求文件服务器
                            uploadToBucket(type, authorization, "", uploadImageType, data, callback);
                        } else {
                            notifyFailure(callback, "返回token信息为空", ProtocolError.server);
                        }
                    } else {
                        int code = jo.optInt("error_code");
                        notifyFailure(callback, "上传图片获取token出错：" + code, ProtocolError.server);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                    notifyFailure(callback, "获取token返回内容有错", ProtocolError.server);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s) {
                // Transport failures pass the client's message straight through, tagged as a
                // server error.
                notifyFailure(callback, s, ProtocolError.server);
            }
        });
    }

    /**
     * 2. 上传
     */
    private void uploadToBucket(final String type, String authorization, String fileName, final String uploadImageType,
          final byte[] data, final PictureStreamUploadProtocol.PictureUploadCallback callback) {
        final ConfigKey uploadKey = KtvConfigKeys.bssUpload;
        final String uploadUrl = KtvConfigUrls.getConfigOrDefault(uploadKey);
        // Checked separately because the upload URL is its own config entry, apart from the token
        // URL.
        if (TextUtils.isEmpty(uploadUrl)) {
            notifyFailure(callback, "地址有误", ProtocolError.client);
            return;
        }
        DebugLog.log(logTag, "uploadImage before:" + data.length);
        // uploadPicture always passes an empty fileName, so no filename parameter is sent on that
        // path.
        Hashtable<String, Object> uploadParams = buildUploadParams(type, fileName, uploadImageType);
        // The entity holds the raw bytes with a content type picked from uploadImageType; for
        // example, jpg gives image/jpeg.
        HttpEntity uploadEntity = buildRequestEntity(data, uploadImageType);
        // The token from step 1 travels only in this request's headers, together with the charset
        // header.
        Header[] uploadHeaders = new Header[]{new BasicHeader("Authorization", authorization),new BasicHeader("charset", "utf-8")};
        httpClient.setHeaders(uploadHeaders);
        httpClient.upload(uploadKey, uploadUrl, uploadParams, uploadEntity, new KtvHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = decodeUtf8(bytes);

                if (DebugLog.isDebug) {
                    DebugLog.logMessage("response: " + response);
                }

                if (TextUtils.isEmpty(response)) {
                    notifyFailure(callback, "返回内容为空", ProtocolError.server);
                    return;
                }

                try {
                    JSONObject jo = new JSONObject(response);
                    // Same status rule as the token reply: only 1 succeeds, otherwise error_code
                    // is reported.
                    if (jo.optInt("status") == 1) {
                        JSONObject data = jo.optJSONObject("data");
                        // The stored name comes back under x-bss-filename; a null data object
                        // throws here and is reported as a malformed reply.
                        String url = data.optString("x-bss-filename");
                        if (!TextUtils.isEmpty(url)) {
                            String imageUrl = buildImageUrl(url);
                            // Success is the only outcome delivered without notifyFailure, so it
                            // repeats the same null check.
                            if (callback != null) {
                                callback.onSuccess(imageUrl);
                            }
                        } else {
                            notifyFailure(callback, "返回图片地址为空", ProtocolError.server);
                        }
                    } else {
                        int code = jo.optInt("error_code");
                        notifyFailure(callback, "上传图片出错：" + code, ProtocolError.server);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                    notifyFailure(callback, "返回内容有错", ProtocolError.server);

                }
            }

            // Prepends a fixed host prefix with no scheme and does no escaping of the returned
            // name.
            private String buildImageUrl(String fileName) {
                String picUrl = "cdn.example/" + fileName;
                DebugLog.log("PictureStreamUploadProtocol", picUrl);
                return picUrl;
            }

            @Override
            public void onFailure(int i, Header[] headers, String s) {
                notifyFailure(callback, s, ProtocolError.server);
            }
        });
    }

    /**
     * Single exit for failures; a null callback drops the error silently, so callers may pass
     * null.
     */
    private void notifyFailure(PictureStreamUploadProtocol.PictureUploadCallback callback, String msg, ProtocolError type) {
        if (callback != null) {
            callback.onError(msg, type);
        }
    }

    /**
     * 填入获取 token 接口请求参数
     */
    private Hashtable<String, Object> buildTokenParams(String fileName, String userId, String token) {

        // Token request body: bucket runhistory, an empty filename, method POST, the user id, the
        // account name as token, plus the app id and the running app's version.
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        params.put("bucket", "runhistory");
        params.put("filename", "");
        params.put("method", "POST");
        params.put("userid", userId);
        params.put("token", token);

        params.put("appid", ConfigManager.getInstance().getConfigName(AppConstants.appIdKey));
        params.put("version", DisplayUtil.getVersion(KGCommonApplication.getContext()));
        return params;
    }

    /**
     * 将接口返回解析为字符串
     */
    private String decodeUtf8(byte[] data){

        try {

            // Any failure, including a null array, yields an empty string, so callers need only
            // the isEmpty check.
            return new String(data, "UTF-8");

        } catch (Exception e) {

            return "";

        }

    }

    /**
     * 填入文件上传接口请求参数
     */
    private Hashtable<String, Object> buildUploadParams(String type, String fileName, String extendName) {

        // filename is added only when it is non-empty; extendname carries the same extension that
        // also picks the content type.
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
     * 构建文件上传 Entity
     */
    private HttpEntity buildRequestEntity(byte[] data, String extendName) {

        if (DebugLog.isDebug) {
            DebugLog.logDebug(logTag, "data: " + data.length);
        }

        // Wraps the byte array so the upload request sends it as its body.
        RetryableBytesEntity entity = new RetryableBytesEntity(data);
        // An empty extension makes mimeTypeOf return an empty string, which falls back to
        // image/jpeg.
        String mimeType = mimeTypeOf(extendName);
        entity.setContentType(StringUtils.isEmpty(mimeType) ? "image/jpeg" : mimeType);

        if (DebugLog.isDebug) {
            DebugLog.logDebug(logTag, "data2: " + entity.getContentLength());
        }

        try {

            // Blocks the calling thread for 200 ms before the entity is returned; an interrupt
            // only cuts the pause short, is logged, and the entity is still returned.
            Thread.sleep(200);

        } catch (final InterruptedException e) {

            DebugLog.logException(e);

        }

        return entity;
    }

    /**
     * Extension-to-MIME map, built by the first call that has a non-empty extension and kept for
     * the life of the process.
     */
    private static HashMap<String, String> mimeTypes;

    private static String mimeTypeOf(String extendName) {

        if (StringUtils.isEmpty(extendName)) return "";

        if (mimeTypes == null) {

            mimeTypes = new HashMap<String, String>();

            // Keys are lowercase and the lookup is exact, so JPG or jpeg are not found.
            mimeTypes.put("jpg", "image/jpeg");
            mimeTypes.put("png", "image/png");
            mimeTypes.put("gif", "image/gif");
            mimeTypes.put("tif", "image/tiff");
            mimeTypes.put("bmp", "image/bmp");
            mimeTypes.put("webp", "image/webp");

        }

        // Returns null for any extension not listed above.
        return mimeTypes.get(extendName);
    }
}
