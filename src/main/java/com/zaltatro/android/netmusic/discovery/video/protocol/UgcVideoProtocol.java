package com.zaltatro.android.netmusic.discovery.video.protocol;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.common.network.ApiParams;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A page of the videos a user uploaded (UGC), of a chosen size, from the same address and in the
 * same answer as VideoListProtocol; blocking, so run it off the main thread.
 */
public class UgcVideoProtocol {

    /** status 1 on success; the user's videos in all and this page's rows. */
    public static class Response {
        public int status;
        public int errorCode;
        public int totalCount;
        public List<BaseFlowBean> list;

        /** Fills the response from an answer (as cached). */
        public static void parse(JSONObject json, Response response) {
            VideoListProtocol.VideoListResult result = VideoListProtocol.parse(json == null ? null : json.toString());
            response.status = result.status;
            response.errorCode = result.errorCode;
            response.totalCount = result.totalCount;
            response.list = result.list;
        }
    }

    /** page counts from 1; null when the request fails. */
    public Response request(long userId, int page, int pageSize) {
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("kguid", String.valueOf(userId))
                .putParam("page", String.valueOf(page))
                .putParam("pagesize", String.valueOf(pageSize))
                .getParams();
        String text = VideoListProtocol.requestText(VideoListProtocol.VIDEO_LIST_URL,
                new VideoListProtocol().getDefaultUrl(), params);
        if (text == null) {
            return null;
        }
        Response response = new Response();
        try {
            Response.parse(new JSONObject(text), response);
        } catch (Exception e) {
            return null;
        }
        return response;
    }
}
