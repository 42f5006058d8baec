package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.Header;

/**
 * Reads the answer of a BaseCloudRequest: the body comes AES-encrypted with the key and iv of the
 * request, which the handler is made with. Subclasses keep the body in setContext and parse it
 * in getResponseData.
 */
public abstract class BaseResponseHandler implements ResponseHandler<Object> {
    protected String key;
    protected String iv;
    /** Whether the last answer was parsed in full; subclasses set it while parsing. */
    protected boolean success;

    public BaseResponseHandler() {
    }

    public BaseResponseHandler(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    /** The body as text: decrypted with the request's key and iv, or as it came without them. */
    protected String decrypt(byte[] content) {
        if (content == null) {
            return null;
        }
        if (key == null || iv == null) {
            return new String(content, java.nio.charset.StandardCharsets.UTF_8);
        }
        return AesCipher.decrypt(content, "UTF-8", key, iv);
    }

    protected String decode(byte[] content) {
        return decrypt(content);
    }

    protected String decodeResponse(byte[] content) {
        return decrypt(content);
    }

    protected String decodeContent(byte[] content) {
        return decrypt(content);
    }

    /** Keeps the collect-list version that a cloud answer's data reports (total_ver) as the local one. */
    public static void updateListVersion(org.json.JSONObject data) {
        if (data != null && data.has("total_ver")) {
            com.zaltatro.common.prefs.PreferenceManager2.getInstance().setTotalVer(data.optInt("total_ver"));
        }
    }

    /** Keeps nothing of the body here; subclasses keep it in their own setContext. */
    @Override
    public void setContext(byte[] content) {
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
    }
}
