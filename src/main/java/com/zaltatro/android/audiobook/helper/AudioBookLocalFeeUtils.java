/*
 * Records which audiobook albums and programs the logged-in user has bought, in the local
 * ProgramFeeDao cache. The entry points accept different shapes of purchase data: long-audio
 * lists, select-list pay info, fee queue items and pay params. From each they pull program ids and
 * an album id and pass them to insertPurchasedPrograms, which drops ids already stored,
 * bulk-inserts the rest and posts a ProgramPurchasedEvent when rows were written. Album-level
 * records go through insertAlbumBooks and insertAlbumFee instead. Each Async method runs its
 * synchronous counterpart on a worker thread via ThreadUtils, and the list-based methods do
 * nothing when UserPrefs has no valid user.
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.sync.AlbumSyncRequest;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreItem;
import com.zaltatro.android.netmusic.ablumstore.entity.AudioBooksEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.ProgramFeeDao;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.program.event.ProgramPurchasedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 有声内容本地缓存付费信息工具<br>
 */
public class AudioBookLocalFeeUtils {

    private static final String TAG = "AudioBookLocalFeeUtils";

    /**
     * 异步插入节目列表，albumId 专辑ID
     */
    public static void insertLongAudioFeesAsync(final List<KGLongAudio> list, final int albumId) {
        // The list is captured by reference and read later on the worker thread, so changes the
        // caller makes before the task runs are seen by the insert.
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertLongAudioFees(list, albumId);
            }
        });
    }

    /**
     * 插入节目列表的已购信息
     */
    public static void insertLongAudioFees(List<KGLongAudio> list, int albumId) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();
        // The whole list is skipped when ProgramFeeDao.hasBookRecord reports a record for this
        // album and user.
        if (!ProgramFeeDao.hasBookRecord(albumId, userId)) {
            List<Long> programIds = new ArrayList<>();
            // Each audio id becomes a program id under the given album; insertPurchasedPrograms
            // then drops ids that are already stored.
            for (KGLongAudio audio : list) {
                programIds.add(audio.getAudioId());
            }
            insertPurchasedPrograms(programIds, userId, albumId);
        }
    }

    /**
     * 清理多余的数据
     */
    public static void clearFeeCache() {
        ProgramFeeDao.clearOverflowData();
        if (DebugLog.enabled) {
            ProgramFeeDao.getRecordCount();
        }
    }

    /**
     * 异步写入album book信息
     */
    public static void insertAlbumBooksAsync(final AudioBooksEntity entity) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertAlbumBooks(entity);
            }
        });
    }

    /**
     * 插入album book信息
     */
    public static void insertAlbumBooks(AudioBooksEntity entity) {
        if (entity == null) {
            return;
        }
        if (!CollectionUtils.isNotEmpty(entity.getAudioBooks())) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();

        // Only items flagged as bought are kept, with their int album ids widened to long.
        List<Long> albumBuyed = new ArrayList<>();
        for (AlbumStoreItem item : entity.getAudioBooks()) {
            if (item.isBought()) {
                albumBuyed.add((long) item.getAlbumId());
            }
        }
        if (!CollectionUtils.isNotEmpty(albumBuyed)) {
            DebugLog.error(TAG, "no albumBuyed books.");
            return;
        }
        TimeCostMonitor timeCostMonitor = new TimeCostMonitor(TAG);
        timeCostMonitor.start();

        // Difference step. For example, bought [10, 11, 12] with {11} already stored gives
        // insertIds [10, 12]. When nothing exists yet, insertIds is the same list object as
        // albumBuyed rather than a copy.
        Set<Long> existInfos = ProgramFeeDao.getExistPurchasedBooks(userId, albumBuyed);

        List<Long> insertIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(existInfos)) {
            for (Long id : albumBuyed) {
                if (!existInfos.contains(id)) {
                    insertIds.add(id);
                }
            }
        } else {
            insertIds = albumBuyed;
        }
        // When every bought album is already stored, the call ends before any insert or timing
        // log.
        if (!CollectionUtils.isNotEmpty(insertIds)) {
            DebugLog.error(TAG, "no need insert books.");
            return;
        }
        timeCostMonitor.logCost("filter.insertIds");

        // Unlike the program path, no ProgramPurchasedEvent is posted after album rows are
        // inserted.
        int insertCount = ProgramFeeDao.bulkInsertBooks(insertIds, userId);
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "insert.books:" + insertCount);
        }
        timeCostMonitor.logTotalCost("insert.");
    }

    /**
     * 异步插入选集列表中已购的节目信息
     */
    public static void insertSelectListAsync(final AudioBookSelectListPayInfoEntity entity) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertSelectListPrograms(entity);
            }
        });
    }

    /**
     * 插入选集列表中已购的节目信息
     */
    public static void insertSelectListPrograms(AudioBookSelectListPayInfoEntity entity) {
        if (entity == null || entity.getData() == null) {
            return;
        }
        if (!CollectionUtils.isNotEmpty(entity.getData().getList())) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();
        List<Long> insertIds = new ArrayList<>();
        long albumId = 0;
        // Only purchased items contribute. albumId is overwritten until a positive value is seen,
        // so it ends as the first positive album id among purchased items. If none is positive it
        // stays non-positive and the insert is rejected. Every collected id is stored under that
        // single album.
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo item : entity.getData().getList()) {
            if (isPurchased(item)) {
                insertIds.add(item.getAlbum_audio_id());
                if (albumId <= 0) {
                    albumId = item.getAlbum_id();
                }
            }
        }

        insertPurchasedPrograms(insertIds, userId, albumId);
    }

    /**
     * 插入已购节目信息
     */
    private static int insertPurchasedPrograms(List<Long> insertIds, long userId, long albumId) {
        if (!CollectionUtils.isNotEmpty(insertIds)) {
            DebugLog.error(TAG, "no purchased programs.");
            return -1;
        }
        if (albumId <= 0) {
            DebugLog.error(TAG, "no purchased programs because albumid <= 0");
            return -1;
        }
        TimeCostMonitor timeCostMonitor = new TimeCostMonitor(TAG);
        timeCostMonitor.start();

        // Example: ids [1, 2, 3] with {2} already stored for this user and album inserts [1, 3].
        // When nothing is stored, needInsertlist is insertIds itself.
        Set<Long> existInfos = ProgramFeeDao.getExistPurchasedPrograms(userId, insertIds, albumId);

        List<Long> needInsertlist = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(existInfos)) {
            for (Long programId : insertIds) {
                if (!existInfos.contains(programId)) {
                    needInsertlist.add(programId);
                }
            }
        } else {
            needInsertlist = insertIds;
        }
        if (!CollectionUtils.isNotEmpty(needInsertlist)) {
            DebugLog.error(TAG, "no need insert program.");
            return -1;
        }
        timeCostMonitor.logCost("fliter.insertIds");

        int insertCount = ProgramFeeDao.bulkInsertPrograms(needInsertlist, userId, albumId);
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "insert.program:" + insertCount);
        }
        timeCostMonitor.logTotalCost("insert.");
        // The event is posted only when at least one row was written, and it carries the album id
        // narrowed to int.
        if (insertCount > 0) {
            EventBus.getDefault().post(new ProgramPurchasedEvent((int) albumId));
        }
        return insertCount;
    }

    public static boolean isPurchased(AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo item) {
        if (item == null || item.getPrivilege_info() == null) {
            return false;
        }
        // Bit test on the privilege status: true when the bit with value 2 or the bit with value 4
        // is set. For example, status 4 gives 4 & 6 = 4, which is true, while status 1 gives 0,
        // which is false.
        return (item.getPrivilege_info().getStatus() & 6) > 0;
    }

    /*===============================================================================*/
    /*==================================Album========================================*/
    /*===============================================================================*/

    public static void insertAlbumFeeAsync(final int albumId) {
        // The album id and user are checked on the calling thread, but the user id is read again
        // inside the task when it runs.
        if (albumId > 0) {
            if (UserPrefs.hasValidUser()) {
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        insertAlbumFee(albumId, UserPrefs.getValidUserId());
                    }
                });
            }
        }
    }

    /**
     * 同步插入有声专辑的付费记录。
     */
    public static void insertAlbumFee(int albumId, long userId) {
        if (albumId > 0 && userId > 0) {
            // A non-positive album or user id writes nothing. The event is posted only when
            // insertBook returns a positive id.
            long id = ProgramFeeDao.insertBook(albumId, userId);
            if (id > 0) {
                EventBus.getDefault().post(new ProgramPurchasedEvent(albumId));
            }
        }
    }

    /**
     * 发出同步专辑的请求
     */
    public static void requestAlbumSync(final int albumId) {
        if (albumId > 0 && UserPrefs.hasValidUser()) {
            // Nothing is sent when the album id is not positive or no user is logged in.
            new AlbumSyncRequest(albumId).execute();
        }
    }

    public static void insertAudioBookInfosAsync(final List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> list, final long albumId) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertAudioBookInfos(list, albumId);
            }
        });
    }

    public static void insertAudioBookInfos(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> list, long albumId) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();
        List<Long> insertIds = new ArrayList<>();
        // Unlike insertSelectListPrograms, every item is inserted without an isPurchased check.
        // When the albumId argument is not positive, it is replaced from the items and ends as the
        // first positive album id found.
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo item : list) {
            insertIds.add(item.getAlbum_audio_id());
            if (albumId <= 0) {
                albumId = item.getAlbum_id();
            }
        }
        insertPurchasedPrograms(insertIds, userId, albumId);
    }

    public static void insertSongFeesAsync(final List<QueueItem<KGSong>> results, final long albumId) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertSongFees(results, albumId);
            }
        });
    }

    /**
     * 插入已购节目信息
     */
    public static void insertSongFees(List<QueueItem<KGSong>> results, long albumId) {
        if (!CollectionUtils.isNotEmpty(results)) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();
        List<Long> insertIds = new ArrayList<>();
        // Ids come from each item's fee task. The albumId argument is used as given, and a
        // non-positive one makes insertPurchasedPrograms reject the whole list.
        for (QueueItem<KGSong> item : results) {
            insertIds.add((long) item.getFeeTask().getSongId());
        }
        insertPurchasedPrograms(insertIds, userId, albumId);
    }

    /**
     * 异步插入节目的已购缓存信息
     */
    public static void insertSongFeeAsync(final QueueItem<KGSong> queueItem) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertSongFee(queueItem);
            }
        });
    }

    /**
     * 插入单个节目的已购缓存信息
     */
    public static void insertSongFee(final QueueItem<KGSong> queueItem) {
        if (queueItem == null) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();
        KGSong song = queueItem.getItem();
        SongInfo2 songInfo2 = queueItem.getFeeTask();
        if (song == null || songInfo2 == null) {
            return;
        }
        // A non-positive song id ends the call. The album id is taken from PurchaseUtils.getItemId
        // on the same fee task.
        long songId = songInfo2.getSongId();
        if (songId <= 0) {
            DebugLog.error(TAG, "insert ticket fee err params:" + songId);
            return;
        }
        List<Long> insertIds = new ArrayList<>();
        insertIds.add(songId);
        insertPurchasedPrograms(insertIds, userId, PurchaseUtils.getItemId(songInfo2));
    }

    /**
     * 异步插入节目的已购缓存信息
     */
    public static void insertTicketFeeAsync(final ProgramPayParams item) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertTicketFee(item);
            }
        });
    }

    public static void insertTicketFee(final ProgramPayParams item) {
        if (item == null) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();

        // The current id is stored as the single program id, under the album id carried by the pay
        // params.
        if (item.getCurrentId() <= 0) {
            DebugLog.error(TAG, "insert ticket fee err params:" + item.getCurrentId());
            return;
        }
        List<Long> insertIds = new ArrayList<>();
        insertIds.add(item.getCurrentId());
        insertPurchasedPrograms(insertIds, userId, item.getAlbumId());
    }

    public static void insertSongFeesWithAlbumAsync(final List<QueueItem<KGSong>> results, final long albumId) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                insertSongFeesWithAlbum(results, albumId);
            }
        });
    }

    /**
     * 插入已购节目信息
     */
    public static void insertSongFeesWithAlbum(List<QueueItem<KGSong>> results, long albumId) {
        if (!CollectionUtils.isNotEmpty(results)) {
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        long userId = UserPrefs.getValidUserId();
        List<Long> insertIds = new ArrayList<>();
        // Items without a fee task contribute id 0 through getSongId. The album fallback works as
        // in insertAudioBookInfos, but uses getSongFeeId.
        for (QueueItem<KGSong> item : results) {
            insertIds.add(getSongId(item));
            if (albumId <= 0) {
                albumId = getSongFeeId(item);
            }
        }
        insertPurchasedPrograms(insertIds, userId, albumId);
    }

    /**
     * Returns 0 when the item or its fee task is null.
     */
    public static long getSongId(QueueItem<KGSong> item) {
        if (item != null && item.getFeeTask() != null) {
            return item.getFeeTask().getSongId();
        }
        return 0;
    }

    /**
     * Album id for an item: PurchaseUtils.getItemId on its fee task, or 0 when the item or the fee
     * task is null.
     */
    public static long getSongFeeId(QueueItem<KGSong> item) {
        if (item != null && item.getFeeTask() != null) {
            return PurchaseUtils.getItemId(item.getFeeTask());
        }
        return 0;
    }
}
