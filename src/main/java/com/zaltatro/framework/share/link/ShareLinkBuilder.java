package com.zaltatro.framework.share.link;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The short links the share panels hand out, from the short-link service of {@link ShareSender}:
 * of a share page's long link, of a user's own playlist (which the service first checks), and of
 * a song or picture given by its name, hash and size for one channel.
 */
public class ShareLinkBuilder {

    /** A short-link result as the panels read it. */
    public static class ShareParam extends ShareSender.ShareSendResult {
    }

    private final ShareSender sender = new ShareSender();

    public ShareParam shortenUrl(String longUrl, long userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("url", longUrl);
        return sender.request(params, userId, new ShareParam());
    }

    public ShareParam build(String longUrl, long userId) {
        return shortenUrl(longUrl, userId);
    }

    public ShareParam buildShareLink(String longUrl, long userId) {
        return shortenUrl(longUrl, userId);
    }

    /** The short link of the long link of a user's own playlist. */
    public ShareParam shortenMyPlaylistUrl(String longUrl, long userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("url", longUrl);
        params.put("type", "myplaylist");
        return sender.request(params, userId, new ShareParam());
    }

    public ShareParam shortenPlaylistUrl(String longUrl, long userId) {
        return shortenMyPlaylistUrl(longUrl, userId);
    }

    public ShareParam buildMyPlaylistLink(String longUrl, long userId) {
        return shortenMyPlaylistUrl(longUrl, userId);
    }

    /**
     * The short link of the share page of one item (a song, a lyric picture, a screenshot) given by
     * its URL-encoded name, its hash or address, its size (bytes or milliseconds) and the channel.
     */
    public ShareParam build(String encodedName, String hash, long size, String channel, long userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("filename", encodedName);
        params.put("hash", hash);
        params.put("size", String.valueOf(size));
        params.put("share_chl", channel);
        return sender.request(params, userId, new ShareParam());
    }

    /**
     * The short link of a song's share page given by its URL-encoded name and hash, with the
     * song's extra query text ("k=v&k2=v2", null when none) and the channel.
     */
    public ShareParam buildShareLink(String encodedName, String hash, String extraParam, String channel, long userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("filename", encodedName);
        params.put("hash", hash);
        if (extraParam != null) {
            for (String pair : extraParam.split("[&?]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        params.put("share_chl", channel);
        return sender.request(params, userId, new ShareParam());
    }

    public ShareParam assemblingParams(String encodedName, String hash, long size, String channel, long userId) {
        return build(encodedName, hash, size, channel, userId);
    }

    public ShareParam requestShortUrl(String encodedName, String hash, long size, String channel, long userId) {
        return build(encodedName, hash, size, channel, userId);
    }

    /**
     * Asks the service whether the user's own playlist (its list type, id, songs version and
     * cover) may be shared, which puts its current songs on the share page: 1 when it may, 0 when
     * not, -1 when the service could not be asked.
     */
    public int verifyPlaylistShare(int listType, String listId, long cacheIds, int coverId, long userId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "myplaylist");
        params.put("list_type", String.valueOf(listType));
        params.put("listid", listId);
        params.put("cache_ids", String.valueOf(cacheIds));
        params.put("cover_id", String.valueOf(coverId));
        params.put("action", "check");
        try {
            JSONObject answer = sender.post(params, userId);
            return answer != null && answer.optInt("status") == 1 ? 1 : 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int checkMyPlaylist(int listType, String listId, long cacheIds, int coverId, long userId) {
        return verifyPlaylistShare(listType, listId, cacheIds, coverId, userId);
    }

    public int syncPlaylist(int listType, String listId, long cacheIds, int coverId, long userId) {
        return verifyPlaylistShare(listType, listId, cacheIds, coverId, userId);
    }
}
