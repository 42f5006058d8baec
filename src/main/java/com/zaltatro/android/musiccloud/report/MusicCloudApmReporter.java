/*
 * Sends APM records for music cloud upload tasks and playlist sync tasks through ApmReporter2.
 * Each report starts with recordTimePoint, adds string fields under its data enum, and ends with
 * recordDuration, so every field is written between those two calls. reportUpload first derives a
 * download state for the task from its download record, then records the task details and state.
 * For a task whose state is not 1, it also adds an error type te, a detail fs and a position.
 * reportSync follows the same order with its own error mapping, and both reports turn raw codes
 * into a type and detail through parseError.
 */
package com.zaltatro.android.musiccloud.report;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.framework.database.DownloadTaskDao;

public class MusicCloudApmReporter {

	private ApmReporter2 apm;

	private MusicCloudApmReporter() {
		apm = ApmReporter2.getInstance();
	}

	public static MusicCloudApmReporter getInstance() {
		// Builds a new reporter on each call; the only thing it holds is the ApmReporter2
		// reference.
		return new MusicCloudApmReporter();
	}

	public void reportUpload(MusicCloudUploadTask task) {
		ApmDataEnum data = ApmDataEnum.APM_MUSIC_CLOUD_UPLOAD;

		// 设置下载状态
		resolveDownloadState(task);

		String hash = task.getHash();
		long ss = task.getSongSize(); // 歌曲大小
		String fm = task.getFormat(); // 歌曲类型
		String fast = String.valueOf(task.getFastFlag()); // 是否极速上传
		String para = String.valueOf(task.getParaFlag()); // 是否走通道上传
		int state = task.getStateCode(); // 文件下载状态
		long loadtime = task.getLoadTime(); // 总的下载时长
		
		apm.recordTimePoint(data, 0);
		apm.putString(data, "hash", hash);
		apm.putString(data, "ss", String.valueOf(ss));
		apm.putString(data, "format", fm);
		apm.putString(data, "fast", fast);
		apm.putString(data, "para", para);
		apm.putString(data, "state_1", String.valueOf(state));
		apm.putString(data, "loadtime", String.valueOf(loadtime));

		addTaskState(data, task);
		addUploadError(data, task);

		apm.recordDuration(data, 0);
	}

	/**
	 * 添加上传失败报错相关信息，只处理失败的情况
	 */
	private void addUploadError(ApmDataEnum data, MusicCloudUploadTask task) {
		// State 1 is taken as success and adds no error fields; every other state adds te, fs and
		// position.
		if (task.getState() == 1)
			return;

		String te, fs;
		int errorCode = task.getErrorCode();
		// Code 0 defers to the raw code through parseError; 1 and 9 give E4; 2 to 5 and the four
		// listed codes give E5; anything else gives E2. For every code but 0, fs is the code
		// itself, for example 30215 gives te E5 and fs 30215.
		switch (errorCode) {
		case 0:
			ErrorInfo errorInfo = parseError(task);
			te = errorInfo.errorType;
			fs = errorInfo.errorDetail;
			break;
		case 1:
			te = "E4";
			fs = String.valueOf(task.getErrorCode());
			break;
		case 9:
			te = "E4";
			fs = String.valueOf(task.getErrorCode());
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			te = "E5";
			fs = String.valueOf(task.getErrorCode());
			break;
		case 30259:
		case 30266:
		case 30267:
		case 30215:
			te = "E5";
			fs = String.valueOf(task.getErrorCode());
			break;
		default:
			te = "E2";
			fs = String.valueOf(task.getErrorCode());
			break;
		}

		apm.putString(data, "te", te);
		apm.putString(data, "fs", fs);
		apm.putString(data, "position", task.getPosition());
	}

	/**
	 * 解析错误码，得到错误类型和错误详情
	 */
	private ErrorInfo parseError(MusicCloudTaskBase task) {
		String et;
		// The ten listed raw codes map to E3 and all others to E1. The detail is the raw code
		// minus 1000000 when that is positive, otherwise empty: 1000404 gives E3 and 404, while
		// 500 gives E1 and an empty detail.
		int code = task.getRawErrorCode();
		switch (code) {
		case 1000302:
		case 1000303:
		case 1000304:
		case 1000307:
		case 1000401:
		case 1000403:
		case 1000404:
		case 1000407:
		case 1000502:
		case 1000503:
			et = "E3";
			break;
		default:
			et = "E1";
		}

		code -= 1000000;
		ErrorInfo errorInfo = new ErrorInfo();
		if (code > 0) {
			errorInfo.errorDetail = code + "";
		} else {
			errorInfo.errorDetail = "";
		}
		errorInfo.errorType = et;

		return errorInfo;
	}

	/**
	 * Holder returned by parseError; as a non-static inner class, each instance belongs to a
	 * reporter.
	 */
	public class ErrorInfo {
		public String errorType;
		public String errorDetail;
	}

	public void reportSync(MusicCloudSyncTask task) {

		ApmDataEnum data = ApmDataEnum.APM_MUSIC_CLOUD_SYN;
		// Unlike reportUpload, no download state is resolved and no format or size fields are
		// added.
		String isSync = task.isSync() ? "1" : "0"; // 是否是开启同步云上传
		int count = task.getCount(); // 上传歌单的歌曲数目

		apm.recordTimePoint(data, 0);

		apm.putString(data, "sync", isSync);
		apm.putString(data, "count", String.valueOf(count));
		apm.putString(data, "para", String.valueOf(task.getPara()));

		addTaskState(data, task);

		if (task.getState() != 1) {
			String te, fs;
			// A positive error code gives E2 with the file size text as detail; zero or negative
			// codes fall back to parseError on the raw code.
			if (task.getErrorCode() > 0) {
				te = "E2";
				fs = task.getFileSizeText();
			} else {
				ErrorInfo errorInfo = parseError(task);
				te = errorInfo.errorType;
				fs = errorInfo.errorDetail;
			}
			apm.putString(data, "te", te);
			apm.putString(data, "fs", fs);
			apm.putString(data, "position", task.getPosition());
		}

		apm.recordDuration(data, 0);
	}

	/**
	 * Used by both reports to write the task's state and datetime.
	 */
	private void addTaskState(ApmDataEnum data, MusicCloudTaskBase task) {
		apm.putString(data, "state", String.valueOf(task.getState()));
		apm.putString(data, "datetime", String.valueOf(task.getDateTime()));
	}

	/**
	 * 解析下载状态
	 */
	private void resolveDownloadState(MusicCloudUploadTask task) {
		// A task id of -1 skips the database lookup. A found download whose referer is change_down
		// gives state 1. Otherwise, whether or not a download was found, the state is 0 when some
		// bytes were downloaded and 2 when none were.
		long taskId = task.getTaskId();
		DownloadTask downloadTask = null;
		if (taskId != -1) {
			downloadTask = DownloadTaskDao.getTaskById(taskId);
		}
		
		if (downloadTask != null) {
			if ("change_down".equals(downloadTask.getReferer())) {
				task.setDownloadState(1);
			} else {
				if (task.getDownloadedBytes() > 0) {
					task.setDownloadState(0);
				} else {
					task.setDownloadState(2);
				}
			}
		} else {
			if (task.getDownloadedBytes() > 0) {
				task.setDownloadState(0);
			} else {
				task.setDownloadState(2);
			}
		}
	}
}
