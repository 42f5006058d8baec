/*
 * Fetches the song comment Q&A entrance for a mix song id and hash and passes the result to the
 * caller's action on the main thread. The request is signed and runs on an IO thread, and any
 * failure is dropped without reaching the caller.
 */
package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.entity.SongCommentQAResult;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentQaEntrance {
    /**
     * A new client is built on every call, with the QA_ENTRANCE_URL value or a built-in fallback
     * passed into its builder. The returned Subscription lets the caller cancel the request.
     */
    public static Subscription loadEntrance(String str, String str2, Action1<SongCommentQAResult> subscriber) {
        QaEntranceApi api = new c.t.a_2().b("comment_qa_entrance").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(c.a.a.i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.QA_ENTRANCE_URL, "https://singerdiscuss.example/v1/entrance/comment")).a().b().a(QaEntranceApi.class);
        ApiParams params = ApiParams.create().putPlatformCode1("plat").putParam("mixsongid", str).putParam("hash", str2);
        // user id and token are only sent for a logged-in user
        if (CommonEnvManager.isLogin()) {
            params.putUid("kugouid").putToken(new String[]{"clienttoken"});
        }
        // Signing comes last, after the optional login parameters, with no extra value.
        params.signWithExtra((String) null);
        return api.getEntrance(params.getParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber, new Action1() {
            // The untyped callback forwards to the Throwable overload below, which does nothing,
            // so the caller is never told of a failure.
            @Override
            public void call(Object obj) {
                call((Throwable) obj);
            }

            // errors are ignored
            public void call(Throwable th) {
            }
        });
    }
    /**
     * A GET request whose query parameters are exactly the signed map built above.
     */
    public interface QaEntranceApi {
        @retrofit2.http.GET
        rx.Observable<SongCommentQAResult> getEntrance(@retrofit2.http.QueryMap Map<String, String> map);
    }
}
