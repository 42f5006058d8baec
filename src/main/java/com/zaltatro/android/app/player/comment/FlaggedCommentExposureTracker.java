package com.zaltatro.android.app.player.comment;

import android.os.Message;

/**
 * A comment exposure tracker that starts switched on or off: a page that is not in sight yet
 * reports nothing until setEnabled(true).
 */
public class FlaggedCommentExposureTracker extends CommentExposureTracker {

	public FlaggedCommentExposureTracker(String style, boolean enabled, String sourceTag, String statFo) {
		super(style, statFo, sourceTag, statFo);
		setEnabled(enabled);
	}

	@Override
	protected boolean handleExposureMessage(Message msg) {
		return isEnabled() && super.handleExposureMessage(msg);
	}
}
