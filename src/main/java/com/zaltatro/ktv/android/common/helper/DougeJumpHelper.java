/*
 * Holds one lazily created JumpAppHelper bound to a fixed package and scheme prefix; the
 * synchronized getInstance builds it only once.
 */
package com.zaltatro.ktv.android.common.helper;

public class DougeJumpHelper extends JumpAppHelper{
	private volatile static DougeJumpHelper instance;
	private DougeJumpHelper() {
	    super("com.zaltatro.android.douge", "kugoudge://start.douge?");
	}

	public static synchronized DougeJumpHelper getInstance() {
		if (instance == null) {
			instance = new DougeJumpHelper();
		}
		return instance;
	}


}
