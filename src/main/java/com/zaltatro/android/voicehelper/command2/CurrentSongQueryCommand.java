/*
 * Answers what song is playing. The constructor snapshots the current song; get and getSong return
 * that snapshot, and getReply builds the answer from it. execute checks the player separately,
 * returning 5 when there is no current music wrapper and 1 otherwise, and isFinal is always false.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.voicehelper.command.Provider;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.json.JSONObject;

public class CurrentSongQueryCommand extends BaseCommand implements Provider {
    private KGSong currentSong;


    @Override
    public Object get() {
        return getSong();
    }

    public CurrentSongQueryCommand(SemanticResult result, JSONObject json) {
        super(result, json);
        // Read once here, so a track change after construction is not reflected in getSong or
        // getReply.
        currentSong = PlaybackServiceUtil.getCurKGSong();
    }

    @Override
    public int execute(Context context) {
        if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
            return 5;
        }
        return 1;
    }

    public KGSong getSong() {
        return currentSong;
    }


    @Override
    public String getReply() {
        if (currentSong != null && currentSong.getSongName() != null) {
            String reply = super.getReply();
            if (!TextUtils.isEmpty(reply) && reply.contains("#song#")) {
                // The reply template is used only when it contains #song#, and #singer# is
                // replaced in the same pass. A template without #song# is dropped for a fixed
                // sentence naming the singer and then the song.
                reply = reply.replace("#singer#", currentSong.getSingerName()).
                        replace("#song#", currentSong.getSongName());
            } else {
                reply = "为您播放的是" + currentSong.getSingerName() + "的" + currentSong.getSongName();
            }
            return reply;
        } else {
            // With no song, an empty queue gives a prompt to start playback, and a non-empty queue
            // gives a not-found answer.
            if (PlaybackServiceUtil.getQueueSize() < 1) {
                return "当前没有播放歌曲，请点击播放";
            } else {
                return "未找到对应歌曲";
            }
        }
    }

    @Override
    public boolean isFinal() {
        return false;
    }

}
