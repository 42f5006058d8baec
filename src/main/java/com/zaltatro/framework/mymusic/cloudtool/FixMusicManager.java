/*
 * Repairs missing or mismatched song hashes. Static helpers get a file's hash, using the embedded
 * hash when present and computing it otherwise. Another helper merges a song into an existing song
 * with the same hash by replacing its id, and others complete song info and save songs. The
 * instance side is a singleton queue: enqueueFix adds or merges one FixTask per playlist and sends
 * a start instruction. The handler takes up to 30 songs of the first task per run, posts the
 * repaired songs to the main thread to be added to the playlist, and reschedules itself after one
 * second while tasks remain. pendingTasks also serves as the lock for the queue and the queued
 * flags.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.SourceTypes;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.LocalSongSaver;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 补救错误hash之类的
 */
public class FixMusicManager {

	/**
	 * Songs of one playlist waiting for repair; the handler removes songs from musics batch by
	 * batch, and initiator is passed on when the repaired songs are added back to the playlist.
	 */
	public static class FixTask {
		public List<LocalMusic> musics;
		public Playlist playlist;
		public Initiator initiator;
	}

	private static class SingletonHolder {
		public static FixMusicManager INSTANCE = new FixMusicManager();
	}

	public static FixMusicManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private FixMusicManager() {
	}

	/**
	 * Tasks in arrival order, at most one per playlist id because enqueueFix merges into an
	 * existing one; the handler always works on index 0.
	 */
	private List<FixTask> pendingTasks = new ArrayList<FixTask>();

	/**
	 * Flags and model of the latest start request not yet taken by the handler; queuedIcon is -1
	 * when there is none. Guarded by pendingTasks.
	 */
	private int queuedIcon = -1;
	private int queuedName;
	private CloudMusicModel queuedModel;

	private InstructionHandler handler;

	/**
	 * Creates the handler on first use; every later call reuses it.
	 */
	private void ensureHandler() {
		if (handler != null) {
			return;
		}
		handler = new FixInstructionHandler("FixMusicManager");
	}

	/**
	 * 重新计算播放中歌曲文件的hash并修正
	 */
	public static void fixWrapperHash(KGMusicWrapper mw) {
		if(FeeGate.isHashFixDisabled()){
			return;
		}
		String filepath = mw.getFilePath();
		if (!FileUtils2.isValidPath(filepath)) {
			return;
		}
		LocalFile f = new LocalFile(filepath);
		if (!f.exists()) {
			// 文件不存在则不修复
			return;
		}
		// An empty or null hash ends the repair with nothing changed.
		String completedHash = resolveFileHash(filepath);

		if (TextUtils.isEmpty(completedHash)) {
			return;
		}

		// Both hashes start as the computed hash; the file hash can be replaced below by the hash
		// of the song it is merged into.
		mw.getKGFile().setMusicHash(completedHash);
		mw.getKGFile().setFileHash(completedHash);
		// 以本地数据为准
		LocalMusic localSong = LocalMusicDao.getLocalMusicByFileId(mw.getKGFile().getFileId());
		// Only a song already stored locally (id above 0) is merged against existing songs with
		// the same hash.
		if (localSong != null && localSong.getId() > 0) {
			KGMusic result = resolveLocalMusic(localSong, completedHash);
			if (result != null) {
				mw.getKGFile().setFileHash(result.getHash());
			}
		}
		// 标识歌曲文件已经被修复一次
		if (mw.hasMusic()) {
			// Setting the repair flag and state to 0 marks the song as repaired once.
			mw.getMusic().setRepairFlag(0);
		}
		mw.getKGFile().setRepairState(0);
	}

