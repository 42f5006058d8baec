package com.zaltatro.android.ugc.wusing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Answers the singing pages' questions: the local songs, the user's token, and sharing a page. */
public class WusingResponser {

    /** The local songs as a JSON array of {hash, name, singer, filename, duration}. */
    public String getSongList() {
        JSONArray songs = new JSONArray();
        List<LocalMusic> list = LocalMusicHelper.getLocalMusicList();
        if (list != null) {
            for (LocalMusic music : list) {
                JSONObject song = new JSONObject();
                try {
                    song.put("hash", music.getHashValue());
                    song.put("name", music.getSongName());
                    song.put("singer", music.getSingerName());
                    song.put("filename", music.getDisplayName());
                    song.put("duration", music.getDuration());
                } catch (JSONException e) {
                    continue;
                }
                songs.put(song);
            }
        }
        return songs.toString();
    }

    /** Shares the page that the JSON names (its "title", "content" and "url"). */
    public void share(Context context, Initiator initiator, String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            String title = json.optString("title");
            String text = (json.optString("content") + " " + json.optString("url")).trim();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(send, title);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (JSONException ignored) {
        }
    }

    /** The signed-in user's token ("" when signed out). */
    public String getToken() {
        String token = UserPrefs.getToken();
        return token == null ? "" : token;
    }
}
