/*
 * Keeps a boolean in CommonStats under key 180, defaulting to true, and refreshes it from the
 * signed-in user's own entity. checkReviewPic stores getMedalLevel() == 1 only when that entity is
 * present, its getAge() is 1 and its user id matches the signed-in user.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

public class ReviewPicUtils {
	public static void checkReviewPic(long user_id, GuestUserInfoEntity entity) {
		if (!UserPrefs.hasValidUser()) {
			if (DebugLog.isDebug) {
				DebugLog.print("UserCenterPreviewPicUtils", "checkReviewPic is not login");
			}
			return;
		}
		// Any failed check returns early and leaves the stored flag as it was.
		if (entity == null || entity.getAge() != 1 || user_id != UserPrefs.getValidUserId()) {
			if (DebugLog.isDebug) {
				DebugLog.print("UserCenterPreviewPicUtils", "entity is fail or not myself");
			}
			return;
		}

		if (DebugLog.isDebug) {
			DebugLog.print("UserCenterPreviewPicUtils", "checkReviewPic avatar_review:" + entity.getMedalLevel());
		}

		setReviewPicFlag(entity.getMedalLevel() == 1);
	}

	public static boolean getReviewPicFlag() {
		return CommonStats.getInstance().getBoolean(180, true);
	}

	public static void setReviewPicFlag(boolean flag) {
		CommonStats.getInstance().putBoolean(180, flag);
	}
}
