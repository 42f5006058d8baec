/*
 * Pages that load data for a user id and type and expose a scrollable view.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.view.View;

public interface GameLifeLoadable {
	void loadData(String kugouId, int type);

	View getScrollableView();
}
