/*
 * Sends playlist-level requests for the logged-in user's collection: create, edit, publish, delete
 * and reorder lists. Each method builds a JSON body with userid and token from UserPrefs plus a
 * version, binds a fresh Retrofit service to its own endpoint, and returns an rx Observable of the
 * unwrapped payload. sortLists alone splits its input into batches of 100 and merges the replies,
 * following the same pattern as CollectFileWriter.
 */
package com.zaltatro.framework.mymusic.collectlist;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionInfoResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionSummary;
import com.zaltatro.framework.mymusic.cloudlist2.VersionResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏歌单写入器。
 * <p>
 * 处理歌单层面的新增、修改、发布、删除和排序请求。
 */
public class CollectListWriter {

    /**
     * 新增歌单
     *
     * @param totalVer           当前版本号
     * @param name               歌单名称
     * @param list_create_userid 原创用户 ID
     * @param list_create_listid 原创歌单 ID
     * @param source             歌单来源
     */
    public static rx.Observable<CollectVersionResponse> addList(int totalVer, String name, long list_create_userid, long list_create_listid, int source) {
        // Creates a list of type 1 tied to a source and to the original creator's user and list
        // ids.
        CollectListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/add_list")
                .create(CollectListService.class);
        JSONObject json = new JSONObject();
        try {
            // A JSONException only prints the stack trace; the request still goes out with the
            // fields put so far.
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("total_ver", totalVer);
            json.put("type", 1);
            json.put("name", name);
            json.put("source", source);
            json.put("list_create_userid", list_create_userid);
            json.put("list_create_listid", list_create_listid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.addList(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 新增歌单
     *
     * @param version   版本号
     * @param name      歌单名
     * @param isPrivate 是否私密
     */
    public static rx.Observable<CollectVersionResponse> addListWithPrivacy(int version, String name, boolean isPrivate) {
        // Creates a list of type 0 with a privacy flag and no source or origin ids; both add
        // variants post to the same endpoint.
        CollectListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/add_list")
                .create(CollectListService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("total_ver", version);
            json.put("type", 0);
            json.put("name", name);
            json.put("is_pri", isPrivate ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.addList(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 修改歌单
     *
     * @param listid    歌单id
     * @param name      歌单名
     * @param pic       封面url
     * @param intro     简介
     * @param tags      标签列表
     * @param isPrivate 是否私密
     */
    public static rx.Observable<CollectVersionInfoResponse> modifyList(long listid, String name, String pic, String intro, List<Playlist.GlobalEntry> tags, boolean isPrivate) {
        CollectListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/mod_list")
                .create(CollectListService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            // total_ver here comes from PreferenceManager2 rather than from a parameter, so it is
            // whatever value was last stored there.
            json.put("total_ver", PreferenceManager2.getInstance().getTotalVer());
            json.put("listid", listid);
            // A null name, pic or intro leaves its key out of the body, but is_pri is always sent,
            // so a caller keeping a list private must still pass true.
            if (name != null) {
                json.put("name", name);
            }
            if (pic != null) {
                json.put("pic", pic);
            }
            if (intro != null) {
                json.put("intro", intro);
            }
            json.put("is_pri", isPrivate ? 1 : 0);
            // Null tags omit the key entirely, while an empty list sends an empty tags array.
            if (tags != null) {
                JSONArray tagsArray = new JSONArray();
                for (Playlist.GlobalEntry tag : tags) {
                    JSONObject tagObj = new JSONObject();
                    // Each tag becomes {tag_id, tag_name}, taken from the entry's index and name.
                    tagObj.put("tag_id", tag.getIndex());
                    tagObj.put("tag_name", tag.getName());
                    tagsArray.put(tagObj);
                }
                json.put("tags", tagsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.modifyList(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 发布歌单
     *
     * @param listid 歌单id
     * @param name   歌单名
     * @param pic    封面url
     * @param intro  简介
     * @param tags   标签列表
     */
    public static rx.Observable<CollectVersionInfoResponse> publishList(long listid, String name, String pic, String intro, List<Playlist.GlobalEntry> tags) {
        CollectListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/pub_list")
                .create(CollectListService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("total_ver", PreferenceManager2.getInstance().getTotalVer());
            json.put("listid", listid);
            // JSONObject.put with a null value removes the key, so a null name, pic or intro is
            // simply absent from the body.
            json.put("name", name);
            json.put("pic", pic);
            json.put("intro", intro);
            if (tags != null) {
                JSONArray tagsArray = new JSONArray();
                for (Playlist.GlobalEntry tag : tags) {
                    JSONObject tagObj = new JSONObject();
                    tagObj.put("tag_id", tag.getIndex());
                    tagObj.put("tag_name", tag.getName());
                    tagsArray.put(tagObj);
                }
                json.put("tags", tagsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.publishList(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 删除歌单
     *
     * @param version 版本号
     * @param listid  歌单列表id
     * @param isBatch 请求中的 type 字段
     */
    public static rx.Observable<VersionResponse> deleteList(int version, long listid, int isBatch) {
        CollectListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/del_list")
                .create(CollectListService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("total_ver", version);
            json.put("listid", listid);
            // isBatch is sent unchanged as the type field.
            json.put("type", isBatch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.deleteList(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 修改歌单列表排序，超过 100 条时分批请求
     *
     * @param totalVer 当前版本号
     * @param orders   待排序的歌单排序信息列表
     */
    public static rx.Observable<CollectVersionSummary> sortLists(int totalVer, List<SortEntry> orders) {
        // Lists of up to 100 entries, including empty ones, go out in a single request; longer
        // lists send 100 now and handle the rest recursively after the first reply.
        if (orders.size() <= 100) {
            return CollectListWriter.requestListSort(totalVer, orders);
        }
        // flatMap runs sortListsChunk once the first batch's single reply arrives. For example,
        // 230 orders send 100, 100 and 30, and the merged info lists keep that order.
        return CollectListWriter.requestListSort(totalVer, orders.subList(0, 100)).flatMap(res -> sortListsChunk(totalVer, orders, res));
    }

    /** 发送剩余批次的排序请求并与本批结果合并。 */
    private static rx.Observable sortListsChunk(int totalVer, List<SortEntry> orders, CollectVersionSummary res) {
        // zip pairs this batch's reply with the merged result of the recursive call on the rest,
        // then combines them through mergeListResults.
        return rx.Observable.zip(rx.Observable.just(res), sortLists(totalVer, orders.subList(100, orders.size())), (first, second) -> mergeListResults(first, second));
    }

    /** 合并两次排序请求的结果。 */
    private static CollectVersionSummary mergeListResults(CollectVersionSummary first, CollectVersionSummary second) {
        // first's info list is extended in place. If either reply or either info list is null,
        // first is returned and second's entries are not in the result.
        if (first == null || second == null) {
            return first;
        }
        if (first.getInfo() == null || second.getInfo() == null) {
            return first;
        }
        first.getInfo().addAll(second.getInfo());
        return first;
    }

    // 实际执行单次歌单排序请求。
    private static rx.Observable<CollectVersionSummary> requestListSort(int totalVer, List<SortEntry> orders) {
        CollectListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/mod_list_sort")
                .create(CollectListService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("total_ver", totalVer);
            JSONArray sortArray = new JSONArray();
            // Each entry becomes a {listid, sort} object, in list order.
            for (SortEntry order : orders) {
                JSONObject obj = new JSONObject();
                obj.put("listid", order.listId);
                obj.put("sort", order.sort);
                sortArray.put(obj);
            }
            json.put("data", sortArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query map is derived from the same JSON text as the body, and toObservable unwraps
        // the ApiResponse into the summary type.
        return api.requestListSort(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * Holds a playlist id and its new sort position; the constructor takes the list id first, then
     * sort.
     */
    public static class SortEntry {

        public int sort;
        public int listId;

        public SortEntry(int list, int sort) {
            this.sort = sort;
            this.listId = list;
        }
    }

    /**
     * All five methods post a query map and a JSON body and receive an ApiResponse wrapper. No
     * path is given, so the address comes from the Retrofit instance each caller builds.
     */
    interface CollectListService {
        @POST
        rx.Observable<ApiResponse<CollectVersionResponse>> addList(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);

        @POST
        rx.Observable<ApiResponse<VersionResponse>> deleteList(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);

        @POST
        rx.Observable<ApiResponse<CollectVersionSummary>> requestListSort(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);

        @POST
        rx.Observable<ApiResponse<CollectVersionInfoResponse>> modifyList(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);

        @POST
        rx.Observable<ApiResponse<CollectVersionInfoResponse>> publishList(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);
    }
}
