/*
 * Fetches up to maxCount comments for a playlist identified by a global id. requestComments builds
 * a signed query map from the common params, the valid user id, the formatted children id, a code
 * and the account name used as token, then calls fetchComments. The nested converter parses the
 * JSON body into a CommentListResponse that holds a CommentResult with the status, the error code,
 * the oppose-button flag and the comment entities. Any exception during the call returns null
 * instead of throwing.
 */
package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCommentProtocol {
    /**
     * Caps how many entries of the response list are turned into comment entities.
     */
    private int maxCount = 5;

    public CommentListResponse requestComments(String globalId) {
        t retrofit = new t.a_2()
                .a(new CommentConverterFactory().newFactory())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SIMPLE_COMMENT_URL,
                        "http://m.comment.service.zaltatro.com/v1/simplecmtlist")).a()
                .b();


        // The signature is put last so that joinSortedParams covers every other key. A key added
        // after the signature line would be sent unsigned.
        Map<String, String> signMap = ApiParams.create().putCommonParams().getParams();
        signMap.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        signMap.put("childrenid", GlobalIdUtils.withZeroSuffix(globalId));
        signMap.put("code", "YOUR_COMMENT_CODE");
        signMap.put("token", UserPrefs.getLoginAccountName());
        signMap.put("signature", NetworkUtils.signWithAppKey(NetworkUtils.joinSortedParams(signMap)));

        try {
            CommentApi commentApi = retrofit.a(CommentApi.class);
            s<CommentListResponse> result = commentApi.fetchComments(signMap).a();
            // A null result gives null. Otherwise the method returns result.d(), which can itself
            // be null.
            return result == null ? null : result.d();
        } catch (Exception e) {
            // Exception is caught, not only IOException, so any failure while creating the client
            // or calling it returns null.
            e.printStackTrace();
            return null;
        }
    }


    public class CommentConverterFactory extends f_2.a_2 {

        /**
         * Returns a fresh factory each time it is called.
         */
        public CommentConverterFactory newFactory() {
            return new CommentConverterFactory();
        }

        @Override
        public f_2<ResponseBody, CommentListResponse> a(final Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, CommentListResponse>() {

                @Override
                public CommentListResponse a(ResponseBody value) throws IOException {
                    // For a null or empty body, the method returns this response with no result
                    // attached, so callers must handle a response without a result.
                    CommentListResponse response = new CommentListResponse();
                    if (value == null) {
                        return response;
                    }
                    String json = value.string();
                    if (TextUtils.isEmpty(json)) {
                        return response;
                    }

                    if (DebugLog.debugEnabled) {
                        DebugLog.logInfo("SpecialCommentProtocol", "responseBodyConverter json: " + json);
                    }


                    try {
                        CommentResult result = new CommentResult();
                        // The result is attached before parsing, so if a JSONException stops
                        // parsing partway, the response still carries the fields filled so far.
                        response.setResult(result);
                        JSONObject jsonObject = new JSONObject(json);
                        result.status = jsonObject.optInt("status");
                        result.errCode = jsonObject.optInt("err_code");
                        // Parsed once from the top-level object and copied onto each entity in the
                        // loop.
                        result.showOpposeButton = CommentDataHelper.parseOpposeButton(jsonObject);

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            ArrayList<CommentEntity> listToAddTo = new ArrayList<>();
                            JSONArray jsonArray = data.optJSONArray("list");
                            // result.list is set only when the array has entries. A missing or
                            // empty array leaves it as CommentResult initialized it.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // For example, a list of 8 entries with maxCount 5 parses 5, and a
                                // list of 3 parses all 3.
                                int len = Math.min(jsonArray.length(), maxCount);
                                for (int i = 0; i < len; i++) {
                                    CommentEntity mCommentEntity = CommentDataHelper.createEntity(false);
                                    mCommentEntity.show_oppose_button = result.showOpposeButton;
                                    // fillEntity receives the entity, the source array, the target
                                    // list and the index i. The loop itself never adds to
                                    // listToAddTo.
                                    CommentDataHelper.fillEntity(mCommentEntity, jsonArray, listToAddTo, i);
                                }
                                result.list = listToAddTo;
                            }
                        }

                    } catch (JSONException e) {
                        // JSON errors are only logged; the response is still returned with
                        // whatever was parsed.
                        DebugLog.logError(e);
                    }
                    return response;
                }
            };
        }
    }

    /**
     * The query comes entirely from the signed map.
     */
    private interface CommentApi {
        @retrofit2.http.GET
        c.b_2<CommentListResponse> fetchComments(@QueryMap Map<String, String> map);
    }
}
