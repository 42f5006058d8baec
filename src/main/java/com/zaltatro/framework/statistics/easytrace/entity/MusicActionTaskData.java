package com.zaltatro.framework.statistics.easytrace.entity;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteTraceTask;

import java.io.Serializable;

/**
 * The trace data of one song that a favourite or delete action took, handed from the cloud code to
 * the page that reports it (MusicActionTask.toMusicData builds it from the songs). The song itself
 * stays in this process: it is not serialized.
 */
public class MusicActionTaskData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The song acted on. */
    public transient KGMusic music;
    public String hash;
    /** Where the song came from (the trace source, fo). */
    public String source;
    /** The source kind of the song; 1007 to 1017 carry a playlist or an album. */
    public int sourceType;
    /** 2 for an album, else a playlist, when sourceType is 1010. */
    public int resourceType;
    public long specialId;
    public String specialAlias;
    public long albumId;
    public String ivar4;
    public String absSvar5;
    /** 关联内容 */
    public String contentExp;
    public String customData;
    /** 二级渠道 */
    public String secondaryId;
    /** 1 when the song was picked by its position mark. */
    public int position;
    /** 1-based index of the song in the action's list. */
    public int index;

    public MusicActionTaskData() {
    }

    public MusicActionTaskData(KGMusic music, int index) {
        this.music = music;
        this.index = index;
        if (music != null) {
            hash = music.getHashValue();
            source = music.getSource();
            sourceType = music.getSourceType();
            specialId = music.getSpecialId();
            albumId = music.getAlbumId();
            contentExp = music.getExpContent();
        }
    }

    /** The favourite event of this song: source fo when the song has none. */
    public FavoriteTraceTask createFavoriteTask(Context context, String fo, CloudFavTraceModel model, KGMusic music) {
        FavoriteTraceTask task = new FavoriteTraceTask(context,
                new EasyTraceEvent(12382, model.getType(), "收藏", model.getSinger()));
        return fill(task, TextUtils.isEmpty(source) ? fo : source, music);
    }

    /** The cancel-favourite event of this song. */
    public FavoriteTraceTask createCancelFavoriteTask(Context context, CloudFavTraceModel model, KGMusic music) {
        FavoriteTraceTask task = new FavoriteTraceTask(context,
                new EasyTraceEvent(13855, model.getType(), "取消收藏", model.getSinger()));
        return fill(task, source, music);
    }

    private FavoriteTraceTask fill(FavoriteTraceTask task, String fo, KGMusic music) {
        task.withSource(fo);
        task.setSh(hash);
        if (music != null) {
            task.setSn(music.getDisplayName());
        }
        return task;
    }
}
