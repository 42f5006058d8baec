package com.zaltatro.framework.netmusic.search.protocol;

import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.converter.gson.GsonConverterFactory;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.netmusic.entity.MusicResponse;
import com.zaltatro.framework.netmusic.entity.SongGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Searches songs by keyword, a page of PAGE_SIZE at a time, the way SearchSuggestProtocol asks for
 * the keyword suggestions. The address comes from the config key song_search_url. tag narrows
 * the search to a tag ("" for none), correct lets the server correct a misspelt keyword, and
 * fromHistory and searchId tell the server where the search came from; all go with the request.
 */
public class SearchRequest {
    private static final ConfigKey SONG_SEARCH_URL = new ConfigKey("song_search_url");
    public static final int PAGE_SIZE = 20;
    /** MusicResponse's state when the keyword found nothing. */
    public static final int STATE_NOTHING_FOUND = 145;

    /**
     * Blocks until the server answers. Null for an empty keyword; a response that is not a success
     * when the request failed or was refused; otherwise one song group per song found.
     */
    public static MusicResponse searchSongs(String keyword, int page, String tag, boolean correct,
                                            boolean fromHistory, String searchId) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        SearchApi api = new Retrofit.Builder().b("SONG_SEARCH").a(GsonConverterFactory.create())
                .a(NetworkUtils.resolveUrl(SONG_SEARCH_URL, "http://songsearch.example/v1/song"))
                .a().b().a(SearchApi.class);
        Map<String, String> query = ApiParams.create().putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putParam("keyword", keyword)
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(PAGE_SIZE))
                .putParam("tag", tag == null ? "" : tag)
                .putParam("iscorrection", correct ? "1" : "0")
                .putParam("from_history", fromHistory ? "1" : "0")
                .putParam("search_id", searchId == null ? "" : searchId)
                .getParams();
        MusicResponse response = new MusicResponse();
        response.setKeyword(keyword);
        response.setSearchId(searchId);
        try {
            Response<SearchResult> reply = api.search(query).execute();
            SearchResult result = reply == null ? null : reply.body();
            if (result == null || result.status != 1 || result.data == null) {
                response.setSuccess(false);
                return response;
            }
            ArrayList<SongGroup> groups = new ArrayList<>();
            if (result.data.lists != null) {
                for (SongEntry entry : result.data.lists) {
                    if (entry == null || TextUtils.isEmpty(entry.hash)) {
                        continue;
                    }
                    SongGroup group = new SongGroup();
                    group.setSong(entry.toSong());
                    groups.add(group);
                }
            }
            response.setSuccess(true);
            response.setTotal(result.data.total);
            response.setSongGroups(groups);
            response.setNoMore(page * PAGE_SIZE >= result.data.total);
            if (result.data.total == 0) {
                response.setState(STATE_NOTHING_FOUND);
            }
            response.setTimestamp(result.servertime);
            return response;
        } catch (Exception e) {
            response.setSuccess(false);
            return response;
        }
    }

    /** Gson fills these fields by name from the reply's JSON keys. */
    public static class SearchResult implements INotObfuscateEntity {
        int status;
        long servertime;
        SearchData data;
    }

    public static class SearchData implements INotObfuscateEntity {
        int total;
        List<SongEntry> lists;
    }

    /** A song found: its names, file hash, length in seconds, album and mixed-song id. */
    public static class SongEntry implements INotObfuscateEntity {
        String songname;
        String singername;
        String filename;
        String hash;
        long duration;
        String album_name;
        String album_id;
        long mixsongid;

        KGSong toSong() {
            KGSong song = new KGSong("搜索");
            song.setSongName(songname);
            song.setSingerName(singername);
            song.setDisplayName(!TextUtils.isEmpty(filename) ? filename
                    : (TextUtils.isEmpty(singername) ? songname : singername + " - " + songname));
            song.setHashValue(hash);
            song.setDuration(duration * 1000);
            song.setAlbumName(album_name);
            song.setAlbumId(album_id);
            song.setMixId(mixsongid);
            return song;
        }
    }

    public interface SearchApi {
        @GET
        Call<SearchResult> search(@QueryMap Map<String, String> query);
    }
}
