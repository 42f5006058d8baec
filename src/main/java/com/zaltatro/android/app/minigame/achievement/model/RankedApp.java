/*
 * Pairs an integer rank with an AppItem; both fields are final and set once.
 */
package com.zaltatro.android.app.minigame.achievement.model;

import com.zaltatro.android.app.minigame.entity.AppItem;

public class RankedApp {
	public final int rank;
	public final AppItem app;
	public RankedApp(int rank, AppItem app) {
		this.rank = rank;
		this.app = app;
	}
}
