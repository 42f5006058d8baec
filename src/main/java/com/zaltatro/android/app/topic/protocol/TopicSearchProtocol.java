/*
 * Searches topics, either by a code or by song and topic fields, and turns the reply into a
 * TopicListResult that holds two lists of TopicRecord. getSearchResult picks one of two
 * config-keyed addresses from isTfcode, puts paging fields and every non-empty search field into
 * ApiParams, and passes the signed map to SearchApi.searchSubjects. The raw body is parsed with
 * org.json, and parseSubjects turns each subject array into records. A parse failure, a status
 * other than 1, or a request error all produce null rather than an error, so subscribers must
 * check for null.
 */
package com.zaltatro.android.app.topic.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.app.player.comment.topic.model.TopicListResult;
import com.zaltatro.android.app.player.comment.topic.model.TopicRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class TopicSearchProtocol {

    /**
     * isTfcode chooses only the address. tfcode is sent as code whenever it is non-empty, whatever
     * isTfcode says, and songName is sent under the key childrenid.
     */
    public static Observable<TopicListResult> getSearchResult(final boolean isTfcode, String tfcode, long mixsongid, String songName, String topicName, final int page, final int pageSize) {
        t.a_2 builder = new t.a_2()
                .b("Topic")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a());
        // The two branches differ only in the address; the converter and the other builder
        // settings above are shared.
        if (isTfcode) {
            builder.a(NetworkUtils.getConfigUrl(ConfigKeys.TOPIC_LIST_WITH_CODE, "https://m.comment.service.zaltatro.com/subject/list_with_code"));
        } else {
            builder.a(NetworkUtils.getConfigUrl(ConfigKeys.TOPIC_SEARCH, "https://m.comment.service.zaltatro.com/subject/v3/search"));
        }
        t retrofit = builder.a().b();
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
                .putParamObject("p", page)
                .putParamObject("pagesize", pageSize)
                .putParam("area_code", UserPrefs.getKey80Value());

        // Optional keys are left out rather than sent empty. An empty or null topicName omits
        // subject_name, and a mixsongid of 0 or -1 omits mixsongid.
        if (!TextUtils.isEmpty(topicName)) {
            params.putParam("subject_name", topicName);
        }
        if (mixsongid > 0) {
            params.putParamObject("mixsongid", mixsongid);
        }
        if (!TextUtils.isEmpty(songName)) {
            params.putParam("childrenid", songName);
        }
        if (!TextUtils.isEmpty(tfcode)) {
            params.putParam("code", tfcode);
        }
        return retrofit.a(SearchApi.class)
                .searchSubjects(params.signDefault().getParams())
                .map(new rx.functions.Func1<ResponseBody, TopicListResult>() {
                    @Override
                    public TopicListResult call(ResponseBody responseBody) {
                        // A fresh result is made for each response, and it is returned only when
                        // status is 1 and parsing reaches the end.
                        TopicListResult listResult = new TopicListResult();
                        try {
                            // ResponseBody.string() reads the whole body, and it can be read only
                            // once per body.
                            String entitiesStr = responseBody.string();

                            JSONObject root = new JSONObject(entitiesStr);
                            // status is read with optInt, so a missing status counts as 0 and
                            // leads to null, the same as any other value besides 1.
                            int status = root.optInt("status");
                            if (status == 1) {
                                listResult.setCount(root.optInt("status"));
                                listResult.setPageNum(root.optInt("count"));
                                listResult.setPageSize(root.optInt("song_subject_count"));
                                listResult.setTitle(root.optString("all_subject_title"));
                                listResult.setCursor(root.optString("song_subject_title"));

                                // all_subject_list goes to setFavorites and song_subject_list goes
                                // to setItems. Because parseSubjects returns null for a missing or
                                // empty array, either list can be null even when status is 1.
                                ArrayList<TopicRecord> allSubjects = parseSubjects(root.optJSONArray("all_subject_list"));
                                ArrayList<TopicRecord> songSubjects = parseSubjects(root.optJSONArray("song_subject_list"));

                                listResult.setFavorites(allSubjects);
                                listResult.setItems(songSubjects);
                            } else {
                                // Returning null from map in RxJava 1 emits a null item rather
                                // than an error.
                                return null;
                            }
                        } catch (Exception e) {
                            // Parse errors are printed and then mapped to null, the same signal as
                            // a status other than 1, so callers cannot tell the two apart.
                            e.printStackTrace();
                            return null;
                        }

                        return listResult;
                    }
                })
                .onErrorReturn(new rx.functions.Func1<Throwable, TopicListResult>() {
                    @Override
                    public TopicListResult call(Throwable throwable) {
                        // Request errors also become a null item, so subscribers see null rather
                        // than an error for every failure.
                        return null;
                    }
                });

    }

    /**
     * Returns null for a null or empty array, and otherwise a list that may still be empty.
     * Entries that are not JSON objects, or that lack subject_name or subject_hash, are skipped:
     * an array of three whose second entry has no subject_hash gives a list of two.
     */
    private static ArrayList<TopicRecord> parseSubjects(JSONArray jsonArray) {
        ArrayList<TopicRecord> subjects = null;
        if ((jsonArray != null) && (jsonArray.length() > 0)) {
            int len = jsonArray.length();
            if (len > 0)
                subjects = new ArrayList<TopicRecord>();
            for (int j = 0; j < len; ++j) {
                JSONObject jsonObjectSub = jsonArray.optJSONObject(j);
                if (jsonObjectSub != null) {
                    TopicRecord record = new TopicRecord();
                    // subject_name and subject_hash are read first because a record is kept only
                    // when both are non-empty.
                    record.setCover(jsonObjectSub.optString("subject_name"));//主题名字
                    record.setDescription(jsonObjectSub.optString("subject_hash"));//主题标识
                    if (!TextUtils.isEmpty(record.getCover()) && !TextUtils.isEmpty(record.getDescription())) {
                        record.setSubtitle(jsonObjectSub.optString("update_time"));//更新时间
                        record.setUrl(jsonObjectSub.optString("addtime"));//添加时间
                        // Each key goes to the TopicRecord setter picked here rather than one with
                        // a matching name; for example, the subject id goes into setTime and the
                        // picture into setName. Code that reads TopicRecord must follow the same
                        // pairing.
                        record.setTime(jsonObjectSub.optLong("id"));//主题id
                        record.setName(jsonObjectSub.optString("subject_pic"));//主题图片
                        record.setSize(jsonObjectSub.optInt("cmt_count"));//主题评论数
                        record.setTotal(jsonObjectSub.optInt("view_count"));//浏览量
                        record.setTitle(jsonObjectSub.optString("subject_desc"));//主题介绍
                        record.setOffset(jsonObjectSub.optInt("involve_count"));//参与数
                        record.setPage(jsonObjectSub.optInt("is_hot"));//是否火爆
                        record.setLabel(jsonObjectSub.optString("hot_pic"));//火爆图片
                        subjects.add(record);
                    }
                }
            }
        }

        return subjects;
    }

    interface SearchApi {
        @GET
        Observable<ResponseBody> searchSubjects(@QueryMap Map<String, String> params);
    }
}
