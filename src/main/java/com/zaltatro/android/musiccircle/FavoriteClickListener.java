/*
 * Handles taps on a song's favorite button. Each tap flips the button's state at once, and after a
 * 300 ms quiet period the last requested state is applied to the 我喜欢 playlist and reported to
 * statistics. The button view must be a ScaleAnimatorImageView, and its tag carries the song as a
 * CommentEntityWithMusicInfo, a KGMusic or a hash string. updateFavorite turns that tag into a
 * KGMusic, picks the playlist, and asks checkFavorited whether the song is already in it. It then
 * adds the song through CloudMusicUtil or removes the row found by findListSong. The optional
 * setters only shape the statistics event built in reportFavorStat.
 */
package com.zaltatro.android.musiccircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏点击事件
 */
public class FavoriteClickListener implements View.OnClickListener {
    /**
     * Debounces clicks: only instructions with what 0 are posted, and each new one cancels the
     * pending one, so handleInstruction sees just the last requested state.
     */
    private InstructionHandler favorHandler;
    private Context context;
    private String foName = null;//用户不同的入口，自定义的fo参数
    private String svar3Text = null;//动态兼容喜欢参数的自定义参数
    /**
     * Prefix of the ft value, which is sent as pageTag followed by "-收藏按钮".
     */
    private String pageTag = null;
    /**
     * Used as absSvar5 only when the reported DynamicEntity has no circle and this value is
     * non-empty.
     */
    private String fallbackCircleId = null;
    /**
     * Set as ivar3 on every favorite report, even when null.
     */
    private String ivar3Value = null;
    private String sourceTag;//路径标记

    public FavoriteClickListener(Context context, String sourceTag) {
        this.sourceTag = sourceTag;
        this.context = context;
        // A handler is created for each listener instance, so the debouncing is per listener
        // rather than shared.
        favorHandler = new InstructionHandler("OnFavorListener") {
            @Override
            public void handleInstruction(Instruction instruction) {
                // arg1 carries the requested state as 1 or 0, and obj carries the view's tag taken
                // at click time.
                if (instruction.what == 0) {
                    updateFavorite(instruction.arg1 == 1, instruction.obj);
                }
            }
        };
    }

    public FavoriteClickListener setPageTag(String pageTag) {
        this.pageTag = pageTag;
        return this;
    }

    public void setFallbackCircleId(String fallbackCircleId) {
        this.fallbackCircleId = fallbackCircleId;
    }

    public void setIvar3Value(String ivar3Value) {
        this.ivar3Value = ivar3Value;
    }

    /**
     * 切换收藏状态
     *
     * @param view 收藏按钮
     */
    public void toggleFavorite(final View view) {
        // The target state is the opposite of what the button currently shows; the cast requires
        // the view to be a ScaleAnimatorImageView.
        boolean isFavor = !((ScaleAnimatorImageView) view).hasFav;
        // Without a valid user the button is left as it is and nothing is queued; the login page
        // opens instead.
        if (UserPrefs.hasValidUser()) {
            ((ScaleAnimatorImageView) view).setHasFav(isFavor);
            // 使用消息机制处理快速点击，只会执行最后一次点击的
            favorHandler.removeInstructions(0);
            Instruction ins = new Instruction();
            ins.what = 0;//每个消息只执行1次点击，把队列中的去掉
            ins.arg1 = isFavor ? 1 : 0; //1—>true  0—>false
            ins.obj = view.getTag();
            ins.data = new Bundle();
            // Example: taps at 0 ms and 100 ms on an unfavorited button show on, then off. The
            // second tap cancels the first instruction, so only the off request runs, at 400 ms;
            // it changes no playlist but is still reported.
            favorHandler.sendInstructionDelayed(ins, 300); //延迟300毫秒
        } else {
            //未登录时跳转登录
            NavigationUtils.startLoginFragment(KGCommonApplication.getContext(), "收藏");
        }
    }

