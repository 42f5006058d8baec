package com.zaltatro.android.app.remixflutter.net;

import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;
import com.zaltatro.common.network.ApiParams;
import java.util.Map;
import rx.Observable;

/**
 * The song comment service of the remix player: pulls one page of a song's comments, each with
 * the second of the song it was left at. Requests are signed like the other remix calls.
 */
public class RemixCommentApi {
    private static final String LIST_URL = "https://mixes.example/v1/comment/list";

    /** Page 1 is the first page. */
    public static Observable<CommentResultEntity> pullComments(String mixSongId, int page) {
        Map<String, String> params = ApiParams.create().putClientVer().putClientTime().putMid().putAppId()
                .putParamObject("mixsongid", mixSongId).putParamObject("page", page).signDefault().getParams();
        CommentService service = new Retrofit.Builder()
                .b("remix")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(new String[]{LIST_URL}).a()
                .b()
                .create(CommentService.class);
        return service.pullComments(params);
    }

    interface CommentService {
        @GET
        Observable<CommentResultEntity> pullComments(@QueryMap Map<String, String> params);
    }
}
