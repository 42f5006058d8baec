/*
 * Builds each request of the AI reading feature as a static call that returns an rx Observable
 * typed to a reply model. Every method starts from createParams(), then follows one of two paths.
 * Read calls add query parameters and end with addSignature(). Write calls build the query map,
 * serialize a JSON body, sign the map together with that exact body string through
 * NetworkUtils.signUrlWithSuffix, and post both. Each method builds its own AIRadioApi instance
 * from a new t.a_2 with the Gson converter and its endpoint URL, so no client state is shared
 * between calls.
 */
package com.zaltatro.android.aiRead.api;

import android.text.TextUtils;

import c.a.a.i;
import c.s;
import c.t;

import com.zaltatro.android.aiRead.config.VoiceConfig;
import com.zaltatro.android.aiRead.detailpage.entity.AIRadioDetailInfoModel;
import com.zaltatro.android.aiRead.detailpage.entity.AIRadioOpusListModel;
import com.zaltatro.android.aiRead.entity.AINavFlowListModel;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.entity.AIOpusDetailModel;
import com.zaltatro.android.aiRead.entity.AIRadioEditModel;
import com.zaltatro.android.aiRead.entity.AIRadioMakeModel;
import com.zaltatro.android.aiRead.entity.AITransParams;
import com.zaltatro.android.aiRead.entity.AiRadioCommModel;
import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.aiRead.entity.OpusParams;
import com.zaltatro.android.aiRead.entity.QueryUserPuslishModel;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioListModel;
import com.zaltatro.android.audiobook.entity.ReportEntity;
import com.zaltatro.android.audiobook.entity.ReportParams;
import com.zaltatro.android.audiobook.entity.SearchProgramData;
import com.zaltatro.android.audiobook.entity.ProgramMetaBean;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static methods, so each endpoint's AppConstants key and URL literal
 * appear only in the method that uses them.
 */
public class AiReadApi {

