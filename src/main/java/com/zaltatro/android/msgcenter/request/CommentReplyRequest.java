/*
 * Builds the request that posts a reply to a comment. It extends CommentRequest with a fixed
 * route, request type 2 and the given object hash. When like parameters are set with likeReply
 * true, it appends the like flag, the liked user's id and the URL-encoded liked content after the
 * base parameters.
 */
package com.zaltatro.android.msgcenter.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.request.CommentRequest;
import com.zaltatro.common.utils.EncodeUtils;

public class CommentReplyRequest extends CommentRequest {

    private String hash;
    private ReplyLikeParams likeParams;

    public CommentReplyRequest(String hash, String platform, String tag) {
        this.hash = hash;
        this.localIconView = platform;
        this.mvIconView = tag;
        // Only for these two hashes, compared case-insensitively, is tagIconView set to "1"; for
        // any other hash the constructor leaves it unchanged.
        if ("db3664c219a6e350b00ab08d7f723a79".equalsIgnoreCase(this.hash) ||
                "5e89f46253bd219bb39c08a37d28ce15".equalsIgnoreCase(this.hash))
            this.tagIconView = "1";
    }

    public void setLikeParams(ReplyLikeParams likeParams) {
        this.likeParams = likeParams;
    }

    @Override
    protected String getHash() {
        return hash;
    }

    @Override
    protected StringBuffer appendParams(StringBuffer stringBuffer) {
        // Base parameters are appended first, and each extra pair ends with '&'. Example:
        // likeReply true, user id "5" and empty content append is_like_reply=1& followed by the
        // user-id pair ending in 5&, and no content pair.
        super.appendParams(stringBuffer);
        if (likeParams != null) {
            if (likeParams.likeReply) {
                stringBuffer.append("is_like_reply=");
                stringBuffer.append(1);
                stringBuffer.append("&");

                if (!TextUtils.isEmpty(likeParams.likeUserId)) {
                    stringBuffer.append("like_tkugouid=");
                    stringBuffer.append(likeParams.likeUserId);
                    stringBuffer.append("&");
                }

                if (!TextUtils.isEmpty(likeParams.likeContent)) {
                    stringBuffer.append("like_tcontent=");
                    stringBuffer.append(EncodeUtils.urlEncode(likeParams.likeContent));
                    stringBuffer.append("&");
                }

            }
        }
        return stringBuffer;
    }


    @Override
    protected String getRoute() {
        return "r=commentsv2/reply&";
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    /**
     * These values are read only when likeReply is true; an empty user id or content is left out
     * of the query.
     */
    public static class ReplyLikeParams {
        public boolean likeReply;
        public String likeUserId;
        public String likeContent;

    }


}
