/*
 * Plays the user's "我喜欢" playlist from a random start position. The constructor loads the
 * playlist's songs once and converts each one to KGMusic. execute, isFinal and getReply depend on
 * that array and on a fresh login check. execute passes the array, start index and playlist id to
 * the playback service, with an initiator and fees listener taken from the activity when possible.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ShuffleCommand extends BaseCommand {


    /**
     * Stays 0 when no user is logged in or the playlist is not found.
     */
    private int playlistId;
    /**
     * Null when there is no user, no playlist or no songs, which makes execute return 5.
     */
    private KGMusic[] favoriteSongs;

    public ShuffleCommand(SemanticResult semanticResult, JSONObject json) {
        super(semanticResult, json);
        // 随机播放我喜欢，加载所有我喜欢的音乐

        if (UserPrefs.hasValidUser()) {
            Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            if (playlist != null) {
                playlistId = playlist.getListId();
                List<CloudMusicItem> songList = PlaylistSongDao.getPlaylistSongs(playlistId, SourcePathTracer.defaultPath);
                FeesManager.FeeResult batch = FeesManager.getInstance().createRequest(songList);
                batch.setShowDialog(true);

                if (songList != null && songList.size() > 0) {
                    favoriteSongs = new KGMusic[songList.size()];
                    for (int i = 0; i < songList.size(); i++) {
                        KGMusic music = songList.get(i).toKGMusic();
                        favoriteSongs[i] = music;
                    }
                }


            }

        }

    }

    @Override
    public int execute(Context context) {
        if (!UserPrefs.hasValidUser()) {
            return 2;
        }
        if (favoriteSongs == null || favoriteSongs.length == 0) {
            return 5;
        }

        Random random = new Random();
        // nextInt gives 0 to n-1, so sort is 1 to n, and n wraps to 0. For n = 3, the draws 0, 1
        // and 2 give starts 1, 2 and 0, so each index is equally likely.
        int sort = random.nextInt(favoriteSongs.length) + 1;
        if (sort >= favoriteSongs.length) {
            sort = 0;
        }

        Initiator initiator;
        MusicFeesListener listener;
        // Inside an activity, its face key and fee delegate are used; otherwise PlaybackHelper
        // supplies the default key and listener.
        if (context instanceof AbsBaseActivity) {
            AbsBaseActivity activity = (AbsBaseActivity) context;
            initiator = Initiator.of(activity.getFaceKey());
            listener = activity.getMusicFeesDelegate();
        } else {
            initiator = Initiator.of(PlaybackHelper.getDefaultKey());
            listener = PlaybackHelper.getFeesListener();
        }
        PlaybackServiceUtil.playSongs(
                context,
                favoriteSongs,
                sort,
                playlistId,
                initiator,
                listener,
                true);
        return 1;
    }

    @Override
    public boolean isFinal() {
        // False only when there is no valid user; an empty playlist still counts as final.
        if (!UserPrefs.hasValidUser()) {
            return false;
        }

        return true;
    }

    @Override
    public String getReply() {

        if (!UserPrefs.hasValidUser()) {
            return "请登录后再操作";
        }

        // The reply follows the same two checks as execute, so a 2 goes with the login prompt and
        // a 5 with the no-favourites message.
        if (favoriteSongs == null || favoriteSongs.length == 0) {
            return "您还没有收藏的歌曲";
        }
        return "好的";
    }
}
