package com.zaltatro.framework.service;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.RemoteException;
import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.bean.KuqunLyricSegment;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.kuqun.player.KuqunRadioPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerEngine;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.service.FlowZoneUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.loader.KuqunPlayerLoader;
import com.zaltatro.framework.loader.PlayerStateCallback;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.notification.ClientHelper;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.fm.FmCallback;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceUtil;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.tasksys.TaskScheduler;

/**
 * AIDL entry point for playback. Each call goes to one of four backends: the LyricsParser
 * singleton for KTV, the playback controller for the main queue, the lazily loaded kuqun engine in
 * kuqunPlayer, and the radio player in kuqunPlayer2. Static KuqunPlayerEngine calls do not need a
 * loaded instance.
 */
public class KugouPlaybackService extends IPlaybackService.PlaybackServiceStub {

	private final CommandReceiver headsetReceiver;
	private final EqualizerHolder equalizerHolder;
	private final SdCardReceiver networkReceiver;
	private final FmCallback fmCallback;
	private ListenNetStateReceiver netStateReceiver = null;
	private PhoneAndHeadsetListener player = null;
	private ServiceUtil serviceUtil;
	private Context context;
	private ClientHelper clientHelper = null;
	private MiniLyricReceiver deskLyric;

	public PlaybackHandler playbackHandler;
	public final int bpmMessageWhat;
	public final int delayedMessageWhat;
	public final int ktvSeekType;
	private final int maxQueueSize;
	private HandlerThread handlerThread;

	private PlayerManager playbackController;

	// 酷群
	private KuqunPlayerEngine kuqunPlayer = null;
	private boolean isKuqunPlayerInited;
	/**
	 * Radio player. While this is null, every radio call does nothing or returns false or null.
	 */
	private KuqunRadioPlayer kuqunPlayer2 = null;

	// 息屏广播接收
	private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(
			new ScreenStateListener());

	// AIDL 对外公开接口

