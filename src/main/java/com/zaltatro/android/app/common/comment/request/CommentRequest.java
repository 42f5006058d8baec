package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * Base of the comment requests that send a comment's content to a route of the comment service
 * (getRoute, such as "r=commentsv2/reply&") for the list named by getHash (its module code), as
 * BaseCommentContentRequest sends it. A reply names the comment answered, its writer and text;
 * the account that answers may be given by its name and avatar (sent as "platform" and "tag")
 * and by the flag of the lists answered as that account ("tagIconView", sent as "is_account").
 * A subclass adds its own pairs in appendParams after calling this one.
 */
public abstract class CommentRequest extends BaseCommentContentRequest {
    /** The answering account's name. */
    protected String localIconView;
    /** The answering account's avatar. */
    protected String mvIconView;
    /** "1" for a list that is answered as the account. */
    protected String tagIconView;

    private String childName;
    private String replyUserName;
    private String replyContent;

    /** The module code of the list. */
    protected abstract String getHash();

    /** The route of the service, ending with "&". */
    protected abstract String getRoute();

    /** The kind of request, sent as "type". */
    protected abstract int getRequestType();

    /**
     * An answer, in the list sourceId named childName, to the comment replyId that replyUserName
     * wrote (replyContent); a result without success when it could not be sent.
     */
    public CommentListResponse reply(String sourceId, String childName, String replyUserName,
                                     CommentContentEntity content, String replyId, String replyContent) {
        this.childName = childName;
        this.replyUserName = replyUserName;
        this.replyContent = replyContent;
        CommentResult result = request(sourceId, replyId, content == null ? "" : content.toJsonString());
        // The header tells the outcome as the callers read it: code 0 when the service took the
        // answer (status 1), else the service's error code (-1 when it gave none or wasn't reached).
        CommentListResponse.Header header = new CommentListResponse.Header();
        header.code = result != null && result.status == 1 ? 0 : (result == null || result.errCode == 0 ? -1 : result.errCode);
        header.message = result == null ? null : result.message;
        CommentListResponse response = new CommentListResponse(header, null);
        response.setResult(result);
        return response;
    }

    /** The pairs of the request before the base ones, each ending with "&". */
    protected StringBuffer appendParams(StringBuffer stringBuffer) {
        append(stringBuffer, "type", String.valueOf(getRequestType()));
        append(stringBuffer, "childrenname", childName);
        append(stringBuffer, "replyusername", replyUserName);
        append(stringBuffer, "replycontent", replyContent);
        append(stringBuffer, "platform", localIconView);
        append(stringBuffer, "tag", mvIconView);
        append(stringBuffer, "is_account", tagIconView);
        return stringBuffer;
    }

    @Override
    protected String getModuleCode() {
        return getHash();
    }

    @Override
    protected String getBaseUrl() {
        return getRoute() + appendParams(new StringBuffer()).toString();
    }

    private static void append(StringBuffer buffer, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            buffer.append(key).append('=').append(EncodeUtils.encode(value)).append('&');
        }
    }
}
