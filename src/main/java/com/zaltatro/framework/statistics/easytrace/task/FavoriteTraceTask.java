/*
 * Builds and sends favorite and cancel-favorite statistics for songs, playlists and albums.
 * traceFav and traceDelete move the work onto BackgroundExecutor. There they either send one
 * aggregate event for a non-single-song collection, or one FavoriteTraceTask per song. Each task's
 * public fields and setters are filled first, and applySourceInfo copies source ids from the
 * per-song action data. assembleKeyValueList then turns those fields into report keys. Static
 * helpers build cancel events from CloudFavTraceModel objects, report accidental and failed
 * favorites, and format song lists into strings.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.entity.MusicActionTaskData;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType;
import com.zaltatro.framework.statistics.utils.KeyBehaviorTraceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteTraceTask extends EasyTraceTask {

    /** 歌单id */
    public String specialId;

    /** 专辑id */
    public String albumId;

    /** 自定义数据 */
    public String customData;

    /** 总数 */
	public String count;
	
    /**
     * Shared event that traceStatsEvent sends whenever an unexpected favorite is detected.
     */
    private static final EasyTraceEvent ACCIDENTAL_FAV_SOURCE = new EasyTraceEvent(12579, "意外收藏", "统计", "BI意外收藏量");

    /**
     * 用户操作的选择类型
     */
    private DownloadTraceTypes.EasyTraceSourceType selectMode;

    /**
     * Combined with the "fo" value into ztcmark in assembleKeyValueList; set per song in traceFav.
     */
    private String secondaryId;

    /**
     * Copied from the action data in traceFav and passed to setContentExp during assembly.
     */
    private String contentExp; // 关联内容

    /** 歌单别名 */
    public String specialAlias;

    /**
     * Only the value 1 adds the "svar2" notification-bar marker.
     */
    public int notifyFlag;// 是否是通知栏

    /**
     * Always written as "ivar7", so an unset task reports 0.
     */
    public int position;

    /**
     * Routed through withSource so both entry points end in super.setSource and return this task
     * for chaining.
     */
    @Override
    public EasyTraceTask setSource(String fo) {
        withSource(fo);
        return this;
    }

    public FavoriteTraceTask(Context context, EasyTraceEvent evt) {
        super(context, evt);
    }

    /**
     * Runs after the setters and public fields have been filled, so it reads their final values.
     */
    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        // When a playlist id exists, a non-empty specialAlias is reported under "special_id" in
        // place of the raw id.
        if (!TextUtils.isEmpty(specialId)) {
            if (!TextUtils.isEmpty(specialAlias)) {
                mKeyValueList.put("special_id", specialAlias);
            } else {
                mKeyValueList.put("special_id", specialId);
            }
        }
        if (!TextUtils.isEmpty(albumId))
            mKeyValueList.put("scid_albumid", albumId);
        if (!TextUtils.isEmpty(this.customData))
            mKeyValueList.put("cus", customData);
        if (!TextUtils.isEmpty(this.count))
            mKeyValueList.put("ivar6", count);
        // Maps the selection type to the labels single, multiple or select-all under "ivar2"; a
        // null mode adds nothing.
        if (selectMode != null) {
            switch (selectMode) {
                case Single:
                    mKeyValueList.put("ivar2", "单选");
                    break;
                case Mutil:
                    mKeyValueList.put("ivar2", "多选");
                    break;
                case ALl:
                    mKeyValueList.put("ivar2", "全选");
                    break;
            }
        }

        if (notifyFlag == 1) {
            this.mKeyValueList.put("svar2", "通知栏");
        }

        // Unlike the other keys, this one has no emptiness check.
        mKeyValueList.put("ivar7", this.position);

        // Reads the "fo" entry already in the list, which nothing in this method puts, so it must
        // follow super.assembleKeyValueList.
        this.setZtcmark(StringUtils.combine(this.secondaryId, mKeyValueList.get("fo")));// 二级渠道
        this.setContentExp(contentExp); // 关联内容
    }

    /**
     * Copies ids from per-song action data into the task according to sourceType; a type that
     * matches no branch leaves the task unchanged.
     */
    private static void applySourceInfo(MusicActionTaskData musicActionTaskData, FavoriteTraceTask task) {
        // Each branch sets ivar4, then the playlist id with its alias, or the album id, depending
        // on the source.
        if (musicActionTaskData.sourceType == 1013) {
            task.setIvar4(musicActionTaskData.ivar4);
            task.specialId = String.valueOf(musicActionTaskData.specialId);
            task.specialAlias = musicActionTaskData.specialAlias;
        } else if (musicActionTaskData.sourceType == 1017) {
            task.setIvar4(musicActionTaskData.ivar4);
            task.albumId = String.valueOf(musicActionTaskData.albumId);
        } else if (musicActionTaskData.sourceType == 1008 || musicActionTaskData.sourceType == 1007 || musicActionTaskData.sourceType == 1009 || musicActionTaskData.sourceType == 1011) {
            task.setIvar4(musicActionTaskData.ivar4);
            task.specialId = String.valueOf(musicActionTaskData.specialId);
            task.specialAlias = musicActionTaskData.specialAlias;
            task.setIvar5(String.valueOf(musicActionTaskData.specialId));
        } else if (musicActionTaskData.sourceType == 1010) {
            task.setIvar4(musicActionTaskData.ivar4);
            if (musicActionTaskData.resourceType == 2) {
                task.albumId = String.valueOf(musicActionTaskData.albumId);
            } else {
                task.specialId = String.valueOf(musicActionTaskData.specialId);
                task.specialAlias = musicActionTaskData.specialAlias;
            }
        }
    }

    /**
     * A null list returns at once; any other list is read later on the background thread, not at
     * call time.
     */
    public static void traceFav(final Context context, final List<MusicActionTaskData> songs, final String fo, final DownloadTraceTypes.EasyTraceSourceType selectMode, final CloudFavTraceModel model, final int notifyFlag) {
        if (songs == null) {
            return;
        }

        // With no explicit mode, exactly one song counts as single selection, and any other count,
        // including zero, counts as multiple.
        DownloadTraceTypes.EasyTraceSourceType mode = selectMode;
        if (mode == null) {
            mode = songs.size() == 1 ? DownloadTraceTypes.EasyTraceSourceType.Single : DownloadTraceTypes.EasyTraceSourceType.Mutil;
        }
        final DownloadTraceTypes.EasyTraceSourceType type = mode;

        // Work runs on BackgroundExecutor, so every report below is sent after this method
        // returns.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Any media type other than single song becomes one aggregate event for the whole
                // collection instead of one per song.
                if (!"单曲".equals(model.getMediaType())) {
                    int appFlag = AppConfig.FLAG_DEFAULT;
                    String albumName = "";
                    String contentValueForAbsSvar5 = "";
                    String contentExp = "";
                    // 取第一条带来源的动作数据
                    if (songs != null && !songs.isEmpty()) {
                        // Only the first item with a non-empty source supplies the source name,
                        // absSvar5, contentExp and the position flag; an empty list keeps the
                        // defaults and still reports.
                        for (MusicActionTaskData item : songs) {
                            if (item != null && !TextUtils.isEmpty(item.source)) {
                                albumName = item.source;
                                contentValueForAbsSvar5 = item.absSvar5;
                                contentExp = item.contentExp;
                                // An item position of 1 switches the flag to
                                // AppConfig.FLAG_POSITION, which AppConfig.isFlagSet later turns
                                // into 1 or 0.
                                if (item.position == 1) {
                                    appFlag = AppConfig.FLAG_POSITION;
                                }
                                break;
                            }
                        }
                    }
                    // Events caused by the first sync after login are skipped, whether the sync is
                    // marked on the item source or on the model name.
                    if (!"用户登录第一次同步".equals(albumName) && !"用户登录第一次同步".equals(model.getName())) {
                        EasyTraceEvent event = new EasyTraceEvent(12382, model.getType(), "收藏", model.getSinger());
                        FavoriteTraceTask task = new FavoriteTraceTask(KGCommonApplication.getContext(), event);
                        task.withSource(albumName);
                        task.notifyFlag = notifyFlag;
                        task.setIvar1(String.valueOf(model.getIndex()));
                        task.setIvar4(model.getArtist());
                        int salePosStatus = AppConfig.isFlagSet(appFlag) ? 1 : 0;
                        task.setPosition(salePosStatus);
                        task.setAbsSvar5(contentValueForAbsSvar5);
                        task.setContentExp(contentExp);
                        task.setAbsSvar3(model.getCategory());
                        // Playlists use getSourcePage when it is non-empty and otherwise the
                        // playlist name; albums use the album name.
                        if ("歌单".equals(model.getMediaType())) {
                            task.specialId = TextUtils.isEmpty(model.getSourcePage()) ? model.getPlaylistNameOrEmpty() : model.getSourcePage();
                        } else if ("专辑".equals(model.getMediaType())) {
                            task.albumId = model.getAlbumNameOrEmpty();
                        }
                        StatisticsReporter.report(task);
                    }
                } else {
                    // An empty list sends nothing on this path.
                    int size = songs.size();
                    // Select-all lists over 500 are shuffled in place (the caller's list is
                    // reordered) and cut to 500, giving a random sample of 500 songs.
                    if (type == DownloadTraceTypes.EasyTraceSourceType.ALl && size > 500) {//全选的情况下 最多只抽取500条
                        Collections.shuffle(songs);
                        size = 500;
                    }
                    // Marks the first song actually traced, because first-sync items skipped
                    // before it do not clear the flag.
                    boolean isFirst = true;
                    for (int i = 0; i < size; i++) {
                        MusicActionTaskData item = songs.get(i);
                        // 首次同步的数据不统计
                        if ("用户登录第一次同步".equals(item.source)) {
                            continue;
                        }

                        // Each song gets its own task; the setters below then overwrite selection,
                        // content and position data.
                        FavoriteTraceTask task = item.createFavoriteTask(context, fo, model, item.music);
                        task.setSelectMode(type);
                        task.setAbsSvar5(item.absSvar5);
                        task.setContentExp(item.contentExp);
                        task.notifyFlag = notifyFlag;
                        task.setCustomData(item.customData);
                        task.setPosition(item.position);

                        // Position details go only to the first traced song, or to every song when
                        // the model is synced. For example, synced with item.index 3 gives ivar1
                        // "3" and svar4 "3,3,1". Not synced with item.index 2, getIndex 5 and
                        // getSequence 8 gives ivar1 "5" and svar4 "2,5,3".
                        if (isFirst || model.isSynced()) {
                            task.setIvar1(String.valueOf(model.isSynced() ? item.index : model.getIndex()));
                            String spt = model.isSynced() ? item.index + "," + item.index + ","
                                    + (item.index == 1 ? 0 : 1) : item.index + "," + model.getIndex() + ","
                                    + (model.getSequence() - model.getIndex());
                            task.setSvar4(spt);
                            if (isFirst) {
                                isFirst = false;
                            }
                        } else {
                            // Later songs in an unsynced batch carry only their own index.
                            task.setSvar4(String.valueOf(item.index));
                        }
                        task.secondaryId = item.secondaryId;
                        task.contentExp = item.contentExp;
                        // Runs after secondaryId and contentExp are set, so its source-specific
                        // ids complete the task before it is traced.
                        applySourceInfo(item, task);

                        // The play position is attached only when the batch, after any sampling,
                        // holds one song.
                        if (size == 1) {
                            task.setSpt(KeyBehaviorTraceUtil.getSongPlayPosition(item.music));// 播放位置
                        }
                        BackgroundServiceUtil.trace(task);

                        // A single-selection batch that reaches a second song also sends an
                        // accidental-favorite event with that song's hash.
                        if (type == DownloadTraceTypes.EasyTraceSourceType.Single && i > 0) {
                            traceStatsEvent("假单选", 1, item.hash);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same structure as traceFav, but it sends cancel-favorite events. The selection type comes
     * from the model instead of a parameter.
     */
    public static void traceDelete(final Context context, final List<MusicActionTaskData> songs, final CloudFavTraceModel model) {
        if (songs == null) {
            return;
        }

        // With no trace type on the model, one song counts as single selection and any other count
        // as multiple.
        DownloadTraceTypes.EasyTraceSourceType sourceType = model.getTraceType();
        if (sourceType == null) {
            sourceType = songs.size() == 1 ? DownloadTraceTypes.EasyTraceSourceType.Single : DownloadTraceTypes.EasyTraceSourceType.Mutil;
        }
        final EasyTraceSourceType type = sourceType;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // For a non-single-song collection, one aggregate cancel event is sent, built from
                // the first item that has a source.
                if (!"单曲".equals(model.getMediaType())) {
                    String sourceName = "";
                    String contentValueForAbsSvar5 = "";
                    String contentExp = "";
                    for (MusicActionTaskData item : songs) {
                        if (item != null && !TextUtils.isEmpty(item.source)) {
                            sourceName = item.source;
                            contentValueForAbsSvar5 = item.absSvar5;
                            contentExp = item.contentExp;
                            break;
                        }
                    }
                    // The whole aggregate event is dropped when the first sync after login caused
                    // the change.
                    if ("用户登录第一次同步".equals(sourceName) || "用户登录第一次同步".equals(model.getName())) {
                        return;
                    }
                    EasyTraceEvent event = new EasyTraceEvent(13855, model.getType(), "取消收藏", model.getSinger());
                    FavoriteTraceTask task = new FavoriteTraceTask(KGCommonApplication.getContext(), event);
                    task.withSource(sourceName);
                    task.setIvar1(String.valueOf(model.getIndex()));
                    task.setIvar4(model.getArtist());
                    task.setAbsSvar5(contentValueForAbsSvar5);
                    task.setContentExp(contentExp);
                    if ("歌单".equals(model.getMediaType())) {
                        task.specialId = TextUtils.isEmpty(model.getSourcePage()) ? model.getPlaylistNameOrEmpty() : model.getSourcePage();
                    } else if ("专辑".equals(model.getMediaType())) {
                        task.albumId = model.getAlbumNameOrEmpty();
                    }
                    StatisticsReporter.report(task);
                } else {
                    int size = songs.size();
                    // The cap here is 20 sampled songs instead of 500.
                    if (type == EasyTraceSourceType.ALl && size > 20) {//全选的情况下 最多只抽取20条
                        Collections.shuffle(songs);
                        size = 20;
                    }
                    boolean isFirst = true;
                    for (int i = 0; i < size; i++) {
                        MusicActionTaskData item = songs.get(i);
                        // 首次同步的数据不统计
                        if ("用户登录第一次同步".equals(item.source)) {
                            continue;
                        }
                        FavoriteTraceTask task = item.createCancelFavoriteTask(context, model, item.music);
                        task.setSelectMode(type);
                        task.setCustomData(item.customData);
                        task.setAbsSvar5(item.absSvar5);
                        task.setContentExp(item.contentExp);
                        // ivar1 goes only on the first traced song, and never in single selection.
                        if (isFirst && type != EasyTraceSourceType.Single) {
                            task.setIvar1(String.valueOf(model.getIndex()));
                            isFirst = false;
                        }
                        // Applied last, so the source type's ivar4 and ids complete the task
                        // before tracing.
                        applySourceInfo(item, task);
                        BackgroundServiceUtil.trace(task);
                    }
                }
            }
        });
    }

    @Override
    public String getFo() {
        return super.getFo();
    }

    /**
     * Lets the source be set while keeping the FavoriteTraceTask return type for chaining.
     */
    public FavoriteTraceTask withSource(String name) {
        super.setSource(name);
        return this;
    }

    public FavoriteTraceTask setSelectMode(EasyTraceSourceType selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 取消收藏统计
     */
    public static void traceDeleteSingle(CloudFavTraceModel model) {
        // Builds and reports the event on the calling thread, without BackgroundExecutor.
        FavoriteTraceTask task = buildCancelFavoriteTrace(model);
        StatisticsReporter.report(task);
    }

    /**
     * 取消收藏统计公用
     */
    private static FavoriteTraceTask buildCancelFavoriteTrace(CloudFavTraceModel model) {
        // The event type is taken from getMediaType(), whereas traceDelete uses getType().
        EasyTraceEvent event = new EasyTraceEvent(13855, model.getMediaType(), "取消收藏", model.getSinger());
        FavoriteTraceTask task = new FavoriteTraceTask(KGCommonApplication.getContext(), event);
        task.withSource(model.getPlaylistName());
        task.setIvar1(String.valueOf(model.getIndex()));
        task.setIvar4(model.getArtist());
        task.setAbsSvar3(model.getCategory());
        if (!TextUtils.isEmpty(model.getTag())) {
            task.setIvar5(model.getTag());// 标签名
        }

        // 播放来源处理
        if ("专辑".equals(model.getMediaType())) {
            // Only albums get an album id; every other media type is recorded as a playlist.
            task.albumId = model.getAlbumNameOrEmpty();
        } else {
            task.specialId = model.getPlaylistNameOrEmpty();
            // The alias overrides the playlist name in "special_id" whenever getSourcePage is
            // non-empty (see assembleKeyValueList).
            task.specialAlias = model.getSourcePage();
        }
        return task;
    }

    /**
     * 取消收藏统计，支持多条
     */
    public static void traceDeleteMulti(ArrayList<CloudFavTraceModel> models) {
        // A null or empty list sends nothing.
        if (models == null || models.isEmpty()) {
            return;
        }

        // Only the first event carries the batch size as "ivar6". For example, 3 models give three
        // reports, and only the first has count "3".
        boolean isFirst = true;
        int size = models.size();
        for (CloudFavTraceModel model : models) {
            FavoriteTraceTask task = buildCancelFavoriteTrace(model);
            if (isFirst) {
                task.count = String.valueOf(size);
                isFirst = false;
            }
            StatisticsReporter.report(task);
        }
    }

    /**
     * 意外统计
     */
    public static void traceStatsEvent(String operateType, int spt, String hash) {

        // Uses a plain StatisticsEvent on ACCIDENTAL_FAV_SOURCE, so none of this class's extra
        // keys are added.
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), ACCIDENTAL_FAV_SOURCE);
        event.setSvar1(operateType);
        event.setSvar2(hash);
        // spt is passed as text, for example 1 becomes "1".
        event.setSpt("" + spt);
        StatisticsReporter.report(event);
    }

    /** One shared event for every failed favourite sent by traceFailure. */
    private static final EasyTraceEvent FAV_FAILURE = new EasyTraceEvent(12580, "收藏失败", "统计", "BI收藏失败量");

    /**
     * 收藏失败统计: the reason (svar1), the number of songs (ivar1) and their hashes (svar2).
     */
    public static void traceFailure(String reason, int count, String songInfo) {
        // Sent on the calling thread, with no sampling or filtering.
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), FAV_FAILURE);
        event.setSvar1(reason);
        event.setIvar1(String.valueOf(count));
        event.setSvar2(songInfo);
        StatisticsReporter.report(event);
    }

    /** The hashes of the songs, joined by ",". */
    public static String buildSongInfo(List<? extends KGMusic> songs) {
        // A null list or one with only null songs gives "".
        StringBuilder sb = new StringBuilder();
        if (songs != null) {
            for (KGMusic song : songs) {
                if (song != null) {
                    // The separator goes in only when something is already appended, so null songs
                    // leave no empty slots. For example, [a, null, b] gives "hashA,hashB".
                    sb.append(sb.length() == 0 ? "" : ",").append(song.getHashValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the song key only when the list holds exactly one non-null song.
     */
    public static String getSingleSongKey(List<KGMusic> songs) {
        // Null lists, empty lists and lists with more than one song return the same fixed fallback
        // string.
        if (songs == null || songs.size() != 1) {
            return "HalloBurone";
        }
        KGMusic song = songs.get(0);
        if (song != null) {
            return song.getKey();
        } else {
            return "HalloBurone";
        }

    }
}
