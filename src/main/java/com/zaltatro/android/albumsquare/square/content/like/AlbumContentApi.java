/*
 * Sends the album square's content requests (publishing, deleting and loading articles, searches,
 * recommendations, topic follows, aggregated lists and statistics) and returns each reply as an rx
 * Observable of a Gson-mapped entity. Most methods follow the same path. They build a fresh
 * ApiService from a builder chain given Gson's converter factory, a URL list from
 * NetworkUtils.getKeyValuesOrDefault and the string "AlbumContentProtocol". They fill a JsonObject
 * body, build query parameters with ApiParams whose signing step reads that body's JSON text, and
 * pass both to the matching ApiService method. The two GET feed requests send no body and close
 * their parameters with signDefault instead. No fields are kept, so calls share nothing beyond
 * what UserPrefs and the config lookups return at call time.
 */
package com.zaltatro.android.albumsquare.square.content.like;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.albumsquare.square.entity.AlbumClassificationTabList;
import com.zaltatro.android.albumsquare.square.entity.AlbumComResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentActivityEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentAggregatedResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentHotWord;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumConversationListEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumFollowConversationListEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumGuessYouWantSearchEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumMusicAggregateConversationResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumPublishResult;
import com.zaltatro.android.albumsquare.square.entity.AlbumSimilarSongEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumSingleContentResponse;
import com.zaltatro.android.albumsquare.square.entity.AlbumTagList;
import com.zaltatro.android.albumsquare.square.entity.AlbumTopicInfoResponse;
import com.zaltatro.android.albumsquare.square.entity.MusicStoryRelatedResponse;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

/**
 * Holds only request builders. getArticleRecommend, followArticleFlow and the two searchArticles
 * variants are instance methods, so callers need an AlbumContentApi instance for them, while every
 * other method is static.
 */
public class AlbumContentApi {

    /**
     * Publishes a picture-text article. Fields wrapped in nullToEmpty reach the server as empty
     * strings when null. title, desc, cover_filename and singer_name go in unchanged, and Gson's
     * addProperty stores a null String as JSON null. The image list must be non-null because the
     * loop iterates it directly.
     */
    public static Observable<AlbumPublishResult> savePicTextArticle(AlbumContentPicTextEntity picTextEntity) {
        // Each request builds its own service. The chain receives Gson's converter factory, the
        // URL list looked up under the config key with the literal address as default, and the
        // protocol string, and its final call is given ApiService.class. Nothing is cached, so
        // every call repeats this construction.
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_SAVE, "https://album.example/v1/article/save"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("title", picTextEntity.getTitle());
        params.addProperty("desc", picTextEntity.getDesc());
        params.addProperty("cover_filename", picTextEntity.getCoverFileName());
        // The cover ratio is scaled by 100 and sent as a float, so a ratio of 0.75 goes out as
        // 75.0.
        float ratio = Float.valueOf(picTextEntity.getCoverRatio()) * 100;
        params.addProperty("cover_ratio", ratio);
        params.addProperty("song_id", nullToEmpty(picTextEntity.getSongId()));
        params.addProperty("song_hash", nullToEmpty(picTextEntity.getSongHash()));
        params.addProperty("song_name", nullToEmpty(picTextEntity.getSongName()));
        params.addProperty("singer_name", picTextEntity.getSingerName());
        params.addProperty("city", nullToEmpty(picTextEntity.getCity()));
        params.addProperty("address_tag", nullToEmpty(picTextEntity.getAddressTag()));
        params.addProperty("address", nullToEmpty(picTextEntity.getAddress()));
        params.addProperty("coordinate", nullToEmpty(picTextEntity.getCoordinate()));
        params.addProperty("topic_id", picTextEntity.getTopicId());
        params.addProperty("topic_new", nullToEmpty(picTextEntity.getTopic()));
        // The boolean flag is sent as 1 or 0 rather than as a JSON true or false.
        params.addProperty("sync_to_musichub", picTextEntity.isSyncToMusichub() ? 1 : 0);
        // Image URLs are copied into a JSON array in list order; an empty list sends an empty
        // array.
        JsonArray imgArray = new JsonArray();
        for (String url : picTextEntity.getImgList()) {
            imgArray.add(url);
        }
        params.add("img_list", imgArray);

        // params1 holds only _t, the current time in whole seconds (12,345,678 ms becomes 12345).
        // It is not sent by itself but is handed to signWithMap together with the body text.
        Map<String, String> params1 = ApiParams.create().
                putParam("_t", String.valueOf(System.currentTimeMillis() / 1000)).build();
        // The query carries userid and token from UserPrefs. Building it reads params.toString(),
        // so every body property above must already be set, or it would be missing from the text
        // the signing step receives.
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithMap(params.toString(), params1).build();

        // The same JsonObject whose text was signed is passed as the request body.
        return service.savePicTextArticleResult(params2, params);
    }

