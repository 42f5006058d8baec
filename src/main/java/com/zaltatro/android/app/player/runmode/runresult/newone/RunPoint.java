/*
 * Plain mutable pair of double x and y coordinates for a run point.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

class RunPoint {
	double x;
	double y;

	public RunPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
