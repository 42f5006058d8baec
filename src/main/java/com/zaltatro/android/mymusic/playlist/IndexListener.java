/*
 * Callback that receives the new value whenever an index changes.
 */
package com.zaltatro.android.mymusic.playlist;

public interface IndexListener {
	void onIndexChanged(int newIndex);
}
