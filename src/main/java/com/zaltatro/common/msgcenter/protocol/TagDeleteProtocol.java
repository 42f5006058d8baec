/*
 * Deletes messages from tags on the server through one signed JSON POST, in one of two shapes: a
 * list of tag and msgid pairs, or one tag with several msgids. deleteTag and deleteTags use the
 * pair shape and deleteTagMessages the msgids shape. All three go through deleteTagItems, which
 * builds the JSON and picks a configured URL with a built-in default. It then builds query
 * parameters with ApiParams, including signWithExtra over the JSON, sends the JSON as the body and
 * returns the parsed DeleteResult or null.
 */
package com.zaltatro.common.msgcenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagDeleteProtocol {
    /**
     * Retrofit interface whose query map carries the signed parameters and whose body carries the
     * JSON text.
     */
    public interface TagDeleteApi {
        @retrofit2.http.POST
        c.b_2<DeleteResult> postDelete(@retrofit2.http.QueryMap Map<String, String> body,
                                   @retrofit2.http.Body okhttp3.RequestBody requestBody);
    }

    /**
     * Wraps one tag and one msgId into a one-element array for the pair shape; msgIds stays null.
     */
    public static DeleteResult deleteTag(String tag, long msgId) {
        TagDelete tagDelete = new TagDelete();
        tagDelete.tag = tag;
        tagDelete.msgId = msgId;
        return deleteTags(new TagDelete[]{tagDelete});
    }

    /**
     * Uses the msgids shape; a null msgIds array makes the loop in deleteTagItems throw
     * NullPointerException, which the JSONException catch there does not handle.
     */
    public static DeleteResult deleteTagMessages(String tag, long msgIds[]) {
        TagDelete tagDelete = new TagDelete();
        tagDelete.tag = tag;
        tagDelete.msgIds = msgIds;
        return deleteTagItems(new TagDelete[]{tagDelete}, true);
    }

    public static DeleteResult deleteTags(TagDelete tags[]) {
        return deleteTagItems(tags, false);
    }

    /**
     * Returns null for a null or empty array, or when no positive user id is stored. With useMsgId
     * set, only tags[0] is read and any further elements are ignored.
     */
    public static DeleteResult deleteTagItems(TagDelete tags[], boolean useMsgId) {
        if (tags == null || tags.length == 0)
            return null;

        if (UserPrefs.getValidUserId() <= 0) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        String[] urls = null;

        if (!useMsgId) {
            // create json
            try {
                JSONArray array = new JSONArray();
                for (TagDelete tag : tags) {
                    JSONObject item = new JSONObject();
                    item.put("tag", tag.tag);
                    // msgid is sent as a string; tag "a" with msgId 42 gives
                    // {"tag":"a","msgid":"42"}.
                    item.put("msgid", tag.msgId + "");
                    array.put(item);
                }
                jsonObject.put("tags", array);
            } catch (JSONException e) {
                DebugLog.e(e);
            }
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.msgTagDeleteUrl,
                    "http://msg.mobile.example/v3/msgtag/delete");
        } else {
            // create json
            try {
                JSONArray msgIds = new JSONArray();
                for (long msgId : tags[0].msgIds) {
                    // Each id is sent as a string, so msgIds {5, 9} give "msgids":["5","9"].
                    msgIds.put(String.valueOf(msgId));
                }
                jsonObject.put("tag", tags[0].tag);
                jsonObject.put("msgids", msgIds);
            } catch (JSONException e) {
                DebugLog.e(e);
            }
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.msgTagDeleteMessageUrl,
                    "http://msg.mobile.example/v3/msgtag/delete_message");
        }
        String json = jsonObject.toString();
        DeleteResult result = null;
        if (!TextUtils.isEmpty(json)) {

            // The query map comes from putToken, putUid("userid") and signWithExtra over the same
            // json string that is sent as the body, so the body must stay byte-for-byte that
            // string.
            Map<String, String> map = ApiParams.create()
                    .putToken(new String[0])
                    .putUid("userid")
                    .signWithExtra(json)
                    .getParams();
            // The body is the signed json, sent with a UTF-8 JSON media type.
            okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;charset=utf-8"), json);
            c.b_2<DeleteResult> call = new c.t.a_2()
                    .b("delTagMsg")
                    .a(retrofit2.converter.gson.GsonConverterFactory.create())
                    .a(c.a.a.i.a())
                    .a(urls)
                    .a()
                    .b()
                    .a(TagDeleteApi.class)
                    .postDelete(map, body);
            // An IOException is printed and result stays null; result is also null when the
            // response fails the check before it.
            try {
                c.s<DeleteResult> apiResult = call.a();
                if (apiResult.c()) {
                    result = apiResult.d();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static class DeleteResult {
        /**
         * Only status is read from the reply.
         */
        public int status;
    }

    public static class TagDelete {
        /**
         * The pair shape reads tag and msgId, and the msgids shape reads tag and msgIds.
         */
        public String tag;
        public long msgId;
        public long msgIds[];
    }

}
