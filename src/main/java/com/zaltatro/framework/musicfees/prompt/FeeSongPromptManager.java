/*
 * Singleton that gathers song ids awaiting a fee check and decides whether a download prompt about
 * them still applies. Callers add ids with addSongId, and initPrompt then copies them into a new
 * PromptInfo with a message and posts FeeSongPromptEvent. getPromptInfo discards that PromptInfo
 * once none of its ids match a download queue entry or the user has an active music VIP.
 * isPromptEnabled separately reads a config switch.
 */
package com.zaltatro.framework.musicfees.prompt;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FeeSongPromptManager {

	/**
	 * Additions, clearing and the queue scan all lock on the class object, not on this instance.
	 */
	private ArrayList<Long> pendingSongIds = new ArrayList<Long>();
	
	private PromptInfo promptInfo;
	
	/** 静态内部类方式的单例模式 */
	private static class InstanceHolder {
		/**
		 * The holder class is initialised on the first getInstance call, and JVM class
		 * initialisation ensures a single instance across threads.
		 */
		private static final FeeSongPromptManager instance = new FeeSongPromptManager();
	}

	public static FeeSongPromptManager getInstance() {
		return InstanceHolder.instance;
	}
	
	private FeeSongPromptManager() {}
	
	/**
	 * 向收费歌曲提示待检测列表中添加一首歌的歌曲ID
	 * @param songID
	 */
	public void addSongId(long songID) {
		synchronized(FeeSongPromptManager.class) {
			pendingSongIds.add(songID);
		}
	}
	
	/**
	 * 清空所有待检测的表中所有的歌曲ID
	 */
	public void clearSongIds() {
		synchronized(FeeSongPromptManager.class) {
			pendingSongIds.clear();
		}
	}
	

	/**
	 * 检测添加了的歌曲是否存在未下载完成的歌曲
	 * @return 如果存在返回true，不存在返回false
	 */
	public boolean hasFeeSong() {
		// Passes the live pending list, so ids added after a prompt was built are also checked.
		return hasDownloadingFeeSong(pendingSongIds);
	}

	private boolean hasDownloadingFeeSong(ArrayList<Long> songIds) {
		if (DebugLog.isDebug)
			FeesLog.mark("DownFeeSongPromptMgr_1");
		
		boolean isHaveFeeSong = false;
		if (songIds == null) {
			return false;
		} else if (UserPrefs.isMusicVipActive()) {
			isHaveFeeSong = false;
		} else {
			// The queue list is fetched outside the lock, and only the scan below is synchronised.
			List<KGDownloadingInfo> downloadList = DownloadManager2.getDownloadingList(FileHolderFactory.DOWNLOAD_HOLDER);
			synchronized (FeeSongPromptManager.class) {
				if (downloadList != null) {
					for (KGDownloadingInfo downloadTask : downloadList) {
						// The first queue entry whose getDownloadedSize() value appears in the id
						// list ends the scan with true.
						if (songIds.contains(downloadTask.getDownloadedSize())) {
							// 如果存在
							isHaveFeeSong = true;
							break;
						}
					}
				}
			}
		}
		
		if (DebugLog.isDebug)
			FeesLog.log("DownFeeSongPromptMgr_1", "isHaveFeeSong : " + isHaveFeeSong);
		
		return isHaveFeeSong;
	}
	
	
	public void initPrompt(String promptMsg) {
		// Replaces any earlier prompt. The ids are copied into the new PromptInfo's own list, so a
		// later clearSongIds leaves the prompt's ids intact.
		promptInfo = new PromptInfo(promptMsg);
		promptInfo.addSongIds(pendingSongIds);
		EventBus.getDefault().post(new FeeSongPromptEvent());
	}
	
	public PromptInfo getPromptInfo() {
		// The prompt is dropped lazily on read. For example, with prompt ids [5, 7] and no queue
		// entry matching either, this call clears the prompt and returns null.
		if (promptInfo != null && !hasDownloadingFeeSong(promptInfo.getSongIds())) {
			clearPromptInfo();
		} 
		return promptInfo;
	}
	
	public void clearPromptInfo() {
		promptInfo = null;
	}
	
	/**
	 * 下载队列提示框是否已发开
	 * @return true已开启
	 */
	public static boolean isPromptEnabled() {
		// A missing key defaults to 1, so the prompt is on unless the config holds some other
		// value.
		if(MiniConfigManager.getInstance().getInt(AppConstants.KEY_DOWNLOAD_PROMPT_SWITCH,1) == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Built only inside this package, it holds the prompt title and its own copy of the song ids.
	 */
	public static class PromptInfo {
		private String title;
		private ArrayList<Long> songIds;
		
		PromptInfo(String title) {
			this.title = title;
			songIds = new ArrayList<Long>();
		}
		
		public void addSongIds(ArrayList<Long> songIds) {
			if (songIds != null)
				this.songIds.addAll(songIds);
		}
		
		public ArrayList<Long> getSongIds() {
			return songIds;
		}
		
		public String getTitle() {
			return title;
		}
	}
}
