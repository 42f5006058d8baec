package com.zaltatro.framework.share.link;

import com.zaltatro.common.share.ShareTextBuilder;
import com.zaltatro.common.utils.EncodeUtils;

/**
 * The long links of the share pages (before {@link ShareLinkBuilder} shortens them): the share
 * page's address (setting share_song_base_url) with the item's type, ids and title and the channel
 * ("wechat", "qq_client", "link" ...) it is shared to as parameters.
 */
public final class ShareUrlBuilder {
    private ShareUrlBuilder() {
    }

    /** A playlist or album ("special"): its list type, id, songs version and share id. */
    public static String buildSpecialUrl(String channel, String type, String title, long cacheIds, int listType,
                                         int id, String shareId) {
        return page(type).add("title", title).add("cache_ids", cacheIds).add("list_type", listType)
                .add("id", id).add("shareid", shareId).add("chl", channel).toString();
    }

    /** A user's own playlist, with the cover the user picked. */
    public static String buildMyPlaylistUrl(String channel, String type, String title, long cacheIds, int listType,
                                            int coverId, String shareId) {
        return page(type).add("title", title).add("cache_ids", cacheIds).add("list_type", listType)
                .add("cover_id", coverId).add("shareid", shareId).add("chl", channel).toString();
    }

    public static String buildPlaylistUrl(String channel, String type, String title, long cacheIds, int listType,
                                          String shareId) {
        return page(type).add("title", title).add("cache_ids", cacheIds).add("list_type", listType)
                .add("shareid", shareId).add("chl", channel).toString();
    }

    /** A song by its id alone. */
    public static String buildSongUrlById(String channel, int id) {
        return page("song").add("id", id).add("chl", channel).toString();
    }

    public static String buildStatusUrl(String channel, int id) {
        return buildSongUrlById(channel, id);
    }

    /** A song by its id, hash and length, in the list it was shared from. */
    public static String buildSongUrl(String channel, int id, String shareId, String type, String title, int duration,
                                      String hash) {
        return page(type).add("id", id).add("shareid", shareId).add("title", title).add("duration", duration)
                .add("hash", hash).add("chl", channel).toString();
    }

    public static String buildSingerUrl(String type, String singerId, String singerName, String channel) {
        return page(type).add("singerid", singerId).add("singername", singerName).add("chl", channel).toString();
    }

    /** A chart: its id, kind and name (or issue). */
    public static String buildRankUrl(String type, String rankId, String rankType, String rankName, String channel) {
        return page(type).add("rankid", rankId).add("ranktype", rankType).add("rankname", rankName)
                .add("chl", channel).toString();
    }

    public static String buildMusicUrl(String type, String rankId, String rankType, String rankName, String channel) {
        return buildRankUrl(type, rankId, rankType, rankName, channel);
    }

    /** A list shared from the desktop app, by its list type, voice channel and id. */
    public static String buildPcListUrl(int listType, String voiceChannel, String listId) {
        return page("pclist").add("list_type", listType).add("voice_chl", voiceChannel).add("listid", listId).toString();
    }

    /** The desktop app's default list of a kind; extra is what the desktop app passed along. */
    public static String buildDefaultUrl(int listType, String extra, String specialId) {
        return page("pcdefault").add("list_type", listType).add("extra", extra).add("specialid", specialId).toString();
    }

    private static Query page(String type) {
        return new Query(ShareTextBuilder.getShareBaseUrl()).add("type", type);
    }

    private static final class Query {
        private final StringBuilder url;
        private boolean hasQuery;

        Query(String base) {
            url = new StringBuilder(base);
            hasQuery = base.indexOf('?') >= 0;
        }

        Query add(String key, Object value) {
            if (value == null) {
                return this;
            }
            if (!hasQuery) {
                url.append('?');
                hasQuery = true;
            } else if (url.charAt(url.length() - 1) != '?' && url.charAt(url.length() - 1) != '&') {
                url.append('&');
            }
            url.append(key).append('=').append(EncodeUtils.urlEncode(String.valueOf(value)));
            return this;
        }

        @Override
        public String toString() {
            return url.toString();
        }
    }
}
