/*
 * Reports to the server which short videos were shown. reportExposure puts the user id and a
 * joined list of video ids into the inherited params, builds a POST body for ExposeRequestSpec's
 * URL, and sends the spec through NetworkManager. An ExposeResponseHandler is then given an
 * ExposeResult to fill. If any exception is thrown while building or sending, the returned result
 * has errorCode -1.
 */
package com.zaltatro.fanxing.tingtab;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.apm.response.JsonResponseHandler;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.shortvideoplay.shortvideo.musiccollection.request.MusicCollectionBaseRequest;

import java.util.List;

import org.apache.http.HttpEntity;

public class ExposeVideoRequest extends MusicCollectionBaseRequest {

    public ExposeResult reportExposure(long kugouId, List<String> vids) {
        ExposeRequestSpec spec = new ExposeRequestSpec();
        // kugouId is sent only when it is positive, so an id of 0 or below leaves the parameter
        // out.
        if (kugouId > 0) {
            params.put("kugouId", kugouId);
        }
        // Each id is followed by a comma, so ["a","b"] becomes "a,b,"; a null or empty list sends
        // no vids parameter.
        if (!CollectionUtils.isEmpty(vids)) {
            StringBuilder builder = new StringBuilder();
            for (String vid : vids) {
                builder.append(vid).append(",");
            }
            params.put("vids", builder.toString());
        }
        
        try {
            // The params are prepared first because buildEntity reads them into the POST body that
            // getPostRequestEntity later returns.
            prepareParams();
            spec.postEntity = buildEntity(spec.getUrl());
        } catch (Exception e) {
            // on failure the request is not sent and the error is reported as -1
            ExposeResult failed = new ExposeResult();
            failed.errorCode = -1;
            return failed;
        }
        ExposeResponseHandler<String> handler = new ExposeResponseHandler<>();
        ExposeResult result = new ExposeResult();
        try {
            NetworkManager.getInstance().request(spec, handler);
            // The result object is handed to the handler only after the request call has returned.
            handler.getResponseData(result);
        } catch (Exception e) {
            result.errorCode = -1;
        }
        return result;
    }

    public static class ExposeRequestSpec extends AbstractNetRequest {

        /**
         * Set by reportExposure before the spec is sent, and null until then.
         */
        private HttpEntity postEntity;

        @Override
        public HttpEntity getPostRequestEntity() {
            return postEntity;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.TING_SV_EXPOSE;
        }

        @Override
        public String getRequestModuleName() {
            return "Ting-Main-All-SV-Expo";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return "http://acshow.example/shortvideo/recommend/video/exposed";
        }
    }

    public static class ExposeResponseHandler<T> extends JsonResponseHandler {
        @Override
        public void getResponseData(Object p) {
            ExposeResult result = (ExposeResult) p;
            handleResult(result);
        }

        public void handleResult(ExposeResult result) {
        }
    }
    
    public static class ExposeResult {
        private int errorCode;
        private int code = 400004;
        private ErrorType source = ErrorType.server;
    }
}
