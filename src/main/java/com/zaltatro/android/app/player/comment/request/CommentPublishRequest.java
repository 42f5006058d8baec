package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.BaseCommentContentRequest;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * Sends a new comment, or a reply to one, to a comment list of a module: the list's source (its
 * children id), the id of the comment answered ("0" for none) and the comment's content as JSON.
 * The settings (source tag, extra data, mix song, return server, dynamic, pack) and the reply's
 * details go in front of the base query.
 */
public class CommentPublishRequest extends BaseCommentContentRequest {
    private final String moduleCode;
    private String source;
    private CmmExtData extData;
    private String mixId;
    private String returnServer;
    private boolean dynamic;
    private String pack;
    private String childName;
    private String replyUserName;
    private String replyContent;
    private String playFlag;
    private String targetHash;
    private String targetName;

    public CommentPublishRequest(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    public void setMixId(String mixId) {
        this.mixId = mixId;
    }

    public void setReturnServer(String returnServer) {
        this.returnServer = returnServer;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    /** What the comment carries: the song's or video's hash and its name. */
    public void setTarget(String hash, String name) {
        this.targetHash = hash;
        this.targetName = name;
    }

    /** A comment of its own on the source (replyId "0"), or an answer to replyId. */
    public CommentListResponse publish(String sourceId, String childName, String replyId, CommentContentEntity content) {
        this.childName = childName;
        return send(sourceId, replyId, content);
    }

    /** An answer to the comment replyId, by replyUserName, whose text was replyContent. */
    public CommentListResponse reply(String sourceId, String childName, String replyId, CommentContentEntity content,
                                     String replyUserName, String replyContent) {
        this.childName = childName;
        this.replyUserName = replyUserName;
        this.replyContent = replyContent;
        return send(sourceId, replyId, content);
    }

    /** As reply, with the tid of the user answered and the play flag ("1" while the song plays). */
    public CommentListResponse publishReply(String sourceId, String childName, String replyId, CommentContentEntity content,
                                            String replyUserName, String replyContent, String tid, String playFlag) {
        this.tid = tid;
        this.playFlag = playFlag;
        return reply(sourceId, childName, replyId, content, replyUserName, replyContent);
    }

    private CommentListResponse send(String sourceId, String replyId, CommentContentEntity content) {
        CommentResult result = request(sourceId, replyId, content == null ? "" : content.toJsonString());
        CommentListResponse response = new CommentListResponse();
        response.setResult(result);
        return response;
    }

    @Override
    protected String getModuleCode() {
        return moduleCode;
    }

    @Override
    protected int needsTid() {
        return TextUtils.isEmpty(tid) ? 0 : 1;
    }

    @Override
    protected String getBaseUrl() {
        StringBuilder params = new StringBuilder();
        append(params, "source", source);
        if (extData != null) {
            append(params, "extdata", extData.data);
        }
        append(params, "mixsongid", "0".equals(mixId) ? null : mixId);
        append(params, "cmtdreturnserver", TextUtils.isEmpty(returnServer) ? null : CommentUtils.normalizeServerUrl(returnServer));
        if (dynamic) {
            params.append("isdynamic=1&");
        }
        append(params, "pack", pack);
        append(params, "hash", targetHash);
        append(params, "name", targetName);
        append(params, "childrenname", childName);
        append(params, "replyusername", replyUserName);
        append(params, "replycontent", replyContent);
        append(params, "isplaying", playFlag);
        return params.toString();
    }

    private static void append(StringBuilder params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.append(key).append('=').append(EncodeUtils.encode(value)).append('&');
        }
    }
}
