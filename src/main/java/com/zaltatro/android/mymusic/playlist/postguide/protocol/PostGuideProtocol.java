/*
 * Requests the guide page with a signed POST and turns the JSON reply into an ordered list of
 * guide sections. fetchPostGuide builds the JSON body from PostGuideParams, lets BaseProtocol sign
 * into the shared params map, and passes headers, params and body to the PostGuideApi call. The
 * inner converter reads the reply and, only when status is 1, adds up to four sections in fixed
 * order: talents, excellent playlists, contribution articles and know-more. Each section is added
 * only when it has content.
 */
package com.zaltatro.android.mymusic.playlist.postguide.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.mymusic.playlist.postguide.helper.PostGuideConfig;
import com.zaltatro.android.mymusic.playlist.postguide.entity.ExcellentPlaylistItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.KnowMoreItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PlaylistContributeItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideParams;
import com.zaltatro.android.mymusic.playlist.postguide.entity.PostGuideResponse;
import com.zaltatro.android.mymusic.playlist.postguide.entity.TalentPlaylistItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.CollectionSummary;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.ContributeArticle;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.DynamicCircleItem;
import com.zaltatro.android.mymusic.playlist.postguide.entity.bean.TalentInfo;
import com.zaltatro.android.mymusic.playlist.postguide.event.ManagerEvent;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿教程页面协议
 */

@SuppressWarnings("unches")
public class PostGuideProtocol extends BaseProtocol {

