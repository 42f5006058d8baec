package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the url server's answer for a song: {"status": 1, "err_code": 0, "error": "", "data":
 * {...}} (the song's fields may also stand at the top). An answer with status 1 and a url gives
 * the song; otherwise its err_code (1 when it gives none) is the error. A charge answer (needCharge)
 * may be a preview of the song.
 */
public class UrlResponseHandler implements ResponseHandler<UrlResponse> {
    /** No answer could be read. */
    static final int ERROR_NO_ANSWER = 6;
    /** The answer is not the url server's JSON. */
    static final int ERROR_BAD_ANSWER = 9;

    private final boolean needCharge;
    private String content;
    private String failure;

    public UrlResponseHandler(boolean needCharge) {
        this.needCharge = needCharge;
    }

    @Override
    public void setContext(byte[] content) {
        this.content = content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    @Override
    public void getResponseData(UrlResponse data) {
        data.setResponse(content);
        if (content == null) {
            data.setError(ERROR_NO_ANSWER, failure);
            return;
        }
        try {
            JSONObject root = new JSONObject(content);
            JSONObject song = root.optJSONObject("data");
            if (song == null) {
                song = root;
            }
            int status = root.optInt("status", 1);
            int errCode = root.optInt("err_code", root.optInt("error_code"));
            CommNetSongUrlInfo info = CommNetSongUrlInfo.parse(song, needCharge);
            if (status == 1 && errCode == 0 && info.getUrl() != null) {
                data.setSongUrlInfo(info);
            } else {
                data.setError(errCode != 0 ? errCode : 1, root.optString("error", null));
            }
        } catch (JSONException e) {
            data.setError(ERROR_BAD_ANSWER, e.toString());
        }
    }

    @Override
    public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        failure = "HTTP " + statusCode + " " + message;
    }

    @Override
    public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        failure = message;
    }
}
