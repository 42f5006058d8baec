package com.zaltatro.android.netmusic.discovery.flow.zone.moments.network;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * Comment fetch that adds moment parameters to the base comment protocol.
 */
public class MomentCommentRequest extends ModuleCommentProtocol {
    private String extData4;
    private long kugouId;

    public MomentCommentRequest(String str) {
        super(str);
    }

    public CommentResult requestComments(String str, String str2, long j, String str3) {
        // Both fields are stored before the fetch, since appendParams and getSignatureExtra read
        // them during it. Calls on one instance must not overlap.
        this.extData4 = str3;
        this.kugouId = j;
        return super.requestWithChildrenId(str, str2);
    }

    /**
     * The like (or its take-back) of a moment: objectId and childrenId name it, kugouId is its
     * poster and extData the moment's info (see ZoneArticleUtils.buildLikeParams); the same
     * request as requestComments, under the module the request was made with.
     */
    public CommentResult like(String objectId, String childrenId, long kugouId, String extData) {
        return requestComments(objectId, childrenId, kugouId, extData);
    }

    @Override
    protected StringBuffer appendParams(StringBuffer stringBuffer) {
        // Adds the encoded extdata, tkugouid and source=follow, each ending in "&".
        stringBuffer.append("extdata=");
        stringBuffer.append(EncodeUtils.encode(this.extData4));
        stringBuffer.append("&");
        stringBuffer.append("tkugouid=");
        stringBuffer.append(this.kugouId);
        stringBuffer.append("&");
        stringBuffer.append("source=follow&");
        return stringBuffer;
    }

    @Override
    protected String getSignatureExtra() {
        // The signature gets the raw value, not the encoded one sent in extdata.
        return this.extData4;
    }
}
