package com.zaltatro.android.aiRead.make.webreader;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;

/**
 * The web-reader service: both requests are POSTs to the builder's address, with the signed
 * parameters in the query and the JSON in the body.
 */
interface IRead {

    /** The readable article taken out of a page's html. */
    @POST
    Observable<Response<AIArticleResult>> fetchArticle(@QueryMap Map<String, String> params, @Body RequestBody body);

    /** The spoken audio of a text, or a JSON error. */
    @POST
    Call<ResponseBody> fetchVoice(@QueryMap Map<String, String> params, @Body RequestBody body);
}
