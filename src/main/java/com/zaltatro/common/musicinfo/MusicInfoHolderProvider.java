package com.zaltatro.common.musicinfo;

import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Builds the MusicInfoHolder of the song that plays now.
 */
public class MusicInfoHolderProvider {

    /** The current song's info, or null when nothing is queued. */
    public static MusicInfoHolder get() {
        KGMusicWrapper current = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (current == null) {
            return null;
        }
        MusicInfoHolder holder = new MusicInfoHolder();
        holder.hash = current.getHashValue();
        holder.mixId = current.getMixId();
        holder.displayName = current.getDisplayName();
        holder.duration = PlaybackServiceUtil.getDuration();
        holder.position = PlaybackServiceUtil.getCurrentPosition();
        holder.playing = PlaybackServiceUtil.isPlaying();
        return holder;
    }
}
