/*
 * Declares the Retrofit calls for AI radios and their opus items, each returning an RxJava 1
 * Observable of a response model. Every GET carries all of its parameters in a query map, while
 * every POST sends a query map plus a JSON request body. Several calls decode into the same model
 * class, so a change to one model reaches each call that returns it. textToAudio is the only call
 * whose result is ResponseBody wrapped in s rather than a model.
 */
package com.zaltatro.android.aiRead.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.s;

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

import okhttp3.ResponseBody;

import okhttp3.RequestBody;

import java.util.Map;

public interface AIRadioApi {
    @GET
    rx.Observable<AIRadioDetailInfoModel> getRadioDetail(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIRadioOpusListModel> getRadioOpusList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIOpusBgMusicListModel> getBackgroundMusicList(@QueryMap Map<String, String> queryParams);

    /**
     * Shares its response type with getPrivateOpusList, so a change to AIOpusCollectionModel
     * affects both calls.
     */
    @GET
    rx.Observable<AIOpusCollectionModel> getOpusList(@QueryMap Map<String, String> queryParams);

    /**
     * Detail for a single opus decodes into AIOpusDetailModel, separate from the opus list models.
     */
    @GET
    rx.Observable<AIOpusDetailModel> fetchOpusDetail(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIOpusCollectionModel> getPrivateOpusList(@QueryMap Map<String, String> queryParams);

    /**
     * Unlike the other opus lists, recommendations decode into AINavFlowListModel rather than
     * AIOpusCollectionModel.
     */
    @GET
    rx.Observable<AINavFlowListModel> getRecommendOpus(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AudioBookAIReadRadioListModel> getRadioList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<ReportEntity> getReportCategories(@QueryMap Map<String, String> queryParams);

    /**
     * getUserRadioList and getSubscribedRadioList both decode into AIReadRadioUserListBean, so a change to
     * that bean reaches both responses.
     */
    @GET
    rx.Observable<AIReadRadioUserListBean> getUserRadioList(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<SearchProgramData> searchAlbum(@QueryMap Map<String, String> queryParams);

    @GET
    rx.Observable<AIReadRadioUserListBean> getSubscribedRadioList(@QueryMap Map<String, String> queryParams);

    /**
     * Radio categories decode into AIRadioTypeEntity, while report categories use ReportEntity, so
     * the two lists are fetched and decoded separately.
     */
    @GET
    rx.Observable<AIRadioTypeEntity> getRadioCategories(@QueryMap Map<String, String> queryParams);

    /**
     * Retrofit applies this declared Content-Type to the request body, and it takes precedence
     * over the media type the passed RequestBody carries.
     */
    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AIRadioMakeModel> addRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * Editing decodes into AIRadioEditModel, a different type from the AIRadioMakeModel that
     * addRadio returns.
     */
    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AIRadioEditModel> editRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * ModifyOpusCommModel is the response for eight POSTs here: addOpus, addOpusToCollection,
     * deleteRadio, reportRadio, reportOpus, removeOpusFromCollection, addOpusView and deleteOpus.
     */
    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> addOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> addOpusToCollection(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * subscribeRadio, unsubscribeRadio and recommendFilter all decode into AiRadioCommModel, so
     * they share one response shape.
     */
    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AiRadioCommModel> subscribeRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AiRadioCommModel> unsubscribeRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<AiRadioCommModel> recommendFilter(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> deleteRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> reportRadio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> reportOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> removeOpusFromCollection(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> addOpusView(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * Although it reads user publications, this call is a POST, so its arguments travel in a JSON
     * body as well as the query map, and it decodes into QueryUserPuslishModel.
     */
    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<QueryUserPuslishModel> queryUserPublish(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<ModifyOpusCommModel> deleteOpus(@QueryMap Map<String, String> queryParams, @Body RequestBody body);

    /**
     * No model class is decoded here; the response reaches subscribers as ResponseBody wrapped in
     * s, so callers read the payload themselves.
     */
    @Headers(value = {"Content-Type:application/json; charset=UTF-8"})
    @POST
    rx.Observable<s<ResponseBody>> textToAudio(@QueryMap Map<String, String> queryParams, @Body RequestBody body);
}
