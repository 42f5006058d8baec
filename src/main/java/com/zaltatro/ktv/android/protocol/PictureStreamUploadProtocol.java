/*
 * Uploads an image in two network steps, reporting the outcome through a PictureUploadCallback.
 * uploadPicture checks inputs, network and login, names the file from the data's MD5, and asks the
 * authorization endpoint for a token. A status 1 reply with a non-empty authorization leads to
 * doUpload. doUpload posts the raw bytes with that token and turns the returned file name into a
 * full image URL. Every failure along the way goes through notifyError, and both steps set their
 * headers on the inherited httpClient just before their request.
 */
package com.zaltatro.ktv.android.protocol;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.retry.RetryableBytesEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.account.GlobalUser2;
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
 * BSS图片流上传
 */

public class PictureStreamUploadProtocol extends BaseProtocol
{
    /**
     * 上传回调
     */
    public static interface PictureUploadCallback
    {
        /**
         * 上传成功之后回调
         *
         * @param url 返回的Bss路径
         */
        public void onSuccess(String url);

        /**
         * 错误返回
         *
         * @param errMsg 返回错误信息
         * @param errorType 参照{@link ProtocolError}
         */
        public void onError(String errMsg, ProtocolError errorType);
    }

    /**
     * Tag used by most of the debug log calls in this class.
     */
    private final String logTag = "PictureStreamUploadBssProtocol";

    public PictureStreamUploadProtocol(Context context)
    {
        super(context);
    }