	/**
	 * 若存在同一hash的歌曲，则将其名字/id融合至本地已存在的歌曲，而不是新建一个
	 * 
	 * @param localMusic
	 * @param completedHash
	 * @return 合并后的歌曲
	 */
	public static KGMusic resolveLocalMusic(LocalMusic localMusic, String completedHash) {
		List<KGMusic> queryCandidates = KGMusicDao.getMusicsByHash(completedHash, true);

		// 未查询到相同hash的歌曲，则设置该hash后更新歌曲属性
		KGMusic result = localMusic;
		String targetGUID = null;
		long targetID = -1;
		long originID = -1;

		// With no song sharing the hash, the local song itself takes the hash, gets fix state -200
		// and is saved, and the computed hash becomes the file's target hash.
		if (queryCandidates == null || queryCandidates.size() == 0) {
			// 把已经算好的hash回存
			localMusic.setHash(completedHash);
			localMusic.setHashFixState(-200);
			KGMusicDao.updateMusicNoOverride(localMusic, true);
			targetGUID = completedHash;
		} else {
			// 已存在同一hash的歌曲，融合到已存在的歌曲
			if (queryCandidates.size() >= 1) {
				result = queryCandidates.get(0);

				originID = localMusic.getId();
				targetID = queryCandidates.get(0).getId();
				targetGUID = queryCandidates.get(0).getHash();
			}
		}

		// 更新文件记录的hash
		FileQuery.updateMusicHash(Long.valueOf(localMusic.getFileId()), completedHash, targetGUID);
		// 将原歌曲id替换成被融合的歌曲id
		if (originID != -1 && targetID != -1) {
			// Runs only after a merge: with local id 12 and match id 40, KGMusicDao is asked to
			// replace 12 by 40, tagged with the match's mix id.
			KGMusicDao.replaceMusicId(originID, targetID, "re fix5:" + (queryCandidates.get(0) == null ? 0 : queryCandidates.get(0)
					.getMixId()));
		}
		return result;
	}

	/**
	 * 排队修复歌单中歌曲的hash
	 */
	public void enqueueFix(Initiator initiator, List<LocalMusic> musics, Playlist playlist, boolean needPollIcon,
			boolean needPollName, CloudMusicModel resendModel) {
		// The handler must exist before the instruction is sent at the end.
		ensureHandler();
		boolean accept = false;
		synchronized (pendingTasks) {
		// A task for the same list id takes only songs whose ids it lacks: task ids [1, 2] plus
		// new [2, 3] gives [1, 2, 3].
		for (int i = 0; i < pendingTasks.size(); i++) {
			FixTask t = pendingTasks.get(i);
			if (t.playlist.getListId() == playlist.getListId()) {
				List<LocalMusic> tmp = new ArrayList<LocalMusic>();
				for (LocalMusic newMusic : musics) {
					boolean newer = false;
					for (LocalMusic taskMusic : t.musics) {
						if (taskMusic.getId() == newMusic.getId()) {
							newer = true;
						}
					}
					if (!newer) {
						tmp.add(newMusic);
					}
				}
				// 合并到同一歌单已有的任务
				t.musics.addAll(tmp);
				accept = true;
			}
		}
		if (!accept) {
			FixTask entry = new FixTask();
			entry.initiator = initiator;
			// The task holds the caller's list itself, and the handler later removes songs from
			// it.
			entry.musics = musics;
			entry.playlist = playlist;
			pendingTasks.add(entry);
		}
		// Stored under the lock so the handler reads the latest flags and model even after the
		// pending instruction below is removed.
		queuedIcon = (needPollIcon ? 1 : 0);
		queuedName = (needPollName ? 1 : 0);
		queuedModel = resendModel;
		}
		// Dropping any queued start instruction makes repeated calls collapse into one start.
		handler.removeInstructions(FixInstructionHandler.MSG_WORK_START_WORK);
		handler.obtainInstruction(FixInstructionHandler.MSG_WORK_START_WORK, (needPollIcon ? 1 : 0),
				(needPollName ? 1 : 0), resendModel).send();
	}

	/**
	 * 合并云端歌曲信息
	 * 
	 * @param localMusic
	 * @param remoteMusic
	 * @return
	 */
	public static KGMusic mergeMusicInfo(KGMusic localMusic, KGMusic remoteMusic) {
		return KGMusicDao.mergeMusicInfo(localMusic, remoteMusic);
	}

	/**
	 * 修复本地歌曲的hash及相关属性
	 * 
	 * @param localMusic
	 *            待修复的本地歌曲
	 * @return 修复后的歌曲，失败返回null
	 */
	public static LocalMusic fixLocalMusic(LocalMusic localMusic) {
		// A null song comes back as null.
		if (localMusic == null) {
			return localMusic;
		}

		List<LocalMusic> tmp = new ArrayList<LocalMusic>();
		tmp.add(localMusic);

		List<LocalMusic> fixedResult = fixLocalMusics(tmp);
		if (fixedResult == null || fixedResult.size() < 1 || fixedResult.get(0) == null) {
			return null;
		}
		// The returned song may be a row reread from the database, so the caller's sort order is
		// copied onto it.
		fixedResult.get(0).setSortOrder(localMusic.getSortOrder());
		return fixedResult.get(0);
	}

	/**
	 * 修复本地歌曲的hash及相关属性
	 */
	public static List<LocalMusic> fixLocalMusics(List<LocalMusic> dirtyLocalMusics) {
		return fixLocalMusicsCollecting(dirtyLocalMusics, null);
	}