    /**
     * The steps must run in order. The JSON is built first because addSignature receives that
     * exact text and resets params, and the body is then made from the same string. Returns null
     * when the call result is null, fails its c() check or has a null d(), or when an IOException
     * is thrown; otherwise it returns d().
     */
    public PostGuideResponse fetchPostGuide(PostGuideParams parameter) {
        // A new API instance is built on every call, using a new PostGuideConverterFactory and the
        // address from NetworkUtils.getConfigUrl for POST_GUIDE_URL_KEY, with a built-in default
        // passed as the second argument.
        PostGuideApi postGuideApi = new t.a_2()
                .b("PlaylistPostGuideProtocol")
                .a(new PostGuideConverterFactory().create())
                .a(i.a())
                .a(NetworkUtils.getConfigUrl(AppConstants.POST_GUIDE_URL_KEY, "https://pubsongs.example/v1/contribute_guide"))
                .a().b()
                .a(PostGuideApi.class);
        PostGuideResponse response = null;
        //需要签名的json参数
        String requestJson = buildRequestJson(parameter);
        //普通参数签名
        addSignature(requestJson);
        //添加签名内容
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestJson);
        try {
            // params is the Hashtable just rebuilt by addSignature and goes out as the query map;
            // getHeaders supplies the content type that matches the body.
            s<PostGuideResponse> apiResponse = postGuideApi.postGuide(getHeaders(), params, requestBody).a();
            if (apiResponse != null && apiResponse.c() && apiResponse.d() != null) {
                response = apiResponse.d();
            }
        } catch (IOException e) {
            // Only IOException is caught, and response then stays null, so callers must handle a
            // null return.
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null for null input. Otherwise it writes userid, token and an empty module, and adds
     * tags as an array only when the list has entries. For example, userId 7, token abc and tags
     * pop and rock give userid 7, token abc, module empty and tags [pop, rock]; a null or empty
     * list omits the key. org.json drops a key whose value is null, so a null token leaves token
     * out.
     */
    private String buildRequestJson(PostGuideParams param) {
        if (param == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("userid", param.userId);
            object.put("token", param.token);
            object.put("module", "");
            if (param.tags != null && param.tags.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < param.tags.size(); i++) {
                    array.put(param.tags.get(i));
                }
                object.put("tags", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Supplies the reply converter to the API builder; create() just returns another new instance.
     */
    private class PostGuideConverterFactory extends c.f_2.a_2 {
        public PostGuideConverterFactory create() {
            return new PostGuideConverterFactory();
        }

        /**
         * Ignores the type, annotations and third argument and returns a fresh converter that
         * produces PostGuideResponse.
         */
        @Override
        public c.f_2<ResponseBody, PostGuideResponse> a(Type type, Annotation[] annotations, t retrofit) {
            return new c.f_2<ResponseBody, PostGuideResponse>() {
                // Never returns null. An empty body gives status 0 and no items, a status other
                // than 1 keeps only status and error code, and a parse exception keeps whatever
                // was set before it. An IOException from reading the body text is not caught here.
                @Override
                public PostGuideResponse a(ResponseBody value) throws IOException {
                    String json = value.string();
                    PostGuideResponse response = new PostGuideResponse();
                    if (TextUtils.isEmpty(json)) {
                        if (DebugLog.DEBUG) {
                            DebugLog.logError("PlaylistPostGuideProtocol", "Json is null");
                        }
                    } else {
                        if (DebugLog.DEBUG) {
                            DebugLog.logDebug("PlaylistPostGuideProtocol", "Json: " + json);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // optInt yields 0 for a missing or non-numeric status, which the check
                            // below treats as a failure.
                            int status = jsonObject.optInt("status");
                            int errorCode = jsonObject.optInt("error_code");
                            response.setStatus(status);
                            response.setErrorCode(errorCode);
                            if (status == 1) {
                                List<PostGuideItem> items = new ArrayList<>();
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                // Status 1 without a data object returns with items still null
                                // rather than empty, so callers must check for null as well as
                                // empty.
                                if (dataObj == null) {
                                    return response;
                                }
                                //跟达人学做歌单
                                JSONObject talents = dataObj.optJSONObject("talents");
                                if (talents != null) {
                                    TalentPlaylistItem talentPlaylistItem = new TalentPlaylistItem();
                                    // The title and prompt message are fixed strings, not values
                                    // read from the reply.
                                    talentPlaylistItem.setTitle("跟达人学做歌单");
                                    talentPlaylistItem.message = "私聊戳戳，拜师学艺";
                                    JSONArray talentList = talents.optJSONArray("list");
                                    // The section needs at least five raw entries; with four or
                                    // fewer it is dropped even if they would parse. parseTalent
                                    // returns null only for null input, so every object entry is
                                    // kept. No upper limit applies, unlike the two sections below.
                                    if (talentList != null && talentList.length() >= 5) {
                                        List<TalentInfo> list = new ArrayList<>();
                                        for (int i = 0; i < talentList.length(); i++) {
                                            JSONObject talentObj = talentList.optJSONObject(i);
                                            if (talentObj != null) {
                                                TalentInfo info = parseTalent(talentObj);
                                                if (info != null) {
                                                    list.add(info);
                                                }
                                            }
                                        }
                                        if (list.size() > 0) {
                                            talentPlaylistItem.talents = list;
                                        }
                                    }
                                    if (talentPlaylistItem.talents != null && talentPlaylistItem.talents.size() > 0) {
                                        items.add(talentPlaylistItem);
                                    }
                                }
                                //优秀歌单模范生
                                JSONObject talentPlaylist = dataObj.optJSONObject("talent_playlist");
                                if (talentPlaylist != null) {
                                    ExcellentPlaylistItem excellentPlaylistItem = new ExcellentPlaylistItem();
                                    excellentPlaylistItem.setTitle("优秀歌单模范生");
                                    JSONArray playlistArr = talentPlaylist.optJSONArray("playlist");
                                    // Needs at least three raw entries. index counts every object
                                    // entry, including those parseCollection rejects for a missing
                                    // global_collection_id, and the loop stops once index reaches
                                    // PostGuideConfig.secondLimit. With a limit of 6 and eight
                                    // objects where the second has no id, the loop stops after the
                                    // sixth object and keeps five playlists. A limit of 0 or less
                                    // stops the loop after the first object.
                                    if (playlistArr != null && playlistArr.length() >= 3) {
                                        List<CollectionSummary> summaryList = new ArrayList<>();
                                        int index = 0;
                                        for (int i = 0; i < playlistArr.length(); i++) {
                                            JSONObject playlistObj = playlistArr.optJSONObject(i);
                                            if (playlistObj != null) {
                                                index++;
                                                CollectionSummary collectionSummary = parseCollection(playlistObj);
                                                if (collectionSummary != null) {
                                                    summaryList.add(collectionSummary);
                                                }
                                                if (index >= PostGuideConfig.secondLimit) {
                                                    break;
                                                }
                                            }
                                        }
                                        if (summaryList.size() > 0) {
                                            excellentPlaylistItem.playlists = summaryList;
                                        }
                                    }
                                    if (excellentPlaylistItem.playlists != null && excellentPlaylistItem.playlists.size() > 0) {
                                        items.add(excellentPlaylistItem);
                                    }
                                }
                                //投稿最强攻略
                                JSONObject contributeJson = dataObj.optJSONObject("playlist_contribute");
                                if (contributeJson != null) {
                                    PlaylistContributeItem contributeItem = new PlaylistContributeItem();
                                    contributeItem.setTitle("投稿最强攻略");
                                    JSONArray contributeList = contributeJson.optJSONArray("list");
                                    // One raw entry is enough here. Counting follows the rule
                                    // above with PostGuideConfig.thirdLimit, and entries dropped
                                    // for an empty url still use up the limit. With a limit of 3
                                    // and a first entry that has no url, three objects yield two
                                    // articles.
                                    if (contributeList != null && contributeList.length() >= 1) {
                                        List<ContributeArticle> articleList = new ArrayList<>();
                                        int index = 0;
                                        for (int i = 0; i < contributeList.length(); i++) {
                                            JSONObject articleObj = contributeList.optJSONObject(i);
                                            if (articleObj != null) {
                                                index++;
                                                ContributeArticle article = parseContribute(articleObj);
                                                if (article != null) {
                                                    articleList.add(article);
                                                }
                                                if (index >= PostGuideConfig.thirdLimit) {
                                                    break;
                                                }
                                            }
                                        }
                                        if (articleList.size() > 0) {
                                            contributeItem.articles = articleList;
                                        }
                                    }
                                    if (contributeItem.articles != null && contributeItem.articles.size() > 0) {
                                        items.add(contributeItem);
                                    }
                                }
                                //了解更多
                                KnowMoreItem knowMoreItem = new KnowMoreItem();
                                // The know-more section is always created but is added only if a
                                // manager or a circle is set below.
                                knowMoreItem.setTitle("了解更多");
                                JSONObject contacts = dataObj.optJSONObject("contacts");
                                if (contacts != null) {
                                    // Only the first manager entry is used. Its desc, which
                                    // parseTalent fills from user_avatar, is posted as a
                                    // ManagerEvent during parsing, before fetchPostGuide returns
                                    // to its caller.
                                    JSONArray managerList = contacts.optJSONArray("manager");
                                    if (managerList != null && managerList.length() > 0) {
                                        JSONObject managerObj = managerList.optJSONObject(0);
                                        if (managerObj != null) {
                                            TalentInfo info = parseTalent(managerObj);
                                            if (info != null) {
                                                knowMoreItem.manager = info;
                                                EventBus.getDefault().post(new ManagerEvent(info.getDesc()));
                                            }
                                        }
                                    }
                                }
                                // The circle is set only when contacts.groups is an object; its
                                // id, name and cover default to 0 and empty strings when those
                                // keys are missing.
                                if (contacts != null) {
                                    DynamicCircleItem item = new DynamicCircleItem();
                                    JSONObject group = contacts.optJSONObject("groups");
                                    if (group != null) {
                                        item.groupId = group.optLong("id");
                                        item.groupName = group.optString("name");
                                        item.groupCover = group.optString("cover");
                                        knowMoreItem.circle = item;
                                    }
                                }
                                if (knowMoreItem.manager != null || knowMoreItem.circle != null) {
                                    items.add(knowMoreItem);
                                }
                                // items is set only here, so it may be an empty list when status
                                // is 1 but no section qualified.
                                response.setItems(items);
                            } else {
                                if (DebugLog.DEBUG) {
                                    DebugLog.logError("PlaylistPostGuideProtocol", "status is: " + status + "\nerror_code is: " + errorCode);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including a JSONException from malformed text, is
                            // only logged. setItems has not run, so items stays null, while status
                            // and error code keep any values already read.
                            e.printStackTrace();
                            if (DebugLog.DEBUG) {
                                DebugLog.logError("PlaylistPostGuideProtocol", "parse data exception: " + (e == null ? "null" : e.getMessage()));
                            }
                        }
                    }
                    return response;
                }
            };
        }
    }

    /**
     * Returns null only for null input. Besides the TalentInfo fields, it fills the inherited
     * setters: user_id into timestamp, user_name into title, user_avatar into desc, and formatted
     * collection_heat_total plus 播放 into intro. It also stores collection_collect_total in status
     * and, formatted plus 收藏, in author, collection_total in count, user_type in index,
     * user_auth_info in summary and approve_status in state.
     */
    private TalentInfo parseTalent(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        TalentInfo item = new TalentInfo();
        item.setFansTotal(obj.optInt("funs_total"));
        //is_follow
        item.setFollow(obj.optInt("is_follow"));
        //user_tag
        JSONArray userTagJson = obj.optJSONArray("user_tag");
        // Empty tag strings are skipped, and setUserTags runs only when at least one tag remains,
        // so userTagText stays null for a missing or all-empty array.
        if (userTagJson != null && userTagJson.length() > 0) {
            List<String> userTagList = new ArrayList<>();
            for (int k = 0; k < userTagJson.length(); k++) {
                String tag = userTagJson.optString(k);
                if (!TextUtils.isEmpty(tag)) {
                    userTagList.add(tag);
                }
            }
            if (userTagList.size() > 0) {
                item.setUserTags(userTagList);
            }
        }

        item.setTimestamp(obj.optLong("user_id"));
        //setTitle
        item.setTitle(obj.optString("user_name"));
        //setDesc
        item.setDesc(obj.optString("user_avatar"));
        item.setIntro(CountFormatter.format(obj.optLong("collection_heat_total")) + "播放");
        int total = obj.optInt("collection_collect_total");
        item.setStatus(total);
        item.setAuthor(CountTextFormatter.formatCount(total) + "收藏");
        item.setCount(obj.optInt("collection_total"));
        item.setIndex(obj.optInt("user_type"));

        /**
         * 判断是否为空
         * 不为空，则去除\n并且在判断是否完全为空格\回车
         */
        String url = obj.optString("user_signature");
        // replace removes the two-character sequence backslash followed by n, not real line
        // breaks. Whitespace-only text then becomes empty, and anything else is trimmed. For
        // example, two spaces, hi, backslash-n and a space give hi.
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("\\n", "");

            if (TextUtils.isEmpty(url.trim())) {
                url = "";
            } else {
                url = url.trim();
            }
        }
        String summary = obj.optString("user_auth_info");
        item.setUrl(url);
        //setSummary
        item.setSummary(summary);
        // tag prefers a non-empty user_auth_info and otherwise falls back to the cleaned
        // signature, which may itself be empty.
        String tag = !TextUtils.isEmpty(summary) ? summary : url;
        //setTag
        item.setTag(tag);
        item.setState(obj.optInt("approve_status"));
        return item;
    }

    /**
     * Returns null for null input or an empty global_collection_id; such entries still count
     * toward the caller's limit. count is never filled and stays 0.
     */
    private CollectionSummary parseCollection(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        CollectionSummary item = new CollectionSummary();
        item.collectionId = obj.optString("global_collection_id");
        if (TextUtils.isEmpty(item.collectionId)) {
            return null;
        }
        item.userName = obj.optString("user_name");
        item.userId = obj.optLong("user_id");
        item.cover = obj.optString("flexible_cover");
        item.collectionName = obj.optString("collection_name");
        return item;
    }

    /**
     * Returns null when url is empty; title and cover are read first but then discarded.
     * read_count and heat are read as int values into long fields, and sortOrder stays 0.
     */
    private ContributeArticle parseContribute(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ContributeArticle item = new ContributeArticle();
        item.title = obj.optString("title");
        item.cover = obj.optString("cover");
        item.url = obj.optString("url");
        if (TextUtils.isEmpty(item.url)) {
            return null;
        }
        item.readCount = obj.optInt("read_count");
        item.publishTime = obj.optString("publish_time");
        item.heat = obj.optInt("heat");
        return item;
    }

    /**
     * Declares one POST call that takes a header map, a query map built from params and a raw
     * request body, typed to the converted PostGuideResponse.
     */
    private interface PostGuideApi {
        @POST
        c.b_2<PostGuideResponse> postGuide(@HeaderMap Map<String, String> headers,
                                           @retrofit2.http.QueryMap Map<String, Object> params, @retrofit2.http.Body RequestBody body);
    }
}
