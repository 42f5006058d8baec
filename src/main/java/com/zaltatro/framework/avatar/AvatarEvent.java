package com.zaltatro.framework.avatar;

import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;

import java.util.ArrayList;

/**
 * Tells the lyric pages (over EventBus) that the singer pictures of a song changed: the song's key,
 * the picture now shown, the player's background style, the singer and the song's authors, and the
 * folder the new full-screen pictures were saved under.
 */
public class AvatarEvent {
    public String songKey;
    public String avatarPath;
    public PlayStateHolder.BackgroundStyle type;
    public String singerName;
    public ArrayList<AuthorBaseInfo> authorList;
    public String source;

    public AvatarEvent(String songKey, String avatarPath, PlayStateHolder.BackgroundStyle type, String singerName,
                       ArrayList<AuthorBaseInfo> authorList, String source) {
        this.songKey = songKey;
        this.avatarPath = avatarPath;
        this.type = type;
        this.singerName = singerName;
        this.authorList = authorList;
        this.source = source;
    }
}
