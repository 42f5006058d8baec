package com.zaltatro.framework.share.common;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.share.countersign.error.CountersignErrors;
import com.zaltatro.android.share.countersign.request.CountersignRequest;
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

    /**
     * Shares request's song to other apps (the system share sheet): its name, the service's text or
     * the subtitle, and the short form of longUrl. Synchronous: call it off the main thread.
     *
     * @throws CountersignErrors.NotShareable the song may not be shared
     * @throws CountersignErrors.NotAvailable the link service gave no link
     */
    public static void shareWithShortUrl(Context context, CountersignRequest request, String longUrl)
            throws CountersignErrors.NotShareable, CountersignErrors.NotAvailable {
        ShareSender.ShareSendResult result = new ShareSender().send(longUrl, request.getHash(),
                CurrentUserIdProvider.getUserId());
        if (result.status == ShareSender.CODE_NOT_SHAREABLE) {
            throw new CountersignErrors.NotShareable(request.getFileName());
        }
        if (result.status != ShareSender.CODE_OK || TextUtils.isEmpty(result.shortUrl)) {
            throw new CountersignErrors.NotAvailable("no short link for " + request.getFileName());
        }
        String text = !TextUtils.isEmpty(result.shareText) ? result.shareText : request.getSubtitle();
        ShareUtils.shareCustom(context, request.getFileName(), text, null, result.shortUrl);
    }

    /** The same, with the song's own share page for other apps. */
    public static void shareWithShortUrl(Context context, CountersignRequest request)
            throws CountersignErrors.NotShareable, CountersignErrors.NotAvailable {
        shareWithShortUrl(context, request, ShareTextBuilder.buildSongShareUrl(request.getSong(), ShareUtils.CHANNEL_OTHER));
    }
}
