/*
 * Sends an avatar like through the SignedCommentRequest pipeline, adding a target user id and an
 * encoded JSON extra that carries the liked picture. sendAvatarLike stores both values in fields,
 * which the appendParams and getSignatureExtra overrides then read. sendAvatarLikeAsync does the
 * same on a BackgroundExecutor thread and discards the result.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.SignedCommentRequest;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.EncodeUtils;

import org.json.JSONObject;

public class AvatarLikeRequest extends SignedCommentRequest {
	private String extData;
	private long targetUserId;

	public static void sendAvatarLikeAsync(final String objectId, final String objectPic, final long targetUserId) {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AvatarLikeRequest req = new AvatarLikeRequest();
				req.sendAvatarLike(objectId, objectPic, targetUserId);
			}
		});
	}

	public CommentResult sendAvatarLike(String userId, String objectPic, long targetUserId) {
		try {
			JSONObject extJSON = new JSONObject();
			JSONObject msginfo = new JSONObject();
			msginfo.put("object_pic", objectPic);
			extJSON.put("msginfo", msginfo);
			extData = extJSON.toString();
		} catch (Exception e) {
		}
		this.targetUserId = targetUserId;
		// The same id is passed twice to requestWithChildrenId. If building the JSON failed,
		// extData keeps its earlier value, which is null on a fresh instance, and appendParams
		// then leaves out extdata.
		return super.requestWithChildrenId(userId, userId);
	}
	
	@Override
	protected StringBuffer appendParams(StringBuffer stringBuffer) {
		if (!TextUtils.isEmpty(extData)) {
			stringBuffer.append("extdata=").append(EncodeUtils.encode(extData)).append("&");
		}
		stringBuffer.append("tkugouid=").append(targetUserId).append("&");
		return stringBuffer;
	}


	@Override
	protected String getSignatureExtra() {
		return extData;
	}

	@Override
	protected String getModuleCode() {
		return "userpagelikeavatar";
	}


}
