/*
 * Posted by RankMainFragment$1 when the activity game is not centered. It selects that game by
 * gameList index, smooth-scrolls to its wrapper position, and refreshes tab 1 with the activity
 * shown only while it has not ended.
 */
package com.zaltatro.android.app.minigame.rank;

class RankMainFragment$1$4 implements Runnable {
	final RankMainFragment$1 parent;
	final int index;

	RankMainFragment$1$4(RankMainFragment$1 outer, int i) {
		parent = outer;
		index = i;
	}

	@Override
	public void run() {
		parent.mainFragment.showSelectItem(index);
		parent.mainFragment.scrollView.smoothScrollToPosition(parent.mainFragment.wrapperAdapter.toAdapterPosition(index));
		if (!parent.mainFragment.rankActivityEnded) {
			parent.mainFragment.tabFragments[1].refreshRankActivity(true);
		} else {
			parent.mainFragment.tabFragments[1].refreshRankActivity(false);
		}
	}
}
