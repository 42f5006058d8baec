/*
 * Adds the current song to the user's "我喜欢" playlist, or removes it, as fixed by the addFavorite
 * flag at construction. execute looks up the song's database record by the current hash, tags it
 * by group-listening state and resolves the playlist. It then calls the group favourite path, the
 * cloud favourite path or the cloud delete path, passing a fees listener taken from the activity
 * when possible. The reply depends only on login and the flag, not on what execute did, and the
 * command is never final.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.ugc.history.UgcHistoryHelper;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 收藏 command
 *
 */
public class FavoriteCommand extends BaseCommand {


    /**
     * Set by the caller; true adds the song, false removes it.
     */
    private boolean addFavorite = false;


    public FavoriteCommand(SemanticResult semanticResult, JSONObject json, boolean addFavorite) {
        super(semanticResult, json);
        this.addFavorite = addFavorite;
    }

    /**
     * 1. 是否登录
     * 2. 歌曲是否存在
     * 3. 已经收藏，忽略
     * 4. 未收藏，收藏
     * 5. 取消收藏
     *
     */
    @Override
    public int execute(Context context) {


        // Return values: 2 with no valid user, 5 when the hash has no database record or nothing
        // is playing, -1 when a delete fails. Otherwise it returns 1, including when the song was
        // already favourited or was not in the playlist.
        if (!UserPrefs.hasValidUser()) {
            return 2;
        }

        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 添加收藏命令");
        }

        String hash = com.zaltatro.framework.service.util.PlaybackServiceUtil.getCurrentHashvalue();
        KGMusic kgmusic = KGMusicDao.getKGMusicByMusicHash(hash);
        if (kgmusic == null) {
            return 5;
        }

        boolean playingKuQun = com.zaltatro.framework.service.util.PlaybackServiceUtil.isKuqunPlaying()
                || KuqunManager.getInstance().isInKuqun();
        // Playing a group stream or being in a group selects flag 8, otherwise 4. For a UGC song
        // this flag is replaced later by the wrapper music's own flag.
        if (playingKuQun) {
            kgmusic.setFlag(8);
        } else {
            kgmusic.setFlag(4);
        }


        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);

        // With user id 0, or with no playlist of that name, the playlist with id 1 is used
        // instead.
        if (UserPrefs.getValidUserId() == 0 || playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }
        int playlistId = playlist.getListId();


        KGMusicWrapper kgMusicWrapper = com.zaltatro.framework.service.util.PlaybackServiceUtil.getCurKGMusicWrapper();
        // The wrapper is fetched after the database lookup, so either check can return 5.
        if (kgMusicWrapper == null) {
            return 5;
        }

        Initiator initiator = MusicReporter
                .initiatorOf(kgMusicWrapper, "VoiceHelper");

        if (addFavorite) {

            // If the song is already in the playlist, nothing is sent and execute still returns 1.
            boolean isFavorited = PlaylistSongDao.countSong(playlistId,
                    kgMusicWrapper.getPlaylistId(), hash) > 0;
            if (!isFavorited) {

                // 收藏
                kgmusic.setWrapperHash(kgMusicWrapper.getHashValue());
                // Cloud songs carry their cloud id and extra info over from the wrapper's music.
                if (kgMusicWrapper.isCloudMusic()) {
                    kgmusic.setCloudId(kgMusicWrapper.getMusic().getCloudId());
                    kgmusic.setExtraInfo(kgMusicWrapper.getMusic().getExtraInfo());
                }
                if (UgcHistoryHelper.isUgcMusic(kgMusicWrapper.getMusic())) {
                    kgmusic.setFlag(kgMusicWrapper.getMusic().getFlag());
                }

                ArrayList<KGMusic> toCloudMusics = new ArrayList<KGMusic>();
                toCloudMusics.add(kgmusic);

                MusicFeesListener listener;
                // Fee dialogs go through the activity's delegate when the context is an
                // AbsBaseActivity, and otherwise through PlaybackHelper's shared listener.
                if (context instanceof AbsBaseActivity) {
                    listener = ((AbsBaseActivity) context).getMusicFeesDelegate();
                } else {
                    listener = PlaybackHelper.getFeesListener();
                }
                // Only isKuqunPlaying picks the group path. A user who is merely in a group takes
                // the CloudMusicUtil path, still with flag 8.
                if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isKuqunPlaying()) {
                    KuqunUtils.addToCloudPlaylistDefault(
                            initiator,
                            playlist,
                            toCloudMusics,
                            "PlayerFragment",
                            listener
                    );
                } else {

                    CloudMusicUtil.getInstance().favoriteMusics(
                            initiator,
                            true, toCloudMusics,
                            playlist,
                            false, true,
                            null,
                            "PlayerFragment",
                            false, listener
                    );
                }

            }
        } else {
            // A missing item means the song is not in the playlist; nothing is deleted and 1 is
            // returned.
            CloudMusicItem musicItem = PlaylistSongDao.getSongItem(playlist.getListId(), kgMusicWrapper.getPlaylistId(), hash);
            if (musicItem != null) {
                ArrayList<CloudMusicItem> songs = new ArrayList<CloudMusicItem>();
                songs.add(musicItem);
                boolean deleted = CloudMusicUtil.getInstance().deleteMusicsBySongs(
                        context,
                        initiator,
                        songs,
                        playlist.getListId(),
                        false);
                if (!deleted) {
                    return -1;
                }

            }


        }
        return 1;
    }

    @Override
    public boolean isFinal() {
        // Never final, unlike the base default.
        return false;
    }

    @Override
    public String getReply() {
        if (UserPrefs.hasValidUser()) {
            if (addFavorite) {
                return "好的，已为您收藏";
            }

            return "好的，已取消收藏";
        }

        return "请登录后再操作";
    }
}
