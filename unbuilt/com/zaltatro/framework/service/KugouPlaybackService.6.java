package com.zaltatro.framework.service;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.player.PlayerHelper;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.netmusic.radio.runner.RunnerDataHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadio;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadioHelper;
import com.zaltatro.android.netmusic.radio.runner.voice.RunnerSongHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.service.FlowZoneUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.module.ClientHelper;
import com.zaltatro.framework.service.module.PlaybackHelper;
import com.zaltatro.framework.service.module.PlaybackListener;
import com.zaltatro.framework.service.record.PlayerStateCallback;
import com.zaltatro.framework.service.record.SongRecordManager;
import com.zaltatro.framework.service.util.RingtonePlayer;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Binder-side implementation of IPlaybackService. Almost every method forwards to a singleton or
 * to the playback manager inside a try block and hands any exception to
 * FlowZoneUtils.handleException. A delegate failure therefore reaches the caller only if
 * handleException itself throws RemoteException. Otherwise the method returns a fixed fallback
 * value, noted below where it matters.
 */
public class KugouPlaybackService extends IPlaybackService.Stub {

	/**
	 * Handler message codes used here: 2 carries a bpm update whose obj is a map keyed "bpm",
	 * "isAuto" and "initiator"; 3 is an empty message posted 30 s after a delayed bpm update.
	 * Whatever handles these codes reads the map by exactly these keys.
	 */
	public KugouPlaybackService.ServiceHandler mHandler;
	private PlaybackHelper playbackHelper;
	private PlayerManager playerManager;
	private ListenNetStateReceiver netStateReceiver = null;
	private PhoneAndHeadsetListener player = null;
	private ClientHelper clientHelper = null;
	private PlaybackListener playbackListener = null;
	private KuqunPlayer kuqunPlayer = null;
	private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(new ScreenStateListener());
	public final int bpmMessageWhat;
	public final int delayedMessageWhat;
	public final int ktvSeekType;
	/**
	 * Set to true only by sendBpmUpdateDelayed and never reset in this class.
	 */
	private boolean isKuqunPlayerInited;
	private final CommandReceiver headsetReceiver;
	private Context context;