    /**
     * Fetches stories related to a song, 20 per page. The singer is taken from a "Singer - Title"
     * style file name rather than being passed in directly.
     */
    public static Observable<MusicStoryRelatedResponse> searchRelatedStories(long songId, String fileName, int page) {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.SONG_RELATE, "https://album.example/v1/search/song_relate"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        // singer stays empty when fileName is null or empty, or when it has no " - " separator.
        String singer = "";
        if (fileName != null && !TextUtils.isEmpty(fileName)) {
            // The limit of 2 splits only at the first separator: "A - B - Live" gives ["A", "B -
            // Live"], so singer becomes "A" and the rest of the name is not used.
            String[] info = fileName.split(" - ", 2);
            if (info.length == 2) {
                singer = info[0];
            }
        }
        JsonObject params = new JsonObject();
        params.addProperty("singer_name", singer);
        params.addProperty("song_id", songId);
        params.addProperty("page", page);
        // The page size is fixed here; the page number comes from the caller unchanged.
        params.addProperty("pagesize", 20);
        // Unlike savePicTextArticle and searchArticlesWithPageSize, this signs with signWithExtra
        // over the body text alone, with no _t map.
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();

        return service.searchRelatedStoriesResult(params2, params);
    }

    /**
     * Searches topics by keyword with paging chosen by the caller. The keyword is not passed
     * through nullToEmpty, so a null keyword is sent as JSON null.
     */
    public static Observable<AlbumConversationListEntity> searchTopics(String keyword, int page, int pageSize) {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.SEARCH_TOPIC, "https://album.example/v1/search/search_topic"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("page", page);
        params.addProperty("pagesize", pageSize);
        params.addProperty("search_word", keyword);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();

        return service.searchTopicsResult(params2, params);
    }

    /**
     * Loads a single article by id. The body holds only article_id, and the reply maps to
     * AlbumSingleContentResponse.
     */
    public static Observable<AlbumSingleContentResponse> getArticleInfo(String articleId) {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_INFO, "https://album.example/v1/article/info"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("article_id", articleId);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();

        return service.getArticleInfoResult(params2, params);
    }

    /**
     * Deletes an article by id. The request has the same shape as getArticleInfo, with only the
     * config key, default address and service method differing, and the reply is read as the same
     * AlbumSingleContentResponse type.
     */
    public static Observable<AlbumSingleContentResponse> deleteArticle(String articleId) {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_DELETE, "https://album.example/v1/article/delete"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("article_id", articleId);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();

        return service.deleteArticleResult(params2, params);
    }

    /**
     * Requests the recommended topic tabs. The body is an empty JSON object, but its text still
     * goes to signWithExtra together with userid and token.
     */
    public static Observable<AlbumTagList> getTopicTabRecommend() {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.TOPIC_TAB_RECOMMEND, "https://album.example/v1/topic/tab_recommend"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getTopicTabRecommendResult(params2, params);
    }

