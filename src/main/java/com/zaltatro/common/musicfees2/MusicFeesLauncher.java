/*
 * Static entry points that wrap fee requests into task objects, attach a MusicFeesListener, and
 * queue them on the shared manager from MusicFeesManager.getInstance(). Lists reach tasks either
 * directly as arrays or through FeeSongCache. Callers store wrappers, songs or albums under a key
 * with the cache methods, then start methods look them up by that key; the ...ForSongs methods do
 * both steps with a random UUID key. The playlist starts pick ArrayFeeTask, ListFeeTask, or a
 * ListFeeTask wrapped in BatchFeeTask. That choice depends on source types 14 and 15, VIP status
 * and MixPrivilegeUtils. The file also has small helpers for price text and source-type names.
 */
package com.zaltatro.common.musicfees2;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.ListenTraceModel;
import com.zaltatro.common.musicfees.dispatch.MusicFeesManager;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.AlbumFeeTask;
import com.zaltatro.framework.musicfees.AlbumSingerFeeTask;
import com.zaltatro.framework.musicfees.ArrayFeeTask;
import com.zaltatro.framework.musicfees.BatchFeeTask;
import com.zaltatro.framework.musicfees.CloudPlaylistFeeTask;
import com.zaltatro.framework.musicfees.DefaultFeeTask;
import com.zaltatro.framework.musicfees.DownloadFeeTask;
import com.zaltatro.framework.musicfees.DownloadListFeeTask;
import com.zaltatro.framework.musicfees.DownloadTaskFeeTask;
import com.zaltatro.framework.musicfees.DownloadingFeeTask;
import com.zaltatro.framework.musicfees.FeeSongCache;
import com.zaltatro.framework.musicfees.ListFeeTask;
import com.zaltatro.framework.musicfees.ListPlayFeeTask;
import com.zaltatro.framework.musicfees.LocalUpgradeFeeTask;
import com.zaltatro.framework.musicfees.QualityEntityFeeTask;
import com.zaltatro.framework.musicfees.QualityFeeTask;
import com.zaltatro.framework.musicfees.RingtoneFeeTask;
import com.zaltatro.framework.musicfees.RingtoneFeeV2Task;
import com.zaltatro.framework.musicfees.SingleBuyFeeTask;
import com.zaltatro.framework.musicfees.SingleFeeTask;
import com.zaltatro.framework.musicfees.SingleWrapperFeeTask;
import com.zaltatro.framework.musicfees.SongFeeTask;
import com.zaltatro.framework.musicfees.TimedFeeTask;
import com.zaltatro.framework.musicfees.TimedFlagFeeTask;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.entity.FeeEntity;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

