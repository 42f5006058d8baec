/*
 * Callback that TagRecAdapter uses to report expand or collapse toggles.
 */
package com.zaltatro.android.audiobook.rec;

public interface ExpandListener {
	/**
	 * 展开状态变化
	 */
	public void onExpandChanged(boolean expanded);
}