	@Override
	public void ktvSearch(String search_keywords, int search_from_tag, int offset)
			throws RemoteException {
		// KTV calls report and then swallow every Exception, so a remote caller never sees a
		// failure. Getters fall back to 0 or false, which a caller cannot tell apart from a real
		// value.
		try {
			LyricsParser.getInstance().search(search_keywords, search_from_tag, offset);
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}


	@Override
	public boolean isPlaying() throws RemoteException {
		try {
			return LyricsParser.getInstance().isPlaying();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return false;
	}

	@Override
	public void pause() throws RemoteException {
		try {
			LyricsParser.getInstance().pause();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}

	@Override
	public void resumeKtv() throws RemoteException {
		try {
			LyricsParser.getInstance().resume();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}

	@Override
	public void stopKtv() throws RemoteException {
		try {
			LyricsParser.getInstance().stop();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}

	@Override
	public int getKtvDuration() throws RemoteException {
		try {
			return LyricsParser.getInstance().getDuration();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return 0;
	}

	@Override
	public int getKtvPosition() throws RemoteException {
		try {
			return LyricsParser.getInstance().getPosition();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return 0;
	}

	@Override
	public int getKtvPlayState() throws RemoteException {
		try {
			return LyricsParser.getInstance().getPlayState();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return 0;
	}

	@Override
	public long getKtvPlayedTime() throws RemoteException {
		try {
			return LyricsParser.getInstance().getPlayedTime();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return 0;
	}

	@Override
	public int getKtvBufferPercent() throws RemoteException {
		try {
			return LyricsParser.getInstance().getBufferPercent();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return 0;
	}

	@Override
	public int getPlaybackBufferPercent() throws RemoteException {
		try {
			return getPlaybackManager().getBufferPercent();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return 0;
	}

	@Override
	public boolean isKtvPrepared() throws RemoteException {
		try {
			return LyricsParser.getInstance().isPrepared();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return false;
	}

	@Override
	public boolean isKtvPaused() throws RemoteException {
		try {
			return LyricsParser.getInstance().isPaused();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
		return false;
	}

	@Override
	public void addKtvPlayStateListener(PlayStateListener listener) throws RemoteException {

		try {
			LyricsParser.getInstance().addPlayStateListener(listener);
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}

	}

	@Override
	public void setKtvVolume(float f) throws RemoteException {
		try {
			LyricsParser.getInstance().setVolume(f);
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}

	@Override
	public void setKtvKeyRange(int startKey, int endKey) throws RemoteException {
		try {
			LyricsParser.getInstance().setKeyRange(startKey, endKey);
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}

	@Override
	public void setKuqunUserCount(int userCount) throws RemoteException {
		// Calls to getPlaybackManager are not wrapped here, so any exception reaches the caller.
		// reloadPlayback and getPlaybackBufferPercent catch and report instead.
		getPlaybackManager().setKuqunUserCount(userCount);
	}

	@Override
	public int getKuqunUserCount() throws RemoteException {
		return getPlaybackManager().getKuqunUserCount();
	}

	/**
	 * Listener registration uses the static KuqunPlayerEngine API, so it does not depend on
	 * kuqunPlayer being loaded.
	 */
	@Override
	public void addKuqunPlayerListener(KuqunPlayerListener l) throws RemoteException {
		KuqunPlayerEngine.addListener(l);
	}

	@Override
	public void removeKuqunPlayerListener(KuqunPlayerListener l) throws RemoteException {
		KuqunPlayerEngine.removeListener(l);
	}

	/**
	 * Warms up the kuqun engine without playing anything. Only a successful load stores the
	 * instance; a failed load goes to clearKuqunPlayer.
	 */
	@Override
	public void preInitKuqunPlayer() throws RemoteException {
		if (DebugLog.isDebug()) {
			DebugLog.log("torahlog ServiceStub", "preInitKuqunPlayer --- 2:");
		}
		// 播放器未加载时先异步加载
		if (kuqunPlayer == null) {
			// Every call made while kuqunPlayer is still null starts another load request. Nothing
			// here waits for or merges a load already in flight.
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					if (DebugLog.isDebug()) {
						DebugLog.log("torahlog ServiceStub", "onSucceed --- 3:");
					}
					kuqunPlayer = player;
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		}
	}

	/**
	 * Loads the engine first if needed, then plays from the success callback. With a cold engine,
	 * playback starts only after this method has returned. If the load fails, nothing is played
	 * and this code never calls fetchUrlCallback.
	 */
	@Override
	public void playKuqun(final KuqunInfo kuqunInfo,
			final KuqunPlayerListener fetchUrlCallback, final String source)
			throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.play(kuqunInfo, fetchUrlCallback, source);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		} else if (kuqunPlayer != null) {
			kuqunPlayer.play(kuqunInfo, fetchUrlCallback, source);
		}
	}

	@Override
	public void playKuqunByQuality(final int quality,
			final KuqunPlayerListener fetchUrlCallback, final String source)
			throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {

				@Override
				public void onSuccess(KuqunPlayerEngine kpe) {
					kuqunPlayer = kpe;
					kuqunPlayer.playByQuality(quality, fetchUrlCallback, source);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}
			});
		} else if (kuqunPlayer != null) {
			kuqunPlayer.playByQuality(quality, fetchUrlCallback, source);
		}
	}

	/**
	 * Setters like this one do not load the engine, unlike the play, seek and mute methods. When
	 * the engine is absent, the request is dropped and clearKuqunPlayer runs. switchKuqunQuality,
	 * setKuqunPlayTag and changeKuqunQuality follow the same rule.
	 */
	@Override
	public void setKuqunQuality(KuqunQuality kuqunQuality) throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.setQuality(kuqunQuality);
		} else {
			clearKuqunPlayer();
		}
	}

	@Override
	public void stopKuqunPlayer() throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.stop();
		}
	}

	@Override
	public void switchKuqunQuality(int quality, String keySource,
			KuqunPlayerListener fetchUrlCallback) throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.switchQuality(quality, keySource, fetchUrlCallback);
		} else {
			clearKuqunPlayer();
		}
	}

	/**
	 * Returns false both when the engine rejects the file and when no engine is loaded.
	 */
	@Override
	public boolean playKuqunLocalFile(String localPath, String keySource,
			long durationInMillis) {
		if (kuqunPlayer != null) {
			return kuqunPlayer.playLocalFile(localPath, keySource, durationInMillis);
		}
		clearKuqunPlayer();
		return false;
	}

	@Override
	public void setKuqunPlayTag(String playTag) {

		if (kuqunPlayer != null) {
			kuqunPlayer.setPlayTag(playTag);
		} else {
			clearKuqunPlayer();
		}
	}

	@Override
	public void changeKuqunQuality(int quality, KuqunPlayerListener fetchUrlCallback)
			throws RemoteException {

		if (kuqunPlayer != null) {
			kuqunPlayer.changeQuality(quality, fetchUrlCallback);
		} else {
			clearKuqunPlayer();
		}
	}

	@Override
	public boolean isKuqunQualitySupported(int quality) throws RemoteException {

		return KuqunPlayerEngine.isQualitySupported(quality);
	}

	@Override
	public void setKuqunEnabled(boolean open) throws RemoteException {

		KuqunPlayerEngine.setEnabled(open);
	}

	@Override
	public boolean isCurrentKuqun(KuqunInfo kuqunInfo) throws RemoteException {
		return KuqunPlayerEngine.isCurrent(kuqunInfo);
	}

	/**
	 * Queue operations are dropped silently while playbackController is null; the caller gets no
	 * error.
	 */
	@Override
	public void addToPlayQueue(KGMusicWrapper[] arrsong) {

		if (playbackController != null) {
			playbackController.addToQueue(arrsong);
		}

	}

	@Override
	public void reloadPlayback() throws RemoteException {
		try {
			getPlaybackManager().reload();
		} catch (Exception e) {
			FlowZoneUtils.reportException(e);
		}
	}

	@Override
	public void handlePlayRequest(String requestArgs, String taskId) {

		if (playbackController != null) {
			playbackController.handleRequest(requestArgs, taskId);
		}

	}

	@Override
	public void updateSong(KGMusicWrapper kgsong) {

		if (playbackController != null) {
			playbackController.updateSong(kgsong);
		}

	}

	@Override
	public void deleteSong(KGMusicWrapper kgsong) {

		if (playbackController != null) {
			playbackController.deleteSong(kgsong);
		}

	}

	@Override
	public void clearPlayQueue() {

		if (playbackController != null) {
			playbackController.clearQueue();
		}

	}

	@Override
	public void setFeesManager(FeesManager2 feesmgr) {

		if (playbackController != null) {
			playbackController.setFeesManager(feesmgr);
		}

	}

	@Override
	public void setTaskScheduler(TaskScheduler scheduler) {

		if (playbackController != null) {
			playbackController.setTaskScheduler(scheduler);
		}

	}

	@Override
	public void savePlayQueue() throws RemoteException {

		if (playbackController != null) {
			playbackController.saveQueue();
		}

	}

	@Override
	public void restorePlayQueue() {

		if (playbackController != null) {
			playbackController.restoreQueue();
		}

	}

	@Override
	public void setPlayPosition(long positionInMiliSecond) {

		if (playbackController != null) {
			playbackController.setPosition(positionInMiliSecond);
		}

	}

	/**
	 * setKuqunTime, setKuqunUrl and setKuqunReplaceString are static as well and apply even before
	 * any engine instance exists.
	 */
	@Override
	public void setKuqunTime(final int mTime) throws RemoteException {
		KuqunPlayerEngine.setTime(mTime);
	}

	@Override
	public void setKuqunUrl(final String url) throws RemoteException {
		KuqunPlayerEngine.setUrl(url);
	}

	@Override
	public void setKuqunReplaceString(String replaceString) throws RemoteException {
		KuqunPlayerEngine.setReplaceString(replaceString);
	}

	/**
	 * With a cold engine, the seek is deferred until the load succeeds and runs after this method
	 * returns. It is lost if the load fails.
	 */
	@Override
	public void seekKuqun(final int seekTo) throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {
				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.seekTo(seekTo);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}
			});
		} else {
			kuqunPlayer.seekTo(seekTo);
		}
	}

