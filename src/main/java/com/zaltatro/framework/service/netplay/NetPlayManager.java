/*
 * Starts and watches network downloads of songs for playback: trial downloads that feed the
 * player's progress, cache downloads that fetch a track ahead of time, and, once a trial download
 * of the playing song succeeds, an optional save of that song to local storage. The single
 * instance from getInstance registers TrialDownloadListener and CacheDownloadListener with
 * DownloadEngine for the listen and cache holder types. downloadMusic and cacheMusic create jobs
 * through startDownload, and the engine then reports progress and state to the listeners. The
 * trial listener checks fee information on a background thread and calls removeLowerQualityCopies
 * before queuing a local download.
 */
package com.zaltatro.framework.service.netplay;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.download.DownloadErrorChecker;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.filemanager.DownloadEngine;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.dao.FileCacheStore;
import com.zaltatro.common.filemanager.dao.FileHolderQuery;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.DownloadListenerHolder.DownloadListener2;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.prefs.network.NetworkCheck;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.event.EventCollector;
import com.zaltatro.framework.event.impl.EventCollectorImpl;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.remote.cache.SongIdCache;
import com.zaltatro.framework.service.util.ServiceLog;
import com.zaltatro.framework.service.util.PlaybackConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络播放相关功能封装
 */

public class NetPlayManager {

	private static volatile NetPlayManager instance; // 唯一实例

	private static byte[] INSTANCE_LOCK = new byte[0];
	private final String TAG = "NetPlayManager";

	private final Context context; // 应用程序上下文
	
	/**
	 * Within this class it is only ever set to true, by a trial progress report whose info is
	 * paused; isHealthy returns its negation.
	 */
	private boolean unhealthySpeed = false; // 网络速度是否不健康
	private boolean dataSourcePrepared; // 最近一次试听的播放状态

	private NetPlayManager(Context context) {
		this.context = context;
		// In Java, instance field initializers run before the constructor body, including
		// trialListener and cacheListener even though they are declared at the end of the class,
		// so both listeners exist when they are registered here.
		registerListeners();
	}

	/**
	 * Every call takes INSTANCE_LOCK, so concurrent first calls still build only one instance; the
	 * context of the first call is kept and later arguments are ignored.
	 */
	public static NetPlayManager getInstance(Context context) {
		synchronized (INSTANCE_LOCK) {
			if (instance == null) {
				instance = new NetPlayManager(context);
			}
			return instance;
		}
	}

	/**
	 * 注册概要：
	 * 
	 * 监听试听下载：用于更新播放进度
	 * 
	 * 监听缓存下载：用于缓存预热
	 */
	public void registerListeners() {
		// 试听下载的监听
		DownloadEngine.getInstance().registerListener(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(),
				trialListener, true);
		// 缓存下载的监听
		DownloadEngine.getInstance().registerListener(FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue(),
				cacheListener, true);

	}
	
	public boolean isHealthy() {
		return !unhealthySpeed;
	}

	public void setUnhealthySpeed(boolean isUnhealthySpeed) {
		this.unhealthySpeed = isUnhealthySpeed;
		if (DebugLog.DEBUG){
			DebugLog.print("health","setUnhealthSpeed isUnhealthSpeed: " + unhealthySpeed );
		}
	}

	/**
	 * 按指定的文件持有类型启动下载
	 * 
	 * @param wrapper
	 *            当前将要下载的歌曲
	 * @param dlHolderType
	 *            FileHolder下载类型
	 */
	private KGDownloadJob startDownload(KGMusicWrapper wrapper,
			FileHolder dlHolderType, int refresh) {
		// The wrapper's event data is recorded before the job is created, so a record is made even
		// when job creation fails.
		fileRecorder.record(wrapper.getRecordData());
		KGDownloadJob kgDownloadJob = DownloadManager2.createDownloadJob(wrapper.getKGFile(), dlHolderType, true);
		// The request is prepared only for a job with a positive id; a null job or one with a
		// non-positive id is still returned, so callers must check it.
		if (kgDownloadJob != null && kgDownloadJob.getJobId() > 0) {
			DownloadManager2.prepare(DownloadManager2.createRequest(wrapper.getKGFile(), 81920),
					dlHolderType.getHolderType());
		}
		return kgDownloadJob;
	}

