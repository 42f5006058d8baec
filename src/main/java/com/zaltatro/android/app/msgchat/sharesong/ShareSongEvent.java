package com.zaltatro.android.app.msgchat.sharesong;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;

/**
 * Posted on the EventBus when a song is picked to share in a chat: the song in whichever form the
 * picking page had it (one of the song fields is set), for which chat, and what to show.
 */
public class ShareSongEvent {
    /** What the pick is for; the song pickers send 4. */
    public int type;
    /** Which page the song was picked on. */
    public int sourceType;
    /** The chat partner the song goes to. */
    public long targetUserId;

    public KGSong kgSong;
    public KGSong song;
    public KGMusic kgMusic;
    public KGMusic songItem;
    public KGMusic musicItem;
    public LocalMusic localMusic;

    /** Whether the share panel shows, and the message it shows with the song. */
    public boolean show;
    public String message;
}
