/*
 * Sends a like for a space photo through the signed comment request. The photo's like id is passed
 * as both ids, and the photo URL is attached as extra data that is also fed into the signature.
 */
package com.zaltatro.android.userCenter.photo.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.SignedCommentRequest;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.common.utils.EncodeUtils;

import org.json.JSONObject;

/**
 * 空间照片点赞 请求
 */
public class PhotoLikeComment extends SignedCommentRequest {

    private String extraData = null;
    private long userId;

    /**
     * Stores the JSON {"msginfo":{"object_pic":url}} and uid before the request, because
     * appendParams and getSignatureExtra read them during it. A JSON failure leaves extraData as
     * it was, which is null on the first call.
     */
    public CommentResult submitLike(PhotoInfo info, long uid) {
        try {
            JSONObject jo = new JSONObject();
            JSONObject ext = new JSONObject();
            ext.put("object_pic", info.getUrl());
            jo.put("msginfo", ext);
            extraData = jo.toString();
        } catch (Exception e) {
        }
        userId = uid;
        return requestWithChildrenId(info.getLikeId(), info.getLikeId());
    }

    @Override
    protected StringBuffer appendParams(StringBuffer sb) {
        // extdata is URL-encoded and left out when empty. Each pair ends with an ampersand.
        if (!TextUtils.isEmpty(extraData)) {
            sb.append("extdata=");
            sb.append(EncodeUtils.encode(extraData));
            sb.append("&");
        }
        sb.append("tkugouid=");
        sb.append(userId);
        sb.append("&");
        return sb;
    }

    @Override
    protected String getSignatureExtra() {
        return extraData;
    }

    @Override
    protected String getModuleCode() {
        return "userpagelikephotos";
    }
}
