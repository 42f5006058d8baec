/*
 * Hides the keyboard of the helper held by a ReopenTouchListener when it runs.
 */
package com.zaltatro.common.useraccount.keyboard;

class ReopenRunnable implements Runnable {

	final ReopenTouchListener touchListener;


	ReopenRunnable(ReopenTouchListener touchListener) {
		this.touchListener = touchListener;
	}


	@Override
	public void run() {
        touchListener.helper.hide();
	}

}
