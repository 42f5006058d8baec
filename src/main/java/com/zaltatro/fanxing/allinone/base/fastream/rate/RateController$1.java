/*
 * Asks the entity for its nearest rate target (non-senseless), then on the main thread switches
 * the controller's host to that line, rate and layout when all three are positive, or otherwise
 * restarts stutter detection with the controller's fps. Both fields must be set before run.
 */
package com.zaltatro.fanxing.allinone.base.fastream.rate;

import com.zaltatro.fanxing.allinone.base.thread.executor.AppExecutor;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

class RateController$1 implements Runnable {

	StreamInfo2 entity;
	RateController controller;

	@Override
	public void run() {
		final int[] target = entity.findNearestRate(false);
		AppExecutor.executeOnMain(new Runnable() {
			@Override
			public void run() {
				if (target[0] > 0 && target[1] > 0 && target[2] > 0) {
					StutterDetector.logDebug("点击菊花提示自动切码率, targetRate=" + target[0] + ", targetLine=" + target[1] + ", targetLayout=" + target[2]);
					controller.host.switchTo( controller.entityId,target[1], target[0], target[2], false);
				} else {
					controller.player.start(controller.fps);
				}
			}
		});
	}
}
