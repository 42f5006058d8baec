/*
 * Sends add, delete and re-sort requests for the files inside one collected playlist, each as a
 * JSON POST that returns an rx Observable. A list of up to 100 entries goes out in one request. A
 * longer list sends its first 100 entries, then recurses on the rest once that reply arrives,
 * zipping the earlier reply with the later one and appending the later info list into the earlier.
 * All three operations follow the same pattern: a public splitter, a chunk step, a merge step, and
 * a single-request builder that fills userid and token from UserPrefs.
 */
package com.zaltatro.framework.mymusic.collectlist;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CloudListResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectFileListResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectListSummary;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏歌单内文件写入器。
 * <p>
 * 处理歌单中文件的增删排序请求，超过 100 条时分批请求。
 */
public class CollectFileWriter {

    /**
     * 向收藏歌单中添加多个文件
     *
     * @param playlistId 歌单id
     * @param version    当前版本号
     * @param type       歌单类别
     * @param entries    排序数组
     */
    public static rx.Observable<CollectFileListResponse> addFiles(long playlistId, int version, int type, List<FileSortEntry> entries) {
        // Empty and short lists take one request; an empty list still sends a request, with an
        // empty data array.
        if (entries.size() <= 100) {
            return CollectFileWriter.requestAddFiles(playlistId, version, type, entries);
        }
        // concatMap subscribes to the remainder only after the first batch emits, so the batches
        // go out one after another. For example, 250 entries send 100, then 100, then 50, and the
        // nested zips merge the replies back in that order.
        return CollectFileWriter.requestAddFiles(playlistId, version, type, entries.subList(0, 100)).concatMap(res -> addFilesChunk(playlistId, version, type, entries, res));
    }

    /** 发送剩余批次的添加请求并与本批结果合并。 */
    private static rx.Observable addFilesChunk(long playlistId, int version, int type, List<FileSortEntry> entries, CollectFileListResponse res) {
        // The remainder goes back through addFiles, so it is split again while it is longer than
        // 100. zip pairs the reply already received with the remainder's single merged result, and
        // every batch carries the same version and type.
        return rx.Observable.zip(rx.Observable.just(res), CollectFileWriter.addFiles(playlistId, version, type, entries.subList(100, entries.size())), (first, second) -> CollectFileWriter.mergeFileResults(first, second));
    }

    /** 合并两次添加请求的结果。 */
    private static CollectFileListResponse mergeFileResults(CollectFileListResponse first, CollectFileListResponse second) {
        // Mutates and returns first, appending second's info list into first's list in place. If
        // either reply or either info list is null, first comes back unchanged and second's
        // entries are not in the result.
        if (first == null || second == null) {
            return first;
        }
        if (first.getInfo() == null || second.getInfo() == null) {
            return first;
        }
        first.getInfo().addAll(second.getInfo());
        return first;
    }

