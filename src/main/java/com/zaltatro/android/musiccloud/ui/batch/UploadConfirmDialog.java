/*
 * A message dialog that explains why some songs in a batch cannot go straight to the cloud and
 * offers the next step. setData copies the categories from CloudMusicLists into the dialog's
 * lists, then updateMessage picks the text and buttons from their sizes. The positive button and
 * the download option both start a download of the completed-files songs. The negative button
 * queues the direct and matching uploads and opens the uploading page, replacing or stacking it
 * according to setReplaceMode.
 */
package com.zaltatro.android.musiccloud.ui.batch;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudUploadManager;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.musiccloud.collection.CloudSyncChecker;
import com.zaltatro.android.musiccloud.ui.MusicCloudUploadingFragment;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadConfirmDialog extends MessageDialog {
	/**  需购买后才能上传的歌曲 */
	private List<KGMusic> readyList;
	/**  需下载后才能上传的歌曲 */
	private List<KGMusic> downloadList;
	/** 全部歌曲 */
	private List<KGMusic> allMusics;
	/**  按匹配方式上传的歌曲 */
	private List<KGMusic> copyrightBlockedList;
	/**  不可上传的歌曲 */
	private List<KGMusic> unsupportedList;
	/**  可直接上传的歌曲 */
	private List<KGMusic> uploadableList = new ArrayList<>();
	/** 校验结果码 */
	private Map<Object, Integer> sourceIndexMap;
	/** 上传队列对应参数 */
	private MusicCloudUploadParams uploadTarget;

	/**
	 * Kept between calls, so a size combination that matches no branch in updateMessage leaves the
	 * previous text in place.
	 */
	private String messageText;
	private DelegateFragment fragment;
	// 上传模式：true=replaceFragment 上传页，false=startFragment 上传页
	private boolean replaceFragmentMode;

	/**
	 * The lists are created before setData because fillLists clears and refills them;
	 * uploadableList is already created at its declaration.
	 */
	public UploadConfirmDialog(DelegateFragment fragment, CloudMusicLists part, CloudSyncChecker.CheckResult result,
							   MusicCloudUploadParams params) {
		super(fragment.getContext());
		this.fragment = fragment;

		readyList = new ArrayList<>();
		downloadList = new ArrayList<>();
		copyrightBlockedList = new ArrayList<>();
		unsupportedList = new ArrayList<>();

		setData(part, result, params);
	}

	/**
	 * 传入歌曲分类集合与校验结果，刷新对话框内容。
	 * 填充各列表 → 保存校验结果与上传参数 → 重新计算文案与按钮。
	 */
	public void setData(CloudMusicLists part, CloudSyncChecker.CheckResult result, MusicCloudUploadParams params) {
		fillLists(part);
		// result must be non-null; only its resultCodes map is kept.
		sourceIndexMap = result.resultCodes;
		this.uploadTarget = params;

		updateMessage(readyList, downloadList);
	}

	/**
	 * 从分类集合中填充各业务列表，用于后续 updateMessage 计算文案与按钮。
	 */
	private void fillLists(CloudMusicLists cyDownloadtrack) {
		// allMusics is used only for its size. The other lists are cleared and refilled, so a
		// second setData replaces their contents rather than appending.
		allMusics = cyDownloadtrack.getPendingUploads();

		uploadableList.clear();
		uploadableList.addAll(cyDownloadtrack.getFailedUploads());

		readyList.clear();
		readyList.addAll(cyDownloadtrack.getDownloadQueue());

		downloadList.clear();
		downloadList.addAll(cyDownloadtrack.getCompletedFiles());

		copyrightBlockedList.clear();
		copyrightBlockedList.addAll(cyDownloadtrack.getDeletedSongs());

		// Sync, local, cloud and hidden songs are merged into one list so updateMessage can
		// compare its size with allMusics.
		unsupportedList.clear();
		unsupportedList.addAll(cyDownloadtrack.getSyncSongs());
		unsupportedList.addAll(cyDownloadtrack.getLocalSongs());
		unsupportedList.addAll(cyDownloadtrack.getCloudSongs());
		unsupportedList.addAll(cyDownloadtrack.getHiddenSongs());
	}

	private void updateMessage(List<KGMusic> readyList, List<KGMusic> downloadList) {
		// Clearing the option container first stops repeated calls from stacking option rows.
		getOptionContainer().removeAllViews();

		//如果有未购买，显示未购买弹窗、buttonMode=0
		//如果有未下载，显示未下载弹窗、buttonMode=2
		int readyLength = readyList != null ? readyList.size() : 0;
		int downloadLength = downloadList != null ? downloadList.size() : 0;
		String cancelHint = "取消";
		String knowHint = "我知道了";
		// 有需购买的歌曲
		if (readyLength > 0) {
			// 同时有需购买和需下载的歌曲
			if (downloadLength > 0) {
				// Example: 2 download-queue songs and 3 completed files give the two-line text, an
				// option row reading 下载这3首歌并上传, and button mode 0.
				messageText = readyLength + "首歌曲需购买后才能上传云盘，\n" + downloadLength
						+ "首付费歌曲下载后即可上传";
				addOptionRow("下载这" + downloadLength + "首歌并上传");
				setButtonMode(0);
				// The negative button reads 只上传其它 whenever there is something to upload directly
				// or by matching, which is exactly when onNegativeClick acts.
				setNegativeHint(uploadableList.size() > 0 || copyrightBlockedList.size() > 0 ? "只上传其它" : cancelHint);
			}
			// 只有需购买的歌曲
			else {
				// A single-song batch gets singular wording; allMusics counts every pending
				// upload, not only this category.
				messageText = allMusics.size() == 1 ? "该歌曲需购买后才能上传云盘，\n请到歌单内购买"
						: readyLength + "首歌曲需购买后才能上传云盘，\n请到歌单内购买";
				setButtonMode(0);
				setNegativeHint(uploadableList.size() > 0 || copyrightBlockedList.size() > 0 ? "只上传其它" : knowHint);
			}
		} else if (downloadLength > 0) {
			messageText = allMusics.size() == 1 ? "该歌曲下载后才能上传云盘" : downloadLength + "首付费歌曲下载后才能上传云盘";
			setButtonMode(2);
			setPositiveHint("下载并上传");
			setNegativeHint(uploadableList.size() > 0 || copyrightBlockedList.size() > 0 ? "只上传其它" : cancelHint);
		} else if (allMusics.size() == unsupportedList.size()) {
			setButtonMode(0);
			messageText = "无版权，未上线或未购买的歌曲暂不支持上传云盘";
			setNegativeHint(knowHint);
		}

		setTitleVisible(false);
		setMessage(messageText);
		getmText().setGravity(Gravity.CENTER_HORIZONTAL);
		getmText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		setMessageTopMargin(16);
		setMessageBottomMargin(16);

		setOnDialogClickListener(new DialogClickListener() {
			@Override
			public void onPositiveClick() {
				downloadSelected();
			}

			@Override
			public void onOptionClick(DialogOption option) {
				downloadSelected();
			}

			@Override
			public void onNegativeClick() {
				// 上传其余可上传的歌曲，并进入上传页
				if (uploadableList.size() > 0 || copyrightBlockedList.size() > 0) {
					// Both upload paths share uploadTarget, and the uploading page gets a
					// key_show_dialog text about unsupported songs.
					Bundle arg = new Bundle();
					arg.putString("key_show_dialog", "未购买歌曲和无版权歌曲暂不支持上传云盘");
					MusicCloudUploadManager.getInstance().uploadMusics(uploadableList, uploadTarget);
					MusicCloudUploadManager.getInstance().uploadMatchingMusics(copyrightBlockedList, uploadTarget);
					// replaceFragmentMode is read at click time, so setReplaceMode may be called
					// any time before the user taps.
					if (replaceFragmentMode) {
						fragment.replaceFragment(MusicCloudUploadingFragment.class, arg);
					} else {
						fragment.startFragment(MusicCloudUploadingFragment.class, arg);
					}
					MusicCloudHelper.updateUploadStatus("正在上传");
				}
			}
		});
	}

	/**
	 * Closes through MessageDialog directly, skipping the DataCollector call in dismiss.
	 */
	public void dismissSuper() {
		super.dismiss();
	}

	/**
	 * 下载按钮：对需下载列表触发批量下载，走到下载选择流程。
	 */
	private void downloadSelected() {
		if (downloadList != null && downloadList.size() > 0) {
			String path = DownloadPaths.resolvePath("/mixes/down_c/default/");
			// The guard above ensures songs[0] exists. The trace takes the playlist and mix ids
			// from the first song only and records the song count as item type.
			int size = this.downloadList.size();
			KGMusic[] songs = new KGMusic[size];
			for (int i = 0; i < size; i++) {
				songs[i] = this.downloadList.get(i);
			}
			DownloadTraceModel traceModel = new DownloadTraceModel();
			traceModel.setPosition(1);
			traceModel
					.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Mutil);
			traceModel.setMediaType("歌单");
			traceModel.setExtraInfo("下载弹窗");
			traceModel.setItemType(songs.length);
			traceModel.setPlaylistId(String.valueOf(songs[0].getPlaylistId()));
			traceModel.setMediaId(songs[0].getMixId());
			this.fragment.downloadMusicWithSelector(songs, path, traceModel);
		}
	}

	/**
	 * 设置上传模式：true=replaceFragment 打开上传页，false=startFragment 打开上传页
	 */
	public void setReplaceMode(boolean replaceMode) {
		this.replaceFragmentMode = replaceMode;
	}

	@Override
	public void dismiss() {
		// Any Throwable from the collector is swallowed so the dialog still closes.
		try {
			DataCollector.getInstance().onDialogDismiss(this);
		} catch (Throwable ignored) {
		}
		dismissSuper();
	}
}
