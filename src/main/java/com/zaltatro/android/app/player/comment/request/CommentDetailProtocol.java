/*
 * Builds, signs and sends the recommended-comments request for a comment detail page, then turns
 * the reply into a CommentResult. Ids recorded by CommentIdRecordUtil for the module, song and
 * hash are added as a JSON body when any exist, which switches the call to the API method that
 * carries a body. The returned Observable maps the raw body to a CommentResult, and any error from
 * the request or the mapping reaches subscribers as an empty CommentResult instead of onError.
 */
package com.zaltatro.android.app.player.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.data.CommentIdRecordUtil;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论详情页推荐评论列表
 */

public class CommentDetailProtocol {

    public static rx.Observable<CommentResult> fetchRecommendComments(String moduleCode, String cid, long mixSongId,
                                                               String hash, final String objectId, final int showOppose) {

        c.t request = new c.t.a_2().b("GetCommentDetailRecomment")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.COMMENT_RECOMMEND_LIST_URL, "http://m.comment.service.example/commentsv2/getRecommendCommentList"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(c.a.a.i.a())
                .a()
                .b();
        // The user id sent is the logged-in user from UserPrefs, not a parameter; objectId goes
        // out as childrenid, and mixSongId is added as an object value.
        final ApiParams apiParams = ApiParams.create().putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("code", moduleCode)
                .putParam("cid", cid)
                .putParam("childrenid", objectId)
                .putParamObject("mixsongid", mixSongId)
                .putParam("ver", "10")
                .putParam("area_code", UserPrefs.getKey80Value());

        // The boolean picks between the two kinds of recorded ids: the true list becomes read_ids
        // and the false list becomes read_all_ids below.
        String readIdStr = CommentIdRecordUtil.getRecordIds(true, moduleCode, mixSongId, hash);
        String readAllIdStr = CommentIdRecordUtil.getRecordIds(false, moduleCode, mixSongId, hash);

        JSONObject jsonObject = null;
        // The JSON object exists only when at least one list is non-empty, so jsonStr stays null
        // when nothing has been recorded; a JSONException from put is only printed and keeps any
        // key already added.
        if (!TextUtils.isEmpty(readIdStr) || !TextUtils.isEmpty(readAllIdStr)) {
            jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(readIdStr)) {
                    jsonObject.put("read_ids", readIdStr);
                }
                if (!TextUtils.isEmpty(readAllIdStr)) {
                    jsonObject.put("read_all_ids", readAllIdStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = jsonObject == null ? null : jsonObject.toString();

        // With no recorded ids, the query-only POST is used; otherwise the same JSON string is
        // passed to signWithSuffix and also sent as the application/json body. For example, a read
        // list X and an empty read-all list give the body {"read_ids":"X"}.
        rx.Observable<ResponseBody> responseBodyObservable = TextUtils.isEmpty(jsonStr) ? request.a(CommentDetailApi.class)
                .requestRecommendComments(apiParams.signWithSuffix(jsonStr).getParams()) :
                request.a(CommentDetailApi.class)
                .requestRecommendCommentsWithBody(apiParams.signWithSuffix(jsonStr).getParams(),
                        RequestBody.create(okhttp3.MediaType.parse("application/json"), jsonStr));

        return
                responseBodyObservable
                        .map(new rx.functions.Func1<ResponseBody, CommentResult>() {
                            @Override
                            public CommentResult call(ResponseBody responseBody) {
                                CommentResult commentResult = new CommentResult();
                                try {
                                    String content = responseBody.string();
                                    JSONObject jsonObject = new JSONObject(content);
                                    // getInt throws when status is missing, which jumps to the
                                    // catch and emits the still-empty result.
                                    int status = jsonObject.getInt("status");
                                    commentResult.status = status;
                                    int errorCode = jsonObject.optInt("err_code");
                                    commentResult.errCode = errorCode;
                                    // comments_num is kept as a string and becomes "0" when
                                    // absent.
                                    String comments_num = jsonObject.optString("comments_num", "0");
                                    commentResult.commentsNum = comments_num;
                                    String message = jsonObject.optString("message");
                                    commentResult.message = message;

                                    String recomment_title = jsonObject.optString("recommend_title");
                                    commentResult.recommentTitle = recomment_title;
                                    String childrenid = jsonObject.optString("childrenid");
                                    commentResult.childrenId = childrenid;
                                    // showOppose comes from the caller, not the response, and is
                                    // copied onto each entity before parseCommentItem reads
                                    // element i into it.
                                    commentResult.showOpposeButton = showOppose;
                                    JSONArray contentArray = jsonObject.optJSONArray("list");
                                    ArrayList commentEntityList = new ArrayList<>();
                                    // When list is missing or empty, commentResult.list is never
                                    // assigned and keeps the CommentResult default.
                                    if (contentArray != null && contentArray.length() > 0) {
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            CommentEntity commentEntity = CommentDataHelper.createCommentEntity(true);
                                            commentEntity.show_oppose_button = commentResult.showOpposeButton;
                                            CommentDataHelper.parseCommentItem(commentEntity, contentArray, commentEntityList, i);
                                        }
                                        commentResult.list = commentEntityList;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return commentResult;
                            }
                        })
                        .onErrorReturn(new rx.functions.Func1<Throwable, CommentResult>() {
                            @Override
                            public CommentResult call(Throwable throwable) {
                                // Network and stream errors become a bare CommentResult, so
                                // callers tell failure apart only by its unset fields.
                                return new CommentResult();
                            }
                        });

    }

    /**
     * Both methods put every signed parameter in the query string; only the second also sends a
     * body.
     */
    interface CommentDetailApi {

        @retrofit2.http.POST
        rx.Observable<ResponseBody> requestRecommendComments(@retrofit2.http.QueryMap Map<String, String> requestParams);

        @retrofit2.http.POST
        rx.Observable<ResponseBody> requestRecommendCommentsWithBody(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);
    }

}
