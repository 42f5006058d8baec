/*
 * Posted to the carousel view after a hint click, it selects the activity game at its gameList
 * index and smooth-scrolls to the matching wrapper position. It then refreshes tab 1, showing the
 * activity only while it has not ended.
 */
package com.zaltatro.android.app.minigame.rank;

class RankMainFragment$1$1$1 implements Runnable {
	final RankMainFragment$1$1 parent;
	final int index;

	RankMainFragment$1$1$1(RankMainFragment$1$1 outer, int i) {
		parent = outer;
		index = i;
	}

	@Override
	public void run() {
		parent.parent.mainFragment.showSelectItem(index);
		parent.parent.mainFragment.scrollView.smoothScrollToPosition(parent.parent.mainFragment.wrapperAdapter.toAdapterPosition(index));
		if (!parent.parent.mainFragment.rankActivityEnded) {
			parent.parent.mainFragment.tabFragments[1].refreshRankActivity(true);
		} else {
			parent.parent.mainFragment.tabFragments[1].refreshRankActivity(false);
		}
	}
}
