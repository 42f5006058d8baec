/*
 * Loads every collected playlist of a target user through blocking, page-by-page POSTs and gathers
 * them as CloudListInfo entries in one SortedSongList. fetchCollectLists sends page 1, then keeps
 * requesting further pages while the collected item count is below the total the server reported,
 * passing each reply to appendPage. appendPage refreshes the list-level fields and adds the
 * converted items. When the target is the logged-in user, it also stores the favorite list's id
 * and count in CloudPlaylistPrefs and saves that page's per-list counts through
 * LoseMusicStatistics. execute() blocks the calling thread until each reply arrives.
 */
package com.zaltatro.framework.mymusic.collectlist;

import c.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.google.gson.Gson;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.UserCollectResponse;
import com.zaltatro.framework.mymusic.cloudlist.CloudListInfo;
import com.zaltatro.framework.mymusic.cloudlist.SortedSongList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏歌单获取器。
 * <p>
 * 按页拉取指定用户的所有收藏歌单，全部收集后一次性返回。
 * 拉取本人歌单时同时记录“我喜欢”歌单的 ID 和歌曲数量。
 */
public class CollectListFetcher {

    /**
     * 拉取指定用户的收藏歌单列表（全量，包含所有分页）。
     * <p>
     * 第 1 页的 pagesize 取自配置，后续页用 pagesize=100。
     * 每页拿到结果后立即追加到结果中，全部拿完后一次性返回；任一页请求失败时返回 null。
     */
    public static SortedSongList fetchCollectLists(long tUserId, int type) {
        // The service is built once and reused for every page.
        GetListService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/get_list")
                .create(GetListService.class);

        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("t_userid", tUserId);
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("type", type);
            json.put("page", 1);
            json.put("pagesize", PreferenceManager2.getInstance().getPageSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = CollectListHelper.buildParams(json.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        try {
            // The method returns null if any page request fails: an IOException, a null body, a
            // status other than 1, or null data. A first page reporting a total of 0 returns an
            // empty list instead.
            ApiResponse<UserCollectResponse> apiResponse = api.fetchPage(params, body).execute().body();
            if (apiResponse != null && apiResponse.getStatus() == 1 && apiResponse.getData() != null) {
                SortedSongList result = new SortedSongList();
                appendPage(result, apiResponse.getData());
                int currentPage = 1;
                // The total is read again on each pass because appendPage overwrites it with every
                // page. For example, a total of 250 with a first-page size of 100 reads pages 1, 2
                // and 3 (100, 100 and 50 items) and stops at 250.
                while (result.getItems().size() < result.getTotal()) {
                    currentPage++;
                    JSONObject json2 = new JSONObject();
                    try {
                        json2.put("userid", UserPrefs.getValidUserId());
                        json2.put("t_userid", tUserId);
                        json2.put("token", UserPrefs.getLoginAccountName());
                        json2.put("type", type);
                        json2.put("page", currentPage);
                        json2.put("pagesize", 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params2 = CollectListHelper.buildParams(json2.toString());
                    RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), json2.toString());
                    // Snapshot of the count before this page, compared after appending to detect a
                    // page that added nothing.
                    int collected = result.getItems().size();
                    try {
                        ApiResponse<UserCollectResponse> pageBody = api.fetchPage(params2, body2).execute().body();
                        if (pageBody == null || pageBody.getStatus() != 1 || pageBody.getData() == null) {
                            return null;
                        }
                        appendPage(result, pageBody.getData());
                        // An empty page ends the loop even when the total says more.
                        if (result.getItems().size() == collected) {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed page fails the whole fetch, so no partial list reaches the sync.
                        return null;
                    }
                }
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when page 1 throws or its reply is missing, has a status other than 1, or
        // carries no data.
        return null;
    }

    /** 将一页结果追加到 result，并收集各歌单的数量与版本信息。 */
    private static void appendPage(SortedSongList result, UserCollectResponse data) {
        // The list-level fields are overwritten on every page, so the values from the last page
        // read remain. The total set here drives the loop in fetchCollectLists.
        result.setStatus((short) 144);
        result.setTimestamp(data.getUserId());
        result.setTotal(data.getListCount());
        result.setCount(data.getTotalVer());
        // collectInfo is created anew on each call, so each save covers only the entries of this
        // page.
        JSONArray collectInfo = new JSONArray();
        for (UserCollectResponse.CollectListItem item : data.getInfo()) {
            result.addSorted(CollectListFetcher.toCollectTrack(item));
            JSONObject obj = new JSONObject();
            try {
                obj.put("listid", item.getListId());
                obj.put("count", item.getCount());
                obj.put("version", item.getListVer());
                obj.put("type", "all_list");
                obj.put("time", System.currentTimeMillis());
                collectInfo.put(obj);
                // Applies only to the logged-in user's own lists: the item named 我喜欢 with type3 0
                // is recorded as the favorite list, with its id and count stored under the user
                // id.
                if (UserPrefs.getValidUserId() == data.getTUserId()
                        && item.getName().equals("我喜欢")
                        && item.getType3() == 0) {
                    CloudPlaylistPrefs.getInstance().setFavListId(UserPrefs.getValidUserId(), item.getListId());
                    CloudPlaylistPrefs.getInstance().setFavListCount(UserPrefs.getValidUserId(), item.getCount());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (UserPrefs.getValidUserId() == data.getTUserId()) {
            LoseMusicStatistics.savePlaylistCountJson(collectInfo);
        }
    }

    /**
     * Copies response fields into a new CloudListInfo; when reading a field back, go by each
     * setter and getter pair exactly as written below.
     */
    private static CloudListInfo toCollectTrack(UserCollectResponse.CollectListItem item) {
        CloudListInfo t = new CloudListInfo();
        t.setStatus(0);
        t.setCollaborative(item.getIsPrivate() == 1);
        t.setPlayCount(item.getIsDeleted());
        t.setShareCount(item.getIsDrop());
        t.setType(item.getListId());
        t.setCount(item.getListVer());
        t.setLevel(item.getSort());
        t.setVersion(item.getCount());
        t.setFileCount(item.getType3());
        t.setTitle(item.getName());
        t.setSortOrder(item.getSource());
        t.setCoverUrl(item.getPic());
        t.setListCreateListId(item.getListCreateListId());
        t.setUserId(item.getListCreateUserId());
        t.setDescription(item.getListCreateUsername());
        t.setExtraInfo(item.getIntro());
        // Tags are stored as their Gson JSON string; with null tags, extra stays unset.
        if (item.getTags() != null) {
            t.setExtra(new Gson().toJson(item.getTags()));
        }
        // Tags and cover are filled only when source is not 2.
        if (item.getSource() != 2) {
            t.setTags(item.getGlobalCollectionId());
            t.setCover(item.getListCreateGid());
        }
        t.setShared(item.getIsCustomPic() == 1);
        t.setPriority(item.getPubType());
        t.setSyncable(item.getIsFeatured() == 1);
        t.setRanking(item.getStatus());
        // When authors are present, they replace the description set from the creator username.
        // Each name is followed by 、 and the final separator is cut off, so authors A and B give
        // A、B.
        if (item.getAuthors() != null && item.getAuthors().size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < item.getAuthors().size(); ++i) {
                sb.append(item.getAuthors().get(i).getAuthorName());
                sb.append("\u3001");
            }
            t.setDescription(sb.subSequence(0, sb.length() - 1).toString());
        }
        return t;
    }

    /**
     * Returns a Call, which fetchCollectLists runs synchronously with execute().
     */
    interface GetListService {
        @POST
        Call<ApiResponse<UserCollectResponse>> fetchPage(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);
    }
}
