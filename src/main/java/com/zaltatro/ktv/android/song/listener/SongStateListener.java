package com.zaltatro.ktv.android.song.listener;

/**
 * 歌曲状态监听
 *
 */
public interface SongStateListener {
	
	/**
	 * 准备工作开始
	 */
	public void onPrepare();
	
	/**
	 * 进度
	 * @param elapsedSeconds 流逝的秒数
	 * @param elapsedMillis 流逝的毫秒数
	 * @param filePath 文件路径
	 * @param ugcId 作品ID
	 */
	public void onProgress(int elapsedSeconds, long elapsedMillis, String filePath, long ugcId);

	/**
	 * 返回当前播放的毫秒数
	 */
	public long getElapsedMillis();
	
	/**
	 * 当前的监听器状态
	 */
	public int getState();
	
	/**
	 * 处理完毕
	 */
	public void onFinish();

}
