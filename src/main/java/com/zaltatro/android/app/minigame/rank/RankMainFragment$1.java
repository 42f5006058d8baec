/*
 * Applies the ranking-activity configuration to the fragment's shared fields and views on the main
 * thread. A valid response records the activity game id and ended flag and clears the hint flag on
 * every other game. If that game is in the list, it shows the banner, the countdown and an
 * optional dialog, and wires banner, prize and hint clicks to the same dialog. It then refreshes
 * tab 1 directly when the game is centered, or posts RankMainFragment$1$4 to reach it; otherwise
 * the activity views are hidden.
 */
package com.zaltatro.android.app.minigame.rank;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

import rx.functions.Action1;

class RankMainFragment$1 implements Action1<RankActivityInfoEntity> {
	final RankMainFragment mainFragment;
	final boolean showDialog;

	RankMainFragment$1(RankMainFragment fragment, boolean showDialog) {
		mainFragment = fragment;
		this.showDialog = showDialog;
	}

	@Override
	public void call(RankActivityInfoEntity rankActivityInfoEntity) {
		onInfoLoaded(rankActivityInfoEntity);
	}

	public void onInfoLoaded(RankActivityInfoEntity entity) {
		// A null response, a nonzero errcode or missing data is ignored, leaving views and fields
		// unchanged.
		if (entity != null && entity.getErrcode() == 0 && entity.getData() != null) {
			DebugLog.d("kg_miniapp", "RankActivityInfoEntity:" + (new Gson()).toJson(entity));
			this.mainFragment.rankActivityGameId = entity.getData().getGame_id();
			// Only an exact 0 counts as ended here; showRankActivityCountdown recomputes the flag
			// when the game is found.
			this.mainFragment.rankActivityEnded = entity.getData().getLefttime() == 0L;

			for (AppItem item : this.mainFragment.gameList) {
				if (item.gameId != this.mainFragment.rankActivityGameId) {
					item.rankActivityHintShow = false;
				}
			}

			AppItem appItem = this.mainFragment.findGameById(this.mainFragment.rankActivityGameId);
			if (appItem != null) {
				// One listener instance serves the initial dialog, the banner dialog and the prize
				// dialog.
				RankMainFragment$1$1 hintClickListener = new RankMainFragment$1$1(this);
				// dialogShown keeps a second dialog from being stacked over one already visible.
				if (this.showDialog && !this.mainFragment.dialogShown) {
					RankDialogs.showRankDialog(this.mainFragment.rankActivityBanner.getContext(), entity.getData(),
							hintClickListener, false);
				}

				this.mainFragment.hintLayout.setVisibility(View.VISIBLE);
				this.mainFragment.showRankActivityCountdown(entity.getData());
				this.mainFragment.rankActivityBanner.setVisibility(View.VISIBLE);
				this.mainFragment.rankActivityBanner.setOnClickListener(
						new RankMainFragment$1$2(this, entity, hintClickListener));
				RoundedImageView gameIcon = this.mainFragment.rankActivityBanner.findViewById(R.id.l54);
				TextView gameName = this.mainFragment.rankActivityBanner.findViewById(R.id.l55);
				TextView activityName = this.mainFragment.rankActivityBanner.findViewById(R.id.l56);
				com.bumptech.glide.Glide.with(gameIcon.getContext()).load(appItem.iconUrl).into(gameIcon);
				gameName.setText(appItem.label);
				activityName.setText(entity.getData().getRank_activity_ad_text());
				this.mainFragment.tabFragments[1].getAdapter().setPrizeClickListener(
						new RankMainFragment$1$3(this, entity, hintClickListener));
				// getRealCurrentPosition gives the gameList index of the centered item, so no
				// scroll is needed when that item is already the activity game.
				if (this.mainFragment.gameList.get(this.mainFragment.wrapperAdapter.getRealCurrentPosition()).gameId == this.mainFragment.rankActivityGameId) {
					this.mainFragment.gameList.get(this.mainFragment.wrapperAdapter.getRealCurrentPosition()).rankActivityHintShow = true;
					if (!this.mainFragment.rankActivityEnded) {
						this.mainFragment.tabFragments[1].refreshRankActivity(true);
					} else {
						this.mainFragment.tabFragments[1].refreshRankActivity(false);
					}
				} else {
					for (int i = 0; i < this.mainFragment.gameList.size(); ++i) {
						if (this.mainFragment.gameList.get(i).gameId == this.mainFragment.rankActivityGameId) {
							this.mainFragment.gameList.get(i).rankActivityHintShow = true;
							// Selection and scrolling run 100 ms later on the carousel view; only
							// the first matching index is used.
							this.mainFragment.scrollView.postDelayed(new RankMainFragment$1$4(this, i), 100L);
							break;
						}
					}
				}
			} else {
				this.mainFragment.rankActivityBanner.setVisibility(View.GONE);
				this.mainFragment.hintLayout.setVisibility(View.GONE);
				this.mainFragment.tabFragments[1].refreshRankActivity(false);
			}

		}
	}
}
