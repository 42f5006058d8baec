/*
 * Holds one lazily created JumpAppHelper for a fixed target package and scheme prefix; the
 * synchronized getInstance builds it once.
 */
package com.zaltatro.ktv.android.common.helper;

/**
 * 跳KTV app
 */
public class KtvAppJumpHelper extends JumpAppHelper{
	private volatile static KtvAppJumpHelper instance;
	private KtvAppJumpHelper() {
		super("com.zaltatro.android.ktvapp", "kugouKGE://start.ktv?");
	}

	public static synchronized KtvAppJumpHelper getInstance() {
		if (instance == null) {
			instance = new KtvAppJumpHelper();
		}
		return instance;
	}



}
