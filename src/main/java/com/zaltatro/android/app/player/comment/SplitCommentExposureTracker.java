/*
 * Extends CommentExposureTracker so that each newly exposed comment is also recorded in one of two
 * CommentExposureRecorder instances. Hot comments go to the recorder keyed by idRecFile, and all
 * others go to the one keyed by CommentIdRecordUtil.buildAllKey(idRecFile).
 */
package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.data.CommentExposureRecorder;
import com.zaltatro.android.app.player.comment.data.CommentIdRecordUtil;

public class SplitCommentExposureTracker extends CommentExposureTracker {

	protected CommentExposureRecorder hotTracker;

	protected CommentExposureRecorder normalTracker;

	public SplitCommentExposureTracker(String style, String statFo,
			String sourceTag, String traceFo, String idRecFile) {
		super(style, statFo, sourceTag, traceFo);
		hotTracker = new CommentExposureRecorder(idRecFile);
		normalTracker = new CommentExposureRecorder(
				CommentIdRecordUtil.buildAllKey(idRecFile));
	}

	@Override
	protected void onExposeItem(CommentEntity entity) {
		if (entity.isHotComment){
			hotTracker.onItemExposed(entity);
		}else{
			normalTracker.onItemExposed(entity);
		}
	}

	@Override
	protected void reportExposure() {
		// Both recorders are flushed after every handled exposure message, including passes that
		// sent nothing.
		super.reportExposure();
		hotTracker.flushRecord();
		normalTracker.flushRecord();
	}
}
