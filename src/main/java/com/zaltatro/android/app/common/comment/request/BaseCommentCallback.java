/*
 * Collects a comment request's reply as raw bytes, decodes it into the UTF-8 string responseBody,
 * and keeps the HTTP status code and the performance record handed in through setContentInfo. The
 * body is filled both on a normal reply (setContext) and on a content error (onContentException),
 * so subclasses read responseBody the same way in either case. getResponseData does nothing here;
 * subclasses override it to turn that string into their result.
 */
package com.zaltatro.android.app.common.comment.request;

import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.common.apm.callback.ApmBaseCallback;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkResponseTypes;

import org.apache.http.Header;

public class BaseCommentCallback<T> extends ApmBaseCallback<T> implements NetConfig.ResponseCallback {
    /**
     * Stays null until a non-empty body arrives; a null or empty byte array leaves any earlier
     * value in place.
     */
    protected String responseBody;
    private int statusCode;
    // 网络请求,性能数据收集
    private ApmRecord contentInfo;

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public void setContext(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            try {
                responseBody = new String(bytes, "UTF-8");
            } catch (Exception e) {
                // A decoding failure is reported with a fixed code and leaves responseBody as it
                // was.
                CommentErrorReporter.reportException(11280588, e);
            }
        }
    }

    @Override
    public NetworkResponseTypes.ResponseType getResponseType() {
        // Asks for the reply as bytes, which setContext and onContentException then decode
        // themselves.
        return NetworkResponseTypes.ResponseType.BYTES;
    }

    @Override
    public boolean onStatusCode(int statusCode) {
        setStatusCode(statusCode);
        // The status is only stored, not checked. Returning true here and in the header and
        // message hooks accepts every status, header set and message.
        return true;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public ApmRecord getContentInfo() {
        return contentInfo;
    }

    @Override
    public void setContentInfo(ApmRecord contentInfo) {
        this.contentInfo = contentInfo;
    }

    @Override
    public boolean onResponseHeaders(Header[] headers) {
        return true;
    }

    @Override
    public boolean onResponseMessage(String message) {
        return true;
    }

    @Override
    public void onContentException(int code, String msg, int viewId, byte[] data) {
        if (data != null && data.length > 0) {
            try {
                // Error replies can carry a body too; decoding it here lets callers still parse
                // the server's error payload.
                responseBody = new String(data, "UTF-8");
            } catch (Exception e) {
                CommentErrorReporter.reportException(11280588, e);
            }
        }
    }

    @Override
    public void getResponseData(T arg0) {
    }

    @Override
    public void onHeaderException(int statusCode, String msg, int viewId, Header[] headers) {
    }
}
