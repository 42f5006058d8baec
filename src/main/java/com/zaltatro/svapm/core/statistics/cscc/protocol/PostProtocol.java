/*
 * Uploads a byte payload as an encrypted and signed POST body, with optional compression, and
 * reads the status and error code from the JSON reply. postData deflates the bytes when asked,
 * encrypts them with AesUtil using CryptMgr's nonce as the key, signs the query parameters
 * together with the encrypted body through ParamSigner.signParams, and passes both to
 * HttpClientHelper.post. The response handler writes into the ResponseStatus that postData
 * returns, and its helper methods classify the outcome.
 */
package com.zaltatro.svapm.core.statistics.cscc.protocol;

import android.text.TextUtils;

import com.zaltatro.svapm.callback.TextResponseHandler;
import com.zaltatro.svapm.common.log.LogUtil;
import com.zaltatro.svapm.core.common.net.HttpClientHelper;
import com.zaltatro.svapm.core.statistics.cscc.CryptMgr;
import com.zaltatro.svapm.core.statistics.cscc.util.AesUtil;
import com.zaltatro.svapm.core.statistics.cscc.util.ParamSigner;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PostProtocol {
    /**
     * Chooses the base URL in postData; only the value 1 takes the second assignment.
     */
    private int type = 0;
    public PostProtocol(int type) {
        this.type = type;
    }

    /**
     * getErrorCode treats a zero errorCode as absent and falls back to errorMessage.
     */
    public static class ResponseStatus {
        public int  status;
        public int  errorCode;
        public String errorMessage;

        /**
         * With useConfig, error 1310 is also accepted. For example, status 0 with errorCode 1310
         * is recoverable only when useConfig is true, while 1311 is accepted either way.
         */
        public boolean isRecoverable(boolean useConfig) {
            if (useConfig) {
                return (status == 1 || errorCode == 1310 || errorCode == 1311);
            }
            return (status == 1 || errorCode == 1311);
        }

        /**
         * 有错误信息或错误码为1203、1299时返回true
         */
        public boolean isKnownError() {
            return !(TextUtils.isEmpty(errorMessage) && errorCode != 1203 && errorCode != 1299);
        }

        /**
         * The cookie checked here is the one sent as CryptMgr's sessionKey.
         */
        public boolean isCookieError() {
            return (errorCode == 1201 || errorCode == 1202);
        }

        /**
         * Returns a code of at least three characters. Success gives "0", padded to "990".
         * errorCode 1311 gives 1311 % 1000 = "311", and 1005 gives "5", padded to "995". With code
         * 0 the errorMessage is used as is, and a missing message pads from "" to "999".
         */
        public String getErrorCode() {
            String statusStr;
            if (status == 1) {
                statusStr = "0";
            } else {
                if (errorCode != 0) {
                    statusStr = String.valueOf(errorCode % 1000);
                } else {
                    statusStr = errorMessage;
                }
            }

            if (statusStr == null) {
                statusStr = "";
            }
            while (statusStr.length() < 3) {
                statusStr = "9" + statusStr;
            }

            return statusStr;
        }
    }

    /**
     * Null or empty sourceData returns a default status 0 without sending anything. timeStamp goes
     * into the signature unchanged, and ivSeed is sent only when it is positive.
     */
    public ResponseStatus postData(byte[] sourceData, boolean compress, long timeStamp, long ivSeed) {
        final ResponseStatus result = new ResponseStatus();

        if (sourceData == null || sourceData.length == 0) {
            return result;
        }
        byte[] dataToPost;
        int contentLength = 0;

        // The length parameter carries the uncompressed size only when compressing; uncompressed
        // uploads send 0.
        if (compress) {
            contentLength = sourceData.length;
            dataToPost = deflate(sourceData);
        } else {
            dataToPost = sourceData;
        }

        // An empty nonce makes encryptAes return dataToPost as it is, and a cipher error makes it
        // return null.
        byte[] encryptedData = AesUtil.encryptDefault(CryptMgr.getInstance().nonce, dataToPost);

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // Hashtable rejects null values, so sessionKey must be non-null or this put throws
        // NullPointerException outside the try block.
        params.put("cookie", CryptMgr.getInstance().sessionKey);
        params.put("length", Integer.valueOf(contentLength));

        if (ivSeed > 0) {
            params.put("", Long.valueOf(ivSeed));
        }
        // The encrypted bytes are appended to the signed string, so the signature covers exactly
        // the posted body. usePost true stores the app key under appid.
        Hashtable<String, Object> signedParams = ParamSigner.signParams(params, "1005", "", timeStamp,
                encryptedData, true);
        Iterator<Map.Entry<String, Object>> entryIter = signedParams.entrySet().iterator();
        String url = "";
        if (type ==1) {
            url = "";
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        try {
            urlBuilder.append("?");
            // String values were already URL-encoded by signParams; the Integer length and any
            // Long values are written through toString.
            while (entryIter.hasNext()) {
                Map.Entry<String, Object> entry = entryIter.next();
                urlBuilder.append(entry.getKey());
                urlBuilder.append("=");
                urlBuilder.append(entry.getValue());
                if (entryIter.hasNext()) {
                    urlBuilder.append("&");
                }
            }

            ByteArrayEntity entity = new ByteArrayEntity(encryptedData);

            HttpClientHelper.post(null, urlBuilder.toString(), entity, null, new TextResponseHandler() {

                @Override
                public void onFailure(int status, Header[] headers, String responseString, Throwable error) {
                    // Failures are only logged, so the returned status stays 0.
                    LogUtil
                            .debug(
                                    "CsccPostProtocol",
                                    "tongji postData onFailure .status:" + status + " responseString:"
                                            + responseString);
                }

                @Override
                public void onSuccess(int status, Header[] headers, String responseString) {
                    // The HTTP status code is not checked here. Because status is parsed before
                    // errcode, a reply without errcode still updates status.
                    try {
                        JSONObject ret = new JSONObject(responseString);
                        result.status = ret.getInt("status");
                        result.errorCode = ret.getInt("errcode");
                        LogUtil.debug("CsccPostProtocol", "tongji postData onSuccess .status:"
                                + result.status + " .errCode:" + result.errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compresses into zlib format with a default Deflater, draining 8 KB chunks until it finishes.
     * end() then releases the native compressor memory. Null input returns null.
     */
    private byte[] deflate(byte[] source) {
        if (source == null) {
            return null;
        }
        Deflater compressor = new Deflater();
        compressor.setInput(source);
        compressor.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8 * 1024];
        while (!compressor.finished()) {
            int i = compressor.deflate(buf);
            bos.write(buf, 0, i);
        }
        compressor.end();

        return bos.toByteArray();
    }
}
