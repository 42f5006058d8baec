/*
 * Answers which song played before the current one by reading the play history. The constructor
 * looks up the song id of the earlier record in KGMusicDao and keeps the result. get and getSong
 * return it, execute returns 5 when none was found and 1 otherwise, and getReply speaks it.
 * isFinal is always false.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.android.voicehelper.command.Provider;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGMusicDao;

import java.util.List;

import org.json.JSONObject;

public class PreviousSongQueryCommand extends BaseCommand implements Provider {
    private KGMusic lastSong;


    @Override
    public Object get() {
        return getSong();
    }

    public PreviousSongQueryCommand(SemanticResult result, JSONObject json) {
        super(result, json);
        // the second most recently played entry is the previous song

        List<PlayRecord> songList = DownloadCacheDao.getRecentPlayed(2);
        // With fewer than two records lastSong stays null, and it also stays null when the id
        // lookup returns null.
        if (songList.size() > 1) {
            PlayRecord recentItem = songList.get(1);
            if (recentItem != null) {
                lastSong = KGMusicDao.getKGMusicById(recentItem.getSongId());
            }
        }
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 查询上一首 ");
        }
        if (lastSong == null) {
            return 5;
        }
        return 1;
    }

    public KGMusic getSong() {
        return lastSong;
    }


    @Override
    public String getReply() {
        if (lastSong != null) {
            String reply = super.getReply();
            // The template is used only if it holds #song#; otherwise a fixed sentence names the
            // singer and then the song.
            if (!TextUtils.isEmpty(reply) && reply.contains("#song#")) {
                reply = reply.replace("#singer#", lastSong.getSingerName()).
                        replace("#song#", lastSong.getSongName());
            } else {
                reply = "上一首为您播放的是" + lastSong.getSingerName() + "的" + lastSong.getSongName();
            }
            return reply;
        } else {
            return "未找到对应歌曲";
        }
    }

    @Override
    public boolean isFinal() {
        return false;
    }

}
