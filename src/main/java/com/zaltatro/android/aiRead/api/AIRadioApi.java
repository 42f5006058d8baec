package com.zaltatro.android.aiRead.api;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.aiRead.detailpage.entity.AIRadioDetailInfoModel;
import com.zaltatro.android.aiRead.detailpage.entity.AIRadioOpusListModel;
import com.zaltatro.android.aiRead.entity.AINavFlowListModel;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.entity.AIOpusDetailModel;
import com.zaltatro.android.aiRead.entity.AIRadioEditModel;
import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.AiRadioCommModel;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.entity.QueryUserPuslishModel;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioListModel;
import com.zaltatro.android.audiobook.entity.ReportEntity;
import com.zaltatro.android.audiobook.entity.SearchProgramData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.Map;

/**
 * Every endpoint takes its whole query string as a map built by the caller. Results are RxJava 1
 * Observables, and a request is only made once one is subscribed.
 */
public interface AIRadioApi {
    @GET
    rx.Observable<AIRadioDetailInfoModel> fetchRadioDetail(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIRadioOpusListModel> fetchOpusList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIOpusBgMusicListModel> fetchBgMusicList(@QueryMap Map<String, String> queryParams);

    /**
     * Shares its response type with fetchCollectionList, so a change to AIOpusCollectionModel
     * affects both calls.
     */
    @GET
    rx.Observable<AIOpusCollectionModel> fetchOpusCollection(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIOpusDetailModel> fetchOpusDetail(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIOpusCollectionModel> fetchCollectionList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AINavFlowListModel> fetchNavFlowList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AudioBookAIReadRadioListModel> fetchRadioList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<ReportEntity> fetchReport(@QueryMap Map<String, String> queryParams);

    /**
     * fetchUserList and fetchUserListPage both decode into AIReadRadioUserListBean, so a change to
     * that bean reaches both responses.
     */
    @GET
    rx.Observable<AIReadRadioUserListBean> fetchUserList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<SearchProgramData> searchProgram(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIReadRadioUserListBean> fetchUserListPage(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIRadioTypeEntity> fetchRadioTypes(@QueryMap Map<String, String> queryParams);

    /**
     * POST methods send a prebuilt RequestBody, and the header declares it as UTF-8 JSON, so the
     * body bytes must be JSON in that encoding. Query parameters still travel in the URL alongside
     * it.
     */
    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AIRadioMakeModel> makeRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AIRadioEditModel> editRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * Most write calls decode into ModifyOpusCommModel, so one change to that model reaches all of
     * them.
     */
    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> modifyOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> modifyCollection(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * Comment, feedback and background-music submissions all share AiRadioCommModel as their
     * reply.
     */
    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AiRadioCommModel> submitComment(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AiRadioCommModel> submitFeedback(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AiRadioCommModel> submitBgMusic(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> updateRadioOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> updateOpusStatus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> updateUserOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> updateUserList(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> updateRadioType(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<QueryUserPuslishModel> queryUserPublish(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> deleteOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * Returns the raw HTTP response rather than a parsed model, so the caller must check the
     * status and read and close the body itself.
     */
    @Headers({"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<Response<ResponseBody>> uploadAudio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);
}
