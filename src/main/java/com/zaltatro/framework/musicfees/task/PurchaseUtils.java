/*
 * Static helpers that classify songs, files, wrappers and albums by their fee and buy type codes,
 * and that hand purchase requests to a FeeCallback. The item-based send methods read the item's
 * SongInfo2 and build a ProgramPayParams from it. They add the PurchaseDetail stored in detailMap
 * under the item id, mark the FeeTask cancelled and then call onProgramPay. The record methods and
 * broadcastAutoBuySuccess save bought books or programs for the logged-in user through
 * ProgramFeeDao. A new row is announced by EventBus or by broadcast. detailMap and callbackRef are
 * static, so every caller shares them.
 */
package com.zaltatro.framework.musicfees.task;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.MusicTypeFlags;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.dispatch.FeeCallback;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.ProgramFeeDao;
import com.zaltatro.framework.musicfees.FeeStatusResolver;
import com.zaltatro.framework.musicfees.ListFeeTask;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.task.event.AlbumBuyEvent;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.LongAudioFeeSource;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PurchaseUtils {
    /**
     * Album id to detail, shared by all callers; putDetail under an existing id replaces the old
     * entry, and an entry stays until removeDetail. A lookup that misses gives the pay params a
     * null fee info.
     */
    private static HashMap<Integer, PurchaseDetail> detailMap = new HashMap<>();

    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_BATCH = 2;
    public static int MODE_ALL = 3;

    public static String BUY_DETAIL_KEY = "key_buy_detail";

    /**
     * A soft reference, so storing the callback here does not keep it alive; once the collector
     * clears it, getCallback returns null. setCallback replaces any earlier reference.
     */
    public static SoftReference<FeeCallback> callbackRef;

    public static void putDetail(int id, PurchaseDetail detail) {
        detailMap.put(id, detail);
    }

    public static void removeDetail(int id) {
        detailMap.remove(Integer.valueOf(id));
    }

    public static PurchaseDetail getDetail(int id) {
        return detailMap.get(id);
    }

    public static void setCallback(FeeCallback callback) {
        callbackRef = new SoftReference<>(callback);
    }

    public static FeeCallback getCallback() {
        // Null both when no callback was ever set and when its referent has been reclaimed.
        if (callbackRef != null && callbackRef.get() != null) {
            return callbackRef.get();
        }
        return null;
    }

    /**
     * 判断是否为付费下载的任务
     */
    public static boolean isPaidTask(DownloadTask task) {
        if (task == null) {
            return false;
        }
        // True only when the task's progress field equals 2; a null task gives false.
        return task.getProgress() == 2;
    }

    /**
     * 判断是否为付费的歌曲
     */
    public static boolean isPaidTrack(SongInfo2 songInfo) {
        if (songInfo == null) {
            return false;
        }
        // Counts only a resolved buy type of 2 that MusicFeesChecker2 does not exempt for the
        // song's pay type, privilege and package; a buy type of 1 gives false.
        if (getBuyType(songInfo) == 2) {
            return !MusicFeesChecker2.isExempt(songInfo.getPayType(), songInfo.getPrivilege(), songInfo.getPackageInfo());
        }
        return false;
    }

    /**
     * 是否是付费类型
     *
     * @param songInfo
     * @return 2 或 0
     */
    public static int getFeeType(SongInfo2 songInfo) {
        // The same test as isPaidType, returned as a code; related infos count through getBuyType.
        if (getBuyType(songInfo)==2) {
            return 2;
        }
        return 0;
    }

    /**
     * 判断是否为付费有声书
     */
    public static boolean isAudioBookPaid(KGFile file) {
        if (file == null) {
            return false;
        }
        // True for a file fee type of 1 or 2, the same rule isAutoBuyType applies everywhere
        // below.
        return isAutoBuyType(file.getFeeType());
    }

    /** The fee info text of a song's fee extra; null when it has none. */
    public static String toFeeInfo(String feeExtra) {
        // Only null and "" become null; a string of blanks is returned unchanged.
        return TextUtils.isEmpty(feeExtra) ? null : feeExtra;
    }

    /** The fee info of a wrapper's song: its music's, else its file's fee extra. */
    public static String getFeeInfo(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        // The wrapper's own fee info wins when not empty; otherwise the file's fee extra passes
        // through toFeeInfo, so the result is never an empty string, only text or null.
        if (!TextUtils.isEmpty(wrapper.getFeeInfo())) {
            return wrapper.getFeeInfo();
        }
        return wrapper.getKGFile() != null ? toFeeInfo(wrapper.getKGFile().getFeeExtra()) : null;
    }

    /**
     * 判断是否为付费的
     */
    public static boolean isPaidType(SongInfo2 songInfo) {
        if (songInfo == null) {
            return false;
        }
        // No exemption check here, unlike isPaidTrack: any resolved buy type of 2 counts as paid.
        if (getBuyType(songInfo)==2) {
            return true;
        }
        return false;
    }

    /** The charge infos of paid programs: their fee type codes. */
    private static final String[] CHARGED_CODES = {"906", "932", "933"};

    /** Whether a song's charge info names a paid program's fee type (906, 932 or 933). */
    public static boolean isCharged(String chargeInfo) {
        if (chargeInfo != null) {
            // The input is trimmed before each comparison, so " 906 " matches while "9060" does
            // not; a null input gives false.
            for (String code : CHARGED_CODES) {
                if (code.equals(chargeInfo.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为付费的封装类
     */
    public static boolean isWrapperPaid(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return false;
        }
        // A fee type of 1 or 2 counts; a null wrapper gives false.
        return isAutoBuyType(wrapper.getFeeType());
    }

    /**
     * 判断是否是VIP免费
     */
    public static boolean isFeeFree(SongInfo2 songInfo) {
        if (songInfo == null) {
            return false;
        }
        return MusicTypeFlags.isVipFree(songInfo);
    }

    /**
     * 歌曲换成节目
     */
    public static String toProgramName(String name) {
        if (TextUtils.isEmpty(name)) {
            // Null or empty input comes back unchanged. replaceAll reads its first argument as a
            // regex, but this one holds no special characters, so every occurrence is replaced
            // literally.
            return name;
        }
        //歌曲换成节目
        return name.replaceAll("歌曲", "节目");
    }

    /**
     * 按condition转义歌曲节目
     */
    public static String toProgramNameIf(String name, boolean condition) {
        if (condition) {
            return toProgramName(name);
        }
        return name;
    }

    /**
     * 按有声书设置文件，费用类型为2
     */
    public static void markAudioBook(KGFile file) {
        setupAudioBook(file, 2);
    }

    /**
     * 设置为有声书文件
     */
    public static void setupAudioBook(KGFile file, int fee) {
        if (file == null) {
            return;
        }
        // A fee type already at 1 or 2 is kept; any other value is overwritten. Example: fee type
        // 0 with fee 2 becomes 2, while fee type 1 stays 1 even though 2 was passed.
        if (!isAutoBuyType(file.getFeeType())) {
            file.setFeeType(fee);
        }
        // The folder name is appended straight to StoragePaths.mixesDir with no separator added,
        // and the save dir and file type are set whatever the fee type was.
        file.setSaveDir(StoragePaths.mixesDir + "kg_audio_book");
        file.setFileType("audio_book");
    }

    /**
     * 按有声书的获取FileHolder
     */
    public static FileHolder getFileHolder(Initiator indicator, boolean isAudioBook) {
        // The same initiator goes to either factory; the flag alone picks the speech holder or the
        // download holder.
        if (isAudioBook) {
            return FileHolderFactory.createSpeechHolder(indicator);
        }
        return FileHolderFactory.createDownloadHolder(indicator);
    }

    /** 把免费的节目换成付费 */
    public static void updateWrapperFeeFlag(QueueItem<KGMusicWrapper> item) {
        if (item == null) {
            return;
        }

        KGMusicWrapper wrapper = item.getItem();
        SongInfo2 songInfo2 = item.getFeeTask();

        // Any missing piece, including album info that is not read below, leaves the wrapper
        // untouched.
        if (wrapper == null || wrapper.getFile() == null || songInfo2 == null || songInfo2.getAlbumInfo() == null) {
            return;
        }

        // Only raises a fee type outside 1 and 2 to 1 for a paid track; a wrapper already at 2
        // stays 2, and an exempt track is not changed.
        if (isPaidTrack(songInfo2) && !isAutoBuyType(wrapper.getFeeType())) {
            wrapper.setFeeType(1);
        }
    }

    /**
     * 判断歌曲是否为付费的
     */
    public static boolean isSongPaid(KGSong song) {
        if (song == null) {
            return false;
        }
        return isAutoBuyType(song.getFeeType());
    }

    public static int getBuyType(SongInfo2 songInfo2) {
        if (songInfo2==null) {
            return 0;
        }
        // The item's own nonzero buy type wins. Otherwise the first nonzero one among the related
        // infos is used, in list order. Example: own 0 with related types 0, 2, 1 gives 2. All
        // zero or no related infos gives 0. Each related entry must be non-null.
        if (songInfo2.getBuyType()!=0) {
            return songInfo2.getBuyType();
        }
        List<SongInfo2>t =  songInfo2.getRelatedInfos();
        if (CollectionUtils.isNotEmpty(t)) {
            for (SongInfo2 info:t) {
                if (info.getBuyType()!=0) {
                    return info.getBuyType();
                }
            }
        }
        return 0;
    }

    /**
     * 判断专辑是否付费
     */
    public static boolean isAlbumPaid(SingerAlbum album) {
        if (album == null) {
            return false;
        }
        // Only a pay type of exactly 1 counts as a paid album.
        return album.getPayType() == 1;
    }

    public static int getItemId(SongInfo2 songInfo) {
        if (songInfo == null) {
            return 0;
        } else if (songInfo.getAlbumId() > 0) {
            return songInfo.getAlbumId();
        } else {
            return Integer.parseInt(songInfo.getAlbumIdString());
        }
    }

    public static String getAlbumName(SongInfo2 songInfo) {
        if (songInfo == null) {
            return "";
        }
        // The album name is preferred. A book with no album name falls back to its own name. Any
        // other song gives "", and the send methods then fall back to a name from the item.
        if (!TextUtils.isEmpty(songInfo.getAlbumName())) {
            return songInfo.getAlbumName();
        } else {
            if(MusicFeeUtils.isBook(songInfo)) {
                return songInfo.getName();
            }
        }
        return "";
    }

    public static int getOrderType(SongInfo2 songInfo) {
        if (songInfo == null) {
            return 0;
        }
        // The price is returned as the order type; a null song gives 0.
        return songInfo.getPrice();
    }

    public static void sendAlbumPurchase(FeeTask task, SingerAlbum album) {
        // Without a callback or an album nothing happens and the task is not cancelled. The
        // request is type 1 with the album-buy flag set. The song count serves as both total and
        // estimate, and the detail is looked up by the album id cast to int.
        FeeCallback callback = task.getCallback2();
        if (callback != null && album != null) {
            ProgramPayParams payParams = ProgramPayParams.newInstance()
                    .setAlbumId((int) album.getAlbumId())
                    .setAlbumName(album.getAlbumName())
                    .setAlbumImg(album.getImgUrl())
                    .setSongsTotal(album.getSongCount())
                    .setEstimateTotal(album.getSongCount())
                    .setNeedAlbumBuy(true)
                    .setExtraData(task.getKey())
                    .setFeeInfo(detailMap.get((int) album.getAlbumId()))
                    .setType(1);
            // The task is marked cancelled before onProgramPay runs, so the cancellation is in
            // place when the pay flow starts.
            task.setCancelled(true);

            callback.onProgramPay(payParams);
        }
    }

    public static void sendAlbumPurchaseWithId(FeeTask task, SingerAlbum album, String id) {
        FeeCallback callback = task.getCallback2();
        if (callback != null && album != null) {
            // A null or empty id builds the same params as sendAlbumPurchase and serializes them.
            // A non-empty id is taken as an already serialized params string. Either way the
            // callback gets params rebuilt by fromJson.
            id = TextUtils.isEmpty(id) ? ProgramPayParams.newInstance()
                    .setAlbumId((int) album.getAlbumId())
                    .setAlbumName(album.getAlbumName())
                    .setAlbumImg(album.getImgUrl())
                    .setSongsTotal(album.getSongCount())
                    .setEstimateTotal(album.getSongCount())
                    .setNeedAlbumBuy(true)
                    .setExtraData(task.getKey())
                    .setFeeInfo(detailMap.get((int) album.getAlbumId()))
                    .setType(1)
                    .toJson() : id;

            task.setCancelled(true);

            callback.onProgramPay(ProgramPayParams.newInstance()
                    .fromJson(id));
        }
    }

    public static void sendWrapperPurchase(FeeTask task, QueueItem<KGMusicWrapper> item, int mode, int eventTag) {
        // Passes a songs total of 0 and, through sendWrapperPurchaseWithFlag, a new KpiEvent.
        sendWrapperPurchaseWithFlag(task, item, mode, eventTag, 0);
    }

    public static String buildPurchaseJson(QueueItem<KGMusicWrapper> item){
        // The item's fee task must be non-null; the JSON carries only the current hash.
        String currentHash = item.getFeeTask().getHash();
        JSONObject obj = new JSONObject();
        try {
            obj.put("currentHash",currentHash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static String buildWrapperPurchaseInfo(QueueItem<KGMusicWrapper> item){
        // Once song info is present, the wrapper and the song's album info must both be non-null,
        // since both are read without checks.
        KGMusicWrapper wrapper = item.getItem();
        SongInfo2 songInfo2 = item.getFeeTask();
        if(songInfo2 == null){
            return "";
        }

        // The resolved fee state decides the album-buy flag: a state of 11 sets it.
        int state = FeeStatusResolver.getInstance().getFeeState(item.getFeeTask(), true);

        int id = PurchaseUtils.getItemId(songInfo2);

        String currentImg = songInfo2.getAlbumInfo().getImgUrl();

        String currentHash = songInfo2.getHash();

        String albumName = PurchaseUtils.getAlbumName(songInfo2);

        if (TextUtils.isEmpty(albumName)) {
            albumName = wrapper.getAlbumName();
        }

        int currentNum = wrapper.getTrackNumber();
        long currentId = wrapper.getAudioId();

        // Here the album-buy flag comes from the fee state, while sendWrapperPurchaseDetail takes
        // it from the mode.
        boolean needAlbumBuy = (state == 11);

        // With no task at hand, the fee source comes from the wrapper and the extra data is the
        // wrapper's extra info rather than a task key.
        int feeSourceId = LongAudioFeeSource.getFeeSource(wrapper);
        ProgramPayParams programPayParams = ProgramPayParams.newInstance().setAlbumId(id)
                .setAlbumName(albumName).setAlbumImg(currentImg).setDisplayName(wrapper.getDisplayName())
                .setCurrentNum(currentNum)
                .setCurrentId(currentId)
                .setSupportTicket(PurchaseUtils.isSingleBuy(songInfo2))
                .setVipFree(isFeeFree(songInfo2))
                .setCurrentHash(currentHash)
                .setNeedAlbumBuy(needAlbumBuy)
                .setPrice(songInfo2.getPrice())
                .setExtraData(wrapper.getExtraInfo())
                .setFeeSourceId(feeSourceId)
                .setFeeInfo(detailMap.get(id))
                .setType(2);

        return programPayParams.toJson();
    }

    public static void sendWrapperPurchaseWithFlag(FeeTask task, QueueItem<KGMusicWrapper> item, int mode,
                                                   int eventTag, int songsTotal) {
        sendWrapperPurchaseDetail(task, item, mode, eventTag, songsTotal, new KpiEvent());
    }

    public static void sendWrapperPurchaseDetail(FeeTask task, QueueItem<KGMusicWrapper> item, int mode,
                                                 int eventTag, int songsTotal, KpiEvent feeEvent) {
        FeeCallback callback = task.getCallback2();
        if (item != null && callback != null) {
            // The dialog is dismissed before the null checks. A missing wrapper or song info
            // therefore leaves the dialog closed, the task not cancelled and no pay request sent.
            callback.dismissDialog();
            KGMusicWrapper wrapper = item.getItem();
            SongInfo2 songInfo2 = item.getFeeTask();

            if (wrapper == null || songInfo2 == null) {
                return;
            }

            int id = PurchaseUtils.getItemId(songInfo2);
            String currentImg = songInfo2.getAlbumInfo().getImgUrl();
            String currentHash = songInfo2.getHash();
            String albumName = PurchaseUtils.getAlbumName(songInfo2);

            if (TextUtils.isEmpty(albumName)) {
                albumName = wrapper.getAlbumName();
            }

            int currentNum = wrapper.getTrackNumber();
            long currentId = wrapper.getAudioId();
            // Mode 11 asks for an album buy; the same mode is also passed on as the request's fee
            // type.
            boolean needAlbumBuy = mode == 11;

            // Only list fee tasks fill a fee source of 0 or below from the wrapper, and they write
            // it into the caller's event. Any other task sends the event's value as it is.
            if (task instanceof ListFeeTask && feeEvent.getFeeSourceId() <= 0) {
                feeEvent.setFeeSourceId(LongAudioFeeSource.getFeeSource(wrapper));
            }

            ProgramPayParams programPayParams = ProgramPayParams.newInstance().setAlbumId(id)
                    .setAlbumName(albumName).setAlbumImg(currentImg)
                    .setSongsTotal(songsTotal)
                    .setEstimateTotal(songsTotal)
                    .setDisplayName(wrapper.getDisplayName())
                    .setCurrentNum(currentNum)
                    .setCurrentId(currentId)
                    .setSupportTicket(PurchaseUtils.isSingleBuy(songInfo2))
                    .setCurrentHash(currentHash)
                    .setPrice(songInfo2.getPrice())
                    .setExtraData(task.getKey())
                    .setNeedAlbumBuy(needAlbumBuy)
                    .setVipFree(isFeeFree(songInfo2))
                    .setFeeInfo(detailMap.get(id))
                    .setFeeSourceId(feeEvent.getFeeSourceId())
                    .setFeeType(mode)
                    .setType(2);

            task.setCancelled(true);

            callback.onProgramPay(programPayParams);
        }
    }

    public static boolean sendDownloadPurchase(FeeTask task, QueueItem<DownloadTask> item, int mode, boolean combine) {
        FeeCallback callback = task.getCallback2();
        if (item != null && callback != null) {
            callback.dismissDialog();
            SongInfo2 songInfo2 = item.getFeeTask();

            // Each mode has its own gate. Mode 5 always sends. Mode 4 sends unless the resolver's
            // state is 9, and mode 7 only without listen-book VIP. Mode 8 needs the user to lack
            // music VIP, and mode 9 to lack both. Any other mode sends nothing. Example: mode 9
            // with listen-book VIP active gives false.
            boolean canSend = mode == 5
                    || (mode == 4 && FeeStatusResolver.getInstance().getState(songInfo2) != 9)
                    || (mode == 7 && !ListenBookVipUtils.isListenBookVip())
                    || (mode == 8 && !UserPrefs.isMusicVipActive())
                    || (mode == 9 && !ListenBookVipUtils.isListenBookVip() && !UserPrefs.isMusicVipActive());

            // A passing mode with null song info still returns true, though no request goes out
            // and the task is not cancelled.
            if (canSend && songInfo2 != null) {
                int id = PurchaseUtils.getItemId(songInfo2);
                String currentImg = songInfo2.getAlbumInfo().getImgUrl();
                String currentHash = songInfo2.getHash();
                String albumName = PurchaseUtils.getAlbumName(songInfo2);

                if (TextUtils.isEmpty(albumName)) {
                    // For a download task, the temp path is the album name fallback and the
                    // elapsed time is the current id.
                    albumName = item.getItem().getTempPath();
                }

                long currentId = item.getItem().getElapsedTime();

                // Mode 5 asks for an album buy.
                boolean needAlbumBuy = mode == 5;
                ProgramPayParams programPayParams = ProgramPayParams.newInstance().setAlbumId(id)
                        .setAlbumName(albumName).setAlbumImg(currentImg)
                        .setDisplayName(songInfo2.getName())
                        .setCurrentId(currentId)
                        .setSupportTicket(PurchaseUtils.isSingleBuy(songInfo2))
                        .setCurrentHash(currentHash)
                        .setPrice(songInfo2.getPrice())
                        .setExtraData(task.getKey())
                        .setFeeSourceId(10015)
                        .setNeedAlbumBuy(needAlbumBuy)
                        .setVipFree(isFeeFree(songInfo2))
                        .setFeeInfo(detailMap.get(id))
                        .setType(2);

                task.setCancelled(true);

                // With combine set, only the params go to the callback. Otherwise the
                // three-argument overload also gets the image and the hash of the item's callback,
                // which must then be non-null.
                if (combine) {
                    callback.onProgramPay(programPayParams);
                } else {
                    callback.onProgramPay(currentImg, item.getCallback().getHash(), programPayParams);
                }

            }

            // Reports the mode gate's result, not whether a request was sent.
            return canSend;
        }

        // No item or no callback gives false and leaves the dialog open.
        return false;
    }

    public static void sendSongFeeListen(FeeTask task, QueueItem<KGSong> item, int mode) {
        FeeCallback callback = task.getCallback2();
        if (item != null && callback != null) {
            callback.dismissDialog();
            KGSong song = item.getItem();
            SongInfo2 songInfo2 = item.getFeeTask();

            if (song == null || songInfo2 == null) {
                return;
            }

            int id = PurchaseUtils.getItemId(songInfo2);
            String currentImg = songInfo2.getAlbumInfo().getImgUrl();
            String currentHash = songInfo2.getHash();
            String albumName = PurchaseUtils.getAlbumName(songInfo2);

            if (TextUtils.isEmpty(albumName)) {
                albumName = song.getAlbumName();
            }

            int currentNum = song.getTrackNumber();

            long currentId = song.getAudioId();
            // Mode 1 means an album buy here, while sendSongPurchase and sendWrapperPurchaseDetail
            // use 11.
            boolean needAlbumBuy = mode == 1;
            ProgramPayParams programPayParams = ProgramPayParams.newInstance().setAlbumId(id)
                    .setAlbumName(albumName).setAlbumImg(currentImg)
                    .setDisplayName(song.getDisplayName())
                    .setCurrentNum(currentNum)
                    .setCurrentId(currentId)
                    .setSupportTicket(PurchaseUtils.isSingleBuy(songInfo2))
                    .setCurrentHash(currentHash)
                    .setPrice(songInfo2.getPrice())
                    .setExtraData(task.getKey())
                    .setNeedAlbumBuy(needAlbumBuy)
                    .setVipFree(isFeeFree(songInfo2))
                    .setFeeInfo(detailMap.get(id))
                    .setType(2);

            task.setCancelled(true);

            callback.onProgramPay(programPayParams);
        }
    }

    public static void sendSongPurchase(FeeTask task, QueueItem<KGSong> item, int mode, int eventTag) {
        FeeCallback callback = task.getCallback2();
        if (item != null && callback != null) {
            callback.dismissDialog();
            KGSong song = item.getItem();
            SongInfo2 songInfo2 = item.getFeeTask();

            if (song == null || songInfo2 == null) {
                return;
            }

            int id = PurchaseUtils.getItemId(songInfo2);
            String currentImg = songInfo2.getAlbumInfo().getImgUrl();
            String currentHash = songInfo2.getHash();
            String albumName = PurchaseUtils.getAlbumName(songInfo2);

            if (TextUtils.isEmpty(albumName)) {
                albumName = song.getAlbumName();
            }

            int currentNum = song.getTrackNumber();

            long currentId = song.getAudioId();
            // Mode 11 asks for an album buy, the same value sendWrapperPurchaseDetail checks.
            boolean needAlbumBuy = mode == 11;
            ProgramPayParams programPayParams = ProgramPayParams.newInstance().setAlbumId(id)
                    .setAlbumName(albumName).setAlbumImg(currentImg)
                    .setDisplayName(song.getDisplayName())
                    .setCurrentNum(currentNum)
                    .setCurrentId(currentId)
                    .setSupportTicket(PurchaseUtils.isSingleBuy(songInfo2))
                    .setCurrentHash(currentHash)
                    .setPrice(songInfo2.getPrice())
                    .setExtraData(task.getKey())
                    .setNeedAlbumBuy(needAlbumBuy)
                    .setVipFree(isFeeFree(songInfo2))
                    .setFeeInfo(detailMap.get(id))
                    .setType(2);

            task.setCancelled(true);

            callback.onProgramPay(programPayParams);
        }
    }

    public static void sendSongPurchaseRecord(FeeTask task, QueueItem<KGSong> item, int mode) {
        FeeCallback callback = task.getCallback2();
        if (item != null && callback != null) {
            callback.dismissDialog();
            KGSong song = item.getItem();
            SongInfo2 songInfo2 = item.getFeeTask();

            if (song == null || songInfo2 == null) {
                return;
            }

            int id = PurchaseUtils.getItemId(songInfo2);
            String currentImg = songInfo2.getAlbumInfo().getImgUrl();
            String currentHash = songInfo2.getHash();
            String albumName = PurchaseUtils.getAlbumName(songInfo2);

            if (TextUtils.isEmpty(albumName)) {
                albumName = song.getAlbumName();
            }

            int currentNum = song.getTrackNumber();

            // The current id comes from the album audio id, not the audio id the other song
            // senders use. No VIP-free flag is set on this request.
            long currentId = song.getAlbumAudioId();

            // Mode 1 asks for an album buy, as in sendSongFeeListen.
            boolean needAlbumBuy = mode == 1;

            ProgramPayParams programPayParams = ProgramPayParams.newInstance().setAlbumId(id)
                    .setAlbumName(albumName).setAlbumImg(currentImg)
                    .setDisplayName(song.getDisplayName())
                    .setCurrentNum(currentNum)
                    .setCurrentId(currentId)
                    .setSupportTicket(PurchaseUtils.isSingleBuy(songInfo2))
                    .setCurrentHash(currentHash)
                    .setNeedAlbumBuy(needAlbumBuy)
                    .setPrice(songInfo2.getPrice())
                    .setExtraData(task.getKey())
                    .setFeeInfo(detailMap.get(id))
                    .setType(2);

            task.setCancelled(true);

            callback.onProgramPay(programPayParams);
        }
    }

    public static boolean isSingleBuy(SongInfo2 songInfo) {
        if (songInfo == null) {
            return false;
        }
        // Only a value of exactly 1 counts; the send methods pass this result as the
        // support-ticket flag.
        return songInfo.getSingleBuy() == 1;
    }

    /**
     * 播放时记录已购买的节目或有声书
     */
    public static void recordPurchasedListen(QueueItem<KGMusicWrapper> item) {
        // Nothing is recorded for a user who is not logged in; the user id is read only after that
        // check.
        if (item == null || !UserPrefs.isLogin()) {
            return;
        }

        KGMusicWrapper wrapper = item.getItem();
        SongInfo2 songInfo = item.getFeeTask();
        long uid = UserPrefs.getValidUserId();
        // Every condition must hold: wrapper, file, song info and album info present, a buy type
        // of 2 and a bought song.
        if (wrapper != null && wrapper.getFile() != null && songInfo != null && songInfo.getAlbumInfo() != null && isPaidType(songInfo) && MusicFeeUtils.isBought(songInfo)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("LocalProgramFee", "insertPurchasedListen:" + songInfo.getName());
            }

            // A book is stored by its item id and user alone; a program also stores its program
            // id.
            if (MusicFeeUtils.isBook(songInfo)) {
                ProgramFeeDao.insertBook(getItemId(songInfo), uid);
            } else {
                ProgramFeeDao.insertProgram(getItemId(songInfo), songInfo.getProgramId(), uid);
            }
        }
    }

    /**
     * 下载时记录已购买的节目或有声书
     */
    public static void recordPurchasedDownload(QueueItem<KGSong> item) {
        if (item == null || !UserPrefs.isLogin()) {
            return;
        }

        KGSong song = item.getItem();
        SongInfo2 songInfo = item.getFeeTask();
        long uid = UserPrefs.getValidUserId();
        // The same rule as recordPurchasedListen, except that no file is checked on the song.
        if (song != null && songInfo != null && songInfo.getAlbumInfo() != null && isPaidType(songInfo) && MusicFeeUtils.isBought(songInfo)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("LocalProgramFee", "insertPurchasedDownload:" + songInfo.getName());
            }

            if (MusicFeeUtils.isBook(songInfo)) {
                ProgramFeeDao.insertBook(getItemId(songInfo), uid);
            } else {
                ProgramFeeDao.insertProgram(getItemId(songInfo), songInfo.getProgramId(), uid);
            }
        }
    }

    public static void recordPurchasedAlbum(QueueItem<SingerAlbum> item) {
        if (item == null || !UserPrefs.isLogin()) {
            return;
        }

        long uid = UserPrefs.getValidUserId();
        SongInfo2 songInfo = item.getFeeTask();
        // This check only guards the debug log; the insert below does not depend on it.
        if (songInfo != null && songInfo.getAlbumInfo() != null && DebugLog.isDebug) {
            DebugLog.debug("LocalProgramFee", "insertPurchasedAlbum:" + songInfo.getName());
        }
        // isPaidType gives false for null song info, so nothing is stored then. Once this passes,
        // the item's album must be non-null.
        if (isPaidType(songInfo) && MusicFeeUtils.isBought(songInfo)) {
            long albumId = item.getItem().getAlbumId();
            // The event is posted only when insertBook returns a positive value, with the album id
            // narrowed to int.
            if (ProgramFeeDao.insertBook(albumId, uid) > 0) {
                EventBus.getDefault().post(new AlbumBuyEvent((int) albumId));
            }
        }
    }

    public static void broadcastAutoBuySuccess(QueueItem<KGMusicWrapper> item) {
        if (item == null || item.getFeeTask() == null || !UserPrefs.isLogin()) {
            return;
        }

        long uid = UserPrefs.getValidUserId();
        SongInfo2 songInfo = item.getFeeTask();
        if (isPaidType(songInfo)) {
            int programId = getItemId(songInfo);
            // Notification happens only when insertProgram returns a positive value. The id sent
            // is the item id from getItemId, under the extra name "albumId".
            if (ProgramFeeDao.insertProgram(programId, songInfo.getProgramId(), uid) > 0) {
                // 在支持进程中通过广播通知，否则直接发事件
                if (KGCommonApplication.isSupportProcess()) {
                    Intent intent = new Intent("com.zaltatro.android.action.auto.buy.program.success");
                    intent.putExtra("albumId", programId);
                    BroadcastHelper.sendBroadcast(intent);
                } else {
                    EventBus.getDefault().post(new AlbumBuyEvent(programId));
                }
            }
        }
    }

    public static boolean isAutoBuyType(int buyType) {
        // Only codes 1 and 2 pass. isLongAudio, needsPurchase and the paid checks for files,
        // wrappers and songs all delegate to this test.
        return buyType == 2 || buyType == 1;
    }

    /** Audio of this type (an audiobook or program) is long audio. */
    public static boolean isLongAudio(int audioType) {
        return isAutoBuyType(audioType);
    }

    public static boolean isLongAudio(KGMusicWrapper wrapper) {
        return wrapper != null && isLongAudio(wrapper.getFeeType());
    }

    /** A song of this fee type is to be paid for (bought or by the VIP) before it plays whole. */
    public static boolean needsPurchase(int feeType) {
        return isAutoBuyType(feeType);
    }

    public static boolean isPurchaseOnly(int buyType) {
        // Only 2 passes, while isAutoBuyType also accepts 1.
        return buyType == 2;
    }

    public static int toPayCategory(int fileFee) {
        // Fees 2 and 3 map to 1, and every other value, including 1, maps to 0. Example: 3 gives
        // 1, 1 gives 0.
        if (fileFee == 2 || fileFee == 3) {
            return 1;
        } else {
            return 0;
        }
    }

    /** Whether the song's fee keeps it from the user now: a paid song while the fee rules hold for a user without VIP. */
    public static boolean isFeeRestricted(KGMusicWrapper wrapper) {
        // A null or unpaid wrapper gives false without consulting MusicFeesHelper, since && stops
        // at the first false.
        return isWrapperPaid(wrapper) && com.zaltatro.framework.musicfees.MusicFeesHelper.isFeeRestricted();
    }
}
