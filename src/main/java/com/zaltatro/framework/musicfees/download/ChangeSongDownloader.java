/*
 * Starts or resumes the download of a hidden standard-quality copy of a song, keyed by its hash,
 * and answers queries about that copy. startChangeDownload stops early and returns true in three
 * cases: a local file exists, the download queue already holds a job with the hash, or a stored
 * DownloadTask exists for the file id. Otherwise it makes sure a KGMusic row exists, builds a
 * hidden m4a KGFile with class id 9, queues it, stores a DownloadTask with referer "change_down",
 * starts the job and posts ChangeDownloadEvent. isDownloadFinishedFor tests that class id and
 * isChangeDownloadTask tests that referer.
 */
package com.zaltatro.framework.musicfees.download;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.scan.ScanUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * All members are static and the class keeps no state of its own.
 */
public class ChangeSongDownloader {

	/**
	 * 构建downloadtask
	 */
	private static DownloadTask buildDownloadTask(Initiator initiator, KGFile file, long jobID) {
		DownloadTask downloadTask = null;
		if (file == null)
			return null;
		String fileTag = "";
		// A positive job id always yields a new task. With a zero or negative id, a task is built
		// only when no stored task has the file's key, so the result is null for a duplicate key
		// as well as for a null file.
		if (jobID > 0L) {
			downloadTask = new DownloadTask();
			downloadTask.setInitiator(initiator);
			KGMusic kgmusic = KGMusicDao.getKGMusicByMusicHash(file.getMusicHash());
			if (kgmusic != null)
				downloadTask.setMixId(kgmusic.getMixId());
			downloadTask.setSourceUrl(file.getKey());
			downloadTask.setErrorCode(1);
			downloadTask.setFileName(file.getFileName());
			downloadTask.setState(1);
			downloadTask.setTotalSize(file.getFileId());
			downloadTask.setWifiOnly(true);
			// A null referer is stored as an empty string rather than null.
			downloadTask.setReferer(file.getReferer() == null ? "" : file.getReferer());
			downloadTask.setTaskId(file.getTaskId());
			downloadTask.setExtraData(file.getExtraInfo());
			downloadTask.setFileUrl(file.getFileUrl() != null ? file.getFileUrl() : fileTag);
			downloadTask.setThreadCount(file.isMultiThread() ? 1 : 0);
			downloadTask.setPriority(1);
		} else if (DownloadTaskDao.getDownloadTaskByKey(file.getKey()) == null) {
			KGMusic kgmusic = KGMusicDao.getKGMusicByMusicHash(file.getMusicHash());
			downloadTask = new DownloadTask();
			downloadTask.setInitiator(initiator);
			if (kgmusic != null)
				downloadTask.setMixId(kgmusic.getMixId());
			downloadTask.setSourceUrl(file.getKey());
			downloadTask.setErrorCode(1);
			downloadTask.setFileName(file.getFileName());
			downloadTask.setState(1);
			downloadTask.setTotalSize(file.getFileId());
			downloadTask.setWifiOnly(true);
			downloadTask.setTaskId(file.getTaskId());
			downloadTask.setExtraData(file.getExtraInfo());
			downloadTask.setReferer(file.getReferer() == null ? "" : file.getReferer());
			downloadTask.setFileUrl(file.getFileUrl() != null ? file.getFileUrl() : fileTag);
			downloadTask.setThreadCount(file.isMultiThread() ? 1 : 0);
			downloadTask.setPriority(1);
		}
		return downloadTask;
	}

