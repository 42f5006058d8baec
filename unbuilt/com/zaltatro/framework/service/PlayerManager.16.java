package com.zaltatro.framework.service;

import android.os.SystemClock;
import android.util.Pair;
import com.zaltatro.android.app.eq.EqPresetHelper;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.syncplayer.PartyPlayManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.common.util.StackTraceUtils;
import com.zaltatro.framework.audioad.AudioAdSupportManager;
import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.util.AudioAdConfig;
import com.zaltatro.framework.audioad.util.AudioAdUtils;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHelper;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.genre.GenreDetector;
import com.zaltatro.framework.service.util.PlaybackLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerManager extends AbstractPlayer {
	/**
	 * All posted work shares these five threads.
	 */
	private static ExecutorService executor = StackTraceHelper.wrap(Executors.newFixedThreadPool(5));
	private int mSamplingRate;
	private boolean isStopped = false;
	public long lastPosition = -1L;
	private boolean mIsPreloading;
	private volatile float mVolume;
	private final AtomicInteger changeCounter;
	public final int statePaused2;
	public final int maxLevel;
	public boolean mAutoPlay;
	public boolean mCrossfade;
	public int loopStartMs;
	private boolean adMode;
	PartyPlayManager.PartyStateListener syncPlayer;
	public PlaybackHandler handler;

	private class EqHandler extends StackTraceHandler {
		public EqHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			int i;
			switch (instruction.type) {
				default:
					break;
				case 1:
					KGFile kgFile = ((CachedFile) instruction.data).file;
					// For this instruction the delayMillis field carries the music id. A null file
					// or a negative id falls back to the genre 0 preset.
					long kgMusicId = ((CachedFile) instruction.data).delayMillis;
					boolean equals = kgFile == null;
					int res = 0;
					if (equals || kgMusicId < 0) {
						PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(0));
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", (new StringBuilder("empty data set genre ")).append(0).toString());
						}
						break;
					}
					KGMusic kgmusic = KGMusicDao.getKGMusicById(kgMusicId);
					if (kgmusic == null) {
						PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(0));
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", "empty data set setEQ " + 0);
						}
						break;
					}
					if (kgmusic.getGenreId() != -1) {
						i = kgmusic.getGenreId();
						PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(i));
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", (new StringBuilder("kgmusic.getGenreId():")).append(kgmusic
									.getGenreId()).toString());
						}
						break;
					}
					// This is reached only when the stored genre is -1. A detected genre is saved
					// so later plays skip detection. A failed detection is not saved and applies
					// genre 0.
					GenreDetector.GenreResult result = (new GenreDetector()).detect(kgFile);
					if (result != null) {
						res = result.getGenreId();
						if (DebugLog.isDebug) {
							DebugLog.info("KGPlayerManager", "load sucess:" + res);
						}
						kgmusic.setGenreId(res);
						KGMusicDao.updateMusic(kgmusic);
					} else if (DebugLog.isDebug) {
						DebugLog.info("KGPlayerManager", "load falid:" + 0);
					}
					i = res;
					PlayerManager.this.setEqualizerBands(EqPresetHelper.forGenre(i));
					break;
				case 2:
					// The element order is fixed: wrapper, two flags, start position, end
					// position. Any other order fails the casts.
					Object[] objects = (Object[]) instruction.data;
					KGMusicWrapper kgMusicWrapper = (KGMusicWrapper) objects[0];
					boolean flag1 = (Boolean) objects[1];
					boolean flag2 = (Boolean) objects[2];
					long pos = (Long) objects[3];
					long endPosition = (Long) objects[4];
					PlayerManager.this.loadDataSource(kgMusicWrapper, flag1, flag2, pos, endPosition);
					break;
			}
		}
	}

	// Random index that avoids repeating the previous one
	public static class NonRepeatRandom {
		public int nextIndex(int length) {
			// An empty or negative length returns 0 and leaves previous unchanged.
			if (length <= 0) {
				return 0;
			} else {
				int i;
				do
					i = random.nextInt(length);
				while (i == previous && length > 1);
				previous = i;
				return i;
			}
		}

		public int previous;
		public Random random;

		public NonRepeatRandom() {
			random = new Random();
		}
	}

	class PlayDurationRecorder {

		private String tag;

		private long pausedTotal;

		private long startTime;

		private long stopTime;

		private long durationMs;

		private long pauseStart;

		private boolean paused;

		public long getPlayDuration() {
			// A pause that is still in progress counts up to now.
			if (paused) {
				long pauseTime = System.currentTimeMillis() - pauseStart;
				pausedTotal += pauseTime;
			}

			stopTime = System.currentTimeMillis();
			// This is the time elapsed since open minus paused time, clamped at 0. For example,
			// open at 0 s, pause at 10 s, resume at 15 s and query at 30 s gives 25000 ms.
			durationMs = stopTime - startTime - pausedTotal;

			return durationMs <= 0 ? 0 : durationMs;
		}

		public void open() {
			if (DebugLog.isDebug) {
				DebugLog.info(tag, "onOpenSong");
			}
			durationMs = 0L;
			pausedTotal = 0L;
			paused = false;
			pauseStart = 0L;
			stopTime = 0L;
			startTime = System.currentTimeMillis();
		}

		public void play() {
			if (DebugLog.isDebug) {
				DebugLog.info(tag, "onPlay");
			}

			if (paused) {
				paused = false;
				long pauseTime = System.currentTimeMillis() - pauseStart;
				pausedTotal += pauseTime;
			}

			DailyStatisticUtil.runDailyReport();
		}

		public void pause() {
			if (DebugLog.isDebug) {
				DebugLog.info(tag, "onPause");
			}

			paused = true;
			pauseStart = System.currentTimeMillis();
		}

		public PlayDurationRecorder() {
			tag = "PlayDurationRecorder";
			paused = false;
		}
	}

	private static class IntPair {
		private int first;

		private int second;

		public IntPair(int value1, int value2) {
			first = value1;
			second = value2;
		}
	}

	private class LoadSnapshot {
		int changeCount;
		private int index;
		private long timestamp;

		public LoadSnapshot(KGMusicWrapper kgMusicWrapper, int index, long position, long timestamp) {
			this.index = index;
			this.timestamp = timestamp;
			// This records the change counter at creation, so a later read can tell whether it has
			// moved since.
			changeCount = PlayerManager.this.changeCounter.get();
		}

		@Override
		public String toString() {
			return "\n{" + index + ", " + timestamp + "}";
		}
	}


	private class CachedFile {

		KGFile file;

		long delayMillis;

		public CachedFile(KGFile file, long delayMillis) {
			this.delayMillis = delayMillis;
			this.file = file;
		}
	}

	private static class StepTimer {
		private volatile long startTime;
		private volatile int code;
		private String tag;
		private long elapsed;
		private List<Pair<String, Long>> marks = new ArrayList<>();

		public void start() {
			// reset sets startTime to -1 and clears the marks, so the start time must be written
			// after it.
			reset();
			startTime = now();
		}

		public void markEnd() {
			addMark("e2");
		}

		public void setCode(int main, int sub) {
			// This packs two digits into one, so (3, 2) gives 32. sub must stay within 0–9 or
			// codes collide: (1, 12) and (2, 2) both give 22.
			code = main * 10 + sub;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void addMark(String name) {
			marks.add(new Pair(name, Long.valueOf(now())));
		}

		private long now() {
			// This is a monotonic clock, so marks are unaffected by wall-clock changes.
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

	private static class AdHelper {
		/**
		 * This is 5 minutes, or 300000 ms. Once it passes, timedOut makes isAdRunning false while
		 * adActive stays set.
		 */
		private static final long AD_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5L);

		private volatile boolean pending;
		private volatile boolean adActive;
		private volatile KGMusicWrapper adWrapper;
		private volatile boolean blocked;
		private volatile boolean timedOut;
		private InstructionHandler adLogger= new StackTraceHandler("Audio_ad_AdAudioHelper");
		private Runnable timeoutRunnable = new Runnable() {
			@Override
			public void run() {
				AdHelper.this.timedOut = true;
			}
		};

		void setPending() {
			pending = true;
		}

		private String describe(KGMusicWrapper wrapper) {
			if (wrapper != null) {
				return wrapper.getDisplayName() + "," + wrapper.hashCode() + "," + wrapper.getHashValue() + ","
						+ wrapper.getMixId() + "," + wrapper.getFilePath() + ","
						+ MusicFeeUtils.getSpecialTag(wrapper.getFeeInfo());
			} else {
				return " is null ";
			}
		}

		private AdPlayerManager.AdPlayerListener adListener = new AdPlayerManager.AdPlayerListener() {
			@Override
			public void onAdError(int what, int extra, String message) {
				PlaybackLog.write("Audio_ad_AdAudioHelper", "audioad onError:" + what + "," + extra + "," + message);
				PlayerManager.AdHelper.this.onError();
			}

			@Override
			public void onAdStopped() {
				PlaybackLog.write("Audio_ad_AdAudioHelper", "audioad onCompletion");
				PlayerManager.AdHelper.this.resumeMainPlayer(true);
			}
		};

		private void reportException(int code, boolean flag) {
			ExceptionReporter reporter = ExceptionReporter.getInstance();
			// The fields in order are autoStart, playing, listen-book VIP, super VIP and ad
			// running, followed by a stack trace taken from a throwaway exception.
			reporter.report(11944037, code, (flag ? 1 : 0) + "," + (PlaybackServiceUtil.isPlaying() ? 1 : 0) + "," + (ListenBookVipUtils.isListenBookVip() ? 1 : 0) + "," + (UserPrefs.isSuperVip() ? 1 : 0) + "," + (isAdRunning() ? 1 : 0)
					+ "," + StackTraceUtils.getStackTraceString(new RuntimeException("")));
		}

		private boolean shouldExitAdMode(KGMusicWrapper wrapper, int param) {
			return wrapper != adWrapper && isAdEligibleType(param) && (!isAdRunning() || UserPrefs.isSuperVip() || ListenBookVipUtils.isListenBookVip() || ((PlaybackServiceUtil.isRuningMode()) || PlayerManager.getInstance().adMode));
		}

		boolean canPlayAd(int code){
			// Codes 102 and 103 never get an ad. preRequestAd passes -1, so only the user and mode
			// checks apply to it.
			if (UserPrefs.isSuperVip() || (code == 102 || code == 103) || PlaybackServiceUtil.isRuningMode() || UserPrefs.isAdFree() || AudioAdUtils.isAdSuppressed() || PlayerManager.getInstance().adMode || PlaybackServiceUtil.isPlayChannelMusic() && MyMusicHelper.isActive() || ListenBookVipUtils.isListenBookVip()) {
				if (DebugLog.isDebug)
					DebugLog.print("Audio_ad_AdAudioHelper", "interceptLoadDataSource can not play ad");
				return false;
			}
			return true;
		}

		void preRequestAd(KGMusicWrapper cur, KGMusicWrapper next) {
			if(!canPlayAd(-1)){
				if (DebugLog.isDebug)
					DebugLog.print("Audio_ad_AdAudioHelper", "interceptLoadDataSource can not play ad");
				return;
			}
			if (next != null && AudioAdSupportManager.getInstance().isPending()) {
				AudioKGMusicWrapper asmWrapper = new AudioKGMusicWrapper(null, cur, next);
				PlaybackLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("SpecialRadio preRequestAD:")).append(asmWrapper.toString()).toString());
				AudioAdSupportManager.getInstance().requestAd(asmWrapper);
			}
		}
		boolean interceptLoad(KGMusicWrapper cur, KGMusicWrapper prev, KGMusicWrapper next, int ehc, boolean autoStart) {
			KGMusicWrapper adWrapper = null;
			// 时长分析
			long startTime = SystemClock.elapsedRealtime();
			if (DebugLog.isDebug)
				DebugLog.print("Audio_ad_AdAudioHelper", (new StringBuilder("interceptLoadDataSource ehc:" + ehc + ",autoStart:" + autoStart)).toString());
			if (!AudioAdConfig.allowAudioAds()) {
				if (DebugLog.isDebug)
					DebugLog.print("Audio_ad_AdAudioHelper", "allowAudioAds false");
				return false;
			}
			// While an ad is active, returning true blocks the main load. The load goes through
			// only when shouldExitAdMode ends ad mode first.
			if (isActive()) {
				if (shouldExitAdMode(prev, ehc)) {
					PlaybackLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("exitAdMode ")).append(isAdRunning()).append(",").append(UserPrefs.isSuperVip()).append(",").append(ListenBookVipUtils.isListenBookVip()).append(",").append(PlaybackServiceUtil.isRuningMode()).append(",").append(describe(prev)).append(",")
							.append(describe(this.adWrapper)).toString());
					reportException(ehc, autoStart);
					exitAd();
					return false;
				} else {
					PlaybackLog.trace("Audio_ad_AdAudioHelper", "LoadDataSource when playing ad: " + ehc + "," + describe(prev) + "," + describe(this.adWrapper));
					return true;
				}
			} else {
				if (!canPlayAd(ehc)) {
					if (DebugLog.isDebug)
						DebugLog.print("Audio_ad_AdAudioHelper", "interceptLoadDataSource can not play ad");
					return false;
				}
				// With single-track repeat the same song comes next, so the ad is built around the
				// previous track on both sides.
				if (PlayerManager.getInstance().getRepeatMode() == PlayMode.REPEAT_SINGLE) {
					next = prev;
				} else if (prev == cur && PlayerManager.getInstance().getQueueSize() > 1) {
					if (DebugLog.isDebug)
						DebugLog.debug("Audio_ad_AdAudioHelper", "interceptLoadDataSource cur == prev");
					return false;
				}
				if (AudioAdSupportManager.getInstance().isEnabled()) {
					AudioKGMusicWrapper wrapper = new AudioKGMusicWrapper(cur, prev, next);
					PlaybackLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("interceptLoadDataSource getAudioAdWrapper:")).append(wrapper.toString()).toString());
					adWrapper =AudioAdSupportManager.getInstance().createAdMusicWrapper(wrapper);
				} else if (next != null && AudioAdSupportManager.getInstance().isPending()) {
					AudioKGMusicWrapper wrapper1 = new AudioKGMusicWrapper(cur, prev, next);
					PlaybackLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("interceptLoadDataSource requestAD:")).append(wrapper1.toString()).toString());
					AudioAdSupportManager.getInstance().requestAd(wrapper1);
				}
				long duration = SystemClock.elapsedRealtime() - startTime;
				if (duration > 100) {
					PlaybackLog.trace("Audio_ad_AdAudioHelper", (new StringBuilder("get ad wrapper blocked: ")).append(duration).toString());
				}
				if (adWrapper != null) {
					PlaybackLog.write("Audio_ad_AdAudioHelper", (new StringBuilder("start playAd")).toString());
					startAd(adWrapper);

					// This must follow startAd, because startAd calls resetState, which clears
					// adWrapper. The previous track is kept so that shouldExitAdMode can tell a
					// new load apart from it.
					this.adWrapper = prev;
					return true;
				}
				return false;
			}
		}
		private boolean isAdEligibleType(int type) {
			// Together these ranges cover 120 through 148 with no gaps, plus 4, 6, 7 and 10.
			return type == 4 || type == 6 || type == 7 || type == 10 || type == 120 || (type == 121 || type == 122 || type == 123 || type == 124 || type == 125 || (type >= 126 && type <= 137) || (type >= 138 && type <= 148));
		}

		boolean isActive() {
			return adActive;
		}

		void exitAd() {
			exitAdMode(false);
		}

		void exitAdMode(boolean completed) {
			// This is read before resetState, which clears adActive. The three broadcasts go out
			// only when an ad was active.
			boolean wasActive = isActive();
			AdPlayerManager.getInstance().sendPlayStatistics(completed);
			resetState();
			if (wasActive) {
				PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.metachanged");
				PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.ad_mode_changed");
				PlayerManager.getInstance().showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
				PlaybackLog.write("Audio_ad_AdAudioHelper", (new StringBuilder("exitAdMode ")).append(completed).toString());
			}
		}

		void setBlocked(boolean blocked) {
			this.blocked = blocked;
		}

		boolean hasTimedOut() {
			return timedOut;
		}

		boolean isAdRunning() {
			// All three conditions must hold. A blocked or timed-out ad still counts as active for
			// isActive.
			return adActive && !blocked && !timedOut;
		}

		private void startAd(KGMusicWrapper wrapper) {
			resetState();
			setAdActive(true);
			adLogger.postDelayed(timeoutRunnable, AD_TIMEOUT_MS);
			AdPlayerManager.getInstance().setListener(adListener);
			AdPlayerManager.getInstance().startWrapper(wrapper);
		}

		private void resetState() {
			setAdActive(false);
			adWrapper = null;
			pending = false;
			blocked = false;
			timedOut = false;
			// The timeout and listener are cleared before stop(), so a callback raised by stopping
			// cannot reach resumeMainPlayer.
			adLogger.removeCallbacks(timeoutRunnable);
			AdPlayerManager.getInstance().setListener(null);
			AdPlayerManager.getInstance().stop();
		}
		private void setAdActive(boolean active) {
			adActive = active;
			// This keeps AudioAdSupportManager's ad flag in step with adActive.
			AudioAdSupportManager.getInstance().setAdEnabled(active);
		}

		void onError() {
			resumeMainPlayer(false);
		}

		void resumeMainPlayer(boolean completed) {

			PlaybackLog.write("Audio_ad_AdAudioHelper", "resumeMainPlayer " + completed);
			// Ad mode ends before playback resumes. Otherwise interceptLoad would still see an
			// active ad and block the main load.
			exitAdMode(completed);
			PlayerManager.getInstance().resumePlayback();
		}
	}
}
