package com.zaltatro.android.app.msgchat.content;

import com.zaltatro.android.common.entity.KGSong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message type 208, a shared song: its hash, name, singer, mix id and length, which the chat's
 * song cell plays from; the list shows "[歌曲]" with the name.
 */
public class SongMsg extends BaseContentMsg {

    private String songName;
    private String singerName;
    private long mixId;
    private long duration;

    public SongMsg(String message) {
        super(message);
    }

    public SongMsg(KGSong song, int type, String label, int source, String path, int sourceType) {
        msgType = 208;
        this.label = label;
        songName = song.getSongName();
        singerName = song.getSingerName();
        mixId = song.getMixId();
        duration = song.getDuration();
        alert = "[歌曲]" + song.getDisplayName();
        entrance = type;
        this.source = source;
        hash = song.getHashValue();
        this.sourceType = sourceType;
    }

    public static String create(KGSong song, int type, String label, int source, String path, int sourceType) {
        return new SongMsg(song, type, label, source, path, sourceType).buildJson();
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
            jb.put("songname", songName);
            jb.put("singername", singerName);
            jb.put("mixsongid", mixId);
            jb.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            songName = jb.optString("songname");
            singerName = jb.optString("singername");
            mixId = jb.optLong("mixsongid");
            duration = jb.optLong("duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
