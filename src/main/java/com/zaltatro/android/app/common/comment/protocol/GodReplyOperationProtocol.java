package com.zaltatro.android.app.common.comment.protocol;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.common.comment.entity.GodReply;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

import rx.Observable;

/**
 * The "god reply" of a comment thread (a reply the owner turns up for all to see): first checks
 * whether the thread already has one, then sets or clears it.
 */
public class GodReplyOperationProtocol {
    private static final ConfigKey GOD_REPLY_CHECK_URL = new ConfigKey("comment_god_reply_check_url");
    private static final ConfigKey GOD_REPLY_UPDATE_URL = new ConfigKey("comment_god_reply_update_url");

    public Observable<GodReplyCheckResult> checkGodReplyStatus(String moduleCode, String tid, String commentId, String commentSource) {
        return createService(GOD_REPLY_CHECK_URL, "http://m.comment.service.example/v1/godreply/check")
                .check(buildParams(moduleCode, tid, commentId, commentSource).signDefault().getParams());
    }

    public Observable<GodReplyUpdateResult> updateGodReplyStatus(String moduleCode, String tid, String commentId, String commentSource, boolean isGodReply) {
        ApiParams params = buildParams(moduleCode, tid, commentId, commentSource)
                .putParam("op", isGodReply ? "1" : "0");
        return createService(GOD_REPLY_UPDATE_URL, "http://m.comment.service.example/v1/godreply/update")
                .update(params.signDefault().getParams());
    }

    private static GodReplyService createService(ConfigKey key, String defaultUrl) {
        return new Retrofit.Builder().b("Comment")
                .a(RxJavaCallAdapterFactory.a())
                .a(NetworkUtils.getKeyValuesOrDefault(key, defaultUrl))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a()
                .b()
                .create(GodReplyService.class);
    }

    private static ApiParams buildParams(String moduleCode, String tid, String commentId, String commentSource) {
        return ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putToken(new String[]{"clienttoken"})
                .putParam("code", moduleCode)
                .putParam("tid", tid)
                .putParam("id", commentId)
                .putParam("clisource", commentSource);
    }

    public interface GodReplyService {
        @GET
        Observable<GodReplyCheckResult> check(@QueryMap Map<String, String> params);

        @GET
        Observable<GodReplyUpdateResult> update(@QueryMap Map<String, String> params);
    }

    /** status 1: the check passed; has_godreply tells whether the thread already holds one. */
    public static class GodReplyCheckResult {
        private int status;
        private String msg;
        private int has_godreply;
        private String tips;
        private String ok_tips;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public boolean hasGodReply() {
            return has_godreply == 1;
        }

        /** The question asked before the present god reply is replaced. */
        public String getTips() {
            return tips;
        }

        /** The confirm button's text of that question. */
        public String getOk_tips() {
            return ok_tips;
        }
    }

    /** status 1: done; godreply is the god reply the comment now holds. */
    public static class GodReplyUpdateResult {
        private int status;
        private String msg;
        private GodReply godreply;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public GodReply getGodreply() {
            return godreply;
        }
    }
}
