/*
 * A CommentApi query for one user's comments with likes. It keeps the raw JSON of the last result
 * and tells the superclass whether the queried user is the logged-in user.
 */
package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.common.environment.UserPrefs;

/**
 * 用户的评论结果（带点赞）,要设置用户和moduleCode
 */
public class UserCommentWithLikeProtocol extends CommentApi {

	private long userId = 0l;

	private String cursor;

	public UserCommentWithLikeProtocol(String moduleCode, long userId) {
		super(moduleCode);
		this.userId = userId;
	}

	@Override
	public void onResult(CommentResult result, String fromJson) {
		super.onResult(result, fromJson);
		// cursor holds the whole JSON string passed to onResult and is null until a result
		// arrives.
		this.cursor = fromJson;
	}

	public String getCursor() {
		return cursor;
	}

	@Override
	protected String getRequestPath() {
		return "r=commentsv2/getUserCommentWithLike&";
	}

	@Override
	protected boolean isUserQuery() {
		return true;
	}
	
	@Override
	public Long getTargetUserId() {
		// Viewing your own comments sends neither id; viewing someone else sends them as target
		// and the logged-in user as visitor. For example, logged-in user 5 viewing user 7 gives
		// target 7 and visitor 5, while viewing user 5 gives null for both.
		if (userId == UserPrefs.getValidUserId()) return null;
		return userId;
	}
	
	@Override
	public Long getVisitorUserId() {
		if (UserPrefs.getValidUserId() != userId) {
			return UserPrefs.getValidUserId();
		}
		return null;
	}

}
