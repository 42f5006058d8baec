package com.zaltatro.android.app.player;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.player.manager.Initiator;

/**
 * What the player pages hand to the download selector for the current song: who started it,
 * the song, and the absolute folder it is saved to.
 */
public class DownloadInfo {
    public KGMusic music;
    public String path;
    public Initiator initiator;
}
