package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The discovery page's requests: the page of tag sections, the child tags of a tag, and a tag's
 * songs, playlists and albums, a page at a time. Each blocks: call it off the main thread.
 */
public class DiscoveryApi {

    public static final ConfigKey PAGE_URL = new ConfigKey("listen.discovery.page_url");
    public static final ConfigKey TAGS_URL = new ConfigKey("listen.discovery.tag_children_url");
    public static final ConfigKey TAG_SONGS_URL = new ConfigKey("listen.discovery.tag_songs_url");
    public static final ConfigKey TAG_SPECIALS_URL = new ConfigKey("listen.discovery.tag_specials_url");
    public static final ConfigKey TAG_ALBUMS_URL = new ConfigKey("listen.discovery.tag_albums_url");

    private static final int PAGE_SIZE = 30;

    private final Context context;
    private int requestSource;
    private String extraInfo;

    public DiscoveryApi(Context context) {
        this.context = context;
    }

    /** The page that asks, as the server counts its sources. */
    public void setRequestSource(int requestSource) {
        this.requestSource = requestSource;
    }

    /** What the songs of the next request carry for their play queue (e.g. the tag they came from). */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** A page of a tag's songs. */
    public static class SongResult {
        public boolean success;
        public int total;
        public List<KGSong> songs = new ArrayList<>();
    }

    /** A page of a tag's albums. */
    public static class AlbumResult {
        public boolean success;
        public int total;
        public List<SingerAlbum> albums = new ArrayList<>();
    }

    /** The sections of a page of the discovery categories (page counts from 0); null when the request failed. */
    public DiscoveryData fetchPage(int page) {
        Hashtable<String, Object> params = baseParams();
        params.put("page", page);
        return parseSections(get(PAGE_URL, params));
    }

    /** The child tags of a tag, as sections; null when the request failed. */
    public DiscoveryData requestTags(int tagId) {
        Hashtable<String, Object> params = baseParams();
        params.put("tagid", tagId);
        return parseSections(get(TAGS_URL, params));
    }

    /** A page (from 1) of a tag's songs; each song is counted under sourcePath. */
    public SongResult requestSongs(Context context, int songTag, int page, String sourcePath) {
        Hashtable<String, Object> params = baseParams();
        params.put("tagid", songTag);
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        SongResult result = new SongResult();
        JSONObject data = data(get(TAG_SONGS_URL, params));
        if (data == null) {
            return result;
        }
        result.success = true;
        result.total = data.optInt("total");
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject obj = info.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            KGSong song = DailyBillsParser.parseSong(obj, true, TextUtils.isEmpty(extraInfo) ? "" : extraInfo);
            song.setSource(sourcePath);
            result.songs.add(song);
        }
        return result;
    }

    /** A page (from 1) of the playlists of a tag (specialTag) under the tag page's tag. */
    public CategorySpecialResult requestSpecials(int specialTag, int page, int tagId) {
        Hashtable<String, Object> params = baseParams();
        params.put("tagid", specialTag);
        params.put("parent_tagid", tagId);
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        CategorySpecialResult result = new CategorySpecialResult();
        String body = get(TAG_SPECIALS_URL, params);
        if (body != null) {
            MvCategoryFetcher.CategoryResultParser.parse(body, result, page, extraInfo);
        }
        return result;
    }

    /** A page (from 1) of a tag's albums. */
    public AlbumResult requestAlbums(int albumTag, int page) {
        Hashtable<String, Object> params = baseParams();
        params.put("tagid", albumTag);
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        AlbumResult result = new AlbumResult();
        JSONObject data = data(get(TAG_ALBUMS_URL, params));
        if (data == null) {
            return result;
        }
        result.success = true;
        result.total = data.optInt("total");
        JSONArray info = data.optJSONArray("info");
        for (int i = 0; info != null && i < info.length(); i++) {
            JSONObject obj = info.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            SingerAlbum album = new SingerAlbum();
            album.setAlbumId(obj.optLong("albumid"));
            album.setAlbumName(obj.optString("albumname"));
            album.setSingerName(obj.optString("singername"));
            album.setImgUrl(obj.optString("imgurl"));
            album.setPublishTime(obj.optString("publishtime"));
            album.setIntro(obj.optString("intro"));
            result.albums.add(album);
        }
        return result;
    }

    private Hashtable<String, Object> baseParams() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(context));
        if (requestSource != 0) {
            params.put("source", requestSource);
        }
        return params;
    }

    /** The "data" of a status-1 answer; null for a failed or broken one. */
    private static JSONObject data(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            return json.optInt("status") == 1 ? json.optJSONObject("data") : null;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /** Sections of tags ("data": "list", each with an id, a name and its "tags"). */
    private static DiscoveryData parseSections(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            DiscoveryData result = new DiscoveryData();
            result.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                DiscoveryData.DiscoverySection section = new DiscoveryData.DiscoverySection();
                section.id = obj.optInt("id");
                section.sectionId = obj.optInt("section_id", section.id);
                section.title = obj.optString("name");
                section.iconUrl = obj.optString("icon");
                JSONArray tags = obj.optJSONArray("tags");
                for (int j = 0; tags != null && j < tags.length(); j++) {
                    JSONObject tag = tags.optJSONObject(j);
                    if (tag == null) {
                        continue;
                    }
                    DiscoveryData.DiscoverySection.DiscoveryItem item = new DiscoveryData.DiscoverySection.DiscoveryItem();
                    item.id = tag.optInt("id");
                    item.tagId = tag.optInt("tag_id", item.id);
                    item.name = tag.optString("tag_name");
                    item.title = item.name;
                    item.iconUrl = tag.optString("icon");
                    item.type = tag.optInt("type");
                    item.songTag = tag.optInt("song_tag_id");
                    item.specialTag = tag.optInt("special_tag_id");
                    item.albumTag = tag.optInt("album_tag_id");
                    item.hasNewBadge = tag.optInt("is_new");
                    item.hasHotBadge = tag.optInt("is_hot");
                    section.items.add(item);
                }
                result.sections.add(section);
            }
            return result;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private static String get(final ConfigKey url, Hashtable<String, Object> params) {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return url;
            }
        };
        request.setParams(params);
        final byte[][] content = new byte[1][];
        try {
            NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] bytes) {
                    content[0] = bytes;
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
        return content[0] == null ? null : new String(content[0], StandardCharsets.UTF_8);
    }
}
