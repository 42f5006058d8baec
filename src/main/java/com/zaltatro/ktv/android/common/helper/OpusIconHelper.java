/*
 * Puts one badge on an opus icon view based on activity status, snippet flag and opus type, using
 * badge ids that IconBadgeDrawable draws as text labels.
 */
package com.zaltatro.ktv.android.common.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.ktv.android.common.icon.BadgeManager;

public class OpusIconHelper {

	/**
	 * A null info leaves the view untouched.
	 */
	public static void setOpusIcon(Context context, OpusBaseInfo info, ImageView iconView) {
		if (info == null) {
			return;
		}
		// The checks run in sequence, and each later match overwrites the drawable, so opus type
		// wins over snippet, which wins over activity. A view hidden for status -1 is shown again
		// if a later check matches.
		if (info.getActivityStatus() == -1) {
			iconView.setVisibility(View.GONE);
		} else if (info.getActivityStatus() == 0 || info.getActivityStatus() == 1) {
			iconView.setImageDrawable(BadgeManager.getInstance().getBadge(context, 196641));// 活动
			iconView.setVisibility(View.VISIBLE);
		}
		if (info.getIsSnippet() == 1) {
			iconView.setImageDrawable(BadgeManager.getInstance().getBadge(context, 196645));// 片段
			iconView.setVisibility(View.VISIBLE);
		}
		// If nothing matches, a reused view keeps its previous visibility and image.
		if (info.getOpusType() == 3) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(BadgeManager.getInstance().getBadge(context, 196642));// 合唱
		} else if (info.getOpusType() == 5) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(BadgeManager.getInstance().getBadge(context, 196643));// 约歌
		} else if (info.getOpusType() == 10) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(BadgeManager.getInstance().getBadge(context, 196644));// 擂台赛
		}else if (info.getOpusType() == 4) {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(BadgeManager.getInstance().getBadge(context, 196646));// 清唱
		}
	}
}
