/*
 * Banner click listener. After tracking the click, it opens the ranking dialog for the stored
 * activity data unless a dialog is already visible, passing on the hint listener it was given.
 */
package com.zaltatro.android.app.minigame.rank;

import android.view.View;

import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.common.datacollect.DataCollector;

class RankMainFragment$1$2 implements View.OnClickListener {
	final RankMainFragment$1 parent;
	final RankActivityInfoEntity entity;
	final View.OnClickListener listener;

	RankMainFragment$1$2(RankMainFragment$1 outer, RankActivityInfoEntity entity, View.OnClickListener listener) {
		parent = outer;
		this.entity = entity;
		this.listener = listener;
	}

	public void onBannerClick(View v) {
		if (!parent.mainFragment.dialogShown) {
			RankDialogs.showRankDialog(parent.mainFragment.rankActivityBanner.getContext(),
					entity.getData(),
					listener, false);
		}
	}

	@Override
	public void onClick(View view) {
		// Tracking failures are swallowed so the dialog still opens.
		try {
			DataCollector.getInstance().trackClick(view);
		} catch (Throwable throwable) {

		}
		onBannerClick(view);
	}
}
