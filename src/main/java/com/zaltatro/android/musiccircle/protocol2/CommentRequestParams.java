/*
 * Builds the extra query parameters and the signature input for a comment request, on top of
 * ModuleCommentProtocol. Callers construct it with a module, source and pack value, may then set
 * the user id and extra data, and finally call requestWithObject, which stores the child id as tid
 * before handing off to the inherited request.
 */
package com.zaltatro.android.musiccircle.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * 评论参数处理
 */
public class CommentRequestParams extends ModuleCommentProtocol {
    protected String source;
    protected String extData3;
    protected String packData;
    protected String kugouId;

    /**
     * Source is written into both this class's field and the inherited one, because appendParams
     * reads only the inherited field.
     */
    public CommentRequestParams(String module, String source, String pack) {
        super(module);
        this.source = source;
        super.source = source;
        this.packData = pack;
    }

    public void setKugouId(String kugouId) {
        this.kugouId = kugouId;
    }

    public void setExtData(String extData) {
        this.extData3 = extData;
    }

    /**
     * Every parameter is followed by "&", so the returned buffer ends with "&". tkugouid is always
     * written, as "tkugouid=null" when unset. source comes from the inherited source, which the
     * constructor or setSource sets, and is not encoded.
     */
    @Override
    protected StringBuffer appendParams(StringBuffer mBuffer) {
        // A null buffer is replaced by a fresh one; otherwise the parameters are appended to the
        // caller's buffer, and that same instance is returned.
        if (mBuffer == null) {
            mBuffer = new StringBuffer();
        }

        mBuffer.append("tkugouid=" + kugouId);
        mBuffer.append("&");
        if (!TextUtils.isEmpty(extData3)) {
            mBuffer.append("extdata="+ EncodeUtils.encode(extData3));
            mBuffer.append("&");
        }

        if (!TextUtils.isEmpty(packData)) {
            mBuffer.append("pack=" + EncodeUtils.encode(packData));
            mBuffer.append("&");
        }

        if (!TextUtils.isEmpty(super.source)) {
            mBuffer.append("source=").append(super.source);
            mBuffer.append("&");
        }

        return mBuffer;
    }

    @Override
    protected String getModuleCode() {
        return super.getModuleCode();
    }

    @Override
    protected int needsTid() {
        return 1;
    }

    @Override
    public CommentResult requestWithObject(String hash, String childrenId, String exKey) {
        // tid is set first, so it already holds the child id when requestWithChildrenId runs.
        this.tid = childrenId;
        return requestWithChildrenId(hash, exKey);
    }

    @Override
    protected String getSignatureExtra() {
        // Empty or null parts count as "", with extData placed before pack: extData "a" with pack
        // null gives "a", and "a" with "p" gives "ap".
        return (TextUtils.isEmpty(extData3) ? "" : extData3) + (TextUtils.isEmpty(packData) ? "" : packData);
    }
}
