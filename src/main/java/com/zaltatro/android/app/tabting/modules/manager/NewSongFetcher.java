/*
 * Fetches new-song data synchronously through the shared recommendation endpoint. fetchNewSong
 * fills a TrackInfoCommand from stored preferences and the selected tags, turns it into request
 * JSON through NewSongProtocolHelper, wraps that in a one-element "requests" array and posts it
 * with RecAllProtocol. The returned entries are searched for a newsong entry, whose data is
 * returned; if there is none, the result is null.
 */
package com.zaltatro.android.app.tabting.modules.manager;

import com.zaltatro.android.app.tabting.protocol.NewSongProtocolHelper;
import com.zaltatro.android.app.tabting.x.queue.data.command.TrackInfoCommand;
import com.zaltatro.android.app.tabting.x.feed.data.response.BaseResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.NewSongResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.PageData;
import com.zaltatro.android.app.tabting.request.RecAllProtocol;
import com.zaltatro.android.recommend.SongLabelHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新歌接口数据请求
 */
public class NewSongFetcher {
    /**
     * Used both to build the request JSON and to parse the matching newsong response.
     */
    private NewSongProtocolHelper paramsFactory;
    private RecAllProtocol requestHelper;

    public NewSongFetcher() {
        paramsFactory = new NewSongProtocolHelper();
        requestHelper = new RecAllProtocol();
    }

    private JSONObject buildParams(int id, long timestamp, int offset, int limit, String title, String artist, int volume) {
        return paramsFactory.getRequestJson(
                id,
                timestamp,
                offset,
                limit,
                title,
                artist,
                volume
                );
    }

    /**
     * Limit is fixed at 1 and id at 0. The timestamp is the stored new-song since id (default 0),
     * and title and artist take the currently selected language and style tags.
     */
    private TrackInfoCommand buildRequestEntity(int offset, int volume) {
        TrackInfoCommand entity = new TrackInfoCommand();
        entity.setLimit(1)
                .setTimestamp(PreferenceStore.getNewSongSinceId(0))
                .setTitle(SongLabelHelper.getSelectedLangTag())
                .setArtist(SongLabelHelper.getSelectedStyleTag())
                .setId(0)
                .setOffset(offset)
                .setVolume(volume);

        return entity;
    }

    public AlbumSongsResult fetchNewSong(boolean refresh, boolean volume) {
        // The network call blocks, so calling this from the main thread throws a RuntimeException.
        if(Thread.currentThread() == KGCommonApplication.getMainThread()){
            throw new RuntimeException("必须在子线程执行！");
        }

        // Example: refresh false and volume true give offset 1 and volume 1; refresh true always
        // gives offset 0.
        int offset = refresh ? 0 : 1;
        int v = volume ? 1 : 0;
        TrackInfoCommand request = buildRequestEntity(offset, v);

        JSONObject reqParamsJson = buildParams(
                request.getId(),
                request.getTimestamp(),
                offset, request.getLimit(),
                request.getTitle(),
                request.getArtist(),
                request.getVolume());

        // 构造请求参数
        JSONObject rec = new JSONObject();
        try {
            JSONArray reqs = new JSONArray();
            reqs.put(reqParamsJson);
            // If this put fails, the exception is only printed and the body is sent without a
            // requests key.
            rec.put("requests", reqs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 执行请求
        String paramsJson = rec.toString();
        PageData responseEntity = requestHelper.requestRecAll(paramsJson);

        // errorCode 1 marks success. Any other response, or null entries, falls through to null.
        if(responseEntity!=null && responseEntity.errorCode==1 && responseEntity.entries!=null){
            List<BaseResponse> responseList = responseEntity.entries;
            if(responseList!=null && responseList.size()>0){
                for(BaseResponse response : responseList){
                    String type = response.type;
                    switch (type){
                        // The first newsong entry wins: it is parsed by paramsFactory before its
                        // data is returned, and later entries are not read.
                        case "newsong":{
                            NewSongResponse songResponse = (NewSongResponse) response;
                            paramsFactory.parseResponse(songResponse);
                            return songResponse.data;
                        }
                    }
                }

            }
        }

        return null;
    }
}
