package com.zaltatro.android.app.msgchat.revenuechat.entity;

import com.zaltatro.android.common.entity.KGSong;

/**
 * The song that a song card of a service chat (jump type 19) names: the card's title and subtitle,
 * and the song of the jump's parameters (hash, name, singer, mixsongid, duration in seconds).
 */
public class RevenueChatSongEntity {
    public final String title;
    public final String subtitle;
    public final String hash;
    public final String songName;
    public final String singerName;
    public final long mixId;
    public final int duration;

    public RevenueChatSongEntity(RevenueChatMsgEntity entity) {
        title = entity.getCardTitle();
        subtitle = entity.getCardSubtitle();
        hash = entity.getStringValue("hash");
        songName = entity.getStringValue("name");
        singerName = entity.getStringValue("singer");
        mixId = entity.getLongValue("mixsongid");
        duration = entity.getInt("duration");
    }

    /** The song to play: "singer - name" as its display name. */
    public KGSong toSong() {
        KGSong song = new KGSong("消息中心/客服私聊");
        song.setHashValue(hash);
        song.setSongName(songName);
        song.setArtistName(singerName);
        song.setDisplayName(singerName == null || singerName.length() == 0 ? songName : singerName + " - " + songName);
        song.setMixId(mixId);
        song.setDuration(duration * 1000L);
        return song;
    }
}
