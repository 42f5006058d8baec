package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.classfication.fetch.AlbumSongListApi;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Reads one page of a chart issue's songs (the chart by its id and type, or a custom chart by its
 * issue alone). Blocks: call it off the main thread. The answer is the song list format of the
 * album lists ({"status":1,"data":{"total":..,"songs":[..]}}); the songs carry the page's source
 * (the chart's key). A failed request gives a result without songs.
 */
public class RankingSongRequest {

    public static final ConfigKey URL = new ConfigKey("listen.rank.song_url");
    private static final int DEFAULT_PAGE_SIZE = 30;

    private final Context context;
    private final int rankId;
    private final int rankType;
    private final String rankKey;
    private NetworkRequest2 networkRequest;

    /** A custom chart: its songs are asked for by issue alone. */
    public RankingSongRequest(Context context, String rankKey) {
        this(context, 0, 0, rankKey);
    }

    public RankingSongRequest(Context context, int rankId, int rankType, String rankKey) {
        this.context = context;
        this.rankId = rankId;
        this.rankType = rankType;
        this.rankKey = rankKey;
    }

    public AlbumSongsResult request(int page, String volumeId) {
        return request(page, DEFAULT_PAGE_SIZE, volumeId);
    }

    public AlbumSongsResult request(int page, int pageSize, String volumeId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        if (rankId > 0) {
            params.put("rankid", rankId);
            params.put("ranktype", rankType);
        }
        if (volumeId != null && volumeId.length() > 0) {
            params.put("volid", volumeId);
        }
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("plat", DisplayUtils.getPlatform(context));
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return URL;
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
        }
        networkRequest = NetworkManager.getInstance().getCurrentRequest();
        String text = content[0] == null ? null : new String(content[0], StandardCharsets.UTF_8);
        AlbumSongsResult result = AlbumSongListApi.parseAlbumSongs(text, rankKey, null);
        result.setPage(page);
        return result;
    }

    /** The request the last page went out as (its address, timing and status); null before one. */
    public NetworkRequest2 getRequest() {
        return networkRequest;
    }
}
