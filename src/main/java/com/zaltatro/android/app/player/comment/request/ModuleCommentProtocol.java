/*
 * Adapts SignedCommentRequest to one module. It supplies the module code and whether tid is sent,
 * appends extra query parameters, and lets extension data override the signature extra.
 * requestWithObject adjusts the module code and tid for circle dynamic comments before delegating
 * to requestWithChildrenId, and its changes stay on the instance.
 */
package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.SignedCommentRequest;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * 通用模块评论接口实现
 */
public class ModuleCommentProtocol extends SignedCommentRequest {
    // 0:代表什么都不传，1:代表传tid
    private int requestMode = 0;
    /** 模块代号 */
    protected String moduleCode = null;
    /** 请求来源 */
    protected String source = null;
    /** 扩展数据 */
    protected CmmExtData extData = null;

    /**
     * A null code fails fast here, because getModuleCode hands this field to the superclass.
     */
    public ModuleCommentProtocol(String mcode) {
        if (mcode == null)
            throw new NullPointerException("moduleCode Cannot be null");
        moduleCode = mcode;
    }

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public CommentResult requestWithObject(String mix_song_id, String tid, String objectId) {

        // 圈子动态评论：无tid时改用circledylike模块，有tid时不传tid
        if ("circledycmt".equals(moduleCode)) {
            if (TextUtils.isEmpty(tid)) {
                // The field itself is changed, so every later request on this instance also uses
                // circledylike.
                moduleCode = "circledylike";
            } else {
                tid = "";
            }
        }

        this.tid = tid;
        // Once set to 1, needsTid reports that tid is sent for this and every later request on the
        // instance.
        requestMode = 1;
        return requestWithChildrenId(mix_song_id, objectId);
    }

    @Override
    protected String getModuleCode() {
        return moduleCode;
    }

    @Override
    protected int needsTid() {
        return requestMode;
    }

    @Override
    protected StringBuffer appendParams(StringBuffer params) {
        // Each appended parameter ends with "&"; source and extdata are skipped when empty,
        // extdata is passed through EncodeUtils.encode while source is appended as is, and
        // gitversion is always added.
        if (!TextUtils.isEmpty(source)) {
            params.append("source=").append(source).append("&");
        }
        if (extData != null && !TextUtils.isEmpty(extData.data)) {
            params.append("extdata=").append(EncodeUtils.encode(extData.data)).append("&");
        }
        params.append("gitversion=").append(DeviceInfoUtils.getGitVersion()).append("&");
        return params;
    }

    @Override
    protected String getSignatureExtra() {
        // A non-empty signatureExtra in extData replaces the superclass value; otherwise the
        // default is kept.
        if (extData != null && !TextUtils.isEmpty(extData.signatureExtra))
            return extData.signatureExtra;
        return super.getSignatureExtra();
    }
}
