/*
 * Runnable reopening the comment input for the opener's unit, using the unit's current eventInfo.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

class PlayerFragmentOpenerTask implements Runnable {
	final PlayerFragmentOpener opener;

	PlayerFragmentOpenerTask(PlayerFragmentOpener opener) {
		this.opener = opener;
	}

	@Override
	public void run() {
		DynamicOpusActionUnit.openCommentInput(opener.unit, opener.unit.eventInfo);
	}
}
