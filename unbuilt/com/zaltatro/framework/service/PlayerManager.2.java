package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicTypeUtil;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.core.FileCacheStore;
import com.zaltatro.common.filemanager.core.FileQuery;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.handler.Instruction;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.player.kgplayer.KgPlayerCore;
import com.zaltatro.common.player.kgplayer.KgPlayerImpl;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public class PlayerManager extends AbstractPlayer {

	private static class LoadInfoHelper {
		private volatile LoadInfo reporter;
		private volatile boolean reportFailed;

		/**
		 * Each call replaces the previous reporter and clears any earlier failure mark.
		 */
		public void startReport(int type) {
			this.reporter = LoadReporter.newBuilder().setType(type)
					.setCode(964257877).setTimeout(2147483647L).build();
			this.reportFailed = false;
		}

		/**
		 * Once markFailed has been called, success is ignored until the next startReport clears
		 * the flag. So a load that failed partway cannot also be reported as a success.
		 */
		public void reportSuccess() {
			if (reportFailed) {
				if (DebugLog.isDebug) {
					DebugLog.info("LoadInfoHelper", "reportSucc-HasReportFail");
				}
				return;
			}

			// The volatile field is read into a local once, so a concurrent startReport cannot
			// swap the reporter between the null check and the call.
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.succeed();
			}
			if (DebugLog.isDebug) {
				DebugLog.info("LoadInfoHelper", "reportSucc");
			}
		}

		/**
		 * This does not check reportFailed, so a failure is always forwarded when a reporter
		 * exists.
		 */
		public void reportFailure() {
			LoadInfo reporter = this.reporter;
			if (reporter != null) {
				reporter.fail();
			}
			if (DebugLog.isDebug) {
				DebugLog.info("LoadInfoHelper", "reportFail");
			}
		}

		public void markFailed() {
			this.reportFailed = true;
		}
	}

	private static class StepTimer {
		private List<Pair<String, Long>> steps = new ArrayList<Pair<String, Long>>();
		private volatile long _created;
		private volatile int position;
		private String cause;
		private long value;

		public void start() {
			reset();
			_created = now();
		}

		public void markEnd() {
			addMark("e2");
		}

		/**
		 * Packs both values into one code, e.g. type 3 and position 2 give 32. This only decodes
		 * cleanly while position stays within 0..9.
		 */
		public void setCode(int type, int position) {
			this.position = type * 10 + position;
		}

		public void setTag(String tag) {
			this.cause = tag;
		}

		public void addMark(String mark) {
			steps.add(new Pair(mark, now()));
		}

		private long now() {
			return SystemClock.elapsedRealtime();
		}

		private void reset() {
			_created = -1L;
			position = 0;
			cause = null;
			value = 0L;
			steps.clear();
		}
	}

	public static class NonRepeatRandom {
		public Random random = new Random();
		public int lastIndex;

		/**
		 * Returns 0 for a non-positive size. Otherwise it redraws until the result differs from
		 * the previous one, so no index repeats back to back. With one slot it returns 0 every
		 * time. Because lastIndex starts at 0, the first draw with a size above 1 never returns 0.
		 */
		public int nextIndex(int wheelSize) {
			if (wheelSize <= 0) {
				return 0;
			}
			int rnd;
			do {
				rnd = random.nextInt(wheelSize);
			} while (rnd == lastIndex && wheelSize > 1);
			lastIndex = rnd;
			return rnd;
		}
	}

	private boolean pendingPlay;
	private boolean autoPlay;
	private boolean autoNextEnabled = true;
	private boolean buffering;
	public boolean isFinished;
	private boolean historyFlag;
	public boolean cacheEnabled;
	private int errorCount;
	public int saveIntervalMs;
	private boolean asyncLoadFlag = false;
	private int historyCounter;
	public static boolean enabled = true;

	private final List<WrapperSlot> listeners;
	private FeesManager2 feesManager;
	private int currentQuality = QualityLevel.QUALITY_NONE.getValue();
	public boolean isCancelled;
	private ExecutorService executor2;
	private int channelCount;
	private MusicPlayerCore dlnaController;
	private final EqHandler effectHandler;
	private Context context;

	public static volatile int bufferingLevel = 6;
	public byte[] cacheBuffer;

	public final int bufferCount;
	public final int bufferSize;
	public final int bufferThreshold;
	public final int minBufferSize;
	public final int maxBufferSize;

	private class CachedFile {
		long delayMillis;
		KGFile file;

		public CachedFile(KGFile file, long delayMillis) {
			this.delayMillis = delayMillis;
			this.file = file;
		}
	}

	private volatile boolean released;
	public PlaybackHandler handler;
	private int repeatMode;
	private boolean autoNext = true;
	public long startPosition = -1L;
	public long lastPosition = -1L;
	public final char[] charBuffer;
	private PlayStateListener listener;
	private PlayerEngine channelController;
	private boolean currentFileDecoded;
	public boolean isCompleted;
	public byte[] cachedBytes;

	/**
	 * Resolves the music id of the item, records it in the history and schedules
	 * the follow-up instructions.
	 *
	 * @param requestCode retry count, greater than 0 when retrying
	 * @return 1 on success, 0 when the file is invalid, -1 when inserting the music failed
	 */
	private int addToHistory(KGMusicWrapper itemWrapper, int requestCode) {
	    DebugLog.debug("dev_his", "addToHistory : " + itemWrapper.getHashValue());
		KGMusic music = itemWrapper.getKGMusic();
		KGFile file = itemWrapper.getKGFile();
		long musicId = -1;
		historyCounter++;
		// Every tenth call turns the static enabled flag and historyFlag back on, then restarts
		// the count.
		if (historyCounter % 10 == 0) {
			enabled = true;
			historyFlag = true;
			historyCounter = 0;
		}
		// This first pass resolves a music id from the KGMusic. A positive id is taken as is.
		// Otherwise the hash is looked up, and a new row is inserted only when a display name
		// exists. A failed insert ends the method with -1.
		if (music != null) {
			if (music.getMusicId() > 0) {
				musicId = music.getMusicId();
				if (DebugLog.isDebug) {
					DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 3. music with id");
				}
				String path = music.getSourcePath();
				if ((!TextUtils.isEmpty(path)) && path.startsWith("/乐库")) {
					KGMusic local = KGMusicDao.getKGMusicById(music.getMusicId());
					if (local != null) {
						String otherMusicName = local.getMusicName();
						String musicName = music.getMusicName();
						boolean needUpdateHistory = false;
						if (!TextUtils.isEmpty(musicName) && !musicName.equals(otherMusicName)) {
							music.setMusicName(musicName);
							needUpdateHistory = true;
						}
						// The stored row is updated when a typed entry replaces an untyped one, or
						// when the name changed. The local id is set first so the update hits the
						// existing row.
						if ((local.getMusicType() <= 0 && music.getMusicType() > 0) || needUpdateHistory) {
							music.setMusicId(local.getMusicId());
							KGMusicDao.updateMusicNoOverride(music, true);
						}
					}
				}
			} else {
				String hash = music.getHashValue();
				long hashId = music.getMixId();
				if (!TextUtils.isEmpty(hash)) {
					KGMusic local = KGMusicDao.getKGMusicByMusicHash(hashId, hash);
					if (local != null) {
						musicId = local.getMusicId();
						boolean needUpdateHistory = false;
						if (!TextUtils.isEmpty(music.getSourcePath())) {
							if (music.getSourcePath().startsWith("/乐库")) {
								String otherMusicName = local.getMusicName();
								String musicName = music.getMusicName();
								if (!TextUtils.isEmpty(musicName) && !musicName.equals(otherMusicName)) {
									music.setMusicName(musicName);
									needUpdateHistory = true;
								}
							}
						}
						// An empty extra info on the stored row forces an update, even when
						// nothing else differs.
						if (local.getExtraInfo() == null || local.getExtraInfo().isEmpty()) {
							needUpdateHistory = true;
						}
						if ((local.getMusicType() <= 0 && music.getMusicType() > 0) || needUpdateHistory) {
							music.setMusicId(local.getMusicId());
							KGMusicDao.updateMusicNoOverride(music, true);
						}
					} else {
						if (!TextUtils.isEmpty(music.getDisplayName())) {
							musicId = KGMusicDao.insertMusic(music);
							if (musicId == -1) {
								return -1;
							}
						} else {
							if (DebugLog.isDebug) {
								DebugLog.warn("BLUE-KGPlayerManager",
									"got hashValue but empty display name, refuse to insert to the database "
										+ hash);
							}
							if (DebugLog.isDebug) {
								DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 5. empty display name");
							}
						}
					}
				} else {
					if (DebugLog.isDebug) {
						DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 4. empty hashvalue");
					}
				}
			}
		} else {
			if (DebugLog.isDebug) {
				DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 2. music null");
			}
		}

		if (requestCode > 0) {
			if (DebugLog.isDebug) {
				DebugLog.warn("BLUE-KGPlayerManager",
					"MSG_ADD_HISTORY: this is a retry " + requestCode);
			}
		}
		// Everything below needs a file path and a non-negative file id. Otherwise the method
		// returns 0.
		if (!TextUtils.isEmpty(file.getFilePath()) && file.getFileId() >= 0) {
			// No id came from the music, so the file's music hash is tried next. Without that
			// hash, the file's content hash is computed and resolved against the local music
			// record.
			if (musicId <= 0) {
				String hash = file.getMusicHash();
				long hashId = file.getMixId();
				if (!TextUtils.isEmpty(hash)) {
					KGMusic music2 = KGMusicDao.getKGMusicByMusicHash(hashId, hash);
					if (music2 == null) {
						music2 = KGMusicDao.getKGMusicByWhateverHash(hashId, hash);
						if (music2 != null) {
							DebugLog
								.warn(
									"BLUE-KGPlayerManager",
									"error, getKGmusciByMusicHash return null ,but getKGMusicByWhateverHash got return, "
										+ music2.getMusicId());
						}
					}
					if (music2 != null) {
						musicId = music2.getMusicId();
					}
				} else {
					LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
					if (localMusic != null && localMusic.getMusicId() > 0) {
						if (TextUtils.isEmpty(file.getFileHash())) {
							String filePath = file.getFilePath();
							if (filePath != null) {
								filePath = filePath.trim();
							}
							if (FileUtils2.isValidPath(filePath)) {
								File songFile = new LocalFile(filePath);
								String musicHash = null;
								if (songFile.exists()) {
									musicHash = FixMusicManager.calculateHash(songFile);
								}
								if (!TextUtils.isEmpty(musicHash)) {
									KGMusic kgToInsert = FixMusicManager.resolveLocalMusic(
										localMusic, musicHash);
									showTipMessage("com.zaltatro.android.action.fix.record");
									if (kgToInsert != null) {
										musicId = kgToInsert.getMusicId();
										itemWrapper.getKGFile().setMusicHash(kgToInsert.getHashValue());
										itemWrapper.getKGFile().setFileHash(musicHash);
									}
								} else {
									if (DebugLog.isDebug) {
										DebugLog.warn("BLUE-KGPlayerManager", "hash calculation failed, "
											+ filePath);
									}
								}
							} else {
								if (DebugLog.isDebug) {
									DebugLog
										.warn("BLUE-KGPlayerManager",
											"playing a tempory file without music hash and file hash, can do nothing");
								}
							}
						}
					} else {
						DebugLog.warn("BLUE-KGPlayerManager",
							"what song are we playing, no music hash but not a local music fileid is "
								+ file.getFileId());
					}
				}
			} else {
				// An id is already known. If the local record for this file has a different id and
				// a local type, that id is replaced by the resolved one, and the file's hash is
				// rewritten. The music is non-null here, because a positive musicId is only set
				// inside the music branch.
				if (file.getFileId() > 0 && !TextUtils.isEmpty(file.getFilePath())) {
					LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(file.getFileId());
					long sid = localMusic == null ? -1 : localMusic.getMusicId();
					int type = localMusic == null ? -100 : localMusic.getMusicType();
					if (TextUtils.isEmpty(file.getMusicHash()) && sid > 0) {
						String filePath = file.getFilePath();
						if (filePath != null) {
							filePath = filePath.trim();
						}
						if (FileUtils2.isValidPath(filePath)) {
							File songFile = new LocalFile(filePath);
							String musicHash = null;
							if (songFile.exists()) {
								musicHash = FixMusicManager.calculateHash(songFile);
							}
							if (!TextUtils.isEmpty(musicHash)) {
								KGMusic kgToInsert = FixMusicManager.resolveLocalMusic(localMusic,
									musicHash);
								showTipMessage("com.zaltatro.android.action.fix.record");
								if (kgToInsert != null) {
									itemWrapper.getKGFile().setMusicHash(kgToInsert.getHashValue());
									itemWrapper.getKGFile().setFileHash(musicHash);
									sid = kgToInsert.getMusicId();
									type = kgToInsert.getMusicType();
								}
							} else {
								if (DebugLog.isDebug) {
									DebugLog.warn("BLUE-KGPlayerManager", "hash calculation failed, "
										+ filePath);
								}
							}
						}
					}
					// The type is -100 when no local record exists, and sid is -1 then, so no
					// replacement happens.
					if (sid > 0 && musicId != sid && MusicTypeUtil.isLocalType(type)) {
						KGMusicDao.replaceMusicId(sid, musicId, "re player:");
						FileQuery.updateMusicHash(Long.valueOf(file.getFileId()), null, music.getHashValue());
						itemWrapper.getKGFile().setMusicHash(music.getHashValue());
						if (DebugLog.isDebug) {
							DebugLog.warn("BLUE-KGPlayerManager",
								"MSG_ADD_HISTORY replace localmusic sid " + sid
									+ " with new inser music sid " + musicId);
						}
						showTipMessage("com.zaltatro.android.action.update_local_audio_list");
					}
				}
			}
			FileCacheStore.updateFileState(file.getFileId(), true);
			if (SettingPreferences.getInstance().getLocalAudioSortType() == 2) {
				Intent intent = new Intent("com.zaltatro.android.action.fix.record");
				startIntent(intent);
			}
			if (musicId > 0) {
				// History is only written while this item is still the current one, outside kuqun
				// and party playback. Items that require a fee go to the program history instead.
				if (autoNextEnabled && !isKuqunPlaying2() && !isPartyMode()
						&& (itemWrapper == currentWrapper)) {
					if (!isMusicFeeRequired(itemWrapper)) {
						addHistoryRecordDelay((int) musicId, itemWrapper, ((KGMusicWrapper) currentWrapper).getPlaySource());
					} else {
						recordProgramHistory((int) musicId, itemWrapper, ((KGMusicWrapper) currentWrapper).getPlaySource());
					}
				}
				// Each instruction is removed before it is resent, so only one of each stays
				// queued, tied to the latest item. Instruction 15 fires after 120000 ms (2
				// minutes), and 17 after 60000 ms (1 minute).
				Instruction ins = handler.obtainInstruction(15, (int) musicId, 0, itemWrapper);
				handler.removeInstructions(15);
				handler.sendInstructionDelayed(ins, 120000L);
				ins = handler.obtainInstruction(17, (int) musicId, 0, itemWrapper);
				handler.removeInstructions(17);
				handler.sendInstructionDelayed(ins, 60000L);
			} else {
				if (DebugLog.isDebug) {
					DebugLog.warn("BLUE-KGPlayerManager", "at the end , we still can't get musicid");
				}
			}
			if (DebugLog.isEnabled()) {
				String detailFileInfo = "fileInfo" + file.getFilePath() + " id " + file.getFileId();
				if (DebugLog.isDebug) {
					DebugLog.debug("BLUE-KGPlayerManager", "MSG_ADD_HISTORY detail: " + detailFileInfo);
				}
			}
			Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
			intent.putExtra("hash", getPlayingFileHash());
			intent.putExtra("fileName", getPlayingHashValue());
			BroadcastHelper.sendBroadcast(intent);

			if (!isQueueLoaded()) {
				showTipMessage("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
			}
			if (AudioEffectPreferences.getInstance().isAnyEqOpen() && isSoundEffectEnabled()) {
				// Any queued effect instruction 1 is dropped first. The CachedFile built here
				// carries the music id in its second field.
				effectHandler.removeInstructions(1);
				effectHandler.obtainInstruction(1, new CachedFile(file, musicId)).sendToTarget();
			}
			return 1;
		} else {
			if (DebugLog.isDebug) {
				DebugLog.warn("BLUE-KGPlayerManager", "MSG_ADD_HISTORY 1. file error");
			}
			// On the file-error path, the tip is sent only without a handler or after more than
			// two retries.
			if (handler == null || requestCode > 2) {
				showTipMessage("com.zaltatro.android.music.music_hash_updated");
			}
		}
		return 0;
	}

	private void refreshQuality(KGMusicWrapper wrapper, final int quality, final boolean isPlay) {
		// This compares by identity. A wrapper that is no longer the current item is ignored.
		if (wrapper != null && currentWrapper != null
			&& currentWrapper == wrapper) {
			if (wrapper.isKGMusic()) {
				wrapper.setSource(wrapper.getKGMusic().forQuality(QualityLevel.fromValue(quality)));
				// The decoded flag is cleared and state 35 is posted before replaying, so the new
				// source is treated as a fresh file.
				currentFileDecoded = false;
				updateState(35);
				playWrapper(wrapper, isPlay);
			} else if (wrapper.isKGFile()) {
				KGMusic local = KGMusicDao.getKGMusicByMusicHash(
					wrapper.getMixId(), wrapper.getMusicHash());
				// The music-hash lookup is tried first, then any hash. With no match the quality
				// stays as it was.
				if (local == null) {
					local = KGMusicDao.getKGMusicByWhateverHash(
						wrapper.getMixId(), wrapper.getMusicHash());
				}
				if (local != null) {
					wrapper.setSource(local.forQuality(QualityLevel.fromValue(quality)));
					currentFileDecoded = false;
					updateState(35);
					playWrapper(wrapper, isPlay);
				}
			}
		}
	}

	/**
	 * Returns the next song quality when reducing (or raising) it automatically and logs the change.
	 *
	 * @param currentQuality
	 *            current quality, -1 to use the stored quality
	 * @param onReduce
	 *            whether the quality is being reduced
	 */
	private int getAutoReduceSongQuality(int currentQuality, boolean onReduce) {
		int result = computeAutoReduceQuality(currentQuality, onReduce);
		PlayerLog.log(
			"KGPlayerManager",
			String.format("getAutoReduceSongQuality, from %s to %s, onReduce: %s",
				(currentQuality == -1 ? this.currentQuality
					: currentQuality), result, onReduce));

		return result;
	}

	private int computeAutoReduceQuality(int currentQuality, boolean onReduce) {
		// The level starts from the stored quality when -1 is passed. It moves one step down or
		// up. A result of 3 becomes 2, and anything above 5 drops by one, e.g. 6 becomes 5. A
		// result at or below 0 maps to QUALITY_NONE.
		final int m = MusicFeeUtils.toLevel(QualityLevel.fromValue(currentQuality == -1 ? this.currentQuality
			: currentQuality));

		// When the current KGFile has no music row under either hash lookup, the current level is
		// returned unchanged.
		if (currentWrapper != null && ((KGMusicWrapper) currentWrapper).isKGFile()) {
			KGMusic music = KGMusicDao.getKGMusicByMusicHash(((KGMusicWrapper) currentWrapper).getMixId(),
				((KGMusicWrapper) currentWrapper).getMusicHash());

			if (music == null) {
				music = KGMusicDao.getKGMusicByWhateverHash(((KGMusicWrapper) currentWrapper).getMixId(),
					((KGMusicWrapper) currentWrapper).getMusicHash());
			}
			if (music == null) {
				return MusicFeeUtils.fromLevel(m).getValue();
			}
		}

		int nextQuality;
		if (onReduce) {
			nextQuality = m - 1;
		} else {
			nextQuality = m + 1;
		}

		// Raising from level 2 also lands on 3 and is pulled back to 2, so that step leaves the
		// quality unchanged.
		if (nextQuality == 3) {
			nextQuality = 2;
		} else if (nextQuality > 5) {
			nextQuality--;
		}

		if (nextQuality > 0) {
			DebugLog.print("KGPlayerManager",
				String.format("getAutoReduceSongQuality, currentQuality = %s, nextQuality = %s", m,
					nextQuality));
			int newcode = MusicFeeUtils.fromLevel(nextQuality).getValue();
			return newcode;
		} else {
			return QualityLevel.QUALITY_NONE.getValue();
		}
	}

	public void updateCurrentFile(KGFile file) {
		KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
		if (wrapper != null && wrapper.getKGFile() != null) {
			wrapper.setKGFile(file);
		}
	}

	public void updateFileNameById(long fileId, String fileHash, String newName) {
		try {
			List<KGMusicWrapper> songlist = getQueue();
			if (songlist == null) {
				return;
			}
			// An IndexOutOfBoundsException ends the loop silently, leaving the remaining items
			// untouched.
			for (int i = 0; i < songlist.size(); i++) {
				KGMusicWrapper wrapper = (KGMusicWrapper) songlist.get(i);
				if (wrapper == null) {
					continue;
				}
					String kgFileId = wrapper.getKGFile().getMusicHash();
				// Items match by a positive file id or by a case-insensitive music hash. On a
				// match, the new name is stored in the music-hash field.
				if ((fileId > 0 && fileId == wrapper.getFileId())
						|| (!TextUtils.isEmpty(kgFileId) && kgFileId
								.equalsIgnoreCase(fileHash))) {
					wrapper.getKGFile().setMusicHash(newName);
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
	}

	public void syncFileInfo(KGFile file, boolean isSameHash) {
		try {
			List<KGMusicWrapper> songlist = getQueue();
			if (songlist == null) {
				return;
			}
			for (int i = 0; i < songlist.size(); i++) {
				KGMusicWrapper wrapper = (KGMusicWrapper) songlist.get(i);
				if (wrapper == null) {
					continue;
				}
				// Only items with a positive file id can match. The music hash is copied only when
				// isSameHash is set, while the size, mix id, bitrate, duration and extension are
				// always copied.
				if (wrapper.getFileId() > 0 && (wrapper.getFileId() == file.getFileId())) {
					if (isSameHash) {
						wrapper.getKGFile().setMusicHash(file.getMusicHash());
					}
					wrapper.getKGFile().setFileSize(file.getFileSize());
					wrapper.getKGFile().setMixId(file.getMixId());
					wrapper.getKGFile().setBitrate(file.getBitrate());
					wrapper.getKGFile().setDuration(file.getDuration());
					wrapper.getKGFile().setExtension(file.getExtension());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据音乐名更新播放列表中的歌曲
	 * 
	 * @param oldMusicName
	 * @param newMusicName
	 */
	public void updateMusicName(String oldMusicName, String newMusicName) {
		try {
			List<KGMusicWrapper> songlist = getQueue();
			if (songlist == null) {
				return;
			}
			for (int i = 0; i < songlist.size(); i++) {
				KGMusicWrapper wrapper = (KGMusicWrapper) songlist.get(i);
				if (wrapper == null) {
					continue;
				}
				String currentMusicName = wrapper.getKGMusic().getMusicName();
				// Names are compared case-insensitively, and items with an empty name are skipped.
				if (!TextUtils.isEmpty(currentMusicName)
						&& currentMusicName.equalsIgnoreCase(oldMusicName)) {
					wrapper.getKGMusic().setMusicName(newMusicName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 补充当前播放歌曲的SID
	 * 
	 * @param musicHash
	 * @param songName
	 * @param musicSid
	 */
	public void setMusicSid(String musicHash, String songName, int musicSid) {
		// Non-positive ids and an empty hash are ignored. The id is written only when the hash
		// equals the current item's hash.
		if (musicSid <= 0) {
			return;
		}
		KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
		if(wrapper!=null){
			if (TextUtils.isEmpty(musicHash))
			{
						return;
			}
			boolean isSameMusic = musicHash.equals(wrapper.getHashValue());
			if (wrapper.isKGFile()) {	
				if (isSameMusic) {
					wrapper.getKGFile().setSongId(String.valueOf(musicSid));
				}				
			}else {
				if (isSameMusic) {
					wrapper.getKGMusic().setSongId((long) musicSid);
				}
			}	
		}
	}

	public void playOrRestart() {
		
		// In kuqun playback, play restarts through the kuqun service with the stored channel
		// count.
		if (isKuqunPlaying2()) {
			PlaybackServiceUtil.playKuqun(channelCount, null,"");
			return;
		}
		play();
	}

	@Override
	public void askStop() {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "askStop");
		}
		// Each active controller is paused with its own reason code, 66 or 67, before the base
		// stop runs.
		isFinished = false;
		if (dlnaController != null
				&& dlnaController.e()) {
			pauseWithReason(66);
		}
		if (channelController != null && channelController.e()) {
			pauseWithReason(67);
		}
		if (isPartyMode()) {
			PartyManager.getInstance().onPartyChanged(true);
		}

		super.askStop();
	}

	@Override
	protected void initPlayer2(boolean isNeedInitEffect) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager",
					"initPlayer() isNeedInitEffect = " + isNeedInitEffect);
		}
		super.initPlayer2(true);

		// An existing player is reset. When none exists, one is created and the base init runs
		// again to set it up.
		if (this.player != null) {
			((KgPlayerCore) this.player).reset(true, 250);
		}

		if (this.player == null) {
			this.player = new KgPlayerImpl(getAppContext());
			super.initPlayer2(true);
		}

		// Effects are reloaded on the executor, not on the calling thread.
		executor2.execute(new Runnable() {
			@Override
			public void run() {
				reloadAudioEffect();
			}
		});
	}

	public void reloadAudioEffect() {
		setEqualizerBands(EqBroadcaster.getEqualizerBands());

		// Only non-default values are pushed. Right volume and balance default to 0, and left
		// volume defaults to 50.
		int rightVolume = EqBroadcaster.getRightVolume(this.context);
		if (rightVolume != 0) {
			setRightVolume(rightVolume);
		}
		int volumeBalance = EqBroadcaster.getVolumeBalance(this.context);
		if (volumeBalance != 0) {
			setVolumeBalance(volumeBalance);
		}
		int leftVolume = EqBroadcaster.getLeftVolume(this.context);
		if (leftVolume != 50) {
			setLeftVolume(leftVolume);
		}
		if (AudioEffectPreferences.getInstance().isViperEqOpen()) {
			int mode = AudioEffectPreferences.getInstance().getEffectMode();
			if (DebugLog.isEnabled()) {
				DebugLog.verbose("KGPlayerManager", "reloadAudioEffect mode:" + mode);
			}
			// Each mode value turns on at most one effect and turns the others off. Any other
			// value turns all five off.
			setSoundEffect(mode == 0);
			setVirtualizer(mode == -1);
			setReverb(mode == -2);
			setLoudness(mode == -8);
			setDistortion(mode == -9);
		}

		final int hearGuard = AudioEffectPreferences.getInstance().getViperHearGuard();
		// Looping and the hear-guard level are applied only while hear guard is on.
		if (EqBroadcaster.isHearGuardOn(hearGuard)) {
			setLooping(true);
			getStatus(EqBroadcaster.getHearGuardLevel(hearGuard));
		}
	}

	private void applyStoredVolume() {
		applyPlayMode(PlayModeSetting.getInstance().getPlayMode(), false);
	}

	private void clearEffectMode() {
		setPlayType(0);
	}

}