    /**
     * Fetches the tag list. The ApiParams chain here has no putParam calls, so neither userid nor
     * token is put into the query and UserPrefs is not read.
     */
    public static Observable<AlbumClassificationTabList> getTagList() {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.TAG_LIST, "https://album.example/v1/content/tag_list"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        Map<String, String> params2 = ApiParams.create().signWithExtra(params.toString()).build();
        return service.getTagListResult(params2, params);
    }

    /**
     * Fetches articles for the slide view around one article. A null articleId is sent as an empty
     * string, and as with getTagList, no userid or token is put into the query.
     */
    public static Observable<AlbumContentResponse> getSlideRecommend(String articleId) {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.
                        getKeyValuesOrDefault(ConfigKeys.SLIDE_RECOMMEND, "https://album.example/v1/article/slide_recommend"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("article_id", nullToEmpty(articleId));

        Map<String, String> params2 = ApiParams.create().signWithExtra(params.toString()).build();
        return service.getSlideRecommendArticles(params2, params);
    }

    /**
     * Fetches the recommended article feed as a GET request with no body. The URL list is resolved
     * before the service is built, because it is passed into the chain as a variable.
     */
    public Observable<AlbumContentResponse> getArticleRecommend(int clear) {
        String[] urls = NetworkUtils.
                getKeyValuesOrDefault(ConfigKeys.ARTICLE_RECOMMEND, "https://album.example/v1/article/recommend");

        if (clear == 0) {
            urls = NetworkUtils.
                    getKeyValuesOrDefault(ConfigKeys.ARTICLE_RECOMMEND, "https://album.example/v1/article/recommend");
        }
        // Receives the same converter, URL list and protocol string as the other requests, given
        // in a different order.
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(urls)
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);


        // With no body, the query is assembled from account and device fields under the names
        // userid, token, appid, clientver, clienttime, mid, uuid, imei and dfid, and is closed
        // with signDefault rather than signWithExtra.
        Map<String, String> params2 = ApiParams.create().
                putUid("userid").
                putToken(new String[]{"token"}).
                putAppId(new String[]{"appid"}).
                putClientVer(new String[]{"clientver"}).
                putClientTime("clienttime").
                putMid("mid").
                putUuid("uuid").
                putImei("imei").
                putDfid("dfid").
                signDefault().build();

        // GET methods take only the query map, so nothing else is sent with this request.
        return service.getArticleRecommendResult(params2);
    }

    /**
     * Loads the followed-articles feed. The caller's session object is nested whole under
     * "session" in the body, and Gson's add stores a null session as JSON null. clear is sent as
     * the flush query parameter through putParamObject, alongside userid and token.
     */
    public Observable<AlbumContentResponse> followArticleFlow(JsonObject session, int clear) {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.ARTICLE_FOLLOW, "https://album.example/v1/article/follow_v2"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.add("session", session);
        Map<String, String> params2 = ApiParams.create().
                putUid("userid").
                putToken(new String[]{"token"}).
                putParamObject("flush", clear).
                signWithExtra(params.toString()).build();

        return service.followArticleFlowResult(params2, params);
    }

    /**
     * Fetches the topic flow recommendation. It is built like getArticleRecommend (GET, no body,
     * the same named account and device fields, then signDefault), but it is static and uses its
     * own config key.
     */
    public static Observable<AlbumContentResponse> getTopicFlowRecommend() {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.TOPIC_FLOW_RECOMMEND, "https://album.example/v1/topic/flow_recommend"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        Map<String, String> params2 = ApiParams.create().
                putUid("userid").
                putToken(new String[]{"token"}).
                putAppId(new String[]{"appid"}).
                putClientVer(new String[]{"clientver"}).
                putClientTime("clienttime").
                putMid("mid").
                putUuid("uuid").
                putImei("imei").
                putDfid("dfid").
                signDefault().build();

        return service.getTopicFlowRecommendResult(params2);
    }

    /**
     * Convenience form of searchArticlesWithPageSize with the page size fixed at 20.
     */
    public Observable<AlbumContentResponse> searchArticles(int page, int tabType, String keyword) {
        return searchArticlesWithPageSize(page, 20, tabType, keyword);
    }

