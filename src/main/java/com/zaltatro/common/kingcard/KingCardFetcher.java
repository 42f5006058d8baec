/*
 * Fetches a blacklist from the URL configured under KING_CARD_URL and returns it as decrypted
 * text. fetchBlacklist sends a GET carrying the device mid and the stored uuid, and the handler
 * keeps the raw body as UTF-8. Once execute returns, the handler parses the JSON envelope,
 * Base64-decodes its data field and decrypts it with AES/CBC, keyed from the hex MD5 of the same
 * mid. Failures end in null or empty text rather than an exception reaching the caller.
 */
package com.zaltatro.common.kingcard;

import android.util.Base64;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class KingCardFetcher {
    private static String aesKey = "\u5927\u738b\u5361-\u9ed1\u540d\u5355";

    String fetchBlacklist() {
        // The same mid goes into both the request and the handler, because the decryption key is
        // derived from it.
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        KingCardRequest request = new KingCardRequest(mid);
        EncryptedResponseHandler handler = new EncryptedResponseHandler(mid);
        try {
            NetworkManager.getInstance().execute(request, handler);
            return handler.parseResponse();
        } catch (Exception e) {
            // Any exception from the request or from parsing is reported under this fixed code,
            // and the method then returns null.
            ExceptionReporter.getInstance().report(11301442, e);
        }
        return null;
    }

    private static class KingCardRequest extends BaseRequest {
        private String mid;

        public KingCardRequest(String mid) {
            this.mid = mid;
        }

        @Override
        public String getGetRequestParams() {
            // params is replaced before delegating to the base implementation, so on each call
            // only these two entries are set.
            params = new Hashtable<String, Object>();
            params.put("mid", mid);
            params.put("uuid", PreferenceManager2.getInstance().getUuid());
            return super.getGetRequestParams();
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getValue(ConfigKeys.KING_CARD_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "KingCard";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    /**
     * Keeps the raw response body for later parsing. Its data and error callbacks are empty, so a
     * failed request shows up only as a missing or unparseable body.
     */
    private static class EncryptedResponseHandler implements ResponseHandler<Object> {
        private String responseBody;
        private String midDigest;

        public EncryptedResponseHandler(String mid) {
            // Hex MD5 of mid. A 32-character digest gives 32 key bytes through getBytes, and the
            // IV reuses the first 16 of them.
            this.midDigest = Md5Utils.md5Hex(mid);
        }

        @Override
        public void setContext(byte[] body) {
            responseBody = new String(body, Charset.forName("UTF-8"));
        }

        @Override
        public void getResponseData(Object data) {
        }

        @Override
        public NetworkResponseTypes.Type getResponseType() {
            return NetworkResponseTypes.Type.BYTES;
        }

        @Override
        public void onHeaderException(int opId, String message, int statusCode, Header[] headers) {

        }

        @Override
        public void onContentException(int opId, String message, int statusCode, byte[] rawResponse) {

        }

        private String parseResponse() {
            try {
                JSONObject json = new JSONObject(responseBody);
                // optInt gives 0 for a missing status, so only an explicit status 1 goes on to
                // decryption. Any other value returns null.
                if (json.optInt("status") == 1) {
                    String data = json.optString("data");
                    // Malformed Base64 makes decode throw IllegalArgumentException, which is
                    // caught below and turned into null.
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    return decryptAes(bytes);
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            return null;
        }

        // 以 mid 的摘要作为 AES 密钥，取其前 16 字节作为 IV
        private String decryptAes(byte[] data) {
            try {
                // getBytes uses the platform default charset. For hex digits that is one byte per
                // character.
                byte[] keyByte = midDigest.getBytes();
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyByte, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(keyByte, 0, 16));
                byte[] result = cipher.doFinal(data);
                return new String(result);
            } catch (NoSuchAlgorithmException e) {
                DebugLog.logError(e);
            } catch (InvalidKeyException e) {
                DebugLog.logError(e);
            } catch (NoSuchPaddingException e) {
                DebugLog.logError(e);
            } catch (BadPaddingException e) {
                DebugLog.logError(e);
            } catch (IllegalBlockSizeException e) {
                DebugLog.logError(e);
            } catch (InvalidAlgorithmParameterException e) {
                DebugLog.logError(e);
            }
            // Any listed crypto failure, such as bad padding from a wrong key, yields empty text.
            // fetchBlacklist returns that empty text as is, unlike the null returned by
            // parseResponse.
            return "";
        }
    }

}
