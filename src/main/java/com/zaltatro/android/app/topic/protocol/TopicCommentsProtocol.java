/*
 * Sends the current user's device and account fields, plus a topic name and page number, to a
 * config-keyed address, and turns the raw JSON reply into a TopicInfoEntity. getComments sets up a
 * request client with a Gson converter, collects the query fields in ApiParams, and passes the map
 * from signDefault().getParams() to CommentsApi.fetchComments. The body is parsed by hand with
 * org.json, and each comment item is handed to CommentDataHelper. A parse failure or a failed
 * request still yields a TopicInfoEntity, so failures come out as a value rather than as an error.
 */
package com.zaltatro.android.app.topic.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicBaseEntity;
import com.zaltatro.android.app.topic.entity.TopicInfoEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class TopicCommentsProtocol {

    /**
     * p is sent as the page number, and the page size is fixed at 20, so callers move through the
     * comments by raising p.
     */
    public static Observable<TopicInfoEntity> getComments(final String subject_name, final int p) {
        t retrofit = new t.a_2()
                .b("Topic")
                .a(NetworkUtils.getConfigUrl(ConfigKeys.TOPIC_COMMENTS, "https://m.comment.service.zaltatro.com/subject/v2/comments"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a().b();
        // putToken is called twice, with the keys clienttoken and token, and ver is always sent as
        // the string 6.
        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putToken(new String[]{"token"})
                .putParam("subject_name", subject_name)
                .putParamObject("p", p)
                .putParamObject("pagesize", 20)
                .putParam("ver", "6")
                .putParam("area_code", UserPrefs.getKey80Value());
        // fetchComments returns the raw ResponseBody rather than a Gson-built object, so the map
        // below does all of the parsing.
        return retrofit.a(CommentsApi.class).fetchComments(params.signDefault().getParams())
                .map(new rx.functions.Func1<ResponseBody, TopicInfoEntity>() {
                    @Override
                    public TopicInfoEntity call(ResponseBody responseBody) {
                        // info is created before the try so that every exit, including the catch,
                        // returns this same object with whatever fields were filled before a
                        // failure.
                        TopicInfoEntity info = new TopicInfoEntity();
                        try {
                            // ResponseBody.string() reads the whole body, and it can be read only
                            // once per body.
                            String entitiesStr = responseBody.string();
                            JSONObject root = new JSONObject(entitiesStr);
                            // status uses getInt, so a reply without status throws JSONException
                            // and skips everything below; the other header fields use opt methods
                            // and fall back to 0 or an empty string.
                            info.status = root.getInt("status");
                            info.err_code = root.optInt("err_code");
                            info.count = root.optInt("count", 0);
                            info.message = root.optString("message");
                            info.current_page = root.optInt("current_page");
                            JSONObject subjectObj = root.optJSONObject("subject");
                            // If the reply has no subject object, subjectObj is null and toString
                            // throws; the catch then returns info with the header fields kept, but
                            // with subject and both lists unset.
                            info.subject = new Gson().fromJson(subjectObj.toString(), TopicBaseEntity.class);
                            // The subject's cmt_count is overwritten with the top-level count: a
                            // count of 57 sets cmt_count to 57, whatever the subject object
                            // carried.
                            info.subject.cmt_count = root.optInt("count");
                            JSONArray weightListArray = root.optJSONArray("weightList");
                            JSONArray commentListArray = root.optJSONArray("list");
                            CommentDataHelper.parseOpposeButton(root);
                            ArrayList weightList = new ArrayList<>();
                            ArrayList commentList = new ArrayList<>();

                            // info.weightList is assigned only for a present, non-empty array;
                            // otherwise it keeps whatever default TopicInfoEntity gives it.
                            if (weightListArray != null && weightListArray.length() > 0) {
                                for (int i = 0; i < weightListArray.length(); i++) {
                                    // A new CommentEntityWithMusicInfo is made for each index, and
                                    // parseCommentItem is given the source array, the target list
                                    // and the index.
                                    CommentDataHelper.parseCommentItem(new CommentEntityWithMusicInfo(), weightListArray, weightList, i);
                                }
                                info.weightList = weightList;
                            }

                            // The regular list follows the same rule as weightList: info.list is
                            // set only when the list array is present and non-empty.
                            if (commentListArray != null && commentListArray.length() > 0) {
                                for (int i = 0; i < commentListArray.length(); i++) {
                                    CommentDataHelper.parseCommentItem(new CommentEntityWithMusicInfo(), commentListArray, commentList, i);
                                }
                                info.list = commentList;
                            }
                        } catch (Exception e) {
                            // Parse errors are logged and swallowed, so this map never throws for
                            // bad JSON and the caller gets the partly filled info.
                            DebugLog.e(e);
                        }

                        return info;
                    }

                }).onErrorReturn(new rx.functions.Func1<Throwable, TopicInfoEntity>() {
                    @Override
                    public TopicInfoEntity call(Throwable throwable) {
                        // Request errors become an empty TopicInfoEntity, so a caller has to tell
                        // failure from success by the entity's fields, not by an error callback.
                        return new TopicInfoEntity();
                    }
                });

    }


    interface CommentsApi {
        @GET
        Observable<ResponseBody> fetchComments(@QueryMap Map<String, String> params);
    }
}