    /**
     * Applies one requested favorite state to the playlist and then reports it; early returns in
     * the add branch and any exception skip the report.
     */
    private void updateFavorite(boolean isFav, Object data) {
        // A String tag yields only a hash; audioId stays 0 for it.
        String hash = null;
        if (data != null && (data instanceof CommentEntityWithMusicInfo)) {
            CommentEntityWithMusicInfo entity = (CommentEntityWithMusicInfo) data;
            hash = entity.hash;
        } else if (data instanceof String) {
            hash = (String) data;
        }
        KGMusic instance = null;
        long audioId = 0;
        if (data != null && (data instanceof CommentEntityWithMusicInfo)) {
            CommentEntityWithMusicInfo entity = (CommentEntityWithMusicInfo) data;
            instance = entity.music;
            if (instance != null) {
                hash = instance.getHash();
                audioId = instance.getMixId();
            }

            // When music is null or its mix id is 0, entity.mixid supplies the id, e.g. "123"
            // gives audioId 123.
            if (audioId == 0) {
                audioId = NumberParser2.parseLong(entity.mixid);
            }
        }
        if (data != null && (data instanceof KGMusic)) {
            instance = (KGMusic) data;
            hash = instance.getHash();
            audioId = instance.getMixId();
        }

        // Without a KGMusic from the tag, the local record is looked up by id and hash. Failing
        // that, a bare KGMusic holding just those two values is built, so instance is never null
        // past this point.
        if (null == instance) {
            instance = KGMusicDao.findMusic(audioId, hash);
        }
        if (null == instance) {
            instance = new KGMusic();
            instance.setMixId(audioId);
            instance.setHash(hash);
        }

        List<KGMusic> dataList = new ArrayList<>();
        // A found record may have no mix id; the resolved one is copied in so the add path carries
        // it.
        if (instance.getMixId() == 0) {
            instance.setMixId(audioId);
        }
        dataList.add(instance);

        // 我喜欢歌单
        Playlist plist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        // 用户ID为0或歌单不存在时，使用ID为1的歌单
        if (UserPrefs.getUserId() == 0 || plist == null) {
            // Same playlist choice as in checkFavorited, so both work on the same list.
            plist = KGPlayListDao.getPlaylistById(1);
        }
        try {
            // The Initiator comes from the current playback item and is passed to both the add and
            // the delete call.
            Initiator mInitiator = MusicReporter.initiatorOf(PlaybackServiceUtil
                    .getCurKGMusicWrapper(), "QueuePanel");
            // Only fav[1] is used; a song not stored locally counts as not favorited, so removal
            // is attempted only for songs that KGMusicDao finds.
            boolean[] fav = checkFavorited(hash, audioId);
            // Only a real change acts: add when not favorited and asked to favorite, remove when
            // favorited and asked not to; matching states fall through to the report.
            if (!fav[1] && isFav) {
                // 添加到我喜欢
                // 1.过滤歌曲列表
                CloudMusicUtil.filterCloudMusics(new CloudMusicModel(), dataList);
                // The filter may drop the song, in which case nothing is added and no statistics
                // are sent.
                if (dataList.isEmpty()) {
                    return;
                }
                // 2.校验收藏个数
                if (!CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), plist, dataList)) {
                    return;
                }

                // sourceTag from the constructor is the path passed to favoriteMusics; the context
                // must be an AbsBaseActivity to supply the fees delegate.
                String path = sourceTag;
                CloudMusicUtil.getInstance().favoriteMusics(mInitiator, true,
                        dataList, plist, false, true, null,
                        path, false, ((AbsBaseActivity) context).getMusicFeesDelegate(), "音乐圈");

            } else if (fav[1] && !isFav) {
                // 我喜欢取消收藏
                CloudMusicItem fvo = findListSong(plist.getListId(), audioId, hash);

                // A null row means the list's stored songs do not hold this song, so nothing is
                // deleted.
                if (fvo != null) {
                    PlayerUtils.fillMusicFrom(fvo.getMusic(), instance);
                    List<CloudMusicItem> list = new ArrayList<>();
                    list.add(fvo);

                    // The trace model describes the removal of one single song from the 我喜欢 list.
                    final CloudFavTraceModel cloudFavTraceModel = CloudFavTraceModel.create("我喜欢",
                            instance.getDisplayName(), "单曲", DownloadTraceTypes.EasyTraceSourceType.Single,
                            1, "音乐圈");

                    // Download removal and the refresh broadcast only follow a successful delete.
                    if (CloudMusicUtil.getInstance().deleteMusicsBySongs(context,
                            mInitiator, list, plist.getListId(), false,
                            cloudFavTraceModel)) {

                        // 同时删除已下载列表中对应的歌曲
                        if (plist.getListType() == 1) {
                            // Only for lists whose type is 1 is the matching download entry also
                            // removed, by file key and file id.
                            DownloadManager2.getInstance().removeDownload(fvo.getFileKey(),
                                    fvo.getFileId(), plist.getListId());
                        }

                        // 通知界面刷新
                        Intent intent = new Intent("com.zaltatro.android.update_audio_list");
                        // The broadcast lets list screens reload after a removal.
                        BroadcastHelper.sendBroadcast(intent);
                    }
                }
            }
            // Reached after either branch and after no-op taps; the stats get the original tag
            // object, not the resolved KGMusic.
            reportFavorStat(data, isFav);
        } catch (Exception e) {
            // Any failure in lookup, favoriting or reporting is only printed, and the button keeps
            // showing the requested state.
            e.printStackTrace();
        }
    }

    /**
     * Returns this so the setter can be chained with setPageTag and setFoName.
     */
    public FavoriteClickListener setSvar3Text(String text) {
        this.svar3Text = text;
        return this;
    }

    public FavoriteClickListener setFoName(String foName) {
        this.foName = foName;
        return this;
    }

    /**
     * Builds one FAVOR_CLICK event. A DynamicEntity tag adds its formatted data as svar2 and a
     * circle id as absSvar5, and passes through DynamicStatManager's default stat before
     * reporting; other tags get only the common fields.
     */
    private void reportFavorStat(Object data, boolean isFav) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.FAVOR_CLICK);
        // An empty or null foName is sent as "其他".
        task.setFo(TextUtils.isEmpty(foName) ? "其他" : foName);
        task.setSvar1(isFav ? "收藏" : "取消收藏");
        task.setAbsSvar3(svar3Text);
        task.setSty("音频");
        task.setFt(pageTag + "-收藏按钮");
        if (data != null && data instanceof DynamicEntity) {
            DynamicEntity hiddenTopicDynamicEntity = (DynamicEntity) data;
            task.setSvar2(hiddenTopicDynamicEntity.buildFormatedBIData());
            // Example: a circle with id 42 gives absSvar5 "42"; with no circle, fallbackCircleId
            // "7" gives "7"; with no circle and no fallback, it is left unset.
            if (hiddenTopicDynamicEntity.circle != null) {
                task.setAbsSvar5(hiddenTopicDynamicEntity.circle.getId() + "");
            } else if (!TextUtils.isEmpty(fallbackCircleId)) {
                task.setAbsSvar5(fallbackCircleId);
            }
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(hiddenTopicDynamicEntity, task);
        }
        task.setIvar3(ivar3Value);
        StatisticsReporter.report(task);
    }

    /**
     * 判断指定歌曲是否已收藏
     * [0]：本地是否存在该歌曲，[1]：是否已收藏
     */
    public boolean[] checkFavorited(String hash, long audioId) {
        boolean[] history = new boolean[2];
        history[0] = true;
        history[1] = false;
        // 本地没有该歌曲时直接返回
        KGMusic instance = KGMusicDao.findMusic(audioId, hash);
        if (null == instance) {
            history[0] = false;
            return history;
        }
        Playlist plist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserPrefs.getUserId() == 0 || plist == null) {
            plist = KGPlayListDao.getPlaylistById(1);
        }
        // Even the fallback list may be missing; the song then counts as not favorited.
        if (plist != null) {
            // 查询该歌曲是否被收藏
            if (PlaylistSongDao.countSong(plist.getListId(),
                    audioId, hash) > 0) {
                history[1] = true;
            }
        }
        return history;
    }

    @Override
    public void onClick(View v) {
        // Click-tracking failures, including Errors, are swallowed so the toggle still runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignore) {

        }
        toggleFavorite(v);
    }

    /**
     * The list's row of the song: the one with the mix id (when positive), else the first whose
     * hash matches (case aside); null when the list does not hold it.
     */
    private static CloudMusicItem findListSong(int listId, long mixId, String hash) {
        // Reads every song in the list, with null as the second argument; a null result means no
        // match.
        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(listId, null);
        if (songs == null) {
            return null;
        }
        CloudMusicItem byHash = null;
        for (CloudMusicItem song : songs) {
            if (song == null) {
                continue;
            }
            // A positive mix id match returns at once, even after an earlier hash match, while the
            // hash match keeps only the first hit. Example: rows [hash A mix 5, hash A mix 9] with
            // mixId 9 return the second row; with mixId 0 they return the first.
            if (mixId > 0 && song.getMixId() == mixId) {
                return song;
            }
            if (byHash == null && hash != null && hash.equalsIgnoreCase(song.getHash())) {
                byHash = song;
            }
        }
        return byHash;
    }
}
