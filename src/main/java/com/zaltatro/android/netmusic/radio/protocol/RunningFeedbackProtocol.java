package com.zaltatro.android.netmusic.radio.protocol;

import retrofit2.http.GET;
import c.t;

import com.zaltatro.android.app.player.runmode.runresult.newone.RunShareRequestParams;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.Map;

/**
 * Asks the run service how many replies to the user's feedback on running are unread (the running
 * page shows a dot while there are some); the query is signed as the run log's are.
 */
public class RunningFeedbackProtocol {

    private static final ConfigKey UNREAD_URL = new ConfigKey("listenrun.feedback_unread_url");

    interface FeedbackApi {
        @GET
        rx.Observable<RunningFeedbackResponse> getUnreadCount(@retrofit2.http.QueryMap Map<String, String> params);
    }

    /** The answer: status 1 with the count of unread replies. */
    public static class RunningFeedbackResponse implements PtcBaseEntity {
        private int status;
        private int count;

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }

        @Override
        public String toString() {
            return "RunningFeedbackResponse{status=" + status + ", count=" + count + "}";
        }
    }

    public rx.Observable<RunningFeedbackResponse> fetchUnreadCount() {
        FeedbackApi service = new t.a_2()
                .b("runningFeedbackUnread")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getConfigUrl(UNREAD_URL, "http://listenrun.service.example/v1/feedback_unread"))
                .a(c.a.a.i.a())
                .b().a(FeedbackApi.class);
        Map<String, String> params = RunShareRequestParams.buildRequestParams();
        params.put("signature", RunShareRequestParams.sign(params, ""));
        return service.getUnreadCount(params);
    }
}
