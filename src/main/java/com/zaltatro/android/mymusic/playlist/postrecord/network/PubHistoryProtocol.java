/*
 * Fetches one page of a user's post history and turns the JSON reply into a PostHistoryPage.
 * fetchPostHistory builds a client around its own response converter and stores the query. It
 * serializes the query to a JSON body, then passes that exact text to the inherited
 * fillSignedParams before sending, so the signature in params covers the posted payload. The
 * converter checks status, data and info in that order. It returns a partly filled page as soon as
 * one of them is missing or unsuccessful, and returns null for an unreadable reply.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.network;

import android.text.TextUtils;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistInfo;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PostHistoryPage;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PostHistoryQuery;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubHistoryProtocol extends SignedParams {
    /**
     * Set by each fetchPostHistory call and read by buildRequestBody; it keeps the last query
     * after the call returns.
     */
    private PostHistoryQuery query;

    /**
     * Returns the parsed page, or null when the call throws IOException or the response is null or
     * fails the c() check. A page with status other than 1 is still returned, so callers must
     * check status and items themselves.
     */
    public PostHistoryPage fetchPostHistory(PostHistoryQuery query) {
        final String TAG = "PostRecordProtocol";
        // A new client is built on every call. The ResponseConverterFactory installed here decides
        // how each reply body becomes a PostHistoryPage.
        PubHistoryApi pubHistoryApi = new Retrofit.Builder()
                .b(TAG).a(new ResponseConverterFactory().createConverterFactory())
                .a(i.a()).a(NetworkUtils.getUrl(AppConstants.POST_RECORD_URL, "https://pubsongs.example/v1/get_pub_history")).a().b()
                .a(PubHistoryApi.class);
        // Must come before buildRequestBody, which reads this field instead of taking a parameter.
        this.query = query;

        // This one string is given both to the signer and to the request body, keeping signature
        // and payload identical; rebuilding or changing it after signing would make them differ.
        String requestStr = buildRequestBody();
        // 添加签名，安全验证
        fillSignedParams(requestStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestStr);

        // params was replaced by fillSignedParams just above and goes out as query parameters;
        // getHeaders adds only the JSON content type.
        Call<PostHistoryPage> call = pubHistoryApi.requestPostHistory(
                getHeaders(), params, body);

        PostHistoryPage pubHistory = null;
        try {
            Response<PostHistoryPage> response = call.a();
            // Any other outcome, including a null response, leaves pubHistory null.
            if (response != null && response.c()) {
                pubHistory = response.d();
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.error(TAG, "getPostRecord: " + (e == null ? "null" : e.getMessage()));
        }

        return pubHistory;
    }

    /**
     * Serializes the query with keys userid, token, page and pagesize, and adds source only when
     * it equals 5. Example: source 3, page 1, pageSize 20 gives those four keys without source. A
     * null token leaves the token key out, since org.json removes a key put with null. Returns
     * null when no query is set.
     */
    private String buildRequestBody() {
        if (query == null) {
            return null;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("userid", query.userId);
            body.put("token", query.token);
            // Any source value other than 5, including the default 0, is not sent.
            if (query.source == 5) {
                body.put("source", query.source);
            }
            body.put("page", query.page);
            body.put("pagesize", query.pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    /**
     * Declares the single POST, which takes per-call headers, the signed query map and the JSON
     * body. The reply type is produced by the converter in ResponseConverterFactory.
     */
    private interface PubHistoryApi {
        @POST
        Call<PostHistoryPage> requestPostHistory(@HeaderMap Map<String, String> headers,
                                                 @QueryMap Map<String, Object> params,
                                                 @Body RequestBody body);
    }

    /**
     * Inner class whose converters ignore the requested type and always parse the body into
     * PostHistoryPage, so it suits only this API.
     */
    private class ResponseConverterFactory extends Converter.Factory {

        /**
         * Returns a fresh instance rather than this; the instance made in fetchPostHistory exists
         * only to call this method.
         */
        public ResponseConverterFactory createConverterFactory() {
            return new ResponseConverterFactory();
        }

        /**
         * Type and annotations are not checked, so every body this client reads goes through
         * parseResponse.
         */
        @Override
        public Converter<ResponseBody, PostHistoryPage> a(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
            return new Converter<ResponseBody, PostHistoryPage>() {
                @Override
                public PostHistoryPage convert(ResponseBody value) throws IOException {
                    return parseResponse(value);
                }

                // Returns null for a null body, empty text or malformed JSON. Otherwise it returns
                // a page filled as far as the reply allows. Example: {"status":0,"error_code":5}
                // gives status 0, errorCode 5, zero paging fields and null items.
                public PostHistoryPage parseResponse(ResponseBody responseBody) throws IOException {
                    final String TAG = "PostRecordProtocol";
                    if (responseBody == null) {
                        DebugLog.error(TAG, "responseBody is NULL");
                        return null;
                    }

                    // Reads the whole body into memory; an OkHttp body can be read only once, so
                    // it is not read again below.
                    String json = responseBody.string();
                    PostHistoryPage postHistoryPage = null;
                    if (!TextUtils.isEmpty(json)) {
                        if (DebugLog.DEBUG)
                            DebugLog.debug(TAG, "response json: " + json);

                        try {
                            JSONObject rootObject = new JSONObject(json);
                            postHistoryPage = new PostHistoryPage();
                            // optInt gives 0 for missing keys, so a reply without status is
                            // treated as a failure.
                            postHistoryPage.status = rootObject.optInt("status");
                            postHistoryPage.errorCode = rootObject.optInt("error_code");
                            // Only status 1 goes on. Any other status returns early with total,
                            // page and pageSize left at 0 and items null.
                            if (postHistoryPage.status != 1) {
                                DebugLog.error(TAG, "error_code: " + postHistoryPage.errorCode);
                                return postHistoryPage;
                            }

                            JSONObject dataObject = rootObject.optJSONObject("data");
                            // A successful reply without a data object also returns early with
                            // items still null.
                            if (dataObject == null) {
                                DebugLog.error(TAG, "data is NULL");
                                return postHistoryPage;
                            }

                            postHistoryPage.total = dataObject.optInt("total");
                            postHistoryPage.page = dataObject.optInt("page");
                            postHistoryPage.pageSize = dataObject.optInt("pagesize");

                            JSONArray infoArray = dataObject.optJSONArray("info");
                            // A missing or empty info array returns a page with paging filled but
                            // items null, not an empty list.
                            if (infoArray == null || infoArray.length() <= 0) {
                                DebugLog.error(TAG, "info is NULL");
                                return postHistoryPage;
                            }

                            // items can end up shorter than info because non-object entries are
                            // skipped.
                            List<PlaylistInfo> items = new ArrayList<>();
                            for (int i= 0; i < infoArray.length(); ++i) {
                                JSONObject infoObject = infoArray.optJSONObject(i);
                                // A non-object entry is skipped instead of failing the whole page.
                                if (infoObject == null) {
                                    continue;
                                }

                                PlaylistInfo playlistInfo = new PlaylistInfo();
                                // Each field uses opt getters, so missing ints become 0 and
                                // missing strings become empty; a missing key never throws.
                                playlistInfo.listId = infoObject.optInt("listid");
                                playlistInfo.globalCollectionId = infoObject.optString("global_collection_id");
                                playlistInfo.perNum = infoObject.optInt("per_num");
                                playlistInfo.musicLibId = infoObject.optInt("musiclib_id");
                                playlistInfo.radioId = infoObject.optInt("radio_id");
                                playlistInfo.listCreateGid = infoObject.optString("list_create_gid");
                                playlistInfo.createTime = infoObject.optInt("create_time");
                                playlistInfo.createUserPic = infoObject.optString("create_user_pic");
                                playlistInfo.isEdit = infoObject.optInt("is_edit");
                                playlistInfo.status = infoObject.optInt("status");
                                // deny_reason is used only when it is a JSON array. Any other
                                // form, including a plain string, gives an empty denyReason and
                                // null denyReasons.
                                if (infoObject.optJSONArray("deny_reason") == null) {
                                    playlistInfo.denyReason = "";
                                } else {
                                    // optString on an array value returns the array's JSON text,
                                    // which parseDenyReason parses back. If every entry is empty,
                                    // denyReason is replaced by the default reason.
                                    playlistInfo.denyReason = infoObject.optString("deny_reason");
                                    playlistInfo.denyReasons = PlaylistInfo.parseDenyReason(playlistInfo);
                                }
                                playlistInfo.talentLevel = infoObject.optInt("kq_talent");
                                playlistInfo.isPersonal = infoObject.optInt("is_per");
                                playlistInfo.name = infoObject.optString("name");
                                // Indexes 0 and 1 are read without a length check, so the splitter
                                // must return at least two elements for any name, including an
                                // empty one.
                                String[] splitArray = SongNameSplitter.split(playlistInfo.name);
                                playlistInfo.nameMain = splitArray[0];
                                playlistInfo.nameSub = splitArray[1];
                                playlistInfo.listVersion = infoObject.optInt("list_ver");
                                playlistInfo.sort = infoObject.optInt("sort");
                                playlistInfo.count = infoObject.optInt("count");
                                playlistInfo.source = infoObject.optInt("source");
                                // Read as a long, unlike the other id fields, which are read as
                                // ints.
                                playlistInfo.listCreatorId = infoObject.optLong("list_create_userid");
                                playlistInfo.listCreatorName = infoObject.optString("list_create_username");
                                playlistInfo.listCreatorListId = infoObject.optInt("list_create_listid");
                                playlistInfo.type = infoObject.optInt("type");
                                playlistInfo.picture = infoObject.optString("pic");
                                playlistInfo.tags = infoObject.optString("tags");
                                JSONArray tagArray = infoObject.optJSONArray("musiclib_tags");
                                // Always assigned, even when empty, so musicLibTags is never null
                                // for parsed items.
                                List<PlaylistInfo.MusicLibTag> musicLibTags = new ArrayList<>();
                                if (tagArray != null && tagArray.length() > 0) {
                                    for (int j = 0; j < tagArray.length(); ++j) {
                                        JSONObject tagObject = tagArray.optJSONObject(j);
                                        if (tagObject != null) {
                                            PlaylistInfo.MusicLibTag musicLibTag = new PlaylistInfo.MusicLibTag();
                                            musicLibTag.tagId = tagObject.optInt("tag_id");
                                            musicLibTag.parentId = tagObject.optInt("parent_id");
                                            musicLibTag.tagName = tagObject.optString("tag_name");
                                            musicLibTags.add(musicLibTag);
                                        }
                                    }
                                }
                                playlistInfo.musicLibTags = musicLibTags;
                                playlistInfo.intro = infoObject.optString("intro");
                                playlistInfo.featured = infoObject.optInt("is_featured");
                                playlistInfo.specialTag = infoObject.optInt("special_tag");
                                playlistInfo.heat = infoObject.optInt("heat");
                                playlistInfo.published = infoObject.optInt("is_publish");
                                playlistInfo.publishDate = infoObject.optString("publish_date");
                                playlistInfo.privateFlag = infoObject.optInt("is_pri");
                                playlistInfo.publishType = infoObject.optInt("pub_type");
                                JSONArray plistArray = infoObject.optJSONArray("plist");
                                // Follows the same pattern as the tags: subLists is always a list,
                                // possibly empty.
                                List<PlaylistInfo.PeriodicalItem> periodicalList = new ArrayList<>();
                                if (plistArray != null && plistArray.length() > 0) {
                                    for (int j = 0; j < plistArray.length(); ++j) {
                                        JSONObject plistObject = plistArray.optJSONObject(j);
                                        if (plistObject != null) {
                                            PlaylistInfo.PeriodicalItem periodicalItem = new PlaylistInfo.PeriodicalItem();
                                            periodicalItem.globalCollectionId = plistObject.optString("global_collection_id");
                                            periodicalItem.periodicalDate = plistObject.optString("periodical_date");
                                            periodicalItem.songCount = plistObject.optInt("song_count");
                                            periodicalItem.sort = plistObject.optInt("sort");
                                            periodicalItem.title = plistObject.optString("title");
                                            periodicalList.add(periodicalItem);
                                        }
                                    }
                                }
                                playlistInfo.subLists = periodicalList;
                                playlistInfo.songListId = infoObject.optInt("songlist_id");

                                items.add(playlistInfo);
                            }
                            postHistoryPage.items = items;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DebugLog.error(TAG, "JSONException: " + (e == null ? "null" : e.getMessage()));
                            postHistoryPage = null;
                        }
                    } else {
                        DebugLog.error(TAG, "json is NULL or empty");
                    }

                    return postHistoryPage;
                }
            };
        }
    }
}