    /**
     * 上传图片
     *
     * @param type 图片类型，用作文件路径的前缀
     * @param extendName 图片的后缀名，为空时文件名使用jpg
     * @param data 图片文件内容
     */
    public void uploadPicture(String type, String extendName, byte[] data,
            PictureUploadCallback callback)
    {
        // Checks run in order and the first one that fails reports a client error and stops: empty
        // type, empty data, no network, network not ready on the main thread, then not logged in.
        if (TextUtils.isEmpty(type))
        {
            notifyError(callback, "\u56fe\u7247\u53c2\u6570\u9519\u8bef", ProtocolError.client);
            return;
        }

        if (data == null || data.length <= 0)
        {
            notifyError(callback, "\u6587\u4ef6\u6570\u636e\u4e0d\u5b58\u5728", ProtocolError.client);
            return;
        }

        if (!DisplayUtil.isNetworkAvailable(context))
        {
            notifyError(callback, context.getString(R.string.ktv_no_network),
                    ProtocolError.client);
            return;
        }

        // This check applies only on the main thread, where it also shows a network tip and
        // reports an empty message; on other threads the upload goes ahead.
        if (!UserPrefs.isNetworkReady() && Looper.getMainLooper() == Looper.myLooper())
        {
            DisplayUtils.showNetworkTip(context);
            notifyError(callback, "", ProtocolError.client);
            return;
        }

        // Both the login flag and a non-empty account name are required, because the account name
        // is sent as the token parameter below.
        if (!GlobalUser2.isLoggedIn() || TextUtils.isEmpty(UserPrefs.getLoginAccountName()))
        {
            notifyError(callback, "\u8bf7\u5148\u767b\u5f55\u518d\u4e0a\u4f20\u54e6", ProtocolError.client);
            return;
        }

        {
            // get bss token
            final ConfigKey bssAuthorization = KtvConfigKeys.bssAuthorization;
            // The token endpoint comes from config or its default; an empty value ends the upload
            // with a client error.
            String url = KtvConfigUrls.getConfigOrDefault(bssAuthorization);

            if (TextUtils.isEmpty(url))
            {
                notifyError(callback, "\u8bbf\u95ee\u5730\u5740\u6709\u8bef", ProtocolError.client);
                return;
            }

            DebugLog.info(logTag, "md5 before:" + data.length);
            // 文件名使用文件内容的md5
            String fileMd5 = Md5Utils.digestHex(data);
            // Because the name is derived from the content, the same bytes from the same user with
            // the same type and suffix always map to the same path.
            if (TextUtils.isEmpty(fileMd5))
            {
                notifyError(callback, "\u8ba1\u7b97\u6587\u4ef6\u540d\u9519\u8bef\uff0c\u8bf7\u91cd\u8bd5\u4e00\u4e0b\u770b\u770b", ProtocolError.client);
                return;
            }
            // 文件名格式：类型/用户id/md5.后缀，后缀不带点号
            String suffix = TextUtils.isEmpty(extendName) ? "jpg" : extendName;
            // Example: type "avatar", user id 1001 and a null extendName give
            // "avatar/1001/<md5>.jpg"; an extendName of "png" gives ".png" instead.
            final String fileName = type + "/" + GlobalUser2.getKugouUserId() + "/" + fileMd5 + "."
                    + suffix;

            // Sends the user id as a string and the login account name under the token key.
            Hashtable<String, Object> params = buildTokenParams(fileName,
                    String.valueOf(GlobalUser2.getKugouUserId()), UserPrefs.getLoginAccountName());

            Header header1 = new BasicHeader("charset", "utf-8");
            Header[] headers = new Header[]
            {
                header1
            };
            // Headers are set on the client before the request that uses them; doUpload later
            // replaces them with a set that adds Authorization.
            httpClient.setHeaders(headers);
            httpClient.requestWithParams(bssAuthorization, url, params,
                    new KtvHttpClient.ResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody)
                        {
                            // A null or undecodable body comes back as an empty string and falls
                            // into the empty-response branch.
                            String result = bytesToString(responseBody);
                            // Only the length is logged here because the body carries
                            // authorization data.
                            if (DebugLog.isDebug)
                            {
                                // 返回内容包含授权信息，只记录长度
                                DebugLog.print("response length: " + result.length());
                            }

                            if (TextUtils.isEmpty(result))
                            {
                                notifyError(callback, "\u83b7\u53d6token\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a", ProtocolError.server);
                            }
                            else
                            {
                                try
                                {
                                    JSONObject json = new JSONObject(result);
                                    // optInt returns 0 when status is missing or not numeric, so
                                    // such replies take the error branch.
                                    int status = json.optInt("status");

                                    if (status == 1)
                                    {
                                        // If "data" is absent, jo is null and the next call
                                        // throws; the catch below reports that as a server error.
                                        JSONObject jo = json.optJSONObject("data");
                                        String authorization = jo.optString("authorization");
                                        DebugLog.info("PictureStreamUploadProtocol",
                                                "authorization:" + (TextUtils.isEmpty(authorization) ? "" : "***"));
                                        if (!TextUtils.isEmpty(authorization))
                                        {
                                            // The same fileName is passed on, so the upload
                                            // targets the path the token was requested for;
                                            // extendName is passed unchanged and may be null.
                                            doUpload(type, authorization, fileName, extendName,
                                                    data, callback);
                                        }
                                        else
                                        {
                                            notifyError(callback, "\u8fd4\u56detoken\u4fe1\u606f\u4e3a\u7a7a",
                                                    ProtocolError.server);
                                        }

                                    }
                                    else
                                    {
                                        // error_code defaults to 0 when absent, so the message
                                        // then ends in 0.
                                        int code = json.optInt("error_code");
                                        notifyError(callback, "\u4e0a\u4f20\u56fe\u7247\u83b7\u53d6token\u51fa\u9519\uff1a" + code,
                                                ProtocolError.server);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Any parse or runtime error in handling the reply becomes a
                                    // generic server error.
                                    DebugLog.error(e);
                                    notifyError(callback, "\u83b7\u53d6token\u8fd4\u56de\u5185\u5bb9\u6709\u9519", ProtocolError.server);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String error_msg)
                        {
                            // Transport-level failures pass the client's error message straight
                            // through.
                            notifyError(callback, error_msg, ProtocolError.server);
                        }

                    });
        }
    }

    /**
     * Second step, reached only after a non-empty authorization arrives. It posts the bytes as the
     * request body and, on a status 1 reply, maps data's x-bss-filename to a full URL for
     * onSuccess.
     */
    private void doUpload(String type, String token, String fileName, String extendName,
            byte[] data, final PictureUploadCallback callback)
    {
        ConfigKey bssUpload = KtvConfigKeys.bssUpload;
        // An empty upload endpoint is reported as a client error even though a token was already
        // obtained.
        String url = KtvConfigUrls.getConfigOrDefault(bssUpload);
        if (TextUtils.isEmpty(url))
        {
            notifyError(callback, "\u5730\u5740\u6709\u8bef", ProtocolError.client);
            return;
        }

        DebugLog.info(logTag, "uploadImage before:" + data.length);
        // Holds the type, the MD5-based file name and the extension, with a null extension sent as
        // an empty string.
        Hashtable<String, Object> params = buildUploadParams(type, fileName, extendName);

        // The body's MIME type comes from the extension, with image/jpeg as the fallback.
        HttpEntity he = createRequestBody(data, extendName);
        // The token from the first step is sent verbatim as the Authorization header.
        Header header1 = new BasicHeader("Authorization", token);
        Header header2 = new BasicHeader("charset", "utf-8");
        Header[] headers = new Header[]
        {
                header1, header2
        };
        // Replaces the charset-only header set that the token step left on the client.
        httpClient.setHeaders(headers);
        httpClient.requestWithEntity(bssUpload, url, params, he,
                new KtvHttpClient.ResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] responseHeaders, byte[] responseBody)
                    {
                        String result = bytesToString(responseBody);
                        if (DebugLog.isDebug)
                        {
                            // Unlike the token step, the full reply is logged in debug builds.
                            DebugLog.print("response: " + result);
                        }

                        if (TextUtils.isEmpty(result))
                        {
                            notifyError(callback, "\u8fd4\u56de\u5185\u5bb9\u4e3a\u7a7a", ProtocolError.server);
                        }
                        else
                        {
                            try
                            {
                                JSONObject json = new JSONObject(result);
                                // Uses the same status convention as the token reply: 1 means
                                // success, and anything else, including a missing status, is an
                                // error.
                                int status = json.optInt("status");

                                if (status == 1)
                                {
                                    JSONObject jo = json.optJSONObject("data");
                                    // The server returns a relative file name; it is only turned
                                    // into a full URL when it is non-empty.
                                    String url = jo.optString("x-bss-filename");
                                    if (!TextUtils.isEmpty(url))
                                    {
                                        url = buildImageUrl(url);
                                        if (callback != null)
                                        {
                                            callback.onSuccess(url);
                                        }
                                    }
                                    else
                                    {
                                        notifyError(callback, "\u8fd4\u56de\u56fe\u7247\u5730\u5740\u4e3a\u7a7a", ProtocolError.server);
                                    }

                                }
                                else
                                {
                                    int code = json.optInt("error_code");
                                    notifyError(callback, "\u4e0a\u4f20\u56fe\u7247\u51fa\u9519\uff1a" + code, ProtocolError.server);
                                }
                            }
                            catch (Exception e)
                            {
                                DebugLog.error(e);
                                notifyError(callback, "\u8fd4\u56de\u5185\u5bb9\u6709\u9519", ProtocolError.server);
                            }
                        }
                    }

                    // Plain concatenation: a name such as "avatar/1001/ab.jpg" becomes the fixed
                    // base address followed by that path, with no encoding.
                    private String buildImageUrl(String fileName)
                    {
                        String baseUrl="http://images.example/";
                        String url = baseUrl+ fileName;
                        DebugLog.info("PictureStreamUploadProtocol",url);
                        return url;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String error_msg)
                    {
                        notifyError(callback, error_msg, ProtocolError.server);
                    }

                });
    }

    /**
     * Decodes the bytes as UTF-8 and returns an empty string for null input or any decoding
     * exception, so callers treat both as an empty reply.
     */
    private String bytesToString(byte[] bytes)
    {
        String result = "";
        try
        {
            result = new String(bytes, "UTF-8");
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Static lookup from a dot-less extension to a MIME type, created on first use and shared by
     * all instances.
     */
    private static HashMap<String, String> MIME_TYPE_MAP;

    /**
     * Returns an empty string for an empty extension and null for one not in the map; matching is
     * case-sensitive, so "JPG" gives null.
     */
    private static String getMimeType(String extension)
    {
        if (StringUtils.isEmpty(extension))
        {
            return "";
        }

        if (MIME_TYPE_MAP == null)
        {
            MIME_TYPE_MAP = new HashMap<String, String>();
            MIME_TYPE_MAP.put("jpg", "image/jpeg");
            MIME_TYPE_MAP.put("png", "image/png");
            MIME_TYPE_MAP.put("gif", "image/gif");
            MIME_TYPE_MAP.put("tif", "image/tiff");
            MIME_TYPE_MAP.put("bmp", "image/bmp");
            MIME_TYPE_MAP.put("webp", "image/webp");
        }

        return MIME_TYPE_MAP.get(extension);
    }

    /**
     * Wraps the bytes in a RetryableBytesEntity with a MIME type. Example: "png" gives image/png,
     * while "PNG", null or "heic" all fall back to image/jpeg.
     */
    private HttpEntity createRequestBody(byte[] data, String extendName)
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "data: " + data.length);
        }
        RetryableBytesEntity he = new RetryableBytesEntity(data);
        String mimeType = getMimeType(extendName);
        if (StringUtils.isEmpty(mimeType))
        {
            mimeType = "image/jpeg";
        }
        he.setContentType(mimeType);

        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "data2: " + he.getContentLength());
        }
        try
        {
            Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
            DebugLog.error(e);
        }

        return he;
    }

    /**
     * Upload query parameters: the fixed "ksong" bucket, the image type, the full file name and
     * the extension.
     */
    private Hashtable<String, Object> buildUploadParams(String imgType, String fileName,
            String extendname)
    {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("bucket", "ksong");
        params.put("type", imgType);
        params.put("filename", fileName);
        params.put("extendname", extendname == null ? "" : extendname);
        return params;
    }

    /**
     * Token request parameters: the same bucket and file name, the HTTP method the upload will
     * use, the user id, the account name sent as token, the configured app id and the app version.
     */
    private Hashtable<String, Object> buildTokenParams(String fileName, String userId, String token)
    {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("bucket", "ksong");
        params.put("filename", fileName);
        params.put("method", "POST");
        params.put("userid", userId);
        params.put("token", token);
        params.put("appid", ConfigManager.getInstance().getConfigName(AppConstants.appId));
        params.put("version", DisplayUtil.getVersion(KGCommonApplication.getContext()));
        return params;
    }

    /**
     * Single exit for every failure in this class; with a null callback, errors are dropped
     * without notice.
     */
    private void notifyError(PictureUploadCallback callback, String errMsg, ProtocolError errorType)
    {
        if (callback != null)
        {
            callback.onError(errMsg, errorType);
        }
    }

}