	/**
	 * @param dirtyLocalMusics
	 *            待修复的本地歌曲
	 * @param neededResaveLocalMusics
	 *            不为null时收集重新计算过hash的歌曲
	 */
	public static List<LocalMusic> fixLocalMusicsCollecting(List<LocalMusic> dirtyLocalMusics,
			List<LocalMusic> neededResaveLocalMusics) {
		// A null or empty list is returned as it is, with nothing saved.
		if (dirtyLocalMusics == null || dirtyLocalMusics.size() == 0) {
			return dirtyLocalMusics;
		}
		List<LocalMusic> localMusics = new ArrayList<LocalMusic>();
		for (LocalMusic localMusic : dirtyLocalMusics) {
			boolean requireHashCheck = false;
			KGFile fileItem = localMusic.getKGFile();

			// 检查对应的文件记录和hash是否存在
			if (fileItem == null || TextUtils.isEmpty(fileItem.getFileHash())) {
				fileItem = DownloadManager2.getFileById(localMusic.getFileId());
				if (fileItem == null || TextUtils.isEmpty(fileItem.getFileHash())) {
					requireHashCheck = true;
				}
			}
			if (requireHashCheck) {
				// With no file record the path is empty.
				String filepath = (fileItem != null ? fileItem.getFilePath() : "");
				// 补救hash属性，修好不一致
				String completedHash = getFileHashOrNull(new LocalFile(filepath));
				if (!TextUtils.isEmpty(completedHash)) {
					// 若存在同一hash的歌曲，则将其名字/id融合至本地已存在的歌曲，而不是新建一个
					KGMusic sm = resolveLocalMusic(localMusic, completedHash);

					// 更新播放队列中歌曲当前的hash
					PlaybackServiceUtil.updateHashValueInPlayQueue(localMusic.getFileId(), null, sm.getHash());

					// The row is reread because resolveLocalMusic may have changed it; a song
					// whose hash could not be computed or whose row is gone is left out of the
					// result, while the collecting list receives the caller's original object.
					LocalMusic updatedLocalMusic = LocalMusicDao.getLocalMusicByFileId(localMusic.getFileId());
					if (updatedLocalMusic != null) {
						localMusics.add(updatedLocalMusic);
						// 通知外面修正
						if (neededResaveLocalMusics != null) {
							neededResaveLocalMusics.add(localMusic);
						}
					}
				} else {
					DebugLog.info("BLUE", "fixLocalMusicAndDoHashCompletion: hash calc failed " + localMusic.getDisplayName());
				}
			} else {
				localMusics.add(localMusic);
			}
		}

		List<KGMusic> targetItems = new ArrayList<KGMusic>();
		for (LocalMusic m : localMusics) {
			// Network-source songs that are cloud only are still returned but are not completed or
			// saved.
			if (SourceTypes.isNetworkSource(m.getSourceType()) && m.isCloudOnly()) {
			} else {
				targetItems.add(m);
			}
		}

		fixAndSaveMusics(targetItems);

		return localMusics;
	}

	public static void fixSingleMusic(KGMusic music) {
		if (music == null) {
			return;
		}
		List<KGMusic> tmp = new ArrayList<KGMusic>();
		tmp.add(music);

		fixAndSaveMusics(tmp);
	}

	/**
	 * Songs that are network-sourced and cloud only are filtered out, and nothing happens if none
	 * remain.
	 */
	public static void fixAndSaveMusics(List<KGMusic> sms) {
		if (sms == null || sms.size() <= 0) {
			return;
		}
		List<KGMusic> smsEx = new ArrayList<KGMusic>();

		for (KGMusic m : sms) {
			if (SourceTypes.isNetworkSource(m.getSourceType()) && m.isCloudOnly()) {
			} else {
				smsEx.add(m);
			}
		}
		if (smsEx.size() == 0) {
			return;
		}

		// 批量补全信息，再处理补全后id变化的歌曲
		List<LocalSongSaver.ErrorMusic> errorMusic = new LocalSongSaver().completeInfo(smsEx);
		// Songs whose id changed during info completion are reconciled before the batch save
		// below.
		fixErrorMusics(errorMusic);

		// 保存歌曲
		KGMusicDao.updateMusicsNoOverride(smsEx, true, false);
		// The local music view is refreshed after a 100 ms delay.
		LocalMusicManager.refreshDelayed(100);
	}

