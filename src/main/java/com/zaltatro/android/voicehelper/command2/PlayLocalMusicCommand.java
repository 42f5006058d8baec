/*
 * Plays the local tracks that match spoken conditions. The constructor collects the args array
 * into a type-to-value map and keeps the singer, song and language values. It then filters the
 * local music list through matchesSong into matchedSongs, which execute, getReply and isFinal all
 * read. An empty match list makes execute return 5 without playing, makes the reply say no local
 * song was found, and makes isFinal false.
 */
package com.zaltatro.android.voicehelper.command2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.data.MyMusicDataProvider;
import com.zaltatro.android.voicehelper.command.PlaybackHelper;
import com.zaltatro.android.voicehelper.model.SemanticResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayLocalMusicCommand extends BaseCommand {

    /**
     * Filled once in the constructor and never changed afterwards, so all three readers see the
     * same result.
     */
    private List<LocalMusic> matchedSongs = new ArrayList<>();
    private String singer;
    private String song;
    private String language;


    public PlayLocalMusicCommand(SemanticResult result, JSONObject json) {
        super(result, json);
        JSONArray jsonArray = getJson().optJSONArray("args");
        if (jsonArray != null && jsonArray.length() > 0) {
            // A repeated type overwrites the earlier value, so the last entry of each type wins.
            Map<String, String> args = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    args.put(object.optString("type"), object.optString("value"));
                }
            }
            singer = args.get("singer");
            song = args.get("song");
            language = args.get("language");
            if (DebugLog.enabled) {
                DebugLog.log("voice helper", "VoiceDingdangSdk 播放本地歌曲指令 条件：singer=" + singer + " song=" + song + " language=" + language);
            }
        }
        List<LocalMusic> musics = MyMusicDataProvider.getLocalMusicList();
        if (musics == null || musics.size() == 0) {
            // Falls back to a direct database read when the provider list is null or empty.
            musics = LocalMusicDao.getLocalMusicWithFile(3);
        }
        if (musics != null) {
            for (LocalMusic info : musics) {
                if (matchesSong(info)) {
                    matchedSongs.add(info);
                }
            }
        }
    }

    // An empty condition matches every song
    private boolean matchesSong(LocalMusic song) {
        // The parameter song shadows the field of the same name, so the spoken title is reached
        // only as this.song.
        boolean satisSinger = TextUtils.isEmpty(singer);
        if (!satisSinger && !TextUtils.isEmpty(song.getSingerName())) {
            satisSinger = song.getSingerName().contains(singer);
        }
        // A singer condition also passes if any entry of the singer list contains it. Failing
        // that, it passes if the song title contains it.
        if (!satisSinger && song.getSingerInfos() != null) {
            for (SingerInfo info : song.getSingerInfos()) {
                if (info.getName().contains(singer)) {
                    satisSinger = true;
                    break;
                }
            }
        }
        if (!satisSinger && !TextUtils.isEmpty(song.getSongName())) {
            satisSinger = song.getSongName().contains(singer);
        }

        // Matching uses String.contains, which is substring-based and case-sensitive: a spoken
        // title Love matches Love Story but not love.
        boolean satisfullsong = TextUtils.isEmpty(this.song) ||
                (!TextUtils.isEmpty(song.getSongName()) && song.getSongName().contains(this.song));


        boolean satisalnguage = TextUtils.isEmpty(language) ||
                (!TextUtils.isEmpty(song.getLanguage()) && song.getLanguage().contains(language));

        return satisSinger && satisfullsong && satisalnguage;
    }

    @Override
    public int execute(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "VoiceDingdangSdk 播放本地歌曲指令 ");
        }
        if (!matchedSongs.isEmpty()) {
            PlaybackHelper.playLocalSongs(context, matchedSongs);
            return 1;
        }
        return 5;
    }

    @Override
    public String getReply() {
        if (matchedSongs.isEmpty()) {
            return "暂未找到本地歌曲";
        } else {
            return "好的";
        }
    }

    @Override
    public boolean isFinal() {
        return !matchedSongs.isEmpty();
    }

}
