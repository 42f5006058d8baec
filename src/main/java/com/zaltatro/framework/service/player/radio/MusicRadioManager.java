/*
 * Runs radio-mode playback in the support process: it decides whether skipping to the next or
 * previous song is allowed, and while listening it puts an inner queue hooker on the player that
 * picks play indexes. The hooker keeps a history of album audio ids with a cursor. Moving forward
 * replays history while entries lie ahead of the cursor; otherwise it asks
 * SpecialRadioPlayerManager for the next song, enqueues it if absent and tags it with tracker
 * info. Play-progress callbacks add to the history unless a hooker-chosen index has just been
 * applied. Skipping outside the restricted environment waits for DEFAULT_TIMEOUT of playback,
 * unless the switch is locked.
 */
package com.zaltatro.framework.service.player.radio;

import android.content.Intent;
import android.util.Pair;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.player.base.ExtendedPlayQueue;
import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.LocalMusicChecker;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.specialradio.entity.SpecialRadioNextInfo;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 电台播放控制管理类 - 只在传媒进程初始化，原则上主进程一定不能初始化
 */

public class MusicRadioManager {
	/**
	 * Minimum playback, 30000 ms, measured from the song's offset, before next is allowed while
	 * listening.
	 */
	public static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(30L);

	/** In radio mode the next song is preloaded once skipping is allowed, DEFAULT_TIMEOUT into a song. */
	public static final long preloadDelay = DEFAULT_TIMEOUT;

	/**
	 * Built only by InstanceHolder, so a getInstance call outside the support process fails during
	 * class initialization, and the RuntimeException arrives wrapped in an
	 * ExceptionInInitializerError.
	 */
	private MusicRadioManager() {
		if (KGCommonApplication.isSupportProcess()) {
		} else {
			throw new RuntimeException("only used in SupportProcess");
		}
	}

	/**
	 * Lazy holder: the instance is created on the first getInstance call, made thread-safe by
	 * class-initialization rules.
	 */
	private static class InstanceHolder {
		private static MusicRadioManager instance = new MusicRadioManager();
	}

	public static MusicRadioManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Cleared by resetPendingSwitch, which also broadcasts the jump-status change when radio mode
	 * is active.
	 */
	private volatile boolean pendingSwitch;

	private volatile boolean listening;
	/**
	 * When true, canSwitchToNext skips the play-time check, so next is allowed at once.
	 */
	private volatile boolean switchLocked;
	private volatile boolean radioMode;
	private RadioQueue radioQueue = new RadioQueue();

	public void setSwitchLocked(boolean v) {
		switchLocked = v;
		resetPendingSwitch();
	}

	/**
	 * @return true 表示当前不能切歌
	 */
	public boolean isSwitchBlocked(boolean next) {
		if (checkRadioAvailable()) {
			if (getInstance().isRadioModeActive() && !getInstance().canSwitchToNext()) {
				KGCommonApplication.showLongMsg(KGCommonApplication.getContext().getString(RadioUiHelper.getForbidNextTipRes()));
				return true;
			}
			if (!next) {
				return getInstance().isPreviousBlocked(true);
			}
			return false;
		}
		return true;
	}

