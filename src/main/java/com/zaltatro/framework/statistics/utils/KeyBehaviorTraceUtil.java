package com.zaltatro.framework.statistics.utils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KeyBehaviorTraceUtil {

	/**
	 * 获取歌曲播放位置
	 *
	 * @param mixId 歌曲id
	 * @return 播放位置
     */
	public static String getSongPlayPosition(long mixId){
		// Returns null unless mixId is the current track and it is playing; a paused current track
		// also gives null.
		String playPos = null;
		long curId = PlaybackServiceUtil.getCurrentMixId();
		boolean playing = PlaybackServiceUtil.isPlaying();
		boolean valid = playing && mixId == curId;

		if (valid) {
			playPos = String.valueOf(PlaybackServiceUtil.getCurrentPosition());
		}

		if (DebugLog.isDebug) {
			String logInfo = "getSongPlayPosition-mixId: " + mixId + ", curMixId: " + curId + ", isPlaying: " + playing + ", canUse: " + valid + ", result: " + playPos;
			DebugLog.debug("KeyBehaviorTraceUtil", logInfo);
		}

		return playPos;
	}

	/** The play position of the song, by its mix id; null for no song. */
	public static String getSongPlayPosition(KGMusic music) {
		return music == null ? null : getSongPlayPosition(music.getMixId());
	}
}
