package com.zaltatro.ktv.android.song.listener;

/**
 * 歌曲释放监听
 *
 */
public interface SongReleaseListener {
	
	/**
	 * 被释放时回调
	 */
	public void onCancel();

}