	/**
	 * 单首歌曲information completion之后，会发现歌曲id改了，如果已有歌曲存在，
	 * 那么，需要处理一下该首歌曲关联的数据
	 * 
	 * @param errorMusics
	 */
	private static boolean fixErrorMusics(List<LocalSongSaver.ErrorMusic> errorMusics) {
		boolean affected = false;
		long originLocalId;
		for (LocalSongSaver.ErrorMusic errorItem : errorMusics) {
			DebugLog.error("BLUE",
					"got errorMusic when information completion: " + errorItem.music.getDisplayName() + ", id " + errorItem.music.getId());
			if (DebugLog.enabled) {
				DebugLog.debug("LocalDuration", "fixErrorMusics: " + errorItem.music.getDisplayName());
			}
			// A stored song adopts the id of an existing song with the same name and hash, has old
			// references replaced, and is saved; its file records and play queue entries are then
			// moved to the new hash. An unsaved song only adopts the matching id.
			if (errorItem.music.getId() > 0) {
				affected = true;
				KGMusic idxMusic = KGMusicDao.getMusicByNameAndHash(errorItem.displayName, errorItem.music.getHash());

				if (idxMusic != null) {
					originLocalId = errorItem.music.getId();
					errorItem.music.setId(idxMusic.getId());

					// 原播放列表的歌曲被现存的替代
					KGMusicDao.replaceMusicId(originLocalId, idxMusic.getId(),
							"re fix6:" + idxMusic.getMixId());
				}

				KGMusicDao.updateMusicNoOverride(errorItem.music, true);

				// 更新该路径文件记录的hash
				FileQuery.updateHashByPath(errorItem.filePath, errorItem.oldHash, errorItem.music.getHash());

				// 更新播放队列中歌曲当前的hash
				PlaybackServiceUtil.updateHashValueInPlayQueue(-1, errorItem.filePath, errorItem.music.getHash());
			} else {
				// 重新获取一次确保不是使用原来的id
				KGMusic idxMusic = KGMusicDao.getMusicByNameAndHash(errorItem.displayName, errorItem.music.getHash());
				if (idxMusic != null) {
					errorItem.music.setId(idxMusic.getId());
				}
			}
		}

		// Reports whether any stored song was touched.
		return affected;
	}

	//**************Static util**************//
	/**
	 * Decides whether the song's file may go to the cloud: 1 when its local file is there and
	 * has the song's hash, else 2.
	 */
	public static void decideUploadState(KGMusic music) {
		// Upload state 1 needs the file to exist and its computed hash to match the song hash,
		// compared ignoring case; a missing file gives null and so 2.
		String hash = getHashIfExists(music.getFilePath());
		music.setUploadState(hash != null && hash.equalsIgnoreCase(music.getHash()) ? 1 : 2);
	}