    /**
     * Searches articles by keyword. The sort order is derived from the tab type, and the body is
     * signed together with a _t timestamp map.
     */
    public Observable<AlbumContentResponse> searchArticlesWithPageSize(int page, int pageSize, int tabType, String keyword) {
        // tab type 4 sorts by 2, tab type 3 by 3, any other tab by 1
        int sortType = 3;
        if (tabType == 4) {
            sortType = 2;
        } else if (tabType != 3) {
            sortType = 1;
        }
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.SEARCH, "https://album.example/v1/search/search"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        // userid enters the body only for a logged-in user. The query below always carries
        // getValidUserId, so a signed-out search still sends that value in the query.
        if (UserPrefs.isLoggedIn()) {
            params.addProperty("userid", UserPrefs.getValidUserId());
        }
        // Example: page 2 and tabType 4 with keyword "rain" for a logged-in user give a body with
        // userid, page 2, pagesize 20, sort_type 2 and search_word "rain".
        params.addProperty("page", page);
        params.addProperty("pagesize", pageSize);
        params.addProperty("sort_type", sortType);
        params.addProperty("search_word", keyword);

        // As in savePicTextArticle, a separate _t map in whole seconds goes to signWithMap along
        // with the body text.
        Map<String, String> params1 = ApiParams.create().
                putParam("_t", String.valueOf(System.currentTimeMillis() / 1000)).build();
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithMap(params.toString(), params1).build();

        return service.searchArticlesSortedResult(params2, params);
    }