    /**
     * Sends production_id in the signed query map and an empty JSON object as the body. Any field
     * added to jSONObject must be put before the signing step, or the signature and the posted
     * body will differ.
     */
    public static rx.Observable<ModifyOpusCommModel> addOpusToCollection(String productionId) {
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).add("production_id", productionId).toMap();
        JSONObject jSONObject = new JSONObject();
        // signUrlWithSuffix gets the map before "signature" is put into it, so the signature never
        // covers itself. The body string it signs matches the one posted below because both come
        // from the same JSONObject, which is not changed in between.
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        // The AppConstants key and the literal URL go to NetworkUtils.getKeyValuesOrDefault, and
        // its result feeds the builder chain that ends by creating the AIRadioApi implementation.
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_COLLECTION_ADD, "https://reading-api.example/v1/production_collection_add")).a().b().a(AIRadioApi.class).addOpusToCollection(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Lists radios owned by userId with the given status, one page at a time. userId is sent
     * exactly as passed, so any user's list can be requested. status, page and pageSize are sent
     * unchecked as decimal strings, the last under "page_size".
     */
    public static rx.Observable<AIReadRadioUserListBean> getUserRadioList(int status, long userId, int page, int pageSize) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_USER_RADIO_LIST, "https://reading-api.example/v1/user/radio_list")).a().b().a(AIRadioApi.class);
        // Created before the token check so that the optional token joins the same parameter set
        // that addSignature later signs.
        ApiParams apiParams = createParams();
        // The token is only sent when listing the logged-in user's own radios
        if (UserPrefs.getValidUserId() == userId) {
            apiParams.add("token", UserPrefs.getLoginAccountName());
        }
        // All parameters are added ahead of addSignature(), which closes the chain; every read
        // method in this class keeps that order.
        return aIRadioApi.getUserRadioList(apiParams.add("status", String.valueOf(status)).add("userid", String.valueOf(userId)).add("page", String.valueOf(page)).add("page_size", String.valueOf(pageSize)).addSignature().toMap());
    }

    /**
     * Same shape as getUserRadioList without a status. For example, viewing another user's
     * subscriptions sends that user's id as "userid" but no token, because userId differs from
     * UserPrefs.getValidUserId().
     */
    public static rx.Observable<AIReadRadioUserListBean> getSubscribedRadioList(long userId, int page, int pageSize) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_SUBSCRIBE_RADIO_LIST, "https://reading-api.example/v1/user/subscribe_radio_list")).a().b().a(AIRadioApi.class);
        ApiParams apiParams = createParams();
        if (UserPrefs.getValidUserId() == userId) {
            apiParams.add("token", UserPrefs.getLoginAccountName());
        }
        return aIRadioApi.getSubscribedRadioList(apiParams.add("userid", String.valueOf(userId)).add("page", String.valueOf(page)).add("page_size", String.valueOf(pageSize)).addSignature().toMap());
    }

    /**
     * Searches albums by keyword. The keyword is added as given with no empty check, unlike
     * category_id in getRadioList.
     */
    public static rx.Observable<SearchProgramData> searchAlbum(int page, int pageSize, String keyword) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_SEARCH_ALBUM, "https://listening-api.example/v1/search_album")).a().b().a(AIRadioApi.class);
        ApiParams apiParams = createParams();
        // User identity is optional here. When getValidUserId() returns 0, neither userid nor
        // token is sent and the search still goes out with common params, keyword and paging.
        // userid goes in through putParamObject with the long value rather than through add with a
        // string.
        if (UserPrefs.getValidUserId() != 0L) {
            apiParams.putParamObject("userid", UserPrefs.getValidUserId());
            apiParams.add("token", UserPrefs.getLoginAccountName());
        }
        // keyword, page and page_size are added after the optional identity, so the signature
        // covers them in both cases.
        return aIRadioApi.searchAlbum(apiParams.add("keyword", keyword).add("page", String.valueOf(page)).add("page_size", String.valueOf(pageSize)).addSignature().toMap());
    }

    /**
     * Same empty-body signed POST as addOpusToCollection, carrying radio_id in the query map
     * instead of production_id.
     */
    public static rx.Observable<ModifyOpusCommModel> deleteRadio(String radioId) {
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).add("radio_id", radioId).toMap();
        JSONObject jSONObject = new JSONObject();
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_DELETE, "https://reading-api.example/v1/radio/delete")).a().b().a(AIRadioApi.class).deleteRadio(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Creates a radio from four ProgramMetaBean fields placed in the JSON body. The query map
     * carries only common params, user id and token.
     */
    public static rx.Observable<AIRadioMakeModel> addRadio(ProgramMetaBean programMetaBean) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_ADD, "https://reading-api.example/v1/radio/add")).a().b().a(AIRadioApi.class);
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        // If any put throws JSONException, the stack trace is printed and the request still goes
        // out. It carries only the fields set before the failure and is signed over that partial
        // body.
        try {
            jSONObject.put("title", programMetaBean.albumName);
            jSONObject.put("img_file_name", programMetaBean.author);
            jSONObject.put("summary", programMetaBean.coverUrl);
            jSONObject.put("category_id", programMetaBean.shareUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signing runs only after the body is complete, so the signature matches the bytes that
        // are posted.
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        return aIRadioApi.addRadio(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Posts to the same AppConstants key and URL as addRadio, with the same query map. The body
     * holds only "default": 1 and img_file_name, so the two calls differ solely in their body.
     */
    public static rx.Observable<AIRadioMakeModel> addDefaultRadio(ProgramMetaBean programMetaBean) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_ADD, "https://reading-api.example/v1/radio/add")).a().b().a(AIRadioApi.class);
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("default", 1);
            jSONObject.put("img_file_name", programMetaBean.author);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        return aIRadioApi.addRadio(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * The body holds the same four fields as addRadio plus radio_id, and goes to the edit
     * endpoint. The reply is parsed as AIRadioEditModel rather than AIRadioMakeModel.
     */
    public static rx.Observable<AIRadioEditModel> editRadio(ProgramMetaBean programMetaBean) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_EDIT, "https://reading-api.example/v1/radio/edit")).a().b().a(AIRadioApi.class);
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("title", programMetaBean.albumName);
            jSONObject.put("img_file_name", programMetaBean.author);
            jSONObject.put("summary", programMetaBean.coverUrl);
            jSONObject.put("category_id", programMetaBean.shareUrl);
            jSONObject.put("radio_id", programMetaBean.tagName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        return aIRadioApi.editRadio(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Read call that takes no arguments: common params, user id and token, then the signature.
     */
    public static rx.Observable<AIRadioTypeEntity> getRadioCategories() {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_CATEGORY_LIST, "https://reading-api.example/v1/radio/category_list")).a().b().a(AIRadioApi.class).getRadioCategories(createParams().addUserId("userid").addToken(new String[]{"token"}).addSignature().toMap());
    }

    /**
     * The report payload goes in the body. category_id and radio_id are always present, and reason
     * only when one is given.
     */
    public static rx.Observable<ModifyOpusCommModel> reportRadio(ReportParams reportParams) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_REPORT_RADIO, "https://reading-api.example/v1/report/radio")).a().b().a(AIRadioApi.class);
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("category_id", reportParams.getCategoryId());
            jSONObject.put("radio_id", reportParams.getRadioId());
            // TextUtils.isEmpty is true for both null and zero-length text, so in either case the
            // "reason" key is left out of the body rather than sent blank.
            if (!TextUtils.isEmpty(reportParams.getReason())) {
                jSONObject.put("reason", reportParams.getReason());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        return aIRadioApi.reportRadio(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Mirrors reportRadio, using production_id in place of radio_id and a separate endpoint. The
     * same optional-reason rule applies.
     */
    public static rx.Observable<ModifyOpusCommModel> reportOpus(ReportParams reportParams) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_REPORT_PRODUCTION, "https://reading-api.example/v1/report/production")).a().b().a(AIRadioApi.class);
        Map<String, String> putCommonParams = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("category_id", reportParams.getCategoryId());
            jSONObject.put("production_id", reportParams.getProductionId());
            if (!TextUtils.isEmpty(reportParams.getReason())) {
                jSONObject.put("reason", reportParams.getReason());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putCommonParams.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), putCommonParams, jSONObject.toString()));
        return aIRadioApi.reportOpus(putCommonParams, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Entry point for every request. The common params are put first so they belong to the map
     * that is later signed, whichever signing path follows.
     */
    public static ApiParams createParams() {
        return ApiParams.create().putCommonParams();
    }

    /**
     * Empty-body signed POST with radio_id in the query map. The reply is parsed as
     * AiRadioCommModel, like subscribeRadio, not as ModifyOpusCommModel.
     */
    public static rx.Observable<AiRadioCommModel> unsubscribeRadio(String radioId) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).add("radio_id", radioId).toMap();
        JSONObject jSONObject = new JSONObject();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_UNSUBSCRIBE_RADIO, "https://reading-api.example/v1/user/unsubscribe_radio")).a().b().a(AIRadioApi.class).unsubscribeRadio(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Same request shape as unsubscribeRadio; only the endpoint key and URL differ.
     */
    public static rx.Observable<AiRadioCommModel> subscribeRadio(String radioId) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).add("radio_id", radioId).toMap();
        JSONObject jSONObject = new JSONObject();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_SUBSCRIBE_RADIO, "https://reading-api.example/v1/user/subscribe_radio")).a().b().a(AIRadioApi.class).subscribeRadio(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Radio listing that sends no user id or token. sort, page and page_size are always sent.
     */
    public static rx.Observable<AudioBookAIReadRadioListModel> getRadioList(int sort, String categoryId, int page, int pageSize) {
        AIRadioApi aIRadioApi = new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_LIST, "https://reading-api.example/v1/radio/list")).a().b().a(AIRadioApi.class);
        ApiParams apiParams = createParams();
        // category_id is left out entirely for null or zero-length input. For example, categoryId
        // null with sort 1, page 1 and pageSize 20 sends only common params plus sort=1, page=1,
        // page_size=20 and the signature.
        if (!TextUtils.isEmpty(categoryId)) {
            apiParams.add("category_id", categoryId);
        }
        return aIRadioApi.getRadioList(apiParams.add("sort", String.valueOf(sort)).add("page", String.valueOf(page)).add("page_size", String.valueOf(pageSize)).addSignature().toMap());
    }

    /**
     * Among the read calls, the only one whose query holds nothing but common params and the
     * signature.
     */
    public static rx.Observable<ReportEntity> getReportCategories() {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_REPORT_CATEGORY_LIST, "https://reading-api.example/v1/report/category_list")).a().b().a(AIRadioApi.class).getReportCategories(createParams().addSignature().toMap());
    }

    /**
     * Sends the ids in the body under "userid_list". For the list [1001, 1002] the body is
     * {"userid_list":[1001,1002]}, and that exact string is what gets signed.
     */
    public static rx.Observable<QueryUserPuslishModel> queryUserPublish(List<Long> list) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        try {
            // Each element is unboxed with longValue(), so a null element throws
            // NullPointerException. The JSONException catch does not handle that, so it reaches
            // the caller before any request is built. An empty list sends an empty array.
            for (Long userId : list) {
                jSONArray.put(userId.longValue());
            }
            jSONObject.put("userid_list", jSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PRODUCTION_RELEASED, "https://reading-api.example/v1/production/released")).a().b().a(AIRadioApi.class).queryUserPublish(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Same request shape as addOpusToCollection with production_id in the query map; only the
     * endpoint differs.
     */
    public static rx.Observable<ModifyOpusCommModel> removeOpusFromCollection(String productionId) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).add("production_id", productionId).toMap();
        JSONObject jSONObject = new JSONObject();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_COLLECTION_DELETE, "https://reading-api.example/v1/production_collection_delete")).a().b().a(AIRadioApi.class).removeOpusFromCollection(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Same empty-body signed POST keyed by production_id, aimed at the view endpoint.
     */
    public static rx.Observable<ModifyOpusCommModel> addOpusView(String productionId) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).add("production_id", productionId).toMap();
        JSONObject jSONObject = new JSONObject();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_VIEW_ADD, "https://reading-api.example/v1/production_view_add")).a().b().a(AIRadioApi.class).addOpusView(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Same empty-body shape aimed at the production delete endpoint. The caller's identity comes
     * from addUserId and addToken, not from an argument.
     */
    public static rx.Observable<ModifyOpusCommModel> deleteOpus(String productionId) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).add("production_id", productionId).toMap();
        JSONObject jSONObject = new JSONObject();
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PRODUCTION_DELETE, "https://reading-api.example/v1/production/delete")).a().b().a(AIRadioApi.class).deleteOpus(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Unlike the other writes, the query map carries only common params. The user id, login
     * account name, a fixed "airead" biz type, isadd 1 and the mid from DisplayUtils all go in the
     * body, with the set's values as the "data" array.
     */
    public static rx.Observable<AiRadioCommModel> getRecommendFilter(Set<String> set) {
        Map<String, String> params = createParams().toMap();
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        try {
            // Array order follows the Set's iteration order, and the signature is taken over
            // whatever string that order yields. Signing and sending must therefore share this one
            // JSONObject.
            for (String value : set) {
                jSONArray.put(value);
            }
            jSONObject.put("data", jSONArray);
            jSONObject.put("kugouid", UserPrefs.getValidUserId());
            jSONObject.put("clienttoken", UserPrefs.getLoginAccountName());
            jSONObject.put("biztype", "airead");
            jSONObject.put("isadd", 1);
            jSONObject.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RECOMMEND_FILTER, "https://reading-api.example/v2/production/recommend_filter")).a().b().a(AIRadioApi.class).recommendFilter(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Lists collected productions using "pagesize" with no underscore, unlike the radio lists,
     * which use "page_size". It shares AIRadioApi.getOpusList with getPublicOpusList.
     */
    public static rx.Observable<AIOpusCollectionModel> getCollectedOpusList(int page, int pageSize) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_COLLECTION_LIST, "https://reading-api.example/v1/production_collection_list")).a().b().a(AIRadioApi.class).getOpusList(createParams().addUserId("userid").addToken(new String[]{"token"}).add("page", String.valueOf(page)).add("pagesize", String.valueOf(pageSize)).addSignature().toMap());
    }

    /**
     * Private list for the logged-in user. It uses its own AIRadioApi method, getPrivateOpusList,
     * but the same "pagesize" key as the collection list.
     */
    public static rx.Observable<AIOpusCollectionModel> getPrivateOpusList(int page, int pageSize) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PRIVATE_LIST, "https://reading-api.example/v1/production_list_private")).a().b().a(AIRadioApi.class).getPrivateOpusList(createParams().addUserId("userid").addToken(new String[]{"token"}).add("pagesize", String.valueOf(pageSize)).add("page", String.valueOf(page)).addSignature().toMap());
    }

    /**
     * Takes the owner's id from the argument instead of from addUserId, and adds "token" with a
     * literal value instead of going through addToken.
     */
    public static rx.Observable<AIOpusCollectionModel> getPublicOpusList(long userId, int page, int pageSize) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PUBLIC_LIST, "https://reading-api.example/v1/production_list_public")).a().b().a(AIRadioApi.class).getOpusList(createParams().add("userid", String.valueOf(userId)).add("token", "").add("page", String.valueOf(page)).add("pagesize", String.valueOf(pageSize)).addSignature().toMap());
    }

    // Chooses the text-to-speech endpoint according to the configured engine
    public static rx.Observable<s<ResponseBody>> textToAudio(AITransParams aITransParams) {
        // The configured voice type 1 selects text2Audio; every other value goes to txTextToAudio.
        return VoiceConfig.defaultVoice == 1 ? text2Audio(aITransParams) : txTextToAudio(aITransParams);
    }

    /**
     * Text-to-speech request whose body passes voiceName as a string under "per", whereas
     * text2Audio converts it to an int. The other three settings are copied from aITransParams as
     * they are. The reply type is s<ResponseBody>, not a Gson model class.
     */
    public static rx.Observable<s<ResponseBody>> txTextToAudio(AITransParams aITransParams) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("tex", aITransParams.transId);
            jSONObject.put("per", aITransParams.voiceName);
            jSONObject.put("spd", aITransParams.volume);
            jSONObject.put("pit", aITransParams.pitch);
            jSONObject.put("vol", aITransParams.tone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        // Both text-to-speech methods end in AIRadioApi.textToAudio; only the AppConstants key and
        // URL tell them apart.
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_TX_TEXT_TO_AUDIO, "https://reading-api.example/v1/production/tx_text2audio")).a().b().a(AIRadioApi.class).textToAudio(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Same body keys as txTextToAudio, except that "per" goes through StringUtils.toInt with 1 as
     * its second argument. A numeric voiceName such as "3" is therefore sent as the JSON number 3.
     */
    public static rx.Observable<s<ResponseBody>> text2Audio(AITransParams aITransParams) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("tex", aITransParams.transId);
            jSONObject.put("per", StringUtils.toInt(aITransParams.voiceName, 1));
            jSONObject.put("spd", aITransParams.volume);
            jSONObject.put("pit", aITransParams.pitch);
            jSONObject.put("vol", aITransParams.tone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_TEXT_TO_AUDIO, "https://reading-api.example/v1/production/text2audio")).a().b().a(AIRadioApi.class).textToAudio(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Publishes a production with fourteen body fields from opusParams. The last four are read
     * from getTransParams(), which is called once for each of them.
     */
    public static rx.Observable<ModifyOpusCommModel> addOpus(OpusParams opusParams) {
        Map<String, String> params = createParams().addUserId("userid").addToken(new String[]{"token"}).toMap();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("title", opusParams.title);
            jSONObject.put("content", opusParams.content);
            jSONObject.put("label_name", opusParams.labelName);
            jSONObject.put("img_file_name", opusParams.imgFileName);
            jSONObject.put("img_height", opusParams.imgHeight);
            jSONObject.put("img_width", opusParams.imgWidth);
            jSONObject.put("audio_file_name", opusParams.audioFileName);
            jSONObject.put("mixsongid", opusParams.mixSongId);
            jSONObject.put("radio_id", opusParams.radioId);
            jSONObject.put("type", opusParams.type);
            // "per" here is voiceName unconverted, matching txTextToAudio rather than text2Audio.
            jSONObject.put("per", opusParams.getTransParams().voiceName);
            jSONObject.put("spd", opusParams.getTransParams().volume);
            jSONObject.put("pit", opusParams.getTransParams().pitch);
            jSONObject.put("vol", opusParams.getTransParams().tone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Signing waits until the whole body is built. A JSONException partway through leaves the
        // later keys out of both the body and the signature.
        params.put("signature", NetworkUtils.signUrlWithSuffix(DisplayUtils.getSignKey(), params, jSONObject.toString()));
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PRODUCTION_ADD, "https://reading-api.example/v1/production/add")).a().b().a(AIRadioApi.class).addOpus(params, RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jSONObject.toString()));
    }

    /**
     * Paged like the collection lists, using "pagesize", with user id and token included.
     */
    public static rx.Observable<AIOpusBgMusicListModel> getBackgroundMusicList(int page, int pageSize) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_BACKGROUND_AUDIO, "https://reading-api.example/v1/audio/background")).a().b().a(AIRadioApi.class).getBackgroundMusicList(createParams().addUserId("userid").addToken(new String[]{"token"}).add("page", String.valueOf(page)).add("pagesize", String.valueOf(pageSize)).addSignature().toMap());
    }

    /**
     * Takes only a page number; no page-size key is sent.
     */
    public static rx.Observable<AINavFlowListModel> getRecommendOpus(int page) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PRODUCTION_RECOMMEND, "https://reading-api.example/v1/production/recommend")).a().b().a(AIRadioApi.class).getRecommendOpus(createParams().addUserId("userid").addToken(new String[]{"token"}).add("page", String.valueOf(page)).addSignature().toMap());
    }

    /**
     * Fetches radio detail by radio_id, with the caller's user id and token in the signed query.
     */
    public static rx.Observable<AIRadioDetailInfoModel> getRadioDetail(String radioId) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_DETAIL, "https://reading-api.example/v1/radio/detail")).a().b().a(AIRadioApi.class).getRadioDetail(createParams().addUserId("userid").addToken(new String[]{"token"}).add("radio_id", radioId).addSignature().toMap());
    }

    /**
     * Fetches production detail by production_id through the AIRadioApi method fetchOpusDetail.
     */
    public static rx.Observable<AIOpusDetailModel> getProductionDetail(String productionId) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_PRODUCTION_DETAIL, "https://reading-api.example/v1/production/detail")).a().b().a(AIRadioApi.class).fetchOpusDetail(createParams().addUserId("userid").addToken(new String[]{"token"}).add("production_id", productionId).addSignature().toMap());
    }

    /**
     * Lists a radio's productions with radio_id, page, "page_size" and sort, all signed. This list
     * uses the underscored key like the radio lists, not "pagesize".
     */
    public static rx.Observable<AIRadioOpusListModel> getRadioOpusList(String radioId, int page, int pageSize, int sort) {
        return new t.a_2().b("aiRead").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.AI_READ_RADIO_PRODUCTION_LIST, "https://reading-api.example/v1/radio/production_list")).a().b().a(AIRadioApi.class).getRadioOpusList(createParams().addUserId("userid").addToken(new String[]{"token"}).add("radio_id", radioId).add("page", String.valueOf(page)).add("page_size", String.valueOf(pageSize)).add("sort", String.valueOf(sort)).addSignature().toMap());
    }
}
