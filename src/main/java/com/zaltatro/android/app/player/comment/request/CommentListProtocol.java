package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.BaseCommentListRequest;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * One page of the comments of a module's list: the list is the children id (a song's source, a
 * topic ...), the module the code. The source tag and the sort key go along when set.
 */
public class CommentListProtocol extends BaseCommentListRequest {
    protected final String moduleCode;
    protected String childrenId = "";
    protected String source;
    protected String sortKey;

    public CommentListProtocol(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /** The page of the list childrenId, as the user tid sees it. */
    public CommentListResponse loadComments(String tid, String childrenId, int page, int pageSize) {
        this.tid = tid;
        return load(childrenId, page, pageSize, null);
    }

    /** The page of the list; extra pairs ("key=value&...") are sent after the list's own. */
    protected CommentListResponse load(String childrenId, int page, int pageSize, String extra) {
        this.childrenId = childrenId == null ? "" : childrenId;
        StringBuilder params = new StringBuilder();
        appendPair(params, "source", source);
        appendPair(params, "sortkey", sortKey);
        if (extra != null) {
            params.append(extra);
        }
        return loadPageWithExtra("", page, pageSize, params.toString());
    }

    protected static void appendPair(StringBuilder params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.append(key).append('=').append(EncodeUtils.encode(value)).append('&');
        }
    }

    @Override
    protected String getHash() {
        return moduleCode;
    }

    @Override
    protected String getModule() {
        return childrenId;
    }

    @Override
    protected int needsTid() {
        return TextUtils.isEmpty(tid) ? 0 : 1;
    }
}