	@Override
	public void playRingtone(SimpleRingtone ringtone) throws RemoteException {
		try {
			getRingtonePlayer().playRingtone(ringtone);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void stopRingtone() throws RemoteException {
		try {
			getRingtonePlayer().stop(true);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void pauseRingtone() throws RemoteException {
		try {
			getRingtonePlayer().pause();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void resumeRingtone() throws RemoteException {
		try {
			getRingtonePlayer().resume();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void setRingtoneVolume(float volume) throws RemoteException {
		try {
			getRingtonePlayer().setVolume(volume);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Returns 0 when the ringtone player throws, so a failure reads the same as a state of 0.
	 */
	@Override
	public int getRingtoneState() throws RemoteException {
		try {
			return getRingtonePlayer().getPlayState();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return 0;
		}
	}

	/**
	 * On failure the fallback is an empty string, not null.
	 */
	@Override
	public String getRingtonePath() throws RemoteException {
		try {
			return getRingtonePlayer().getCurrentPath();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return "";
		}
	}

	@Override
	public void releaseRingtone() throws RemoteException {
		try {
			getRingtonePlayer().release();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void resetRingtone() throws RemoteException {
		try {
			getRingtonePlayer().reset();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public boolean isRingtonePlaying(SimpleRingtone ringtone) throws RemoteException {
		try {
			return getRingtonePlayer().isRingtonePlaying(ringtone);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return false;
		}
	}

	@Override
	public boolean isRingtoneActive() throws RemoteException {
		try {
			return getRingtonePlayer().isPlaying();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return false;
		}
	}

	@Override
	public void addRingtoneListener(PlayStateListener listener) throws RemoteException {
		try {
			getRingtonePlayer().addListener(listener);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void removeRingtoneListener(PlayStateListener listener) throws RemoteException {
		try {
			getRingtonePlayer().removeListener(listener);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void playRingtoneFile(KGFile kgfile, HashOffset offset) throws RemoteException {
		try {
			getRingtonePlayer().play(kgfile, offset);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void playRingtoneFileRange(KGFile kgfile, HashOffset offset, long start, long end) throws RemoteException {
		try {
			getRingtonePlayer().playRange(kgfile, offset, start, end);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void updatePlaybackSetting(boolean flag) throws RemoteException {
		try {
			getPlaybackManager().updatePlaybackSetting(flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void updateSongInfo(long l, String s, String s1) throws RemoteException {
		try {
			getPlaybackManager().updateSongInfo(l, s, s1);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void insertFile(KGFile kgfile, boolean flag) throws RemoteException {
		try {
			getPlaybackManager().insertFile(kgfile, flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void setSongTag(String s, String s1) throws RemoteException {
		try {
			getPlaybackManager().setSongTag(s, s1);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void setSongTagWithType(String s, String s1, int i) throws RemoteException {
		try {
			getPlaybackManager().setSongTagWithType(s, s1, i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void updateFile(KGFile kgfile) throws RemoteException {
		try {
			getPlaybackManager().updateFile(kgfile);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Returns 0 on failure, so a caught error looks like position 0.
	 */
	@Override
	public int getPlayPosition() throws RemoteException {
		try {
			return getPlaybackManager().getPlayPosition();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return 0;
		}
	}

	/**
	 * Returns 0 on failure, so a caught error looks like the first index.
	 */
	@Override
	public int getPlayIndex() throws RemoteException {
		try {
			return getPlaybackManager().getPlayIndex();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return 0;
		}
	}

	@Override
	public void setRepeatMode(boolean flag) throws RemoteException {
		try {
			getPlaybackManager().setRepeatMode(flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Empty string on failure, as with getRingtonePath.
	 */
	@Override
	public String getSongPathByHash(String str) throws RemoteException {
		try {
			return getPlaybackManager().getSongPathByHash(str);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return "";
		}
	}

	@Override
	public void startRunnerRadio(boolean flag, int i) throws RemoteException {
		if (DebugLog.isDebug) {
			DebugLog.logInfo("ptaylor", "startRunnerRadioService \u540E\u53F0");
		}
		try {
			RunnerRadio.getInstance().start(flag, i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor runner",
						"startRunnerRadioService2 Exception " + e);
			}
		}
	}

	@Override
	public void setRunnerRadioState(boolean flag) throws RemoteException {
		try {
			RunnerRadio.getInstance().setState(flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void stopRunnerRadio() throws RemoteException {
		if (DebugLog.isDebug) {
			DebugLog.logInfo("ptaylor", "stopRunnerRadioService \u540E\u53F0");
		}
		try {
			RunnerRadio.stop();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public boolean isRunnerRunning() throws RemoteException {
		try {
			return RunnerRadio.isRunning();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor", "isRunnerRunning\u540E\u53F0 " + e);
			}
			return false;
		}
	}

	@Override
	public boolean isRunnerStarted() throws RemoteException {
		try {
			return RunnerRadio.isStarted();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor", "isRunnerRunning\u540E\u53F0 " + e);
			}
			return false;
		}
	}

	@Override
	public boolean isRunModePaused() throws RemoteException {
		try {
			return RunnerRadio.isPaused();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			if (DebugLog.isDebug) {
				DebugLog.logError("ptaylor", "isRunModePause\u540E\u53F0 " + e);
			}
			return false;
		}
	}

	/**
	 * getInstance() is called only for its side effect and its result is discarded. Dropping it
	 * would let the static initMode run without the instance having been obtained first.
	 */
	@Override
	public void initRunnerMode(boolean flag) throws RemoteException {
		try {
			RunnerRadio.getInstance();
			RunnerRadio.initMode(flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Returns null on failure, so callers must check before indexing the array.
	 */
	@Override
	public int[] getRunnerRecord() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getRecord();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return null;
		}
	}

	@Override
	public void clearRunnerRecord() throws RemoteException {
		try {
			RunnerRadio.getInstance().clearRecord();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * The helper's stopped flag is kept as the inverse of the enabled flag, so enabling recording
	 * clears it and disabling sets it. If setRecordEnabled throws, setStopped is skipped and the
	 * two can disagree.
	 */
	@Override
	public void setRunnerRecordEnabled(boolean flag) throws RemoteException {
		try {
			RunnerRadio.getInstance().setRecordEnabled(flag);
			RunnerRadioHelper.setStopped(!flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Returns -1 on failure, as do getRunnerMode, getRunnerDataAt and getGpsSignalStrength.
	 */
	@Override
	public int getRunnerStatus() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getStatus();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return -1;
		}
	}

	@Override
	public int getRunnerMode() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getMode();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return -1;
		}
	}

	@Override
	public int getRunnerDataAt(int i) throws RemoteException {
		try {
			return RunnerRadio.getInstance().getDataAt(i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return -1;
		}
	}

	@Override
	public int getGpsSignalStrength() throws RemoteException {
		try {
			int signalQuality = RunnerDataHelper.getInstance(context).getGpsSignalStrength();
			DebugLog.logInfo("jmorgan", "更新gps信号KugouPlaybackService" + signalQuality);
			return signalQuality;
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return -1;
		}
	}

	/**
	 * Returns 0 on failure, so a zero duration may be genuine or a caught error.
	 */
	@Override
	public long getRunnerDuration() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getDuration();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return 0L;
		}
	}

	/**
	 * Returns -1 on failure, which no real distance can equal.
	 */
	@Override
	public double getRunnerDistance() throws RemoteException {
		try {
			return RunnerRadio.getInstance().getDistance();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return -1D;
		}
	}

	@Override
	public void setRunnerData(int ai[]) throws RemoteException {
		try {
			RunnerRadio.getInstance().setData(ai);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * getInstance() is called first for the same reason as in initRunnerMode, then the static
	 * reset runs.
	 */
	@Override
	public void resetRunner() throws RemoteException {
		try {
			RunnerRadio.getInstance();
			RunnerRadio.reset();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Unlike its neighbours this has no try block, so any exception from RunnerDataHelper goes
	 * straight to the caller.
	 */
	@Override
	public int getGpsSignalQuality() throws RemoteException {
		return RunnerDataHelper.getInstance(context).getGpsSignalQuality();
	}

	@Override
	public void setTrackNames(String as[]) throws RemoteException {
		try {
			// track names are only handed over when the run mode voice switch is on
			if (!AudioEffectPreferences.getInstance().isRunModeVoiceSwitch()) {
				return;
			}
			RunnerSongHelper.getInstance().setTrackNames(context, as);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void setTrackName(String s) throws RemoteException {
		try {
			RunnerSongHelper.getInstance().setTrackName(context, s);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void clearTrackNames() throws RemoteException {
		try {
			RunnerSongHelper.getInstance().clearTrackNames();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Any pending bpm message is removed before the new one is posted, so rapid calls collapse and
	 * only the latest value is delivered. This also cancels a bpm message still waiting from
	 * sendBpmUpdateDelayed.
	 */
	@Override
	public void sendBpmUpdate(int i, boolean flag, Initiator initiator)
			throws RemoteException {
		try {
			mHandler.removeMessages(2);
			Message message = mHandler.obtainMessage(2);
			Map map = new HashMap<>();
			map.put("bpm", i);
			map.put("isAuto", flag);
			map.put("initiator", initiator);
			message.obj = map;
			mHandler.sendMessage(message);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Replaces any pending bpm message with one posted after j ms. It then restarts the timer for
	 * message 3 at 30000 ms, so message 3 fires 30 s after the last call. For example, calls at
	 * t=0 and t=20 s give a single message 3 at t=50 s.
	 */
	@Override
	public void sendBpmUpdateDelayed(int i, boolean flag, int j, Initiator initiator)
			throws RemoteException {
		try {
			isKuqunPlayerInited = true;
			mHandler.removeMessages(2);
			Message message = mHandler.obtainMessage(2);
			Map map = new HashMap<>();
			map.put("bpm", i);
			map.put("isAuto", flag);
			map.put("initiator", initiator);
			message.obj = map;
			mHandler.sendMessageDelayed(message, j);
			mHandler.removeMessages(3);
			mHandler.sendEmptyMessageDelayed(3, 30000L);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void syncTrackNames() throws RemoteException {
		try {
			RunnerSongHelper.getInstance().syncTrackNames();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Returns 0 on failure, so a caught error looks like state 0.
	 */
	@Override
	public int getRunnerCurrentState() throws RemoteException {
		try {
			return RunnerRadioHelper.getCurrentState();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return 0;
		}
	}

	/**
	 * Steps run in this order: the manager's queue is cleared, the helper saves the queue from the
	 * playback manager, the FM engine is stopped if in use, and event 34 is raised last. If any
	 * step throws, the later steps are skipped. Both timing logs give milliseconds since entry,
	 * and the second is logged even after an exception.
	 */
	@Override
	public void savePlayQueue(boolean flag) throws RemoteException {
		long l = SystemClock.elapsedRealtime();
		try {
			PlayerManager.getInstance().clearQueue();
			PlayerHelper.getInstance().savePlayQueue(getPlaybackManager(), flag);
			// 要确保kfm引擎被关闭
			if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
				KGFmPlaybackServiceUtil.stopKGFm();
			}
			if (DebugLog.isDebug)
				DebugLog.logDebug("alee_optimize", "savePlayQueue - time1 = " + (SystemClock.elapsedRealtime() - l));
			getPlaybackManager().handleEvent(34);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
		if (DebugLog.isDebug)
			DebugLog.logDebug("alee_optimize", "savePlayQueue - time2 = " + (SystemClock.elapsedRealtime() - l));
	}

	/**
	 * This method declares no RemoteException, so the one handleException may throw is caught and
	 * printed here. Every failure path ends in false.
	 */
	@Override
	public boolean hasSavedQueue() {
		try {
			return PlayerHelper.getInstance().hasSavedQueue();
		} catch (Exception e) {
			try {
				FlowZoneUtils.handleException(e);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void setPlayerFlag(boolean flag) throws RemoteException {
		try {
			PlayerHelper.getInstance().setFlag(flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public boolean isPlayerReady() throws RemoteException {
		try {
			return PlayerHelper.getInstance().isReady();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return false;
		}
	}

	@Override
	public void setKuqunPlayerEnabled(boolean flag) throws RemoteException {
		try {
			KuqunPlayer.setEnabled(flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Stays false if the check throws.
	 */
	@Override
	public boolean isKuqunPlayerActive() throws RemoteException {
		boolean flag = false;
		try {
			flag = KuqunPlayer.isActive();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
		return flag;
	}

	/**
	 * Calls are dropped while kuqunPlayer is null.
	 */
	@Override
	public void setKuqunPlayerState(int i) throws RemoteException {
		try {
			if (kuqunPlayer != null)
				kuqunPlayer.setState(i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void registerPlayer() throws RemoteException {
		try {
			PlayerHelper.getInstance().register(getPlaybackManager());
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void releasePlayer() throws RemoteException {
		try {
			PlayerHelper.getInstance().release();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void clearRunnerSession() throws RemoteException {
		try {
			RunnerRadioHelper.clearSession();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * setAutoPlayEnabled, setPlayMode, isCurrentSongValid, getPlayerState2, setLoopEnabled and
	 * playCurrentSong have no try block. An exception from the playback manager propagates to the
	 * caller instead of going to handleException.
	 */
	@Override
	public void setAutoPlayEnabled(boolean flag) {
		getPlaybackManager().setAutoPlay(flag);
	}

	@Override
	public void recordPlayback(String s, long l) throws RemoteException {
		try {
			SongRecordManager.getInstance().record(s, l);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void recordPlaybackDetail(String s, long l, int i, boolean flag,
			int j) throws RemoteException {
		try {
			SongRecordManager.getInstance().recordDetail(s, l, i, flag, j);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void recordSongPlay(String s, String s1, long l)
			throws RemoteException {
		try {
			SongRecordManager.getInstance().recordSong(s, s1, l);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void startRecording() throws RemoteException {
		try {
			SongRecordManager.getInstance().start();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void stopRecording() throws RemoteException {
		try {
			SongRecordManager.getInstance().stop();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	/**
	 * Stays false if the check throws.
	 */
	@Override
	public boolean isRecording() throws RemoteException {
		boolean flag = false;
		try {
			flag = SongRecordManager.getInstance().isRecording();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
		return flag;
	}

	@Override
	public void addRecordListener(PlayerStateCallback k) throws RemoteException {
		try {
			SongRecordManager.getInstance().addListener(k);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void deleteRecord(String s) throws RemoteException {
		try {
			SongRecordManager.getInstance().delete(s);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void clearRecords() throws RemoteException {
		try {
			SongRecordManager.getInstance().clear();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void deleteRecordByKey(String s) throws RemoteException {
		try {
			SongRecordManager.getInstance().deleteByKey(s);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void updateRecord(int i, int j) throws RemoteException {
		try {
			SongRecordManager.getInstance().update(i, j);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void selectRecord(int i) throws RemoteException {
		try {
			SongRecordManager.getInstance().select(i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void removeRecordAt(int i) throws RemoteException {
		try {
			SongRecordManager.getInstance().removeAt(i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void addRecord(String s) throws RemoteException {
		try {
			SongRecordManager.getInstance().add(s);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void setPlayMode(int i) {
		getPlaybackManager().setPlayMode(i);
	}

	@Override
	public boolean isCurrentSongValid() {
		return getPlaybackManager().isCurrentSongValid();
	}

	@Override
	public int getPlayerState2() {
		return getPlaybackManager().getPlayerState();
	}

	@Override
	public void setLoopEnabled(boolean flag) {
		getPlaybackManager().setLoopEnabled(flag);
	}

	/**
	 * Always returns true whatever play does. The current music from KtvErrorListener is cast to
	 * KGMusicWrapper, so an object of another type throws ClassCastException to the caller.
	 */
	@Override
	public boolean playCurrentSong() {
		getPlaybackManager().play(
				(KGMusicWrapper) KtvErrorListener.getCurrentMusic(), true);
		return true;
	}

	@Override
	public boolean isPlayingOnline2() throws RemoteException {
		try {
			return getPlaybackManager().isPlayingOnline();
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
			return false;
		}
	}

	@Override
	public void addPlayerListener2(PlayStateListener k) throws RemoteException {
		try {
			getPlaybackManager().addPlayerListener(k);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void seekTo(int i) throws RemoteException {
		try {
			getPlaybackManager().seekTo(i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void addToPlaylist(KGFile kgfile) throws RemoteException {
		try {
			LyricsParser.getInstance().add(
					kgfile);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void addMusic(KGMusic kgmusic) throws RemoteException {
		try {
			LyricsParser.getInstance().addMusic(
					kgmusic);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void addMusicWrapper(KGMusicWrapper kgmusicwrapper, boolean flag)
			throws RemoteException {
		try {
			LyricsParser.getInstance().addMusicWrapper(
					kgmusicwrapper, flag);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void playAt(int i) throws RemoteException {
		try {
			LyricsParser.getInstance().playAt(i);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

	@Override
	public void playByPath(String s) throws RemoteException {
		try {
			LyricsParser.getInstance().playByPath(s);
		} catch (Exception e) {
			FlowZoneUtils.handleException(e);
		}
	}

}
