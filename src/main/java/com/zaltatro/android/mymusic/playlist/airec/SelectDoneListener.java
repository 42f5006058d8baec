/*
 * Action-sheet callback: when its animation ends, it plays the adapter's selected songs through
 * playSelected and then calls the adapter's done listener if one is set.
 */
package com.zaltatro.android.mymusic.playlist.airec;

import com.zaltatro.android.common.utils.ActionSheetHelper;

class SelectDoneListener implements ActionSheetHelper.ActionSheetCallback {
	final SelectClickListener clickListener;

	SelectDoneListener(final SelectClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onAnimationEnd() {
		clickListener.adapter2.playSelected();
		if (clickListener.adapter2.doneListener != null)
			clickListener.adapter2.doneListener.onDone();
	}
}
