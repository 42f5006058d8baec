/*
 * Reads and toggles the favorite state of whatever is currently playing from the lock screen. When
 * the FM player is active, the current channel is handled through FmModule and a toast. Otherwise
 * the current song, keyed by mix id and hash, is looked up in the local database. It is then added
 * to a favorites playlist, or removed from it through CloudMusicUtil, with a download cleanup and
 * a list-update broadcast after a successful removal. Access goes through a lazily created
 * singleton that exists only when both process checks pass.
 */
package com.zaltatro.android.app.lockscreen.favorite;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.flow.FlowZoneUtils;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.fm.FmModule;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.List;

public class FavoriteToggler {

    private FavoriteToggler() {
    }

    /**
     * Returns null whenever FlowZoneUtils is disabled or the process is not supported, so every
     * caller must null-check; the instance is created once, through double-checked locking on the
     * class.
     */
    public static FavoriteToggler getInstance() {
        if (FlowZoneUtils.isEnabled() && KGCommonApplication.isSupportProcess()) {
            if (instance == null) {
                synchronized (FavoriteToggler.class) {
                    if (instance == null) {
                        instance = new FavoriteToggler();
                    }
                }
            }
            return instance;
        } else {
            return null;
        }
    }

    /**
     * Volatile so the unlocked first check in getInstance cannot see a partially constructed
     * instance.
     */
    private static volatile FavoriteToggler instance;

    public boolean isFavorite() {
        if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
            return FmModule.isFavorite(KGFmPlaybackServiceUtil.getKGFmCurrentChannelId());
        } else {
            String hash = PlaybackServiceUtil.getCurrentHashvalue();
            long mixId = PlaybackServiceUtil.getCurrentMixId();
            // No current hash means nothing playable to match, so the song is reported as not a
            // favorite.
            if (TextUtils.isEmpty(hash))
                return false;

            Playlist playlist = FavTagHelper.getFavoritePlaylist();
            // A song counts as a favorite only if the playlist from FavTagHelper holds at least
            // one row with the same mix id and hash.
            if (playlist != null && PlaylistSongDao.countSong(playlist.getListId(), mixId, hash) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether to add or remove is decided by what is currently stored, not by a requested state.
     */
    public void toggleFavorite(boolean isFav) {
        if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
            RadioEntry fmInfo = KGFmPlaybackServiceUtil.getKGFmCurrentChannel();
            if (fmInfo == null)
                return;

            if (FmModule.isFavorite(fmInfo.getChannelId())) {
                FmModule.setFavorite(fmInfo,false, 0);
                ToastMaker.makeText(KGCommonApplication.getContext(), R.string.fm_collect_cancel_tip, 0).show();
            } else {
                FmModule.setFavorite(fmInfo,true, 0);
                ToastMaker.makeText(KGCommonApplication.getContext(), R.string.fm_collect_success_tip, 0).show();
            }
        } else {
            // The behavior counter is bumped before the database lookup, so it counts even when
            // the method returns early.
            EnvManager.addBehaviorAddToFavCount();
            String currentHash = PlaybackServiceUtil.getCurrentHashvalue();
            long currentMixId = PlaybackServiceUtil.getCurrentMixId();
            KGMusic curMusic = KGMusicDao.queryMusic(currentMixId, currentHash);
            if(curMusic == null){
                return;
            }

            Initiator init = MusicReporter.initiatorOf(PlaybackServiceUtil.getCurKGMusicWrapper(), "SysLockScreen");
            // Looks up the named playlist of type 2. If no valid user is signed in (user id 0) or
            // it is not found, playlist id 1 is used instead.
            Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            if (UserPrefs.getValidUserId() == 0 || playlist == null) {
                playlist = KGPlayListDao.getPlaylistById(1);
            }
            boolean exists = PlaylistSongDao.countSong(playlist.getListId(), currentMixId, currentHash) > 0;
        if (!exists) { //将歌曲添加到列表
            ArrayList<KGMusic> fromCurrent = new ArrayList<KGMusic>();
            fromCurrent.add(curMusic);
            CloudMusicUtil.getInstance().favoriteMusics(init, true, fromCurrent, playlist,
                    false, true, null, FavoriteToggler.class.getSimpleName(), false, null,
                    "锁屏页");
        } else { //将歌曲移除列表
            // Removal needs the stored playlist item; if it is missing, the method returns without
            // deleting anything.
            CloudMusicItem curItem = PlaylistSongDao.getSongItem(playlist.getListId()
                    ,currentMixId, currentHash);
            if (curItem == null)
                return;

            KGMusicWrapper curMusicKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            CloudFavTraceModel curFavTraceModel = CloudFavTraceModel.create("我喜欢",
                    curMusicKGMusicWrapper == null ? "/锁屏页" : curMusicKGMusicWrapper.getSourcePath(), "单曲", DownloadTraceTypes.EasyTraceSourceType.Single
                    , 1, "锁屏页");

            // Fills the stored item's music from the current wrapper before it is handed to the
            // delete call.
            PlayerUtils.fillMusicFromCurrentWrapper(curItem.getMusic());
            List<CloudMusicItem> musicItems = new ArrayList<CloudMusicItem>();
            musicItems.add(curItem);
            boolean flag = CloudMusicUtil.getInstance().deleteMusicsBySongs(
                    KGCommonApplication.getContext(), init, musicItems, playlist.getListId(),
                    false, curFavTraceModel);
            // Cleanup runs only after a successful delete: for a playlist with permission 1 its
            // download for that hash and mix id is also removed, then the update_audio_list
            // broadcast is sent.
            if (flag) {
                if (playlist.getPermission() == 1) {
                    DownloadManager2.getInstance().removeDownload(curItem.getHash(), curItem.getMixId(),
                            playlist.getListId());
                }
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
            }
        }

        }
    }
}