	/**
	 * 获取本地歌曲的hash，如果存在的话
	 */
	public static String getHashIfExists(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return null;
		}
		File tmpFile = new LocalFile(filepath);
		if (!tmpFile.exists()) {
			return null;
		}
		// Always computes the hash, never reading an embedded one, unlike resolveFileHash.
		return getFileHash(tmpFile);
	}

	public static String getFileHash(File file) {
		return calcHash(file.getPath());
	}

	public static String calcHash(String filepath) {
		return DownloadManager2.calcFileHash(filepath);
	}

	public static String getFileHashOrNull(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		// Unlike getFileHash, this prefers a hash embedded in the file.
		return resolveFileHash(file.getAbsolutePath());
	}

	/**
	 * 优先读取文件自带的hash，没有再计算
	 * 
	 * @param filepath
	 * @return
	 */
	public static String resolveFileHash(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			return null;
		}
		String finalHash = null;
		if (FileUtils2.hasEmbeddedHash(filepath)) {
			finalHash = FileUtils2.readEmbeddedHash(filepath);
		}
		// Falls back to computing when there is no embedded hash or it reads as empty.
		if (TextUtils.isEmpty(finalHash)) {
			finalHash = calcHash(filepath);
		}
		return finalHash;
	}

	private class FixInstructionHandler extends InstructionHandler {

		public FixInstructionHandler(String name) {
			super(name);
		}

		public final static int MSG_WORK_START_WORK = 1001;

		@Override
		public void handleInstruction(Instruction ins) {
			int what = ins.what;
			if (what != MSG_WORK_START_WORK) {
				return;
			}
			final FixTask _FixTask;
			synchronized (pendingTasks) {
				// Queued values replace the instruction's arguments, so the newest enqueueFix
				// flags and model win; -1 marks them as taken.
				if (queuedIcon >= 0) {
					ins.arg1 = queuedIcon;
					ins.arg2 = queuedName;
					ins.obj = queuedModel;
					queuedIcon = -1;
				}
				if (pendingTasks.size() <= 0) {
					return;
				}
				// The first task stays in the queue until its songs run out.
				_FixTask = pendingTasks.get(0);
			}
			final CloudMusicModel model = ((CloudMusicModel) ins.obj);

			long started = System.currentTimeMillis();

			int hi;
			final int MAX_HASH_REPAIR = 30;
			List<LocalMusic> toFixList = new ArrayList<LocalMusic>();
			final List<KGMusic> final_fixed_list = new ArrayList<KGMusic>();

			int failedCount = 0;
			{
				long[] ids;
				synchronized (pendingTasks) {
				// Up to 30 songs are taken and removed under the lock, so a concurrent merge only
				// sees the rest: 75 songs take runs of 30, 30 and 15.
				hi = (_FixTask.musics.size() > MAX_HASH_REPAIR ? MAX_HASH_REPAIR : _FixTask.musics.size());
				ids = new long[hi];
				for (int i = 0; i < hi; i++) {
					LocalMusic grain = _FixTask.musics.get(i);
					toFixList.add(grain);
					ids[i] = grain.getFileId();
				}
				_FixTask.musics.removeAll(toFixList);
				}
				List<KGFile> results = FileQuery.getFilesByIds(ids);

				for (int i = 0; i < toFixList.size(); i++) {
					LocalMusic localMusic = toFixList.get(i);
					// Only songs without a hash are repaired; songs that already have one leave
					// the queue without being added to the playlist.
					if (TextUtils.isEmpty(localMusic.getHash())) {
						for (KGFile item : results) {
							if (localMusic.getFileId() == item.getFileId()) {
								String filepath = item.getFilePath();
								// 补救hash属性，修好不一致
								String completedHash = getFileHashOrNull(new LocalFile(filepath));
								if (!TextUtils.isEmpty(completedHash)) {
									// 若存在同一hash的歌曲，则将其名字/id融合至本地已存在的歌曲，而不是新建一个
									KGMusic sm = resolveLocalMusic(localMusic, completedHash);
									// The merged song keeps the add time of the song it replaced.
									sm.setAddTime(localMusic.getAddTime());

									// 更新播放队列中歌曲当前的hash
									PlaybackServiceUtil.updateHashValueInPlayQueue(localMusic.getFileId(), null, sm.getHash());

									final_fixed_list.add(sm);
								} else {
									// Counts songs whose file gave no hash, for the log line
									// below.
									failedCount++;
								}
							}
						}

					}

				}
			}

			final boolean _param_iconChanged = ins.arg1 > 0;
			final boolean _param_nameChanged = ins.arg2 > 0;

			// 在主线程把修好的歌曲同步到歌单
			SafeHandler handler = new SafeHandler(Looper.getMainLooper());
			final CloudMusicModel ref = model;
			handler.post(new Runnable() {

				@Override
				public void run() {
					// A fresh model is built each run from the icon and name flags; only the sync
					// flag is taken from the passed model.
					CloudMusicModel model = new CloudMusicModel(_param_iconChanged, _param_nameChanged, "", null, false);

					if (ref != null) {
						model.setSyncFlag(ref.getSyncFlag());
					}
					CloudMusicUtil.getInstance().addMusicsToPlaylist(KGCommonApplication.getContext(), _FixTask.initiator,
							final_fixed_list, _FixTask.playlist, model);
				}
			});

			LocalMusicManager.refreshDelayed(100);
			BroadcastHelper.send(new Intent("com.zaltatro.framework.mymusic.cloudtool.fixmusic.hash_calculated"));

			DebugLog.error("BLUE-FixMusicManager", "MSG_WORK_START_WORK: try " + hi + " tasks, time used is "
					+ (System.currentTimeMillis() - started) + ", failed " + failedCount + " tasks");
			synchronized (pendingTasks) {
			// A drained task is removed only here, after its last batch has been handled.
			if (_FixTask.musics.size() == 0) {
				pendingTasks.remove(_FixTask);
			}
			if (pendingTasks.size() == 0) {
				// 大家都完成了。
				if (DebugLog.enabled) {
					DebugLog.error("BLUE-FixMusicManager", "we've done all the job");
				}

				// With no tasks left, all pending callbacks and instructions of the handler are
				// cleared.
				FixMusicManager.this.handler.removeCallbacksAndInstructions(null);
			} else {
				// Otherwise any other queued start is dropped and one is sent after 1000 ms,
				// carrying only the model; flags come from the queued values if any.
				this.removeInstructions(1001);

				Instruction tmp = obtainInstruction(MSG_WORK_START_WORK);
				tmp.obj = model;
				sendInstructionDelayed(tmp, 1000);
			}
			}
		}
	}
}
