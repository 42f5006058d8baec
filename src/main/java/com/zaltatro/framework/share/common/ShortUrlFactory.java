package com.zaltatro.framework.share.common;

import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.utils.CurrentUserIdProvider;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.link.ShareSender;

/**
 * The short links of songs: the song's share page for a channel, shortened for the signed-in user.
 * Synchronous: call it off the main thread.
 */
public final class ShortUrlFactory {
    private ShortUrlFactory() {
    }

    public static ShareSender.ShareSendResult createSongUrl(ShareSong song, String channel) {
        return new ShareSender().send(ShareTextBuilder.buildSongShareUrl(song, channel), song.hashValue,
                CurrentUserIdProvider.getUserId());
    }

    public static ShareSender.ShareSendResult shortenSongUrl(ShareSong song, String channel) {
        return createSongUrl(song, channel);
    }

    public static ShareSender.ShareSendResult createShareResult(ShareSong song, String channel) {
        return createSongUrl(song, channel);
    }
}