    // 实际执行单次添加文件请求。
    private static rx.Observable<CollectFileListResponse> requestAddFiles(long playlistId, int version, int type, List<FileSortEntry> entries) {
        // Each call builds a fresh Retrofit service bound to the add endpoint, because the service
        // methods carry no path of their own.
        CollectFileService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/add_file")
                .create(CollectFileService.class);
        JSONObject json = new JSONObject();
        // A JSONException only prints a stack trace; the request is still sent with whatever
        // fields were put before it.
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("list_ver", version);
            json.put("listid", playlistId);
            json.put("type", type);
            JSONArray sortedInfo = new JSONArray();
            // Each entry becomes a {fileid, sort} object, in list order.
            for (FileSortEntry kv : entries) {
                JSONObject obj = new JSONObject();
                obj.put("fileid", kv.fileId);
                obj.put("sort", kv.sort);
                sortedInfo.put(obj);
            }
            json.put("data", sortedInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query map is built from the same serialized JSON that becomes the body. toObservable
        // turns the ApiResponse wrapper into an Observable of the payload type.
        return api.addFiles(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 从收藏歌单移除多个文件
     *
     * @param playListId 歌单id
     * @param version    当前版本号
     * @param type       歌单类别
     * @param fileIds    要删除的文件id集合
     */
    public static rx.Observable<CollectListSummary> deleteFiles(long playListId, int version, int type, List<Long> fileIds) {
        // Splits on the same 100-id boundary as addFiles, and merges the replies through
        // mergeDeleteResults.
        if (fileIds.size() <= 100) {
            return CollectFileWriter.requestDeleteFiles(playListId, version, type, fileIds);
        }
        return CollectFileWriter.requestDeleteFiles(playListId, version, type, fileIds.subList(0, 100)).concatMap(res -> deleteFilesChunk(playListId, version, type, fileIds, res));
    }

    /** 发送剩余批次的删除请求并与本批结果合并。 */
    private static rx.Observable deleteFilesChunk(long playListId, int version, int type, List<Long> fileIds, CollectListSummary res) {
        return rx.Observable.zip(rx.Observable.just(res), CollectFileWriter.deleteFiles(playListId, version, type, fileIds.subList(100, fileIds.size())), (first, second) -> CollectFileWriter.mergeDeleteResults(first, second));
    }

    /** 合并两次删除请求的结果。 */
    private static CollectListSummary mergeDeleteResults(CollectListSummary first, CollectListSummary second) {
        // Same rule as mergeFileResults: first's info list absorbs second's, and a null reply or
        // null info list returns first as it is.
        if (first == null || second == null) {
            return first;
        }
        if (first.getInfo() == null || second.getInfo() == null) {
            return first;
        }
        first.getInfo().addAll(second.getInfo());
        return first;
    }

    // 实际执行单次删除文件请求。
    private static rx.Observable<CollectListSummary> requestDeleteFiles(long playListId, int version, int type, List<Long> fileIds) {
        CollectFileService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/del_file")
                .create(CollectFileService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("list_ver", version);
            json.put("listid", playListId);
            json.put("type", type);
            JSONArray ids = new JSONArray();
            // Delete entries carry only fileid, with no sort value.
            for (Long id : fileIds) {
                JSONObject obj = new JSONObject();
                obj.put("fileid", id);
                ids.put(obj);
            }
            json.put("data", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.deleteFiles(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * 修改收藏歌单排序
     *
     * @param listid  歌单id
     * @param version 当前版本号
     * @param entries 排序数组
     */
    public static rx.Observable<CloudListResponse> sortFiles(long listid, int version, List<FileSortEntry> entries) {
        // Batches the same way as addFiles, but the sort request sends no type field.
        if (entries.size() <= 100) {
            return CollectFileWriter.requestSortFiles(listid, version, entries);
        }
        return CollectFileWriter.requestSortFiles(listid, version, entries.subList(0, 100)).concatMap(res -> sortFilesChunk(listid, version, entries, res));
    }

    /** 发送剩余批次的排序请求并与本批结果合并。 */
    private static rx.Observable sortFilesChunk(long listid, int version, List<FileSortEntry> entries, CloudListResponse res) {
        return rx.Observable.zip(rx.Observable.just(res), CollectFileWriter.sortFiles(listid, version, entries.subList(100, entries.size())), (first, second) -> CollectFileWriter.mergeSortResults(first, second));
    }

    /** 合并两次排序请求的结果。 */
    private static CloudListResponse mergeSortResults(CloudListResponse first, CloudListResponse second) {
        if (first == null || second == null) {
            return first;
        }
        if (first.getInfo() == null || second.getInfo() == null) {
            return first;
        }
        first.getInfo().addAll(second.getInfo());
        return first;
    }

    // 实际执行单次修改排序请求。
    private static rx.Observable<CloudListResponse> requestSortFiles(long listid, int version, List<FileSortEntry> entries) {
        CollectFileService api = CollectListHelper.createRetrofit("https://gateway.musicapp.example/collectlist/v1/mod_file_sort")
                .create(CollectFileService.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userid", UserPrefs.getValidUserId());
            json.put("token", UserPrefs.getLoginAccountName());
            json.put("list_ver", version);
            json.put("listid", listid);
            // Builds the same {fileid, sort} array as requestAddFiles.
            JSONArray sortedInfo = new JSONArray();
            for (FileSortEntry url : entries) {
                JSONObject obj = new JSONObject();
                obj.put("fileid", url.fileId);
                obj.put("sort", url.sort);
                sortedInfo.put(obj);
            }
            json.put("data", sortedInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api.sortFiles(CollectListHelper.buildParams(json.toString()),
                        RequestBody.create(MediaType.parse("application/json"), json.toString()))
                .flatMap(CollectListHelper::toObservable);
    }

    /**
     * Holds one file and its target sort position; the constructor takes fileId first, then sort.
     */
    public static class FileSortEntry {

        public int fileId;
        public int sort;

        public FileSortEntry(int fileId, int sort) {
            this.sort = sort;
            this.fileId = fileId;
        }
    }

    /**
     * Each method posts a query map plus a raw JSON body and receives the payload wrapped in
     * ApiResponse. No path is given, so the address comes from the Retrofit instance each caller
     * builds.
     */
    interface CollectFileService {
        @POST
        rx.Observable<ApiResponse<CollectFileListResponse>> addFiles(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);

        @POST
        rx.Observable<ApiResponse<CloudListResponse>> sortFiles(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);

        @POST
        rx.Observable<ApiResponse<CollectListSummary>> deleteFiles(
                @QueryMap Map<String, String> params,
                @Body RequestBody body);
    }
}
