/*
 * Sends a like of a user's page through SignedCommentRequest, passing the given id twice to
 * requestWithChildrenId and adding the target as tkugouid.
 */
package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.SignedCommentRequest;

public class UserLikeRequest extends SignedCommentRequest {
	private long targetUserId;

	public CommentResult sendUserLike(String userId, long targetUserId) {
		// Stored first because appendParams reads the target from this field.
		this.targetUserId = targetUserId;
		return super.requestWithChildrenId(userId, userId);
	}

	@Override
	protected StringBuffer appendParams(StringBuffer stringBuffer) {
		stringBuffer.append("tkugouid=").append(targetUserId).append("&");
		return stringBuffer;
	}

	@Override
	protected String getModuleCode() {
		return "userpagelikeuser";
	}
}
