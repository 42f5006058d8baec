/*
 * Click listener handed to the ranking dialogs. It tracks the click, flags the activity game's
 * hint and posts RankMainFragment$1$1$1 to select and scroll to that game after 100 ms. It then
 * switches the swipe pager to tab 1 with animation.
 */
package com.zaltatro.android.app.minigame.rank;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;

class RankMainFragment$1$1 implements View.OnClickListener {
	final RankMainFragment$1 parent;

	RankMainFragment$1$1(RankMainFragment$1 outer) {
		parent = outer;
	}

	public void onHintClick(View v) {
		// Only the first gameList index whose gameId matches the activity game is used.
		for (int i = 0; i < parent.mainFragment.gameList.size(); i++) {
			if (parent.mainFragment.gameList.get(i).gameId == parent.mainFragment.rankActivityGameId) {
				parent.mainFragment.gameList.get(i).rankActivityHintShow = true;
				parent.mainFragment.scrollView.postDelayed(new RankMainFragment$1$1$1(this, i), 100L);
				break;
			}
		}
		// The page switch happens even when the activity game is not in the list.
		parent.mainFragment.getSwipeDelegate().setCurrentItem(1, true);
	}

	@Override
	public void onClick(View view) {
		try {
			DataCollector.getInstance().trackClick(view);
		} catch (Throwable throwable) {

		}
		onHintClick(view);
	}
}