public class MusicFeesLauncher {
    /**
     * A null wrapper queues nothing. For any other wrapper the broadcast is sent first, whichever
     * task follows. Only super or highest quality combined with useVip takes the
     * QualityEntityFeeTask path, which carries the fee entity. Every other case queues a
     * SingleFeeTask, where entity is not used.
     */
    public static void startFeesForQuality(KGMusicWrapper kwrapper, String from, int quality, boolean useVip, FeeEntity entity, boolean isPlaying, MusicFeesListener listener) {
        if (kwrapper != null) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.quality_change_for_avatar"));
            if ((quality == QualityLevel.QUALITY_SUPER.getValue() || quality == QualityLevel.QUALITY_HIGHEST.getValue()) && useVip) {
                QualityEntityFeeTask task = new QualityEntityFeeTask(kwrapper, from, quality, isPlaying);
                task.setFeeEntity(entity);
                task.setListener(listener);
                MusicFeesManager.getInstance().addTask(task);
                return;
            }
            SingleFeeTask task2 = new SingleFeeTask(kwrapper, from, quality, isPlaying);
            task2.setListener(listener);
            MusicFeesManager.getInstance().addTask(task2);
        }
    }

    /**
     * The wrapper is passed through without a null check.
     */
    public static void startSingleFees(KGMusicWrapper kwrapper, MusicFeesListener listener) {
        SingleWrapperFeeTask task = new SingleWrapperFeeTask(kwrapper);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * Duration and position go to TimedFeeTask unchanged.
     */
    public static void startFeesWithDuration(KGMusicWrapper kwrapper, MusicFeesListener listener, int duration, long position) {
        TimedFeeTask task = new TimedFeeTask(kwrapper, duration, position);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * Same as startFeesWithDuration, plus the gesture request-code flag for the task.
     */
    public static void startFeesWithDurationFlag(KGMusicWrapper kwrapper, MusicFeesListener listener, int duration, long position, boolean isUseGestureRequestCode) {
        TimedFlagFeeTask task = new TimedFlagFeeTask(kwrapper, duration, position, isUseGestureRequestCode);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /** A fee check at a point of the song playing (a seek past its trial part), as startFeesWithDuration. */
    public static void launch(KGMusicWrapper kwrapper, MusicFeesListener listener, int duration, long position) {
        startFeesWithDuration(kwrapper, listener, duration, position);
    }

    /**
     * The purchase of an album: its fee check is queued with the pay parameters the page built,
     * and the listener takes the purchase on from the answer. Nothing is bought here.
     */
    public static void buyAlbum(SingerAlbum album, String payParams, MusicFeesListener listener) {
        // A null album queues nothing, so the listener is never called.
        if (album == null) {
            return;
        }
        // The single album is wrapped in a one-element array, and the task receives the
        // application context.
        AlbumFeeTask task = new AlbumFeeTask(KGCommonApplication.getContext(), new SingerAlbum[]{album});
        task.setPayParams(payParams);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * A null or empty list is reported and queues nothing, so the listener is never called.
     */
    public static void startPlaylistFees(KGMusicWrapper[] kwrapperList, int start, boolean isPlaying, MusicFeesListener listener, boolean isMultiselect, boolean isM4a, int errorFeeType, ListenTraceModel model, boolean isMvPlay) {
        if (kwrapperList == null || kwrapperList.length <= 0) {
            ExceptionReporter.getInstance().report(11942582);
            return;
        }
        // A negative start asks PlaybackServiceUtil for a position within the list length, and a
        // negative answer is clamped to 0.
        int playPosition = start;
        if (start < 0) {
            playPosition = PlaybackServiceUtil.getPlayPosition(kwrapperList.length);
            if (playPosition < 0) {
                playPosition = 0;
            }
        }
        // An out-of-range position is reported but does not stop the method. The FeeGate block
        // below is skipped, leaving type at 0, and the bad position is still given to the task.
        // For example, 5 wrappers with start 7 queue a ListFeeTask with start position 7.
        if (playPosition < 0 || playPosition >= kwrapperList.length) {
            ExceptionReporter.getInstance().report(11991653);
        }
        boolean isFreeAudio = false;
        int type = 0;
        // The source type is read from the wrapper at the play position, only when FeeGate is
        // enabled. A null wrapper there is reported and aborts the method.
        if (FeeGate.isEnabled() && playPosition >= 0 && playPosition < kwrapperList.length) {
            if (kwrapperList[playPosition] == null) {
                ExceptionReporter.getInstance().report(11723107);
                return;
            }
            type = kwrapperList[playPosition].getSourceType();
            // For source types 14 and 15, every wrapper's file, or else its song, is relabelled to
            // 1001 whether or not the user is VIP. Only non-VIP users are routed to the free-audio
            // ArrayFeeTask.
            if (type == 14 || type == 15) {
                isFreeAudio = !UserPrefs.isVip();
                for (KGMusicWrapper t : kwrapperList) {
                    if (t.hasFile()) {
                        t.getFile().setSourceType(1001);
                    } else if (t.hasSong()) {
                        t.getSong().setSourceType(1001);
                    }
                }
            }
        }
        // The free-audio task gets the source type but not errorFeeType, the MV flag or the trace
        // model.
        if (isFreeAudio) {
            ArrayFeeTask task = new ArrayFeeTask(kwrapperList);
            task.setFeeMode(0);
            task.setStartPosition(playPosition);
            task.setMultiselect(isMultiselect);
            // Play-from-start is set only when start is exactly -1 or the track is M4A. Another
            // negative start, such as -2, resolves its position the same way but does not set it.
            task.setPlayFromStart(start == -1 || isM4a);
            task.setPlaying(isPlaying);
            task.setSourceType(type);
            task.setListener(listener);
            MusicFeesManager.getInstance().addTask(task);
            return;
        }
        ListFeeTask task2 = new ListFeeTask(kwrapperList);
        task2.setFeeMode(0);
        task2.setStartPosition(playPosition);
        task2.setPlayFromStart(start == -1 || isM4a);
        task2.setMultiselect(isMultiselect);
        task2.setPlaying(isPlaying);
        task2.setListener(listener);
        task2.setErrorFeeType(errorFeeType);
        task2.setMvPlay(isMvPlay);
        task2.setListenTraceModel(model);
        // When the listen-book VIP switch is off and canScanWrapper accepts the list at the play
        // position, the ListFeeTask is wrapped in a BatchFeeTask. Only the wrapper is queued, and
        // it also gets the listener and source type.
        if (!MixPrivilegeUtils.isListenBookVipEnabled() && MixPrivilegeUtils.canScanWrapper(kwrapperList, playPosition)) {
            BatchFeeTask taskBatch = new BatchFeeTask(task2);
            taskBatch.setListener(listener);
            taskBatch.setSourceType(type);
            MusicFeesManager.getInstance().addTask(taskBatch);
            return;
        }
        MusicFeesManager.getInstance().addTask(task2);
    }

    /**
     * Fee mode 2, with the multiselect flag passed as batch select. An empty key or nothing cached
     * under it queues nothing, and the listener is not called.
     */
    public static void startFeesForListWithFlag(String cacheKey, boolean isMultiselect, MusicFeesListener listener) {
        if (!StringUtils.isEmpty(cacheKey)) {
            ArrayList<KGMusicWrapper> wrappers = FeeSongCache.getInstance().getWrappers(cacheKey);
            if (wrappers != null) {
                KGMusicWrapper[] kwrapperList = wrappers.toArray(new KGMusicWrapper[0]);
                ListFeeTask task = new ListFeeTask(kwrapperList);
                task.setBatchSelect(isMultiselect);
                task.setFeeMode(2);
                task.setListener(listener);
                MusicFeesManager.getInstance().addTask(task);
            }
        }
    }

    /**
     * Queues a ListPlayFeeTask with no listener attached, so the caller gets no callbacks from
     * this method.
     */
    public static void startFeesForList(String cacheKey) {
        if (!StringUtils.isEmpty(cacheKey)) {
            ArrayList<KGMusicWrapper> wrappers = FeeSongCache.getInstance().getWrappers(cacheKey);
            if (wrappers != null) {
                KGMusicWrapper[] kwrapperList = wrappers.toArray(new KGMusicWrapper[0]);
                MusicFeesManager.getInstance().addTask(new ListPlayFeeTask(kwrapperList));
            }
        }
    }

    /**
     * Fee mode 3. The selected position is passed through without a range check.
     */
    public static void startFeesForListAt(int position, String cacheKey, boolean isMultiselect, MusicFeesListener listener) {
        if (!StringUtils.isEmpty(cacheKey)) {
            ArrayList<KGMusicWrapper> wrappers = FeeSongCache.getInstance().getWrappers(cacheKey);
            if (wrappers != null) {
                KGMusicWrapper[] kwrapperList = wrappers.toArray(new KGMusicWrapper[0]);
                ListFeeTask task = new ListFeeTask(kwrapperList);
                task.setBatchSelect(isMultiselect);
                task.setFeeMode(3);
                task.setSelectedPosition(position);
                task.setListener(listener);
                MusicFeesManager.getInstance().addTask(task);
            }
        }
    }

    /**
     * Follows the same routing as startPlaylistFees, with several differences. The source type
     * comes from the first wrapper, not a play position, and there is no FeeGate check. The fee
     * mode is 1, and isPlaying is given to setMultiselect. errorFeeType holds that source type and
     * is passed to setSourceType.
     */
    public static void startFeesForPlaylist(String cacheKey, boolean isPlaying, boolean isVipPlay, MusicFeesListener listener) {
        if (!StringUtils.isEmpty(cacheKey)) {
            ArrayList<KGMusicWrapper> wrappers = FeeSongCache.getInstance().getWrappers(cacheKey);
            if (wrappers != null) {
                int errorFeeType;
                boolean isFreeAudio;
                KGMusicWrapper[] kwrapperList = new KGMusicWrapper[wrappers.size()];
                wrappers.toArray(kwrapperList);
                // An empty list or a null first wrapper gives source type 0, so the list is never
                // treated as free audio.
                if (kwrapperList.length <= 0 || kwrapperList[0] == null) {
                    isFreeAudio = false;
                    errorFeeType = 0;
                } else {
                    errorFeeType = kwrapperList[0].getSourceType();
                    if (errorFeeType == 14 || errorFeeType == 15) {
                        isFreeAudio = !UserPrefs.isVip();
                        for (KGMusicWrapper t : kwrapperList) {
                            if (t.hasFile()) {
                                t.getFile().setSourceType(1001);
                            } else if (t.hasSong()) {
                                t.getSong().setSourceType(1001);
                            }
                        }
                    } else {
                        isFreeAudio = false;
                    }
                }
                if (isFreeAudio) {
                    ArrayFeeTask task = new ArrayFeeTask(kwrapperList);
                    task.setFeeMode(1);
                    task.setMultiselect(isPlaying);
                    task.setListener(listener);
                    task.setSourceType(errorFeeType);
                    MusicFeesManager.getInstance().addTask(task);
                    return;
                }
                ListFeeTask task2 = new ListFeeTask(kwrapperList);
                task2.setFeeMode(1);
                task2.setMultiselect(isPlaying);
                task2.setListener(listener);
                // The batch check uses position 0, matching the first-wrapper source type above.
                if (!MixPrivilegeUtils.isListenBookVipEnabled() && MixPrivilegeUtils.canScanWrapper(kwrapperList, 0)) {
                    BatchFeeTask taskBatch = new BatchFeeTask(task2);
                    taskBatch.setListener(listener);
                    taskBatch.setSourceType(errorFeeType);
                    MusicFeesManager.getInstance().addTask(taskBatch);
                    return;
                }
                MusicFeesManager.getInstance().addTask(task2);
            }
        }
    }

    /**
     * Reads the songs stored by cacheSongsForKey and queues only when at least one song is found.
     */
    private static void startCloudPlaylistFees(Initiator initiator, String cacheKey, CloudMusicModel model, Playlist list, MusicFeesListener listener) {
        ArrayList<KGSong> songs = FeeSongCache.getInstance().getSongs(cacheKey);
        if (songs != null && songs.size() > 0) {
            CloudPlaylistFeeTask task = new CloudPlaylistFeeTask(model, list, songs);
            task.setInitiator(initiator).setListener(listener);
            MusicFeesManager.getInstance().addTask(task);
        }
    }

    /**
     * args must be non-null. The flags are tested in order: local upgrade first, then single buy,
     * then the plain download list. The first two branches queue even when the cached songs are
     * null or empty, whereas the download list needs at least one song.
     */
    private static void startDownloadFees(Initiator initiator, String feeModeKey, Bundle args, boolean moreTasks, MusicFeesListener feesListener) {
        ArrayList<KGSong> songs = FeeSongCache.getInstance().getDownloadSongs(feeModeKey);
        if (args.getBoolean("local_entrypt_file_upgrade_mp3", false)) {
            LocalUpgradeFeeTask task = new LocalUpgradeFeeTask(songs, args);
            task.setInitiator(initiator).setListener(feesListener);
            MusicFeesManager.getInstance().addTask(task);
        } else if (args.getBoolean("download_is_single_buy", false)) {
            SingleBuyFeeTask task2 = new SingleBuyFeeTask(songs, args);
            task2.setInitiator(initiator).setListener(feesListener);
            MusicFeesManager.getInstance().addTask(task2);
        } else if (songs != null && songs.size() > 0) {
            DownloadListFeeTask task3 = new DownloadListFeeTask(songs, args, moreTasks);
            task3.setInitiator(initiator).setListener(feesListener);
            MusicFeesManager.getInstance().addTask(task3);
            if (DebugLog.isDebug) {
                DebugLog.debug("devA_listen_insert", "push download");
            }
        }
    }

    /**
     * A null song queues nothing. saveTask is handed to the task unchanged.
     */
    public static void startRingtoneFees(KGSong song, MusicFeesListener listener, boolean saveTask) {
        if (DebugLog.isDebug) {
            DebugLog.debug("devB-privilage", "startMusicFeesRingtone");
        }
        if (song != null) {
            RingtoneFeeTask task = new RingtoneFeeTask(song);
            task.setListener(listener);
            task.setSaveTask(saveTask);
            MusicFeesManager.getInstance().addTask(task);
        }
    }

    /**
     * Same rules as startRingtoneFees. The file is passed as given, without a null check.
     */
    public static void startRingtoneFeesV2(KGSong song, KGFile file, MusicFeesListener listener, boolean saveTask) {
        if (DebugLog.isDebug) {
            DebugLog.debug("devB-privilage", "startMusicFeesRingtoneV2");
        }
        if (song != null) {
            RingtoneFeeV2Task task = new RingtoneFeeV2Task(song, file);
            task.setListener(listener);
            task.setSaveTask(saveTask);
            MusicFeesManager.getInstance().addTask(task);
        }
    }

    /**
     * The download task is passed through without a null check, and saveTask is forwarded to the
     * fee task.
     */
    public static void startDownloadTaskFees(Initiator initiator, DownloadTask task, MusicFeesListener listener, boolean saveTask) {
        DownloadTaskFeeTask tfTask = new DownloadTaskFeeTask(task);
        tfTask.setInitiator(initiator).setListener(listener);
        tfTask.setSaveTask(saveTask);
        MusicFeesManager.getInstance().addTask(tfTask);
    }

    /**
     * Queues a task built with no song, list or album.
     */
    public static void startFeesNoTarget(MusicFeesListener listener) {
        DefaultFeeTask task = new DefaultFeeTask();
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * Fee check for a download that is starting.
     */
    public static void startDownloadingFees(Initiator initiator, DownloadTask task, KGDownloadingInfo info, MusicFeesListener listener) {
        DownloadFeeTask task2 = new DownloadFeeTask(task, info);
        task2.setInitiator(initiator).setListener(listener);
        MusicFeesManager.getInstance().addTask(task2);
    }

    /**
     * Identical to startDownloadingFees except that useNewFlow is set before queueing.
     */
    public static void startDownloadingFeesWithFlag(Initiator initiator, DownloadTask task, KGDownloadingInfo info, MusicFeesListener listener, boolean useNewFlow) {
        DownloadFeeTask task2 = new DownloadFeeTask(task, info);
        task2.setUseNewFlow(useNewFlow);
        task2.setInitiator(initiator).setListener(listener);
        MusicFeesManager.getInstance().addTask(task2);
    }

    /**
     * Resuming a download uses DownloadingFeeTask rather than the DownloadFeeTask of
     * startDownloadingFees.
     */
    public static void startResumeDownloadFees(Initiator initiator, DownloadTask task, KGDownloadingInfo info, MusicFeesListener listener) {
        DownloadingFeeTask task2 = new DownloadingFeeTask(task, info);
        task2.setInitiator(initiator).setListener(listener);
        MusicFeesManager.getInstance().addTask(task2);
    }

    public static void startResumeDownloadFeesWithFlag(Initiator initiator, DownloadTask task, KGDownloadingInfo info, MusicFeesListener listener, boolean useNewFlow) {
        DownloadingFeeTask task2 = new DownloadingFeeTask(task, info);
        task2.setUseNewFlow(useNewFlow);
        task2.setInitiator(initiator).setListener(listener);
        MusicFeesManager.getInstance().addTask(task2);
    }

    /**
     * The queued task is built from the albums argument, together with the application context.
     */
    public static void startAlbumFees(String cacheKey, SingerAlbum[] albums, MusicFeesListener listener) {
        ArrayList<SingerAlbum> list = FeeSongCache.getInstance().getAlbums(cacheKey);
        if (list != null) {
            list.size();
        }
        AlbumFeeTask task = new AlbumFeeTask(KGCommonApplication.getContext(), albums);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * The cache key itself goes to the task, not the albums stored under it.
     */
    public static void startSingerAlbumFees(SingerAlbum album, String cacheKey, MusicFeesListener listener) {
        AlbumSingerFeeTask task = new AlbumSingerFeeTask(KGCommonApplication.getContext(), cacheKey, album);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * Writes through putDownloadSongs, the counterpart of getDownloadSongs in startDownloadFees.
     */
    public static void storeSongsForKey(String key, KGSong[] songs) {
        FeeSongCache.getInstance().putDownloadSongs(key, songs);
    }

    /**
     * Writes through putSongs, the counterpart of getSongs in startCloudPlaylistFees.
     */
    public static void cacheSongsForKey(String key, KGSong[] songs) {
        FeeSongCache.getInstance().putSongs(key, songs);
    }

    /**
     * Writes through putWrappers, the counterpart of getWrappers in the cache-key list starts.
     */
    public static void cacheWrappersForKey(String key, KGMusicWrapper[] wrappers) {
        FeeSongCache.getInstance().putWrappers(key, wrappers);
    }

    public static void cacheAlbumsForKey(String key, SingerAlbum[] albums) {
        FeeSongCache.getInstance().putAlbums(key, albums);
    }

    /**
     * Each call draws a fresh random UUID key, so separate calls do not overwrite each other's
     * wrappers. Null wrappers cache nothing and return null.
     */
    public static String cacheWrappersAndGetKey(KGMusicWrapper[] wrappers) {
        if (wrappers != null) {
            String key = UUID.randomUUID().toString();
            cacheWrappersForKey(key, wrappers);
            return key;
        }
        return null;
    }

    /**
     * Returns false only for a null array. An empty array still returns true, but
     * startCloudPlaylistFees queues nothing for it.
     */
    public static boolean startCloudPlaylistFeesForSongs(Initiator initiator, KGSong[] songs, CloudMusicModel model, Playlist list, MusicFeesListener listener) {
        if (songs == null) {
            return false;
        }
        String tempKey = UUID.randomUUID().toString();
        cacheSongsForKey(tempKey, songs);
        startCloudPlaylistFees(initiator, tempKey, model, list, listener);
        return true;
    }

    /**
     * Returns false only for a null array. True does not guarantee a queued task: empty songs with
     * neither flag set in args queue nothing.
     */
    public static boolean startDownloadFeesForSongs(Initiator initiator, KGSong[] songs, Bundle args, boolean moreTasks, MusicFeesListener feesListener) {
        if (songs == null) {
            return false;
        }
        String tempKey = UUID.randomUUID().toString();
        storeSongsForKey(tempKey, songs);
        startDownloadFees(initiator, tempKey, args, moreTasks, feesListener);
        return true;
    }

    /**
     * All arguments go to SongFeeTask without checks.
     */
    public static void startSongFees(int currentQuality, MusicFeesListener listener, String from, String hash) {
        SongFeeTask task = new SongFeeTask(currentQuality, from, hash);
        task.setListener(listener);
        MusicFeesManager.getInstance().addTask(task);
    }

    /**
     * Only super or highest quality queues a task. Any other quality does nothing, and the
     * listener is not called.
     */
    public static void startQualityFees(int currentQuality, int quality, MusicFeesListener listener) {
        if (quality == QualityLevel.QUALITY_SUPER.getValue() || quality == QualityLevel.QUALITY_HIGHEST.getValue()) {
            QualityFeeTask task = new QualityFeeTask(quality, currentQuality);
            task.setListener(listener);
            MusicFeesManager.getInstance().addTask(task);
        }
    }

    /**
     * resMao is the hundredths part of the price, and it picks how many decimals are shown. For
     * 3.0 it is 0, giving "3". For 12.5 it is 50, a multiple of 10, giving "12.5". For 12.25 it is
     * 25, giving "12.25".
     */
    public static String formatPrice(double feetime) {
        int resMao = (int) ((100.0d * feetime) % 100.0d);
        if (resMao == 0) {
            return formatDecimal(feetime, 0);
        }
        if (resMao % 10 == 0) {
            return formatDecimal(feetime, 1);
        }
        return formatDecimal(feetime, 2);
    }

    /**
     * Builds the pattern "0", "0.0" or "0.00" for a count of 0, 1 or 2. DecimalFormat then rounds
     * to that many places using the default locale's decimal separator.
     */
    private static String formatDecimal(double value, int count) {
        String sFormat;
        if (count > 0) {
            sFormat = "0" + ".";
        } else {
            sFormat = "0";
        }
        for (int i = 0; i < count; i++) {
            sFormat = sFormat + "0";
        }
        return new DecimalFormat(sFormat).format(value);
    }

    /**
     * Codes 14, 15 and 1001 share one name, consistent with the playlist starts relabelling 14 and
     * 15 to 1001. Unknown codes give "".
     */
    public static String qualityTypeName(int type) {
        switch (type) {
            case 8:
                return "kKuqunSong";
            case 9:
                return "kUgcUpload";
            case 10:
                return "kUgcMusicLib";
            case 14:
            case 15:
            case 1001:
                return "kLocalSong";
            case 1002:
                return "kLocalSinger";
            case 1003:
                return "kLocalAlbum";
            case 1004:
                return "kLocalIpod";
            case 1005:
                return "kRecentPlay";
            case 1006:
                return "kDownload";
            case 1007:
                return "kILike";
            case 1008:
                return "kListILike";
            case 1009:
                return "kListFavorite";
            case 1010:
                return "kListFavoriteOl";
            case 1011:
                return "kListOwn";
            default:
                return "";
        }
    }
}