	/**
	 * 开始换歌的相关cp下载任务
	 * 
	 * @param initiator
	 * @param songName
	 * @param songHash
	 * @param songSize
	 * @return true 开始换歌，或者正在下载；false 参数异常
	 */
	public static boolean startChangeDownload(Initiator initiator, String songName, String songHash, long songSize) {
		// Only the name and hash are checked, so a songSize of zero or below is accepted and later
		// stored on a new KGMusic.
		if (TextUtils.isEmpty(songName) || TextUtils.isEmpty(songHash)) {
			if (DebugLog.isDebug)
				DebugLog.log("jdoe_chang_startDown", "参数异常， name = " + songName + ", hash = " + songHash);
			return false;
		}

		if (DebugLog.isDebug)
			DebugLog.log("jdoe_chang_startDown", "准备下载：name = " + songName + ", hash = " + songHash);
		KGFile cpFile = FileQuery.getFileByHash(songHash, 0L);
		if (cpFile != null) {
			// An existing local copy ends the call with true, and no ChangeDownloadEvent is posted
			// on this path.
			if (ScanUtil.isFileExist(cpFile, false)) {
				if (DebugLog.isDebug)
					DebugLog.log("jdoe_chang_startDown", "已经下载");
				return true;
			} else {
				List<KGDownloadingInfo> downloadList = DownloadManager2.getDownloadingList(FileHolderFactory.DOWNLOAD_HOLDER);
				if (downloadList != null) {
					for (KGDownloadingInfo downloadingTask : downloadList) {
						// The hash is compared ignoring case, and only the first matching queue
						// entry is acted on.
						if (!TextUtils.isEmpty(songHash) && songHash.equalsIgnoreCase(downloadingTask.getHash())) {
							// 如果是暂停状态，重新开始下载
							if (downloadingTask.getState() != DownloadState.FILE_DOWNLOAD_STATE_WAITING
									&& downloadingTask.getState() != DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
								// The paused job is restarted by its own job id rather than being
								// queued again.
								DownloadManager2.startDownload(downloadingTask.getJobId());
								if (DebugLog.isDebug)
									DebugLog.log("jdoe_chang_startDown", "下载暂停了，重新开始下载");
								return true;
							} else {
								if (DebugLog.isDebug)
									DebugLog.log("jdoe_chang_startDown", "正在下载中");
								return true;
							}
						}
					}
				}
			}

			// 检查是否有之前下载的任务
			DownloadTask downloadTask = DownloadTaskDao.getDownloadTaskByFileId(cpFile.getFileId());
			// This point is reached only when the local copy is missing and no queued job matches.
			// A stored task for the file id re-adds cpFile to the queue and returns without
			// posting the event.
			if (downloadTask != null) {
				// 开始下载任务
				DownloadManager2.addDownloadJob(cpFile, FileHolderFactory.createDownloadHolder(initiator), true);
				if (DebugLog.isDebug)
					DebugLog.log("jdoe_chang_startDown", "下载队列没有任务，重新开始下载");
				return true;
			}
		}

		// 构建music
		KGMusic music = KGMusicDao.getKGMusicByMusicHash(songHash);
		// A new row carries only the display name, hash and size passed in.
		if (music == null) {
			music = new KGMusic();
			music.setDisplayName(songName);
			music.setHashValue(songHash);
			music.setSize(songSize);
			KGMusicDao.insertMusic(music);
			if (DebugLog.isDebug)
				DebugLog.log("jdoe_chang_startDown", "构建 music name = " + music.getDisplayName() + ", hash = " + music.getHashValue());
		}

		// 更新歌名，歌手名
		if (cpFile != null && TextUtils.equals(songHash, cpFile.getHash())) {
			FileQuery.updateFileNames(cpFile.getFileId(), music.getDisplayName(), music.getArtistName(), music.getTrackName());
			if (DebugLog.isDebug)
				DebugLog.log("jdoe_chang_startDown", "更新唱kgfile 名字  fileid = " + cpFile.getFileId() + ", displayName = " + music.getDisplayName() + ", artistName = " + music.getArtistName() + ", trackName = " + music.getTrackName());
		}

		// 构建换词kgfile
		KGFile file = music.toKGFile(QualityLevel.QUALITY_STANDARD);
		// The copy is hidden, saved as m4a and tagged with class 9, the value
		// isDownloadFinishedFor requires. For hash "ab12", the file hash becomes "ab12_" followed
		// by the standard quality's value.
		file.setVisible(false);
		file.setExtName("m4a");
		file.setClassId(9);
		file.setFileHash(makeChangeFileHash(songHash));

		// 开始下载任务
		KGDownloadJob downloadJob = DownloadManager2.addDownloadJob(file, FileHolderFactory.createDownloadHolder(initiator), false);
		if (downloadJob != null && downloadJob.getJobId() > 0) {
			DownloadTask downloadTask = buildDownloadTask(initiator, file, downloadJob.getJobId());
			if (downloadTask != null) {
				downloadTask.setThreadCount(0);
				// These two overrides replace what buildDownloadTask derived from the file, and
				// the "change_down" referer is what isChangeDownloadTask looks for.
				downloadTask.setReferer("change_down");
			}
			DownloadTaskDao.bulkAddDownloadTask(new DownloadTask[] { downloadTask });
			if (downloadTask != null)
				DownloadTaskDao.updateDownloadTask(1, downloadTask.getEndOffset(),
						downloadTask.getRetryCount(),
						downloadTask.getElapsedTime(), 0);
			// The job is started only after its task has been written to the database.
			DownloadManager2.startDownload(downloadJob.getJobId());
			if (DebugLog.isDebug)
				DebugLog.log("jdoe_chang_startDown", "添加任务成功， 开始下载" );
		} else {
			if (DebugLog.isDebug)
				DebugLog.log("jdoe_chang_startDown", "下载成功");
		}

		EventBus.getDefault().post(new ChangeDownloadEvent());
		return true;
	}

	/**
	 * @return 1表示歌曲已下载，0表示未下载
	 */
	public static int getDownloadedState(String hash) {
		// Returns 1 only when a file record exists for the hash and ScanUtil finds that file
		// present; otherwise it returns 0.
		KGFile cpFile = FileQuery.getFileByHash(hash, 0L);
		if (cpFile == null)
			return 0;
		if (ScanUtil.isFileExist(cpFile, false))
			return 1;
		return 0;
	}

	/**
	 * 传入的hash值下载结束与否,不是换歌的hash返回false
	 */
	public static boolean isDownloadFinishedFor(Intent intent, String hash) {
		String finishedHash = intent.getStringExtra("download_finish_music_hash");
		// A missing class extra reads as 0, which fails the class-9 check below.
		int fileClass = intent.getIntExtra("download_file_class_id", 0);
		// True only for a non-empty hash that matches the finished hash ignoring case and carries
		// class id 9.
		if (TextUtils.isEmpty(hash) || !hash.equalsIgnoreCase(finishedHash) || fileClass != 9)
			return false;
		return true;
	}

	public static boolean isChangeDownloadTask(DownloadTask downloadTask) {
		if (downloadTask == null)
			return false;
		// The referer is compared ignoring case.
		return "change_down".equalsIgnoreCase(downloadTask.getReferer()) && isChangeDownloadEnabled();
	}

	public static String makeChangeFileHash(String hash) {
		return hash + "_" + QualityLevel.QUALITY_STANDARD.getValue();
	}

	public static boolean isChangeDownloadEnabled() {
		// This returns true unconditionally, so isChangeDownloadTask depends only on the referer.
		return true;
	}
}
