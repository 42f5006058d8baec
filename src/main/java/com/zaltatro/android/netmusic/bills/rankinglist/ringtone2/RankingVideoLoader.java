package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.content.Context;

import com.zaltatro.android.app.fanxing.api.FanxingApi;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import rx.Observable;
import rx.functions.Func0;

/**
 * Reads one page of the video chart (the video ranking page): the videos of the chart's volume,
 * read as the live-video lists read their answers (status, and data.list on status 1). Nothing is
 * sent until the observable is subscribed to; a failed request or answer ends it with an error.
 */
public class RankingVideoLoader {

    public static final ConfigKey URL = new ConfigKey("listen.rank.video_list_url");

    private final Context context;
    /** The chart volume asked for; -1 asks for the current one. */
    private final int volumeId;

    public RankingVideoLoader(Context context, int volumeId) {
        this.context = context;
        this.volumeId = volumeId;
    }

    /** The page (from 1) of the chart. */
    public Observable<FanxingRoomInfo> setPage(final int page) {
        return Observable.defer(new Func0<Observable<FanxingRoomInfo>>() {
            @Override
            public Observable<FanxingRoomInfo> call() {
                try {
                    return Observable.just(load(page));
                } catch (Exception e) {
                    return Observable.error(e);
                }
            }
        });
    }

    private FanxingRoomInfo load(int page) throws Exception {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        if (volumeId >= 0) {
            params.put("volid", volumeId);
        }
        params.put("page", page);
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
        FanxingRoomInfo info = new FanxingRoomInfo();
        new FanxingApi().parseResponse(page, info, content[0] == null ? null
                : new String(content[0], StandardCharsets.UTF_8), 0, false);
        return info;
    }
}