	/**
	 * @return true 表示当前不能播放上一首
	 */
	public boolean isPreviousBlocked(boolean showToast) {
		if (isRadioModeActive()) {
			if (RadioUiHelper.isRestrictedEnv()) {
				if (radioQueue.stepBack(false) == PlayQueue.INVALID_PLAY_INDEX) {
					if (showToast) {
						KGCommonApplication.showLongMsg(KGCommonApplication.getContext().getString(R.string.common_specialradio_previous_top));
					}
					return true;
				}
				return false;
			} else {
				if (showToast) {
					KGCommonApplication.showLongMsg(KGCommonApplication.getContext().getString(RadioUiHelper.getNoPreviousTipRes()));
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Fails only in active radio mode, outside the restricted environment and without network, and
	 * it shows a toast when it does.
	 */
	private boolean checkRadioAvailable() {
		if (isRadioModeActive() && !RadioUiHelper.isRestrictedEnv() && !DisplayUtils.isNetworkAvailable()) {
			KGCommonApplication.showLongMsg(KGCommonApplication.getContext().getString(RadioUiHelper.getNoNetNextTipRes()));
			return false;
		}
		return true;
	}

	private volatile boolean lastRadioMode;

	public boolean isRadioModeActive() {
		// The radioMode flag is ignored until the playback service is ready.
		if (!PlaybackServiceUtil.isServiceReady()) {
			return false;
		}
		return radioMode;
	}

	public void setRadioMode(boolean inRadioMode) {
		radioMode = inRadioMode;
		boolean b = isRadioModeActive();
		// Logs only when the effective value changes, not on every call.
		if (lastRadioMode != b) {
			lastRadioMode = b;
			ServiceLog.log("MusicRadioExtend", "isInMusicRadioMode: " + b);
		}
	}

	public boolean isListening() {

		return isRadioModeActive() && listening;
	}

	public void setListening(boolean v) {
		// Installs the RadioQueue as the player's hooker while listening and removes it otherwise;
		// isListening also needs radio mode to be active.
		listening = v;
		getPlayer().setOutputListener(v ? radioQueue : null);
	}

	public boolean canSwitchToNext() {
		if (!isListening()) {
			return true;
		}
		if (RadioUiHelper.isRestrictedEnv()) {
			return true;
		}
		// Passes by default when no current item exists or the switch is locked. A pass also
		// clears any pending switch, which broadcasts the status change.
		boolean pass = true;
		KGMusicWrapper sw = getPlayer().getCurrentItem();
		if (sw != null && !switchLocked) {
			pass = isPlayTimeEnough(sw);
		}
		if (pass && pendingSwitch) {
			resetPendingSwitch();
		}
		return pass;
	}

	private void resetPendingSwitch() {
		pendingSwitch = false;
		if (isRadioModeActive()) {
			if (DebugLog.isDebug) {
				DebugLog.trace("MusicRadioExtend", "sendCanSwitchSongBroadcast");
			}
			BroadcastHelper.send(new Intent("com.zaltatro.android.music.special_radio_jump_status_changed"));
		}
	}

	/**
	 * The offset is subtracted only for offset play with a HashOffset. Example: offset 15000 and
	 * position 44000 give 29000, below 30000, so it returns false.
	 */
	private boolean isPlayTimeEnough(KGMusicWrapper entity) {
		boolean ret = false;
		long offset = 0;
		if (entity.isOffsetPlay()) {
			HashOffset ho = entity.getHashOffset();
			if (ho != null) {
				offset = ho.getOffset();
			}
			if (getPlayer().getCurrentPosition() - offset >= DEFAULT_TIMEOUT) {
				ret = true;
			}
		} else {
			if (getPlayer().getCurrentPosition() - offset >= DEFAULT_TIMEOUT) {
				ret = true;
			}
		}
		return ret;
	}

	private PlayerManager getPlayer() {
		return PlayerManager.getInstance();
	}

	public void release() {
	}

	/**
	 * Forwards the value to the queue, which stores it in its history as an id.
	 */
	public void onPlayPosition(long position) {
		if (isRadioModeActive()) {
			radioQueue.onPlayProgress(position);
		}
	}

	public void resetQueue() {
		// Empties the history and sets the cursor to INVALID_PLAY_INDEX.
		radioQueue.clearQueue();
	}

	/**
	 * Player hooker: the "peek" methods compute an index without committing, while the committing
	 * methods move the cursor and push the index to the player through notifyIndex.
	 */
	private class RadioQueue implements ExtendedPlayQueue.Hooker {
		/**
		 * @return 失败时索引为 INVALID_PLAY_INDEX
		 */
		private Pair<Integer, KGMusicWrapper> fetchNextSong() {
			int index = PlayQueue.INVALID_PLAY_INDEX;
			KGMusicWrapper song = null;
			// The do/while(true) loop runs a single pass, with break used as an early exit.
			do {
				if (!DisplayUtils.isNetworkAvailable()) {
					break;
				}
				SpecialRadioNextInfo neck = SpecialRadioPlayerManager.getInstance().getNextInfo(getPlayer().getCurrentItem(), false);
				if (neck == null) {
					ServiceLog.log("MusicRadioExtend", "getNextSongIndex fail info is null");
					break;
				}
				long albumAudioId = neck.getAlbumAudioId();
				long specialTimestamp = neck.getTimestamp();
				String radioId = neck.getRadioToken();
				// Searches a copy of the player queue, so later queue changes don't affect the
				// scan.
				List<KGMusicWrapper> l = new ArrayList<KGMusicWrapper>(getPlayer().getQueue());
				int count = l.size();
				for (int i = 0; i < count; i++) {
					KGMusicWrapper e = l.get(i);
					if (e != null && e.getAlbumAudioId() == albumAudioId) {
						index = i;
						song = e;
						break;
					}
				}
				// If the song is absent, its wrapper is enqueued after fee checks and a fresh copy
				// of the queue is searched again.
				if (index == PlayQueue.INVALID_PLAY_INDEX) {
					if (neck.getWrapper() != null) {
						PlaybackServiceUtil.enqueueAfterFees(new KGMusicWrapper[]{neck.getWrapper()}, true);
						l = new ArrayList<KGMusicWrapper>(getPlayer().getQueue());
						count = l.size();
						for (int i = 0; i < count; i++) {
							KGMusicWrapper e = l.get(i);
							if (e != null && e.getAlbumAudioId() == albumAudioId) {
								index = i;
								song = e;
								break;
							}
						}
					}
				}
				// A found song is stamped with the radio timestamp, the token and type 2, and a
				// TrackerInfo is created when it has none.
				if (index != PlayQueue.INVALID_PLAY_INDEX) {
					TrackerInfo t = song.getTrackerInfo();
					if (t == null) {
						t = new TrackerInfo();
						song.setTrackerInfo(t);
					}
					t.setTimestamp(specialTimestamp);
					t.setRadioToken(radioId);
					t.setType(2);
				}
				break;
			} while (true);
			return new Pair<Integer, KGMusicWrapper>(Integer.valueOf(index), song);
		}

		private void notifyIndex(Pair<Integer, KGMusicWrapper> p) {
			// On failure it shows an error, pauses and calls playAt(1031), and the invalid index
			// is still set.
			if (p.first == PlayQueue.INVALID_PLAY_INDEX) {
				KGCommonApplication.showLongMsg("电台服务异常，请稍后重试");
				getPlayer().pause();
				getPlayer().playAt(1031);
			} else {
				// Tells the next progress callback not to record this song, because the hooker
				// already moved the cursor or recorded it.
				skipNextCheck = true;
			}
			getPlayer().setCurrentPlayIndex(p.first);
		}

		@Override
		public int getDefaultIndex() {
			return PlayQueue.INVALID_PLAY_INDEX;
		}

		@Override
		public void onHookerError(Exception e) {
			getPlayer().playAt(1031);
		}

		@Override
		public int getPlayMode() {
			// Peek only. Past the end of the history it still runs fetchNextSong, which may
			// enqueue a song.
			return advanceIndex(false);
		}

		@Override
		public int getCount() {
			return advanceIndex(false);
		}

		@Override
		public int getNextIndex() {
			// Commits a forward step. Without network in non-restricted mode it calls playAt(1031)
			// and returns the invalid default index.
			if (checkRadioAvailable()) {
				return advanceIndex(true);
			} else {
				getPlayer().playAt(1031);
				return getDefaultIndex();
			}

		}

		@Override
		public int getCurrentIndex() {
			return advanceIndex(true);
		}

		@Override
		public int getSize() {
			// Commits a step back, which moves the cursor and updates the player.
			return stepBack(true);
		}

		@Override
		public int getPreviousIndex() {
			return stepBack(false);
		}

		/**
		 * Ordered history of album audio ids; playedIndex is the cursor into it and starts at 0
		 * with an empty list.
		 */
		private final ArrayList<Long> playedIds = new ArrayList<Long>(0);
		private int playedIndex = 0;

		private boolean skipNextCheck;

		public synchronized void clearQueue() {
			playedIds.clear();
			playedIndex = PlayQueue.INVALID_PLAY_INDEX;
		}

		private void onPlayProgress(long id) {
			if (!isRadioModeActive()) {
				return;
			}
			if (skipNextCheck) {
				skipNextCheck = false;
				return;
			}
			// Called with sync, so any forward history past the cursor is dropped before
			// recording.
			addToQueue(id, true);
		}

		private void addToQueue(long id, boolean sync) {
			synchronized (this) {
				// Trimming leaves cursor+1 entries. Example: [A,B,C] with cursor 1 and new id D
				// trims to [A,B], then adds D to give [A,B,D] with cursor 2.
				if (sync && playedIndex > 0) {
					int delta = playedIndex;
					while (playedIds.size() > delta + 1) {
						playedIds.remove(playedIds.size() - 1);
					}
				}
				// A repeated id moves to the end without advancing the cursor: [A,B] with cursor 1
				// and id B stays [A,B] with cursor 1.
				if (playedIds.contains(id)) {
					playedIds.remove((Long) id);
				} else {
					playedIndex++;
				}
				playedIds.add(id);
			}
		}

		/**
		 * Returns queue position 0, not an invalid index, when i is out of range or the id is no
		 * longer in the player queue.
		 */
		private synchronized int getIndexAt(int i) {
			if (i >= 0 && i < playedIds.size()) {
				long id = playedIds.get(i);
				Pair<Integer, KGMusicWrapper> pair = findIndexById(id);
				if (pair != null && pair.first != PlayQueue.INVALID_PLAY_INDEX) {
					return pair.first;
				}
			}
			return 0;
		}

		private Pair<Integer, KGMusicWrapper> findIndexById(long id) {
			int index = PlayQueue.INVALID_PLAY_INDEX;
			KGMusicWrapper song = null;
			List<KGMusicWrapper> list = new ArrayList<KGMusicWrapper>(getPlayer().getQueue());
			int count = list.size();
			for (int i = 0; i < count; i++) {
				KGMusicWrapper item = list.get(i);
				if (item != null && item.getAlbumAudioId() == id) {
					index = i;
					song = item;
					break;
				}
			}
			// Returns null when the id isn't in the queue, unlike fetchNextSong, which returns a
			// pair holding the invalid index.
			return index == PlayQueue.INVALID_PLAY_INDEX ? null : new Pair<Integer, KGMusicWrapper>(index, song);
		}

		private int stepBack(boolean commit) {
			// Stepping back works only in the restricted environment and needs the cursor above 0.
			if (RadioUiHelper.isRestrictedEnv()) {
				int i = playedIndex;
				if (i > 0) {
					i -= 1;
					int index = getIndexAt(i);
					if (commit) {
						playedIndex = i;
						notifyIndex(new Pair<Integer, KGMusicWrapper>(index, (KGMusicWrapper)null));
					}
					return index;
				} else {
					return PlayQueue.INVALID_PLAY_INDEX;
				}
			}
			return PlayQueue.INVALID_PLAY_INDEX;
		}

		private int advanceIndex(boolean save) {
			// Replays forward history first. Example: history [A,B,C] with cursor 0 gives i 1, the
			// queue index of B.
			if (playedIndex < playedIds.size() - 1) {
				int i = playedIndex + 1;
				int index = getIndexAt(i);
				if (save) {
					playedIndex = i;
					notifyIndex(new Pair<Integer, KGMusicWrapper>(index, (KGMusicWrapper)null));
				}
				return index;
			}
			Pair<Integer, KGMusicWrapper> pair = fetchNextSong();
			if (save) {
				// When saving, a failed fetch falls back to a random song, and a valid result is
				// recorded without trimming the history.
				pair = applyNextIndex(pair);
				notifyIndex(pair);
				if (pair.first != PlayQueue.INVALID_PLAY_INDEX && pair.second != null) {
					addToQueue(pair.second.getAlbumAudioId(), false);
				}
			}
			return pair.first;
		}

		private Pair<Integer, KGMusicWrapper> applyNextIndex(Pair<Integer, KGMusicWrapper> pair) {
			// Only an invalid pair is replaced: by the random song's existing queue entry if there
			// is one, else by the song after enqueueing it. If both lookups fail, the original
			// invalid pair is returned.
			if (pair.first == PlayQueue.INVALID_PLAY_INDEX) {
				if (DebugLog.isDebug) {
					DebugLog.d("MusicRadioExtend", "applyIndex index is none");
				}
				KGMusicWrapper e = SpecialRadioPlayerManager.getInstance().getRandomSong();
				if (e != null) {
					Pair<Integer, KGMusicWrapper> cached = findIndexById(e.getAlbumAudioId());
					if (cached != null) {
						if (DebugLog.isDebug) {
							DebugLog.trace("MusicRadioExtend", "applyIndex cache 1 index:" + cached.first + "," + cached.second.getAlbumAudioId() + "-" + cached.second.getHash());
						}
						checkSongPermission(cached.second);
						pair = cached;
					} else {
						PlaybackServiceUtil.enqueueAfterFees(new KGMusicWrapper[]{e}, true);
						Pair<Integer, KGMusicWrapper> added = findIndexById(e.getAlbumAudioId());
						if (added != null) {
							if (DebugLog.isDebug) {
								DebugLog.trace("MusicRadioExtend", "applyIndex cache 2 index:" + added.first + "," + added.second.getAlbumAudioId() + "-" + added.second.getHash());
							}
							checkSongPermission(added.second);
							pair = added;
						} else if (DebugLog.isDebug) {
							DebugLog.d("MusicRadioExtend", "applyIndex add error");
						}
					}
				} else if (DebugLog.isDebug) {
					DebugLog.d("MusicRadioExtend", "getNextInfo entity is null");
				}
			} else if (DebugLog.isDebug) {
				DebugLog.trace("MusicRadioExtend", "applyIndex index:" + pair.first + "," + pair.second.getAlbumAudioId() + "-" + pair.second.getHash());
			}
			return pair;
		}
		/**
		 * 检查歌曲的本地及付费状态，没有 HashOffset 的付费歌曲标记为需要重新加载
		 * @param entity
		 */
		private void checkSongPermission(KGMusicWrapper entity) {
			// A song not found locally has its tracker info cleared. A music-pack or trans-type
			// song without a HashOffset is marked for reload in both branches. The builder only
			// feeds the debug log.
			StringBuilder sb = new StringBuilder();
			sb.append(entity.getHash()).append(",").append(entity.getAlbumAudioId());
			if (entity.getTrackerInfo() != null) {
				sb.append(", have trackerInfo");
				if (!LocalMusicChecker.existInLocal(entity.getSongId(), entity.getAlbumAudioId(), entity.getHash(), true, true)) {
					sb.append(", no existInLocal");
					entity.setTrackerInfo((TrackerInfo) null);
					if (MusicFeeUtils.isAdvanceMusicPack(entity.getTransParam()) || MusicFeeUtils.isTransTypeOneOrTwo(entity.getTransParam())) {
						sb.append(", isMusicPkgSong or haveListenPart");
						if (entity.getHashOffset() == null) {
							sb.append(", no HashOffset");
							entity.setNeedReload(true);
						} else {
							sb.append(", have HashOffset");
						}
					} else {
						sb.append(", normal song");
					}
				} else {
					sb.append(", have existInLocal");
				}
			} else {
				sb.append(", trackerInfo is null");
				if (MusicFeeUtils.isAdvanceMusicPack(entity.getTransParam()) || MusicFeeUtils.isTransTypeOneOrTwo(entity.getTransParam())) {
					sb.append(", isMusicPkgSong or haveListenPart");
					if (entity.getHashOffset() == null) {
						sb.append(", no HashOffset");
						entity.setNeedReload(true);
					} else {
						sb.append(", have HashOffset");
					}
				} else {
					sb.append(", normal song");
				}
			}
			if (DebugLog.isDebug) {
				DebugLog.d("MusicRadioExtend", "checkPermission:" + sb.toString());
			}
		}
	}

	public void playRadioSong(KGMusicWrapper nextSong) {
		// Unlocks the switch, which broadcasts the jump status when radio mode is active, before
		// loading of the chosen song starts.
		pendingSwitch = true;
		setSwitchLocked(false);
		SpecialRadioPlayerManager.getInstance().startLoadNextSong(nextSong);
	}

}