	/**
	 * The job from the latest trial download that downloadMusic started; it keeps its old value
	 * when the song was already downloading.
	 */
	KGDownloadJob downloadJob = null;
	EventCollector fileRecorder = new EventCollectorImpl(
			KGCommonApplication.getContext());

	public void showMessage(String text) {

		KGCommonApplication.showNoRepeatLongMsg(text);
	}

	private final byte[] jobLock = new byte[0];


	/**
	 * 缓存预热歌曲
	 * 
	 * @param wrapper
	 *            需要缓存的歌曲
	 * @param refresh
	 *            刷新参数
	 */
	public void cacheMusic(final KGMusicWrapper wrapper,final int refresh ) {

		// Returns without any message when there is no network or storage, unlike downloadMusic,
		// which shows one.
		if (!DisplayUtils.isNetworkAvailable(context)) {
			return;
		}

		if (!DisplayUtils.hasSdcard()) {
			return;
		}
		long fileId = wrapper.getKGFile().getFileId();
		String hash = wrapper.getKGFile().getHash();
		int bitRate = wrapper.getKGFile().getBitrate();

		// 查看当前歌曲是否已下载好
		List<FileHolder> pathList = null;
		
		// When the song has a pay type of 0 or more and FeeGate is enabled, queryHolders is used
		// with its two flags; otherwise any holder of this fileId, hash and bitrate counts.
		if (wrapper.getPayType() >= 0 && FeeGate.isEnabled()) {
			 pathList = FileHolderQuery.queryHolders(fileId,hash,bitRate,true,false);
		} else {
			 pathList = FileHolderQuery.queryAllHolders(fileId,hash,bitRate);
		}

		// Nothing is cached when the hash is empty or any matching holder already exists; the
		// holder query above runs before this hash check.
		if (TextUtils.isEmpty(hash) || //音频hash不存在
				(pathList != null && pathList.size() != 0)) //所需下载歌曲路径己存在
		{
			return; // 不需要缓存
		}

		// 在缓存路径中找不到缓存，需要进行缓存下载
		if (!DownloadManager2.isDownloading(wrapper.getKGFile().getFileId(), PlaybackConstants.FILE_HOLDER_CACHE)) {
			if (DebugLog.DEBUG) {
				DebugLog.debug(TAG, "缓冲歌曲cacheMusic->song:" + wrapper.getDisplayName());
			}
			ServiceLog.log("cachenext", "cacheMusic->song:" + wrapper.getDisplayName());
			// The wrapper is handed to CacheDownloadListener, which preloads its avatar once the
			// download passes half. When a cache download for this fileId is already running, the
			// pending wrapper is cleared instead, so this call triggers no preload.
			startDownload(wrapper, PlaybackConstants.FILE_HOLDER_CACHE,refresh);
			cacheListener.setPendingWrapper(wrapper);
		} else {
			cacheListener.setPendingWrapper(null);
		}
	}
	
