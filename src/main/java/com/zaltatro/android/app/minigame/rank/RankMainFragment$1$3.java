/*
 * Prize click handler for the ranking list rows. It opens the same ranking dialog as the banner,
 * using the fragment's context, unless dialogShown says a dialog is already visible.
 */
package com.zaltatro.android.app.minigame.rank;

import android.view.View;

import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.rank.detail.RankListViewHolder;

class RankMainFragment$1$3 implements RankListViewHolder.OnPrizeClickListener {
	final RankMainFragment$1 parent;
	final RankActivityInfoEntity entity;
	final View.OnClickListener listener;

	RankMainFragment$1$3(RankMainFragment$1 outer, RankActivityInfoEntity entity, View.OnClickListener listener) {
		parent = outer;
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void onPrizeClick() {
		if (!parent.mainFragment.dialogShown) {
			RankDialogs.showRankDialog(parent.mainFragment.getContext(),
					entity.getData(),
					listener, false);
		}
	}
}
