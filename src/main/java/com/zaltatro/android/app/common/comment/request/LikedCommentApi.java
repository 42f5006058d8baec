/*
 * Fetches one page of the comments a user has liked. fetchLikedComments signs the query
 * parameters, executes the call and reads its reply, and the custom converter factory turns the
 * body into a CommentListResponse through CommentDataHelper.parseComments. The method never
 * returns null: it returns the parsed response for a successful reply with a body, otherwise a
 * blank one. Both carry a performance record taken from the reply or from the exception.
 */
package com.zaltatro.android.app.common.comment.request;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

public class LikedCommentApi {

    public LikedCommentApi() {

    }

    public CommentListResponse fetchLikedComments(long kugouId, int p) {

        Retrofit retrofit = new Retrofit.Builder().b("Comment")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.USER_LIKE_COMMENT_URL, "http://m.comment.service.example/r/v1/get_user_like_cmt"))
                .a(new LikedCommentConverterFactory().create())
                .a(RxJavaCallAdapterFactory.a())
                .a()
                .b();

        // p is the page number passed in; the page size is fixed at 20 and clisource at
        // userlikecmt.
        ApiParams apiParams = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(kugouId))
                .putToken(new String[]{"clienttoken"})
                .putParam("p", String.valueOf(p))
                .putParam("pagesize", String.valueOf(20))
                .putParam("clisource", "userlikecmt")
                .putParam("area_code", UserPrefs.getKey80Value());

        CommentListResponse response = new CommentListResponse();
        try {
            Call<CommentListResponse> call = retrofit.create(LikedCommentService.class).getLikedComments(apiParams.signDefault().getParams());
            Response<CommentListResponse> apiResponse = call.execute();
            CommentListResponse body = apiResponse.body();
            //网络请求是否成功
            if (apiResponse.isSuccessful() && apiResponse.body() != null) {
                response = body;
            }
            // The stat is built from the reply whether or not it succeeded.
            response.setContentInfo(NetworkUtils.buildResponseStat(apiResponse));
        } catch (Exception e) {
            e.printStackTrace();
            response.setContentInfo(NetworkUtils.buildErrorStat(e));
        }

        return response;
    }


    interface LikedCommentService {
        @GET
        Call<CommentListResponse> getLikedComments(@QueryMap Map<String, String> hashMap);
    }

    private class LikedCommentConverterFactory extends Converter.Factory {


        /**
         * The same converter is returned whatever type is requested, so every body becomes a
         * CommentListResponse.
         */
        @Override
        public Converter<ResponseBody, CommentListResponse> responseBodyConverter(
                Type type,
                Annotation[] annotations,
                Retrofit retrofit) {
            return new Converter<ResponseBody, CommentListResponse>() {
                @Override
                public CommentListResponse convert(ResponseBody arg0) throws IOException {
                    return parseResponse(arg0);
                }
            };
        }

        /**
         * Returns a fresh factory rather than this one; that new instance is what the builder
         * receives.
         */
        public LikedCommentConverterFactory create() {
            return new LikedCommentConverterFactory();
        }


        protected CommentListResponse parseResponse(ResponseBody responseBody) throws IOException {
            CommentListResponse response = new CommentListResponse();
            CommentResult result = new CommentResult();

            // Reads the whole body into a string, parses it into the result in place, then
            // attaches the result to the response.
            CommentDataHelper.parseComments(result, responseBody.string(), true, null);

            response.setResult(result);

            return response;

        }
    }
}