    /**
     * Loads one page of 20 articles aggregated around a tag, topic, address, song or singer. type
     * selects both the endpoint and the body key through idKeys and paths, which are parallel
     * arrays indexed the same way.
     */
    public static Observable<AlbumContentAggregatedResponse> getAggregatedArticles(int type, String id, int sort, int page,
                                                                            String singerName) {
        // idKeys[n] and paths[n] belong together, for example index 1 pairs topic_id with the
        // topic endpoint. Reordering one array without the other would send the id under the wrong
        // key.
        String[] idKeys = {"tag_id", "topic_id", "address_tag", "song_id", "singer_id"};
        String[] paths = {"list", "topic", "address", "song", "singer_topic"};
        int index = 0;
        // For a type outside 5 to 9, no branch runs: urls stays an empty array, index stays 0, and
        // the body keys the id under tag_id.
        String[] urls = new String[0];
        // Types map in order: 5 to tag_id and list, 6 to topic_id and topic, 7 to address_tag and
        // address, 8 to song_id and song, 9 to singer_id and singer_topic. Each default address
        // appends its path to the same base.
        if (type == 5) {
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_LIST, "https://album.example/v1/article/" + paths[0]);
        } else if (type == 6) {
            index = 1;
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_TOPIC, "https://album.example/v1/article/" + paths[1]);
        } else if (type == 7) {
            index = 2;
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_ADDRESS, "https://album.example/v1/article/" + paths[2]);
        } else if (type == 8) {
            index = 3;
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_SONG, "https://album.example/v1/article/" + paths[3]);
        } else if (type == 9) {
            index = 4;
            urls = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.ARTICLE_SINGER_TOPIC,
                    "https://album.example/v1/article/" + paths[4]);
        }
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create()).a(urls)
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        // Example: type 8 with id "123", sort 1 and page 2 yields
        // {"song_id":"123","sort":1,"page":2,"pagesize":20}.
        params.addProperty(idKeys[index], id);
        params.addProperty("sort", sort);
        params.addProperty("page", page);
        params.addProperty("pagesize", 20);
        // singer_name is added only for the singer endpoint; for the other types singerName is not
        // sent.
        if (type == 9) {
            params.addProperty("singer_name", singerName);
        }
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();

        return service.getAggregatedResult(params2, params);
    }

    /**
     * Asks for the opus status with an empty body signed alongside userid and token; the reply is
     * read as AlbumContentResponse.
     */
    public static Observable<AlbumContentResponse> getOpusStatus() {
        ApiService service = new t.a_2().a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.OPUS_STATUS, "https://album.example/v1/article/opus_status"))
                .b("AlbumContentProtocol").a(i.a())
                .a().b().a(ApiService.class);

        JsonObject params = new JsonObject();
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getOpusStatusResult(params2, params);
    }

    /**
     * Fetches search hot words. The user id is placed both in the body and, converted to a string,
     * in the query.
     */
    public static Observable<AlbumContentHotWord> getSearchHotWords() {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.SEARCH_HOT_WORD, "https://album.example/v1/search/search_hot_word"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("userid", UserPrefs.getValidUserId());
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getSearchHotWordsResult(params2, params);
    }

    /**
     * Reports an action on an article. action is sent as the caller's integer, with no mapping or
     * range check here.
     */
    public static Observable<AlbumContentResponse> reportArticleStatistics(String articleId, int action) {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.STATISTICS_ARTICLE, "https://album.example/v1/statistics/article"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("article_id", articleId);
        params.addProperty("action", action);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.reportArticleStatisticsResult(params2, params);
    }

    /**
     * Fetches the activity module. The query carries userid but no token, unlike the neighbouring
     * requests.
     */
    public static Observable<AlbumContentActivityEntity> getActivityModule() {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.ACTIVITY_MODULE, "https://album.example/v1/activity/module"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).
                signWithExtra(params.toString()).build();
        return service.getActivityModuleResult(params2, params);
    }

    /**
     * Loads topic details for an integer topic id, the only body property.
     */
    public static Observable<AlbumTopicInfoResponse> getTopicInfo(int topicId) {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.TOPIC_INFO, "https://album.example/v1/topic/info"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("topic_id", topicId);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getTopicInfoResult(params2, params);
    }

    /**
     * Follows or unfollows a topic: follow true sends type 1 and false sends type 0. The reply is
     * the generic AlbumComResponse.
     */
    public static Observable<AlbumComResponse> followTopic(int topicId, boolean follow) {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.TOPIC_FOLLOW, "https://album.example/v1/topic/follow"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("topic_id", topicId);
        params.addProperty("type", follow ? 1 : 0);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.followTopicResult(params2, params);
    }

    /**
     * Lists the topics the current user follows. The body is empty, so the user is identified only
     * by the userid and token in the query.
     */
    public static Observable<AlbumFollowConversationListEntity> getTopicFollowList() {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.TOPIC_FOLLOW_LIST, "https://album.example/v1/topic/follow_list"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getTopicFollowListResult(params2, params);
    }

    /**
     * Fetches keyword suggestions with an empty body signed alongside userid and token.
     */
    public static Observable<AlbumGuessYouWantSearchEntity> getKeywordRecommend() {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.KEYWORD_RECOMMEND, "https://album.example/v1/search/keyword_recommend"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getKeywordRecommendResult(params2, params);
    }

    /**
     * Finds topics for a song. singerName is sent as given, so a null becomes JSON null, and
     * songId goes in as a number.
     */
    public static Observable<AlbumMusicAggregateConversationResponse> getTopicsForSong(long songId, String singerName) {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.TOPIC_RECOMMEND_FOR_SONG,
                        "https://album.example/v1/topic/recommend_for_song"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("singer_name", singerName);
        params.addProperty("song_id", songId);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getTopicsForSongResult(params2, params);
    }

    /**
     * Finds songs similar to the one identified by hash, which is the only body property.
     */
    public static Observable<AlbumSimilarSongEntity> getSimilarSongs(String hash) {
        ApiService service = new t.a_2()
                .b("AlbumContentProtocol")
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(NetworkUtils
                        .getKeyValuesOrDefault(ConfigKeys.SIMILAR_SONG, "https://album.example/v1/article/similar_song"))
                .a(i.a())
                .a()
                .b()
                .a(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("hash", hash);
        Map<String, String> params2 = ApiParams.create().
                putParam("userid", String.valueOf(UserPrefs.getValidUserId())).putParam("token", UserPrefs.getLoginAccountName()).
                signWithExtra(params.toString()).build();
        return service.getSimilarSongsResult(params2, params);
    }

    interface ApiService {
        /**
         * Only the two feed requests use GET and take no body; all of their parameters travel in
         * the query map.
         */
        @GET
        Observable<AlbumContentResponse> getArticleRecommendResult(@QueryMap Map<String, String> options);

        @GET
        Observable<AlbumContentResponse> getTopicFlowRecommendResult(@QueryMap Map<String, String> options);

        /**
         * Every POST method takes the signed query map first and the JsonObject body second, in
         * the order its caller passes them.
         */
        @POST
        Observable<AlbumContentResponse> getSlideRecommendArticles(@QueryMap Map<String, String> options,
                                                            @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumContentHotWord> getSearchHotWordsResult(@QueryMap Map<String, String> options,
                                                         @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumContentResponse> followArticleFlowResult(@QueryMap Map<String, String> options,
                                                          @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumContentResponse> searchArticlesSortedResult(@QueryMap Map<String, String> options,
                                                             @retrofit2.http.Body JsonElement requestBody);

        /**
         * AlbumContentAggregatedResponse is used only by getAggregatedArticles, whatever type it
         * was called with.
         */
        @POST
        Observable<AlbumContentAggregatedResponse> getAggregatedResult(@QueryMap Map<String, String> options,
                                                                @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumContentResponse> reportArticleStatisticsResult(@QueryMap Map<String, String> options,
                                                                @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumContentResponse> getOpusStatusResult(@QueryMap Map<String, String> options,
                                                      @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumTagList> getTopicTabRecommendResult(@QueryMap Map<String, String> options,
                                                     @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumSingleContentResponse> getArticleInfoResult(@QueryMap Map<String, String> options,
                                                             @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumSingleContentResponse> deleteArticleResult(@QueryMap Map<String, String> options,
                                                            @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumContentActivityEntity> getActivityModuleResult(@QueryMap Map<String, String> options,
                                                                @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumTopicInfoResponse> getTopicInfoResult(@QueryMap Map<String, String> options,
                                                       @retrofit2.http.Body JsonElement requestBody);

        /**
         * getTagList's reply maps to AlbumClassificationTabList, while getTopicTabRecommend's maps
         * to AlbumTagList.
         */
        @POST
        Observable<AlbumClassificationTabList> getTagListResult(@QueryMap Map<String, String> options,
                                                         @retrofit2.http.Body JsonElement requestBody);
        @POST
        Observable<AlbumConversationListEntity> searchTopicsResult(@QueryMap Map<String, String> options,
                                                            @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumComResponse> followTopicResult(@QueryMap Map<String, String> options,
                                                @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumFollowConversationListEntity> getTopicFollowListResult(@QueryMap Map<String, String> options,
                                                                        @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumGuessYouWantSearchEntity> getKeywordRecommendResult(@QueryMap Map<String, String> options,
                                                                     @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumMusicAggregateConversationResponse> getTopicsForSongResult(@QueryMap Map<String, String> options,
                                                                            @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<AlbumSimilarSongEntity> getSimilarSongsResult(@QueryMap Map<String, String> options,
                                                          @retrofit2.http.Body JsonElement requestBody);

        @POST
        Observable<MusicStoryRelatedResponse> searchRelatedStoriesResult(@QueryMap Map<String, String> options,
                                                                  @retrofit2.http.Body JsonElement requestBody);

        /**
         * The reply to a publish maps to AlbumPublishResult.
         */
        @POST
        Observable<AlbumPublishResult> savePicTextArticleResult(@QueryMap Map<String, String> options,
                                                         @retrofit2.http.Body JsonElement requestBody);
    }


    /**
     * Returns "" for null and the given reference unchanged otherwise. The request builders use it
     * to send absent optional fields as empty strings instead of JSON null.
     */
    public static String nullToEmpty(String origin) {
        if (origin == null) {
            return "";
        }
        return origin;
    }
}