	/**
	 * 是否应该进行缓存
	 * 
	 * @param fileId 文件id
	 * @param bitRate 需要缓存的音质
	 * @return 是否缓存
	 */
	private boolean shouldCache(long fileId, int bitRate) {
		
		// 无网络
		if (!NetworkCheck.isNetworkAvailable()) {
			return false;
		}

		// 流量网络, 并且当前设置的最大音质小于缓存音质, 不进行缓存
		if (DataChecks.isMobileNetwork(KGCommonApplication.getContext())) {
			// On mobile networks the bitrate must not exceed the max download quality setting. A
			// missing or non-numeric setting leaves the limit at 0, so every positive bitrate is
			// refused. Example: with the setting "320", bitrate 128 passes and bitrate 999 returns
			// false.
			int intMaxQuality = 0;
			try {
				String downloadQuality = EnvManager.getMaxDownloadQuality();
				intMaxQuality = Integer.parseInt(downloadQuality);
			} catch (Exception ignored) {
			}
			if (bitRate > intMaxQuality) {
				return false;
			}
		}
		
		// 查找下载类型
		List<FileHolder> holders = DownloadManager2.getFileHolders(fileId);
		// Null holders means no caching, and a holder of download type means the song is already
		// downloaded. An empty list passes and returns true.
		if (holders == null) {
			return false;
		}
		
		// 已下载, 不进行缓存
		for (FileHolder holder : holders) {
			if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 下载指定歌曲
	 * 
	 * @param wrapper
	 *            要下载的歌曲包装器
	 * @param refresh
	 *            刷新参数
	 */
	public void downloadMusic(final KGMusicWrapper wrapper,final int refresh ) {

		if (!DisplayUtils.isNetworkAvailable(context)) {
			int text = R.string.no_network;
			showMessage(context.getString(text));
			return;
		}

		if (!DisplayUtils.hasSdcard()) {
			int text = R.string.no_sdcard;
			showMessage(context.getString(text));
			return;
		}

		// Low space shows a warning and reports it, but the download still goes ahead.
		if (DisplayUtils.isSpaceLow()) {
			int text = R.string.no_enough_space;
			showMessage(context.getString(text));
			EasyTraceTask.report();
		}
		
		if (!PlaybackServiceUtil.isDataSourcePrepared()) {
			dataSourcePrepared = false;
		}
		// When a trial download for this fileId is already running, nothing new is started;
		// otherwise a job is created and, if it is non-null, started by its id.
		boolean needDestroyDownloadProcess = DownloadManager2.isDownloading(wrapper.getKGFile().getFileId(),PlaybackConstants.FILE_HOLDER_LISTEN);
		if (!needDestroyDownloadProcess) {
			// 在试听列表路径中找不到歌曲，需要自己进行下载
			downloadJob = startDownload(wrapper,PlaybackConstants.FILE_HOLDER_LISTEN,refresh);
		}
		
		if (!needDestroyDownloadProcess) {
			if (downloadJob != null) {
				DownloadManager2.startDownload(downloadJob.getJobId());
			}
		}

	}

	/**
	 * 下载歌曲，数据源未准备好时暂停并回到保存的播放位置
	 * 
	 * @param wrapper
	 * @param refresh
	 */
	public void downloadAndResume(KGMusicWrapper wrapper, int refresh) {
		// Acts only for the decode player. After starting the download, a data source that is not
		// ready yet triggers pause(64) and a seek to the saved last position. The saved long is
		// cast to int for the seek, so a value beyond int range wraps.
		if (PlaybackServiceUtil.isUserDecodePlayer()) { 
			downloadMusic(wrapper, refresh);
			
			if (!PlaybackServiceUtil.isDataSourcePrepared()) {
				// 还未准备好, 这里需要暂停住
				PlaybackServiceUtil.pause(64);
				// 重新Seek到保存的位置
				PlaybackServiceUtil.seek((int)(PlayModeSetting.getInstance().getLastPlayPosition()));
				
			}
		}
	}
	
    /**
     * 试听下载回调监听, 用来更新试听歌曲下载进度
     */
    public class TrialDownloadListener extends DownloadListener2
    {
        @Override
        public void onProgressChanged(long task, KGDownloadingInfo downloadInfo) throws RemoteException {
            // Float division: 2,000,000 of 4,000,000 bytes gives 0.5, logged as 50%. A file size
            // of 0 yields Infinity or NaN rather than an exception, and the value is only logged.
            float downProcess = (float) downloadInfo.getDownloadedSize()/ downloadInfo.getFileSize();
            DebugLog.debug(TAG,"试听下载进度: " + downloadInfo.getUrl() + ", " + downloadInfo.getDownloadedSize() + "/"
                    + downloadInfo.getFileSize() + ", downProcess = " + downProcess * 100 + "%");
            if (DebugLog.DEBUG){
            	DebugLog.debug("health", "info.isUnhealthSpeed(): " + downloadInfo.isPaused() + ", isUnhealthSpeed = true是不健康");  
            }
            
            // Only a paused report changes the flag, always to true; a later unpaused report
            // leaves it as it is.
            if (downloadInfo.isPaused()){
            	setUnhealthySpeed(downloadInfo.isPaused());
            }

            // Progress reaches the player only when the inner KGFile's key equals the download's
            // file key, so downloads of other songs never move the playing song's progress.
            if ((PlaybackServiceUtil.getInnerKGFile() != null) && (PlaybackServiceUtil.getInnerKGFile().getFileKey() != null) 
                && PlaybackServiceUtil.getInnerKGFile().getFileKey().equals(downloadInfo.getFileKey())){
                PlayerManager.getInstance().updateDownloadingProgress(downloadInfo);
            }
            
        }
        
        @Override
        public void onStateChanged(long task, final KGDownloadingInfo downloadInfo, int errorCode) throws RemoteException {
            if (DebugLog.DEBUG){DebugLog.debug(TAG,"试听下载状态:" + downloadInfo.getState().name() +",对应url:"+ downloadInfo.getUrl());}
            KGFile file = FileQuery.getKGFile(downloadInfo.getFileId());
            if (file != null) {
            	if (DebugLog.DEBUG) {
            		DebugLog.debug(TAG,"kgfile可以查到，对应kgfile名" + file.getFileName()+ "全职是：" + file.toString());
            	} else if(DebugLog.DEBUG) {
            		DebugLog.debug(TAG,"无法查出对应kgfile");
            	}
            }
            // A failure is only logged, and the looked-up file may be null there.
            if(downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_FAILED) {
            	logDownloadFailure(file, downloadInfo, errorCode);
            }
            if(downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            	
                // On success, caching is started and a cache_complete broadcast carrying the hash
                // is sent, whether or not the file belongs to the current song.
                PlaybackServiceUtil.startCache();

                Intent intent = new Intent("com.zaltatro.android.action.cache_complete");
                intent.putExtra("hash", downloadInfo.getHash());
                BroadcastHelper.sendBroadcast(intent);

                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (wrapper == null) {
                	return;
                }
                final Initiator initiator = wrapper.getInitiator();
                KGFile tempKgFile = wrapper.getKGFile();
                // Everything below applies only when the current wrapper's file key matches the
                // finished download.
                if ((tempKgFile != null) && (tempKgFile.getFileKey() != null) && tempKgFile.getFileKey().equals(downloadInfo.getFileKey())){
					// 当前播放的歌曲
                    PlayerManager.getInstance().updateDownloadingProgress(downloadInfo);

                    // When the ids match, the inner file is replaced with the freshly queried
                    // record, so playback sees the completed file's data.
                    if ((file != null) && (PlaybackServiceUtil.getInnerKGFile().getId() == file.getId())) {
                    	PlaybackServiceUtil.updateInnerKGFile(file);
                    }

                    // 非电台且非付费歌曲才处理下载到本地
                    if (!PlaybackServiceUtil.isPlayChannelMusic() && !PurchaseUtils.isWrapperPaid(wrapper)) {

                    	// A file that can't be found, or a failed shouldCache check, ends the
                    	// handling here without saving locally.
                    	if (file == null || !shouldCache(downloadInfo.getFileId(), file.getBitrate())) {
                    		return;
                    	}

                    	final String hash = file.getHash();
                    	final long fileId = file.getFileId();
                    	final QualityLevel quality = QualityLevel.fromBitrate(file.getBitrate());
                    	if (DebugLog.DEBUG) DebugLog.debug("zlx_quality","下载到本地处理");
                    	// The fee request and database reads below run on BackgroundExecutor
                    	// instead of inside this download callback; the values they need are
                    	// copied into final locals first.
                    	BackgroundExecutor.getInstance().execute(
                    			new Runnable()	 {
                    				@Override
                    				public void run() {
                    					// 优先判断是否是正在播放歌曲, 其次反查数据库
                    					KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
                    					KGMusic music;
                    					// The playing song is used when its hash matches ignoring
                    					// case; otherwise the song is read from the database, and
                    					// a missing song ends the task.
                    					if (kgSong != null && hash != null && hash.equalsIgnoreCase(kgSong.getHash())) {
                    						music = kgSong.toKGMusic();
                    					} else {
                    						music = KGMusicDao.query(fileId, hash);
                    					}
                    					if (music == null) return;
                    					FeeListUtils feeListUtils = new FeeListUtils();
                    					// Requests fee information for the "download" action; no
                    					// response, or no song info list, ends the task.
                    					FeeResponse earFeeResponse = feeListUtils.requestFee(MusicFeeUtils.toFeeParam(music),music.getFeeKey(), "download", 1);
                    					if (earFeeResponse == null || earFeeResponse.getSongInfos() == null) {
                    						return;
                    					}
                    					int downloadQuality = MusicFeeUtils.toLevel(quality);

                    					// Level 1 is raised to 2 before it is matched against the
                    					// song infos.
                    					if (downloadQuality == 1) {
                    						downloadQuality = 2;
                    					}
                    					// Only the first song info is checked for a paid type; if
                    					// it is paid, nothing is saved.
                    					if (PurchaseUtils.isPaidType(earFeeResponse.getSongInfos().get(0))) {
                    						return;
                    					}
                    					// The scan stops at the first entry whose quality matches
                    					// or whose related list is non-null. A matching entry
                    					// decides the outcome; otherwise the related list is
                    					// searched for a match. Either way the task then returns,
                    					// and entries with a null related list are skipped.
                    					for (int i = 0; i < earFeeResponse.getSongInfos().size(); i++) {
                    						SongInfo2 info = earFeeResponse.getSongInfos().get(i);
                    						if (info != null && info.getQuality() == downloadQuality) {
                    							boolean isPaidQuality = false;
                    							// If the info needs a paid user, the user's paid
                    							// status decides; otherwise MusicFeeUtils.isAllowed
                    							// does.
                    							if (MusicFeeUtils.needsPaidUser(info)) {
                    								isPaidQuality = UserPrefs.isPaidUser();
                    							} else {
                    								isPaidQuality = MusicFeeUtils.isAllowed(info);
                    							}
                    							if (isPaidQuality) {
                    								boolean isSuper = false;
                    								if (FeeGate.isEnabled() && FeeGate.isSuperQuality(info)) {
                    									isSuper = true;
                    								}
                    								// The local download is queued only when
                    								// removeLowerQualityCopies allows keeping the new
                    								// copy. Whether the quality is super is passed both
                    								// to that check and to the queued download.
                    								if (removeLowerQualityCopies(downloadInfo, hash, fileId, isSuper)) {
                    									DownloadErrorChecker.addDownload(initiator, hash, fileId, 
                    											quality, music.getSource(), music.getExtraInfo(), isSuper);
                    								}

                    							}
                    							return;
                    						}
                    						List<SongInfo2> subInfoList = info.getRelatedInfos();
                    						if (subInfoList == null) {
                    							continue;
                    						}
                    						for (SongInfo2 subInfo : subInfoList) {
                    							if (subInfo != null && subInfo.getQuality() == downloadQuality) {
                    								boolean isPaidQuality = false;
                    								if (MusicFeeUtils.needsPaidUser(subInfo)) {
                    									isPaidQuality = UserPrefs.isPaidUser();
                    								} else {
                    									isPaidQuality = MusicFeeUtils.isAllowed(subInfo);
                    								}
                    								if (isPaidQuality) {
                    									boolean isSuper = false;
                    									if (FeeGate.isEnabled() && FeeGate.isSuperQuality(subInfo)) {
                    										isSuper = true;
                    									}
                    									if (removeLowerQualityCopies(downloadInfo, hash, fileId, isSuper)) {
                    										DownloadErrorChecker.addDownload(initiator, hash, fileId, 
                    												quality, music.getSource(), music.getExtraInfo(), isSuper);
                    									}
                    								}
                    								return;
                    							}
                    						}
                    						return;
                    					}
                    				}

                    			});	

                    }
                }

            }
        }
    }
	
	/**
	 * 删除音质低于本次下载的本地歌曲拷贝
	 * @param info 歌曲的下载任务信息
	 * @param hash 歌曲的hash
	 * @param fileId fileId
	 * @param isPaidHigh 是否为付费高品
	 * @return 是否可以继续下载到本地
	 */
	private boolean removeLowerQualityCopies(KGDownloadingInfo info, String hash, long fileId, 
			boolean isPaidHigh) {
		// Returns true when there is no local copy, or when at least one lower-bitrate copy was
		// removed. Returns false when every local copy has an equal or higher bitrate, or when the
		// downloaded file can't be found. Example: a 320 download with local copies at 128 and 320
		// removes the 128 copy and returns true; a single local 320 copy returns false.
		boolean isDeleteSync = true;
		ArrayList<LocalMusic> localList = LocalMusicDao.queryByHash(hash, fileId);
		if (isPaidHigh) {
			// 付费高品时过滤本地歌曲列表
			FeeGate.filter(localList);
		}
		
		if (localList == null || localList.isEmpty()) {
			isDeleteSync = true;
		} else {
			if (localList.size() >= 2) {
				DataChecks.sortByQuality(localList);
			}
			
			KGFile perhapsLowerQualityFile = DownloadManager2.getKGFile(info.getFileId());
			isDeleteSync = false;
			for (LocalMusic localMusic : localList) {
				if (perhapsLowerQualityFile != null && localMusic.getKGFile() != null 
						&& perhapsLowerQualityFile.getBitrate() > localMusic.getKGFile().getBitrate()) { 
					if (DebugLog.DEBUG)
						DebugLog.debug("zlx_quality","下载的音质：" + perhapsLowerQualityFile.getBitrate() + "  删除kgfile 音质：" + QualityLevel.fromBitrate(localMusic.getKGFile().getBitrate()));
					// Each removed copy is cleared from the file store, the task table, the id
					// cache, the local-music table and the play queue. Its cache records are
					// repointed from its fileId to the downloaded fileId; a failure there is
					// logged and skipped so the rest of the cleanup still runs.
					DownloadManager2.removeFile(localMusic.getFileId(), 2);
					
					DownloadTaskDao.deleteDwonloadBySongFileId(localMusic.getHash(), localMusic.getFileId(), 0);
					
					SongIdCache.getInstance().remove(localMusic.getLocalId());

					//删除localmusic
					LocalMusicDao.deleteLocalMusic(
							new LocalMusic[] {localMusic}
					);
					
					long fileId1 = localMusic.getFileId();
					long fileId2 = info.getFileId();
					 try {
						 	DownloadCacheDao.updateFileId(fileId1,fileId2);
						 	
							FileCacheStore.replaceFileId(fileId1, fileId2);
	                        
						} catch (Exception e1) {
							DebugLog.printException(e1);
						}

					if (localMusic.getKGFile() != null) {
						// The old copy's file path is deleted under the downloaded fileId.
						FileQuery.deleteFile(fileId2, localMusic.getKGFile().getFilePath());
					}
					
					PlaybackServiceUtil.removeTrackById(new long[]{localMusic.getFileId()});
					
					isDeleteSync = true;
				} else {
					if (DebugLog.DEBUG)
						DebugLog.debug("zlx_quality","下载的音质不要存储");
				}
			}
		}
		return isDeleteSync;
	}

	private void logDownloadFailure(KGFile file, KGDownloadingInfo downloadingInfo, int errorCode) {
		// Builds one line that tolerates a null downloading info or file, giving the error code,
		// then the URL or a null marker, then the file name or a not-found marker, and writes it
		// to the playcallstack log.
		StringBuilder message = new StringBuilder();
		message.append("-------");
		message.append("errorcode:").append(errorCode);
		message.append((downloadingInfo!=null)?",失败url:"+downloadingInfo.getUrl():",KGDownloadingInfo=null");
		message.append(",");
		message.append((file==null)?"对应kgfile无法查到":"对应kgfile名:" + file.getFileName());
		
		ServiceLog.log("playcallstack",message.toString());
	}
	
	/**
	 * 缓存下载的回调监听
	 *
	 */
	public class CacheDownloadListener extends DownloadListener2
	{
		/**
		 * Set by cacheMusic: the wrapper whose cache download was just started, or null when one
		 * was already running.
		 */
		private KGMusicWrapper pendingWrapper = null;

        public void setPendingWrapper(KGMusicWrapper wrapper) {
            pendingWrapper = wrapper;
        }
		
		@Override
		public void onProgressChanged(long task, KGDownloadingInfo downloadInfo) throws RemoteException {
            float downProcess = (float) downloadInfo.getDownloadedSize()/ downloadInfo.getFileSize();
			DebugLog.debug(TAG,"缓存下载进度:" + downloadInfo.getUrl() + ", "
                    + downloadInfo.getDownloadedSize() + "/" + downloadInfo.getFileSize() + ", downProcess = "
                    + downProcess * 100 + "%");
			// Fires only when strictly more than half is downloaded: 3 MB of 5 MB gives 0.6 and
			// triggers it, while exactly 0.5 does not. Every such report repeats the pending-cache
			// clear, the cache holder release and the avatar preload, because pendingWrapper is
			// not reset here.
			if (downProcess > 0.5) {
                DownloadManager2.clearPendingCache();
                DownloadManager2.releaseHolder(PlaybackConstants.FILE_HOLDER_CACHE);
                if (pendingWrapper != null) {
                    AvatarManager.getInstance().preload(null, pendingWrapper);
                }
			}
        }
        
        @Override
        public void onStateChanged(long task, KGDownloadingInfo downloadInfo, int errorCode) throws RemoteException {
        	if (DebugLog.DEBUG){
            	DebugLog.debug(TAG,"缓存下载状态:" + downloadInfo.getState().name() +",对应url:"+ downloadInfo.getUrl());
            }
        	if (downloadInfo.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED ) {
        		// Unlike the trial listener's broadcast, this one carries no hash extra; the file
        		// lookup below runs only when debug logging is on.
        		BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.cache_complete"));
        		if (DebugLog.DEBUG) {
        			KGFile file = FileQuery.getKGFile(downloadInfo.getFileId());
        			if (file != null) { 
        				DebugLog.debug(TAG,"缓存下载状态: kgfile可以查到，" + file.getFileName()+ ", " + file.toString());
        			} else { 
        				DebugLog.debug(TAG,"缓存下载状态: 无法查出对应kgfile");
        			}
        		}
        	}

       }
    };
    
    /**
     * 构造试听下载回调
     */
    public TrialDownloadListener trialListener = new TrialDownloadListener();
    
    /**
     * 构造缓存下载回调
     */
    public CacheDownloadListener cacheListener = new CacheDownloadListener();

}
