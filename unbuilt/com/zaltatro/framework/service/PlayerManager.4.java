package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.message.Instruction;
import com.zaltatro.common.musicfees.mediastore.entity.TrackerInfo;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kugouplayer.EchoEngine;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.stats.PlayStatsManager;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlayIndexRecorder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerManager extends AbstractPlayer {
	public static PlayerManager instance;
	public static volatile int bufferingLevel = 6;
	private FeesManager2 feesManager;
	private PlayStateListener listener;
	private volatile boolean isReplaying;
	private String currentUrl2;
	private volatile IntPair fadeController;
	private PlayerEngine channelController;
	private volatile int adModeIndex;
	private boolean isNetPlay = false;
	private boolean isStopped = false;
	private final NonRepeatRandom randomIndex = new NonRepeatRandom();
	public long startPosition = -1L;
	public long lastPosition = -1L;
	private boolean historyFlag;
	private volatile float volume;
	private AdHelper adController;
	private LoadInfoHelper loadInfoHelper;
	public final int bufferLimit;
	public final int bufferSize;
	public final int bufferCount;
	public final int stateCompleted;
	public final int stateStopped;
	public final int statePaused;
	public byte[] cacheBytes;
	private boolean isOnline;
	private boolean hasRetried;
	public boolean autoPlay;
	private long bufferStartTime;
	private long currentPosition;
	private boolean mShowLyric;
	private int lastChannelId;
	public byte[] cacheBuffer;
	private boolean autoPlay4;
	private EchoEngine.OnEchoEngineListener echoListener;
	private volatile int audioEffectMode;
	private Context context;
	public PlaybackHandler handler;
	private final EqHandler effectHandler;
	private MusicPlayerCore dlnaController;

	public KGMusicWrapper[] getQueueRange(int start, int size) {
		if (start < 0 || start > getQueueSize() || (start + size) > getQueueSize()) {
			return new KGMusicWrapper[0];
		}

		ArrayList engines = new ArrayList();
		List playlist = playQueue.getWrappers();
		if (playlist != null) {
			engines.addAll(playlist);
		} else {
			return new KGMusicWrapper[0];
		}
		KGMusicWrapper[] result = new KGMusicWrapper[size];
		int resultIndex = 0;
		for (int i = 0; i < size; i++) {
			try {
				result[resultIndex] = ((KGMusicWrapper) engines.get(start + i));
				resultIndex++;
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		}
		assignWrapperIds(result);
		return result;
	}

	public boolean isQueueMatch(String dbHash, int dbSize) {
		ArrayList playlist = new ArrayList();
		List queueList = playQueue.getWrappers();
		if (queueList != null) {
			playlist.addAll(queueList);
		}
		if (dbSize != playlist.size()) {
			return false;
		}
		KGMusicWrapper[] wrappers = (KGMusicWrapper[]) playlist.toArray(new KGMusicWrapper[playlist.size()]);
		String playlistHash = DisplayUtils.hashOf((Object) wrappers);
		if (dbHash.equals(playlistHash)) {
			return true;
		}
		return false;
	}

	public KGMusicWrapper[] getWrappersAfter(int index, int size) {
		if ((index < 0) || (index > getQueueSize())) {
			return new KGMusicWrapper[0];
		}
		if ((index + size) > getQueueSize()) {
			size = Math.max(getQueueSize() - index - 1, 0);
		}

		ArrayList engines = new ArrayList();
		if (playQueue.getWrappers() != null) {
			engines.addAll(playQueue.getWrappers());
		} else {
			return new KGMusicWrapper[0];
		}
		KGMusicWrapper[] result = new KGMusicWrapper[size];
		for (int i = 0; i < size; i++) {
			if (index + 1 + i >= getQueueSize()) {
				break;
			}
			result[i] = ((KGMusicWrapper) engines.get(index + 1 + i));
		}
		return result;
	}

	public void addToQueue(KGMusicWrapper[] wrap, boolean isFavourited) {
		if ((wrap == null) || (wrap.length <= 0)) {
			return;
		}
		playQueue.insertAt(getQueueSize(), wrap);
		if (isFavourited) {
			showTipMessage("com.zaltatro.android.music.queuechanged");
		}
	}

	public void insertToQueue(int index, KGMusicWrapper[] wrap, boolean hide) {
		if ((wrap == null) || (wrap.length <= 0)) {
			return;
		}
		playQueue.insertAt(index, wrap);
		if (hide) {
			showTipMessage("com.zaltatro.android.music.queuechanged");
		}
	}

	public void playIndex(int index) {
		openByIndex(index, true);
	}

	public void openByIndex(int index, boolean needOpen) {
		currentUrl2 = null;
		if ((index >= 0) && (index < getQueueSize())) {
			playQueue.setCurrentIndex(index);
		} else {
			if (DebugLog.DEBUG) {
				DebugLog.debug("KGPlayerManager", "openSongListByIndex: position = " + index + "");
			}

			index = this.randomIndex.nextIndex(getQueueSize());
			playQueue.setCurrentIndex(index);
		}
		KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
		if (wrapper != null) {
			applyTrackerInfo(wrapper, false);
			setPlayStatus(6);
			playWrapper(wrapper, needOpen);
		} else {
			ExceptionReporter.getInstance().report(11895816);
		}
	}

	public void moveQueueItem(int from, int to) {
		synchronized (this.cacheBytes) {
			if ((from < 0) || (to < 0)) {
				return;
			}
			int size = getQueueSize();
			if (from >= size) {
				from = size - 1;
			}
			if (to >= size) {
				to = size - 1;
			}
			playQueue.move(from, to);
			showTipMessage("com.zaltatro.android.music.queuechanged");
		}
	}

	public void setQueue(KGMusicWrapper[] cacheList, boolean fromPlayQueue) {
		if (cacheList == null) {
			addWrapperList((List) null, fromPlayQueue);
		} else {
			addWrapperList(Arrays.asList(cacheList), fromPlayQueue);
		}
	}

	public void updatePlayedQueue2(KGMusicWrapper[] updateWrappers) {
		boolean changed = false;
		try {
			List queueWrappers;
			queueWrappers = getPlayedQueue();
			if (queueWrappers == null) {
				return;
			}
			for (int i = 0; i < queueWrappers.size(); i++) {
				KGMusicWrapper queueWrapper = (KGMusicWrapper) queueWrappers.get(i);
				for (int k = 0; k < updateWrappers.length; k++) {
					KGMusicWrapper updateWrapper = updateWrappers[k];
					if (queueWrapper.getId() != updateWrapper.getId()) {
						continue;
					}
					if (DebugLog.isLoggable()) {
						DebugLog.verbose("KGPlayerManager", "updatePlayedQueue(queueWrapper) [" + queueWrapper.getName() + ","
								+ queueWrapper.getHash());
						if (DebugLog.DEBUG) {
							DebugLog.verbose("KGPlayerManager", "updatePlayedQueue(updateWrapper) [" + updateWrapper.getName() + ","
									+ updateWrapper.getHash());
						}
					}

					if (queueWrapper.isLocal() && (updateWrapper.isLocal())) {
						queueWrapper.getLocalInfo().setFileHash(updateWrapper.getLocalInfo().getFileHash());

						if (TextUtils.isEmpty(queueWrapper.getLocalInfo().getPath())) {
							queueWrapper.getLocalInfo().setPath(updateWrapper.getLocalInfo().getPath());
						}
						changed = true;
					} else if (queueWrapper.isNetSong() && updateWrapper.isNetSong()) {
						queueWrapper.getNetInfo().setVersion(updateWrapper.getNetInfo().getVersion());
						changed = true;
					} else {
						if (!(DebugLog.DEBUG)) {
							break;
						}
						DebugLog.log("KGPlayerManager", "updatePlayedQueue() else.");
						break;
					}
					break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}

		if (changed)
			showTipMessage("com.zaltatro.android.music.queuechanged");
	}

	public void assignWrapperIds(KGMusicWrapper[] queues) {
		if ((queues == null) || (queues.length < 1))
			return;
		for (KGMusicWrapper item : queues)
			if ((item != null) && (item.getId() == 0))
				item.setId(item.hashCode());
	}

	public void updateQueue(KGMusicWrapper[] cacheList, boolean isShow) {
		playQueue.replaceAll(cacheList, isShow);
	}

	public synchronized void resetStatus(int loadingType) {
		setPlayStatus(loadingType);
		next();
	}

	private boolean checkAdForNext(boolean player) {
		if (!MusicRadioManager.getInstance().isRadioModeActive()) {
			return false;
		}
		return MusicRadioManager.getInstance().checkNextSongAllowed(player);
	}

	@Override
	public void next() {
		if (DebugLog.DEBUG) {
			DebugLog.log("KGPlayerManager", "next()");
		}
		if (checkAdForNext(true)) {
			return;
		}
		synchronized (this.cacheBuffer) {
			if (isUsingCrossPlatformPlayer()) {
				if (channelController.tryNext())
					return;
			}
			super.next();
			playNextSong();
		}
	}

	@Override
	public void previous() {
		if (checkAdForNext(false)) {
			return;
		}
		synchronized (this.cacheBuffer) {
			if (isRadioLoading()) {
				postMessage(getString3(R.string.show_tips_on_loading_mode));
				return;
			}
			setStatus(3);
			if (getQueueSize() <= 0) {
				if (DebugLog.DEBUG) {
					DebugLog.log("KGPlayerManager", "No play queue");
				}
				postMessage(getString3(R.string.tips_no_song_to_play));
				return;
			}
			if (isUsingCrossPlatformPlayer()) {
				if (channelController.tryPrevious())
					return;
			}
			super.previous();
		}
	}

	@Override
	public void play() {
		playFromPosition(0);
	}

	public void playFromPosition(int position) {
		playInternal(position, false);
	}

	public void playInternal(int position, boolean fromConnectSong) {
		if (adController.isAdRunning()) {
			ServiceLog.log("KGPlayerManager", "play when ad: " + position + ", " + fromConnectSong);
			return;
		}
		PlayStatsManager.getInstance().flush();
		if (!fromConnectSong) {
			PlayIndexRecorder.getInstance().record(position);
		}
		ServiceLog.log("KGPlayerManager", "play: " + position + ", remote: " + fromConnectSong);
		if (myMusicFlag && myMusicPending) {
			listener.onSongChanged((KGMusicWrapper) currentItem, false);
			MyMusicHelper.Tracker.getInstance().clear();
		}
		if (hasDlnaRenderer()) {
			if (!dlnaController.dlnaActive) {
				KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
				if (wrapper != null) {
					setPlayStatus(39);
					playWrapper(wrapper, true);
				} else {
					ExceptionReporter.getInstance().report(11600063, 115);
				}
			} else {
				dlnaController.stopDlna();
				setDlnaStatus(1);
			}
			refreshPlayer();
		} else if (isUsingCrossPlatformPlayer()) {
			if (!channelController.isEngineReady()) {
				KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
				if (wrapper != null) {
					setPlayStatus(39);
					playWrapper(wrapper, true);
				} else {
					ExceptionReporter.getInstance().report(11600063, 115);
				}
			} else {
				channelController.switchEngine();
				setDlnaStatus(1);
			}
			refreshPlayer();
		} else {
			setPlayStatus(43);
			super.play();
			UserPrefs.setPauseDueToAudioFocusLoss(false);

			if ((getPlayStatus() == 8) && (getPosition() < getDuration()) && (!NetworkUtils.isWifiConnected(this.context))
					&& (NetworkUtils.isNetworkAvailable(this.context))) {
				if (DisplayUtils.isTrafficProtectionOn(KGCommonApplication.getContext())) {
					BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.traffic.protection"));
					return;
				}
			}
		}
		resetAfterStop();
		if ((getCurrentItem() != null) && (!SettingPreferences.getInstance().isStrenFeev3CheckShowBlueBar())) {
			SettingPreferences.getInstance().setStrenFeev3CheckShowBlueBar(true);
			showTipMessage("com.zaltatro.android.music.listen_part_changed");
		}
	}

	public boolean checkTrafficProtection() {
		if (mIsPartyMode && partyEhc == 0) {
			if ((getPlayStatus() == 8) && (getPosition() < getDuration()) && (!NetworkUtils.isWifiConnected(this.context))
					&& (NetworkUtils.isNetworkAvailable(this.context))) {
				if (DisplayUtils.isTrafficProtectionOn(KGCommonApplication.getContext())) {
					BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.traffic.protection"));
				}
			}
		}
		return false;
	}

	protected void applyTrackerInfo(KGMusicWrapper wrapper, boolean isCloud) {
		super.prepareWrapper(wrapper, isCloud);

		if (wrapper == null) {
			return;
		}
		TrackerInfo trackerInfo = wrapper.getTrackerInfo();
		if (trackerInfo == null) {
			return;
		}

		if ((!MyMusicHelper.isMyMusicActive()) && (!PlaybackServiceUtil.isOnlinePlayback())
				|| (trackerInfo.getType() != 1)) {
			if (PlaybackServiceUtil.isPlayChannelMusic()) {
				if (trackerInfo.getType() == 3) {
					KGMusicWrapper[] arrayOfSong = PlaybackServiceUtil.getChannelWrappers();
					if (arrayOfSong == null) {
						return;
					}
					boolean same = false;
					for (KGMusicWrapper item : arrayOfSong) {
						if (wrapper.isSameAs(item)) {
							same = true;
							break;
						}
					}
					trackerInfo.setChannelMusic(same);
				}
			}
		} else {
			trackerInfo.setNeedUpdate(isCloud);
		}
	}

	public synchronized void playWrapper(KGMusicWrapper wrapper, boolean isQueueUpdated) {
		if (isBuffering2()) {
			playWrapperWithOffset(wrapper, isQueueUpdated, this.currentPosition);
		} else if ((getPlayStatus() == 8) && (getPosition() < getDuration()) && (!NetworkUtils.isWifiConnected(this.context))
				&& (NetworkUtils.isNetworkAvailable(this.context))
				&& (isStreamActive())) {
			playWrapperWithOffset(wrapper, isQueueUpdated, this.bufferStartTime);
		} else {
			playWrapperWithDelay(wrapper, isQueueUpdated);
		}
		setBuffering2(false);
		this.currentPosition = 0L;
		this.bufferStartTime = 0L;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void playWrapperWithOffset(KGMusicWrapper wrapper, boolean isQueueUpdated, long offset) {
		doPlay(wrapper, isQueueUpdated, offset, false);
	}

	public boolean isReplaying() {
		return this.isReplaying;
	}

	private void doPlay(KGMusicWrapper item, boolean isQueueUpdated, long offset, boolean retry) {
		if ((item == null) || (getQueueSize() <= 0)) {
			ExceptionReporter.getInstance().report(11600063, 100);
			return;
		}

		this.isReplaying = retry;
		myMusicPending = false;
		UserPrefs.setKey121Enabled(false);
		UserPrefs.setKey122Enabled(false);

		boolean storageUnavailable;
		if (!(DisplayUtils.isExternalStorageMounted())) {
			ExceptionReporter.getInstance().report(11851859, 1);
			postMessage(getString3(R.string.info_play_failure_external_storage_unmount));
			storageUnavailable = true;
		} else {
			storageUnavailable = false;
		}

		boolean intercepted;

		if (isKuqunPlaying2()) {
			if ((this.player != null) && ((this.player instanceof KGPlayer))) {
				PlayRecordManager.getInstance().addRecord(((KGPlayer) this.player).getNativeHandle());
			}
		} else if ((this.player != null) && ((this.player instanceof KGPlayer))) {
			PlayRecordManager.getInstance().removeRecord(((KGPlayer) this.player).getNativeHandle());
		}

		if (this.player == null) {
			ExceptionReporter.getInstance().report(11227753);
		} else if (!(this.player instanceof KGPlayer)) {
			ExceptionReporter.getInstance().report(11309669);
		}

		stopCurrent();
		resetPlayer();
		if ((this.currentItem != null) && (!isBuffering())) {
			setBuffering(true);
		}
		if ((MyMusicHelper.isMyMusicActive())
				&& (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282)
				&& item.getFilePath() != null && item.isNetSong()
				&& item.getNetInfo() != null && item.getNetInfo().getPlaySegment() != null
				&& (this.isOnline) && (!(this.hasRetried))) {
			offset = item.getNetInfo().getPlaySegment().startOffset;
		}
		item.setDirty(false);
		showTipMessage("com.zaltatro.android.music.changeto_stopstate");
		if (isQueueUpdated && !SettingPreferences.getInstance().isStrenFeev3CheckShowBlueBar()) {
			SettingPreferences.getInstance().setStrenFeev3CheckShowBlueBar(true);
		}
		showTipMessage("com.zaltatro.android.music.listchanged");
		this.isNetPlay = false;
		this.isStopped = false;
		sendPlayerSessionWithWrapper(8, -1, true, (KGMusicWrapper) this.currentItem);
		this.playCount += 1;
		sendPlayerSession(8, -1, true);
		if (!isBuffering2()) {
			showTipMessage("com.zaltatro.android.music.metachanged");
		}

		this.loadInfoHelper.startReport(this.playCount == 0 ? 0 : 1);

		long time = SystemClock.elapsedRealtime();

		// the ad controller may take over this load and play an ad first
		intercepted = this.adController.interceptLoad((KGMusicWrapper) this.currentItem, item,
				PlaybackServiceUtil.isOnlinePlayback() ? null : (KGMusicWrapper) getNextItem(), this.adModeIndex,
				isQueueUpdated);

		long interval = SystemClock.elapsedRealtime() - time;
		if (interval > 100) {
			ExceptionReporter.getInstance().report(11685561, 1, String.valueOf(interval));
			ServiceLog.log("KGPlayerManager", "intercept cost: " + interval + ", " + intercepted);
		}
		if (intercepted) {
			showTipMessage("com.zaltatro.android.music.ad_mode_changed");
			isQueueUpdated = false;
		} else {
			this.adController.setAdActive(false);
		}
		MusicRadioManager.getInstance().onPlayPosition(item.getDurationMs());
		Instruction.obtain(this.effectHandler, 2, new Object[0]).send();
	}

	private static class LoadInfoHelper {
		private volatile LoadInfo reporter;
		private volatile boolean reportFailed;

		public void startReport(int loadType) {
			reporter = LoadReporter.newBuilder().setType(loadType).setId(964257877).setTimeout(2147483647L).build();
			reportFailed = false;
		}

		public void reportSuccess() {
			if (reportFailed) {
				if (DebugLog.DEBUG)
					DebugLog.info("LoadInfoHelper", "reportSucc-HasReportFail");
				return;
			}

			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.succeed();
			}
			if (DebugLog.DEBUG)
				DebugLog.info("LoadInfoHelper", "reportSucc");
		}

		public void reportFailure() {
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.fail();
			}
			if (DebugLog.DEBUG)
				DebugLog.info("LoadInfoHelper", "reportFail");
		}

		public void markFailed() {
			reportFailed = true;
		}
	}

	private static class StepTimer {
		private volatile long startTime;
		private volatile int code;
		private String tag;
		private long elapsed;
		private List<Pair<String, Long>> marks = new ArrayList();

		public void start() {
			reset();
			startTime = now();
		}

		public void markEnd() {
			addMark("");
		}

		public void setCode(int level1, int level2) {
			code = (level1 * 10 + level2);
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void addMark(String tag) {
			marks.add(new Pair(tag, Long.valueOf(now())));
		}

		private long now() {
			return SystemClock.elapsedRealtime();
		}

		private void reset() {
			startTime = -1L;
			code = 0;
			tag = null;
			elapsed = 0L;
			marks.clear();
		}
	}
}
