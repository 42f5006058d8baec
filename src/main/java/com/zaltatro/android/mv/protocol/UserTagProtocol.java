/*
 * Fetches a user's tag list and turns the JSON reply into a TagListResponse. fetchUserTags builds
 * a client that uses TagConverterFactory, fills the inherited params map with the user id, time
 * and device fields, calls signParams and then sends the request through TagApi. The JSON is read
 * inside the factory's converter, parseTagResponse, so fetchUserTags only handles a parsed
 * TagListResponse. Every return path gives back a non-null object, and callers must check
 * isSuccess themselves.
 */
package com.zaltatro.android.mv.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.TagListResponse;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户标签协议
 */
public class UserTagProtocol extends SpecialRequestBase {

    public interface TagApi {
        @retrofit2.http.GET
        c.b_2<TagListResponse> fetchTags(@QueryMap Map<String, Object> params);
    }

    /**
     * 获取用户标签列表
     *
     * @param kugouId 用户的kugouId
     * @return TagListResponse
     */
    public TagListResponse fetchUserTags(long kugouId) {

        t retrofit = new t.a_2().b("musicapp").a(new TagConverterFactory().createFactory())
                .a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.KEY_USER_TA_TAGS_URL,
                        "http://userapi.example/api/v1/user/ta_tags"))
                .a().b();
        // params is a field shared by every call on this instance; put replaces any value an
        // earlier call left under the same key.
        this.params.put("khuid", kugouId);
        // clienttime is whole seconds by integer division, so 12345678 ms becomes "12345".
        this.params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        this.params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        String dfid = PreferenceManager2.getInstance().getDfid();
        // dfid为空时使用占位符
        if (TextUtils.isEmpty(dfid)) {
            dfid = "-";
        }
        this.params.put("dfid", dfid);
        signParams();

        TagApi api = retrofit.a(TagApi.class);
        // Fallback result: a fresh empty response is returned when the call throws IOException,
        // fails the c() check or yields a null d().
        TagListResponse rsp = new TagListResponse();
        try {
            s<TagListResponse> response = api.fetchTags(params).a();
            if (response.c() && response.d() != null) {
                rsp = response.d();
                // Both paths after this check return the parsed reply, so a non-success status
                // still reaches the caller with whatever fields the converter filled in.
                if (rsp.isSuccess()) {
                    return rsp;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rsp;
    }

    /**
     * Inner class, so it needs an enclosing UserTagProtocol; createFactory makes a new instance
     * rather than returning this. a ignores type, annotations and retrofit, so every body type it
     * is asked about gets the tag converter.
     */
    public class TagConverterFactory extends f_2.a_2 {
        public TagConverterFactory createFactory() {
            return new TagConverterFactory();
        }

        @Override
        public f_2<ResponseBody, TagListResponse> a(Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, TagListResponse>() {
                @Override
                public TagListResponse a(ResponseBody value) throws IOException {
                    return parseTagResponse(value);
                }

                public TagListResponse parseTagResponse(ResponseBody value) throws IOException {
                    String json = value.string();
                    TagListResponse rsp = new TagListResponse();
                    // An empty body skips parsing and returns a response with only its default
                    // field values.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // getInt throws when status is missing or not a number, and the catch
                            // below then returns the response as far as it was filled; a missing
                            // errcode becomes 0.
                            rsp.status = obj.getInt("status");
                            String error = obj.optString("error");
                            rsp.errCode = obj.optInt("errcode");
                            if (rsp.isSuccess()) {
                                JSONObject dataObj = obj.optJSONObject("data");
                                // A success without data, or with an absent or empty content_tags
                                // array, keeps tags as they were.
                                if (dataObj == null) {
                                    return rsp;
                                }

                                JSONArray arrTag = dataObj.optJSONArray("content_tags");
                                if (arrTag != null && arrTag.length() > 0) {
                                    rsp.tags = new ArrayList<TagListResponse.TagItem>();
                                    for (int i = 0; i < arrTag.length(); i++) {
                                        // TagItem is an inner class of TagListResponse, so each
                                        // item needs an enclosing instance, and a throwaway one is
                                        // made per item. A non-object entry makes getJSONObject
                                        // throw, keeping the items added so far; a missing id
                                        // becomes 0.
                                        TagListResponse tmpResponse = new TagListResponse();
                                        TagListResponse.TagItem tag = tmpResponse.new TagItem();
                                        JSONObject oj = arrTag.getJSONObject(i);
                                        tag.id = oj.optInt("id");
                                        tag.name = oj.optString("name");
                                        rsp.tags.add(tag);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return rsp;
                }
            };
        }
    }
}
