package com.zaltatro.android.app.common.comment.protocol;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

import rx.Observable;

/**
 * Pins a comment to the top of its list (position 1) or takes it down (0); the server answers
 * with a status (1 = done) and a message.
 */
public class CommentStickyProtocol {
    private static final ConfigKey COMMENT_STICKY_URL = new ConfigKey("comment_sticky_url");

    public Observable<CommentStickyResult> requestSticky(String moduleCode, String commentId, String commentSource, int position) {
        StickyService service = new Retrofit.Builder().b("Comment")
                .a(RxJavaCallAdapterFactory.a())
                .a(NetworkUtils.getKeyValuesOrDefault(COMMENT_STICKY_URL, "http://m.comment.service.example/v1/set_sticky"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a()
                .b()
                .create(StickyService.class);

        ApiParams apiParams = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putToken(new String[]{"clienttoken"})
                .putParam("code", moduleCode)
                .putParam("id", commentId)
                .putParam("clisource", commentSource)
                .putParam("position", String.valueOf(position));
        return service.setSticky(apiParams.signDefault().getParams());
    }

    public interface StickyService {
        @GET
        Observable<CommentStickyResult> setSticky(@QueryMap Map<String, String> params);
    }

    public static class CommentStickyResult {
        private int status;
        private String message;
        private String msg;

        public int getStatus() {
            return status;
        }

        /** The text shown when the pin is done. */
        public String getMessage() {
            return message != null ? message : msg;
        }

        /** The error text shown when it failed. */
        public String getMsg() {
            return msg != null ? msg : message;
        }
    }
}
