/*
 * Handles Flutter calls that control the main music player: loading and inserting songs, play,
 * pause, toggle, stop, previous, status and current song. Song-list changes are not applied here.
 * They are posted on EventBus as PageInfo or SongListState for subscribers to act on. Starting
 * playback or changing lists pauses the second player first. Only setData, playStatus and info
 * reply through result, and the other matched branches return true without answering.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import com.zaltatro.android.app.player.sv.PlayStateLocker;
import com.zaltatro.android.app.remixflutter.model.PageInfo;
import com.zaltatro.android.app.remixflutter.model.SongListState;
import com.zaltatro.android.app.remixflutter.view.RemixPlayerPageFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkHandler {

    public static boolean handlePlayerCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("MusicPlayer_setData")) {
            ArrayList songs = call.argument("songs");
            String specialGlobalId = call.argument("special_global_id");
            // source defaults to 0 when absent, while index is unboxed directly from the argument.
            int index = call.argument("index");
            int source = 0;
            if(call.hasArgument("source")){
                source = call.argument("source");
            }
            if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
                PlaybackServiceUtil.pauseKGSecondPlayer();
            }
            // The reply true is sent right after posting, before any subscriber has handled the
            // event.
            EventBus.getDefault().post(new PageInfo(songs, index, specialGlobalId, source));
            result.success(true);
            return true;
        }

        if (call.method.equals("MusicPlayer_insertData")) {
            ArrayList songs = call.argument("songs");
            boolean playNow = call.argument("playNow");
            if (PlaybackServiceUtil.isSecondPlayerPlaying()) {
                PlaybackServiceUtil.pauseKGSecondPlayer();
            }
            EventBus.getDefault().post(new SongListState(songs, playNow));
            return true;
        }

        // When playing, the lock is taken and playback is paused. Otherwise a prepared source is
        // resumed, or, if isQueueEmpty is true, music type 0 is set and the queue is played. In
        // any other case nothing happens.
        if (call.method.equals("MusicPlayer_playToggle")) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlayStateLocker.getInstance().acquireLock();
                PlaybackServiceUtil.pause(1);
            } else {
                if (PlaybackServiceUtil.isDataSourcePrepared()) {
                    if(PlaybackServiceUtil.isSecondPlayerPlaying()){
                        PlaybackServiceUtil.pauseKGSecondPlayer();
                    }
                    PlaybackServiceUtil.resumePlay(1);
                } else if (PlaybackServiceUtil.isQueueEmpty()){
                    PlaybackServiceUtil.setMusicType(0);
                    PlaybackServiceUtil.playFromQueue(1);
                }
            }
            return true;
        }

        if (call.method.equals("MusicPlayer_play")) {
            if (PlaybackServiceUtil.isDataSourcePrepared()) {
                if(PlaybackServiceUtil.isSecondPlayerPlaying()){
                    PlaybackServiceUtil.pauseKGSecondPlayer();
                }
                PlaybackServiceUtil.resumePlay(1);
            } else if(PlaybackServiceUtil.isQueueEmpty()){
                PlaybackServiceUtil.setMusicType(0);
                PlaybackServiceUtil.playFromQueue(1);
            }
            return true;
        }

        if (call.method.equals("MusicPlayer_pause")) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlayStateLocker.getInstance().acquireLock();
                // Unlike the toggle branch, this one sets the key-188 preference before pausing,
                // and only when the player was actually playing.
                UserPrefs.setKey188Enabled(true);
                PlaybackServiceUtil.pause(1);
            }
            return true;
        }

        if (call.method.equals("MusicPlayer_stop")) {
            UserPrefs.setKey188Enabled(true);
            PlaybackServiceUtil.stopPlay(1);
            return true;
        }

        // Despite its name, this branch opens RemixPlayerPageFragment and does not change the
        // track.
        if (call.method.equals("MusicPlayer_playNext")) {
            FragmentLauncher.startFragment(RemixPlayerPageFragment.class, null, true);
            return true;
        }

        if (call.method.equals("MusicPlayer_playPrevious")) {
            if (PlaybackServiceUtil.isInitialized()) {
                PlaybackServiceUtil.playPrevious(120);
            }
            return true;
        }

        if (call.method.equals("MusicPlayer_playStatus")) {
            int status = PlaybackServiceUtil.getPlayState();
            int kgStatus = 0;
            // Maps service states to channel codes: 0→4, 6→2, 5→1, 8→3, 7→5, and any other state
            // stays 0. For example, state 5 replies {"playStatus":1}.
            switch (status) {
                case 0:
                    kgStatus = 4;
                    break;
                case 6:
                    kgStatus = 2;
                    break;
                case 5:
                    kgStatus = 1;
                    break;
                case 8:
                    kgStatus = 3;
                    break;
                case 7:
                    kgStatus = 5;
                    break;

            }
            HashMap<String,Integer> res = new HashMap<>();
            res.put("playStatus",kgStatus);
            result.success(res);
            return true;
        }

        if (call.method.equals("MusicPlayer_info")) {
            HashMap<String, Object> res = new HashMap<>();
            // When the service is not initialized or has no current song, Flutter receives an
            // empty map.
            if (PlaybackServiceUtil.isInitialized()) {
                KGSong kgSong = PlaybackServiceUtil.getCurKGSong();
                if (kgSong != null) {
                    res.put("currentSong", kgSong.toMap());
                }
            }

            result.success(res);
            return true;
        }
        return false;
    }

}
