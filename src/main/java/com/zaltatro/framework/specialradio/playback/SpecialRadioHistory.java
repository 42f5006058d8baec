/*
 * Keeps a newest-first song history for the current radio channel in the playback service's queue.
 * updateChannelSongsHistory reads the queue and its key, then either restarts the history with one
 * song or puts a song not yet present at the front. It caps the list at 200, writes it back and
 * broadcasts a queue change; channelKey decides which of the two branches runs.
 */
package com.zaltatro.framework.specialradio.playback;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpecialRadioHistory {

	private static volatile SpecialRadioHistory instance;
	/**
	 * Key of the queue this history belongs to; compared with the service's queue key on every
	 * update and replaced by it when they differ.
	 */
	private String channelKey;
	/**
	 * Only stored and returned here; updateChannelSongsHistory works on the service queue, not on
	 * this array.
	 */
	private KGMusicWrapper[] songs;

	public static SpecialRadioHistory getInstance() {
		if (instance == null) {
			synchronized (SpecialRadioHistory.class) {
				if (instance == null) {
					instance = new SpecialRadioHistory();
				}
			}
		}
		return instance;
	}

	public void setSongs(KGMusicWrapper[] songs) {
		this.songs = songs;
	}

	public KGMusicWrapper[] getSongs() {
		return songs;
	}

	public void setChannelKey(String key) {
		if (DebugLog.enabled) {
			DebugLog.debug("SpecialRadioPlayerManager", "setSpecialRadioKey:" + key);
		}
		this.channelKey = key;
	}

	/**
	 * 更新历史
	 */
	public void updateChannelSongsHistory(KGMusicWrapper kgMusicWrapper) {
		if (DebugLog.enabled) {
			DebugLog.debug("SpecialRadioPlayerManager", "updateChannelSongsHistory:" + (kgMusicWrapper == null ? "null" : kgMusicWrapper.getId() + "," + kgMusicWrapper.getName()));
		}
		if (kgMusicWrapper == null) {
			return;
		}
		List<KGMusicWrapper> list = new ArrayList<>();
		KGMusicWrapper[] curHistory = PlaybackServiceUtil.getQueue();
		String curKey = PlaybackServiceUtil.getQueueKey();
		if (DebugLog.enabled) {
			DebugLog.debug("SpecialRadioPlayerManager", "updateChannelSongsHistory curHistory:" + (curHistory != null) + ", curKey:" + curKey + ",localKey:" + channelKey);
		}
		// A missing queue or a different key restarts the history with just this song and adopts
		// the queue's key, so the next update under the same key takes the prepend branch.
		if (curHistory == null || !TextUtils.equals(curKey, channelKey)) {
			list.add(kgMusicWrapper);
			channelKey = curKey;
		} else {
			List<KGMusicWrapper> lastList = Arrays.asList(curHistory);
			// Matching by id keeps duplicates out: a song already in history keeps its place
			// instead of moving to the front.
			if (isSongAbsent(kgMusicWrapper.getId(), curHistory)) {
				list.add(kgMusicWrapper);
			}
			list.addAll(lastList);
		}
		// Oldest entries sit at the end, so trimming keeps the 200 newest; e.g. 200 stored plus
		// one new gives 201, and the last old entry is dropped.
		if (list.size() > 200) {
			list = list.subList(0, 200);
		}
		KGMusicWrapper[] musicWrappers = new KGMusicWrapper[list.size()];
		list.toArray(musicWrappers);
		PlaybackServiceUtil.setQueue(musicWrappers);
		BroadcastHelper.send(new Intent("com.zaltatro.android.music.queuechanged"), false);
	}

	/**
	 * 判断要添加的歌曲是否存在
	 */
	public boolean isSongAbsent(long audioId, KGMusicWrapper[] wrappers) {
		for (KGMusicWrapper wrapper : wrappers) {
			if (wrapper.getId() == audioId) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 退出当前频道
	 */
	public void exitChannel() {
		if (DebugLog.enabled) {
			DebugLog.debug("SpecialRadioPlayerManager", "exitSpecialRadio:" + channelKey);
		}
		this.channelKey = "";
	}
}