	@Override
	public void playKuqunUrl(final String url) throws RemoteException {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {

				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.playUrl(url);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		} else {
			kuqunPlayer.playUrl(url);
		}
	}

	@Override
	public String getKuqunPlayerName() throws RemoteException {

		return KuqunPlayerEngine.getPlayerName();

	}

	@Override
	public String getKuqunPlayerId() throws RemoteException {

		return KuqunPlayerEngine.getPlayerId();

	}

	@Override
	public KGMusic getKuqunCurrentMusic() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getCurrentMusic();
		}
		clearKuqunPlayer();
		return null;
	}

	@Override
	public KGMusicFavWrapper getKuqunCurrentFavMusic() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getCurrentFavMusic();
		}
		clearKuqunPlayer();
		return null;
	}

	@Override
	public KGMusicFavWrapper requestKuqunFavMusic(String requestparams) throws RemoteException {

		if (kuqunPlayer != null) {
			return kuqunPlayer.requestFavMusic(requestparams);
		}
		clearKuqunPlayer();
		return null;
	}

	/**
	 * Returns -1 both when kuqun is not playing and when no engine is loaded. Either check fails
	 * before the engine is asked.
	 */
	@Override
	public int getKuqunPlayingQuality() throws RemoteException {
		if (PlaybackServiceUtil.isKuqunPlaying() && kuqunPlayer != null) {
			return kuqunPlayer.getPlayingQuality();
		}
		return -1;
	}

	@Override
	public boolean isKuqunPlayerPaused() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isPaused();
		}
		return false;
	}

	@Override
	public boolean isKuqunPlayerLoading() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isLoading();
		}
		return false;
	}

	/**
	 * Mute lazy-loads like play, so the requested state is applied once the engine arrives.
	 */
	@Override
	public void setKuqunMute(final boolean mute) {
		if (kuqunPlayer == null) {
			KuqunPlayerLoader.getInstance().load(new PlayerStateCallback<KuqunPlayerEngine>() {

				@Override
				public void onSuccess(KuqunPlayerEngine player) {
					kuqunPlayer = player;
					kuqunPlayer.setMute(mute);
				}

				@Override
				public void onFail(Object errorCode) {
					clearKuqunPlayer();
				}

			});
		} else {
			kuqunPlayer.setMute(mute);
		}
	}

	/**
	 * Returns null unless kuqun is playing, even if a loaded engine has a playlist.
	 * getKuqunFavPlaylist has no such check.
	 */
	@Override
	public KGMusicWrapper[] getKuqunPlaylist() {
		if (PlaybackServiceUtil.isKuqunPlaying() && kuqunPlayer != null) {
			return kuqunPlayer.getPlaylist();
		}
		return null;
	}

	@Override
	public KGMusicFavWrapper[] getKuqunFavPlaylist() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getFavPlaylist();
		}
		clearKuqunPlayer();
		return null;
	}

	/**
	 * Also returns 0 when no engine is loaded, the same value as a real first index.
	 */
	@Override
	public int getKuqunPlayIndex() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getPlayIndex();
		}
		clearKuqunPlayer();
		return 0;
	}
	
	/**
	 * Unlike getKuqunPlayIndex, a missing engine returns 0 here without calling clearKuqunPlayer.
	 */
	@Override
	public int getKuqunPlaylistSize() {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getPlaylistSize();
		}
		return 0;
	}

	@Override
	public void clearKuqunPlaylist() {
		if (kuqunPlayer != null) {
			kuqunPlayer.clearPlaylist();
		}
	}

	/**
	 * The early return keeps clearKuqunPlayer for the case where no engine is loaded.
	 */
	@Override
	public void playNextKuqunSong() {
		if (kuqunPlayer != null) {
			kuqunPlayer.playNext();
			return;
		}
		clearKuqunPlayer();
	}

	@Override
	public void setKuqunStartTime(int timeInSecond) {
		if (kuqunPlayer != null) {
			kuqunPlayer.setStartTime(timeInSecond);
			return;
		}
		clearKuqunPlayer();
	}

	/**
	 * Returns false both for a refused removal and for a missing engine. No load or clear is
	 * attempted.
	 */
	@Override
	public boolean removeKuqunSong(int position) throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.removeSong(position);
		}
		return false;
	}

	@Override
	public boolean addKuqunSongs(KGMusic[] songList, int[] priority, long deviceId)
			throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.addSongs(songList, priority, deviceId);
		}
		return false;
	}

	@Override
	public boolean isKuqunSongPlaying() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isSongPlaying();
		}
		return false;
	}

	@Override
	public boolean isKuqunLyricReady() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.isLyricReady();
		}
		return false;
	}

	@Override
	public void playKuqunSegments(Bundle bundle, KGMusic kgMusic, KuqunLyricSegment[] kuqunLyricSegmentArray) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.playSegments(bundle, kgMusic, kuqunLyricSegmentArray);
		}
	}

	@Override
	public void playKuqunMusic(KGMusic kgMusic, int positionOffset) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.playMusic(kgMusic, positionOffset);
		}
	}

	@Override
	public void setKuqunLyricSegments(KuqunLyricSegment[] kuqunLyricSegmentArray) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.setLyricSegments(kuqunLyricSegmentArray);
		}
	}

	@Override
	public void setKuqunSongPositions(int[] positionList) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.setSongPositions(positionList);
		}
	}

	@Override
	public int getKuqunSegmentIndex() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getSegmentIndex();
		}
		return 0;
	}

	@Override
	public int getKuqunSegmentCount() throws RemoteException {
		if (kuqunPlayer != null) {
			return kuqunPlayer.getSegmentCount();
		}
		return 0;
	}

	@Override
	public void setKuqunFavorite(boolean addFav) throws RemoteException {
		if (kuqunPlayer != null) {
			kuqunPlayer.setFavorite(addFav);
		}
	}

	@Override
	public void playRadio(String mediaId, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.play(mediaId, callback);
		}
	}

	@Override
	public void stopRadio() throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.stop();
		}
	}

	@Override @Deprecated
	public void playRadioMusic(KGMusic musicRadio, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.playMusic(musicRadio, callback);
		}
	}

	@Override
	public void playRadioSong(KGMusicWrapper radio, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.playSong(radio, callback);
		}
	}

	@Override
	public void playRadioFile(KGFile file, KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.playFile(file, callback);
		}
	}

	@Override
	public void pauseRadio() {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.pause();
		}
	}

	@Override
	public void setRadioPlaybackSource(int playbackSource) {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.setPlaybackSource(playbackSource);
		}
	}

	@Override
	public void resumeRadio() {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.resume();
		}
	}

	@Override
	public void setRadioMuted(boolean mute) {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.setMuted(mute);
		}
	}

	@Override
	public boolean isCurrentRadio(String radioId) {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isCurrent(radioId);
		}
		return false;
	}

	@Override
	public boolean isCurrentRadioSong(long songId) {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isCurrentSong(songId);
		}
		return false;
	}

	@Override
	public boolean isRadioPlaying() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isPlaying();
		}
		return false;
	}

	@Override
	public boolean isRadioPaused() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isPaused();
		}
		return false;
	}

	@Override
	public boolean isRadioLoading() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isLoading();
		}
		return false;
	}

	@Override
	public boolean isRadioSuspended() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isSuspended();
		}
		return false;
	}

	/**
	 * Every radio state query answers false when there is no radio player. In that case
	 * isRadioStopped, isRadioPlaying and isRadioPaused are all false at the same time.
	 */
	@Override
	public boolean isRadioStopped() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.isStopped();
		}
		return false;
	}

	@Override
	public boolean isKuqunSingerSinging() {
		if(kuqunPlayer != null){
			return kuqunPlayer.isSingerSinging();
		}
		return false;
	}

	/**
	 * Returns null both when there is no radio player and when the player has no name.
	 */
	@Override
	public String getRadioName() {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.getName();
		}
		return null;
	}

	@Override
	public KGMusicWrapper getRadioSong() throws RemoteException {
		if (kuqunPlayer2 != null) {
			return kuqunPlayer2.getCurrentSong();
		}
		return null;
	}

	@Override
	public void addRadioCallback(KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.addCallback(callback);
		}
	}

	@Override
	public void removeRadioCallback(KuqunPlayerCallback callback) throws RemoteException {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.removeCallback(callback);
		}
	}

	@Override
	public void setRadioData(String data, long length) {
		if (kuqunPlayer2 != null) {
			kuqunPlayer2.setData(data, length);
		}
	}
}
