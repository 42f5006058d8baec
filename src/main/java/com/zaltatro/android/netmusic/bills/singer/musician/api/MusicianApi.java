/*
 * Wraps the musician discussion and task endpoints in static helpers, each of which builds its own
 * Retrofit-backed MusicianService for one URL. The question list and user history are fetched
 * asynchronously with RxJava on the io scheduler, and results are delivered on the Android main
 * thread. The two load methods turn each response into a page of NavigationItem objects, attaching
 * a playable KGSong through fillSongInfo, and report the page to a QuestionCallback together with
 * a has-more flag. The two task calls are blocking and return null on any failure, so callers run
 * them on a background thread.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.api;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.navigation.cards.NavigationItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.MusicianTaskResult;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.QuestionEntity;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.QuestionListResult;
import com.zaltatro.android.netmusic.bills.singer.musician.entity.UserHistoryResult;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import c.Call;
import c.Response;
import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MusicianApi {
    /**
     * 获取用户历史问题。
     */
    public static Subscription getUserHistory(int singerId,boolean isQueryQuestion,int p,int pageSize,Action1<UserHistoryResult> onSuccess,Action1<Throwable> onError) {
        // Sends the query as a JSON POST body rather than as query parameters, and signs it over
        // that exact body string.
        MusicianService retrofit = new Retrofit.Builder()
                .b("discuss_user_history")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.resolveUrls(AppConstants.DISCUSS_USER_HISTORY_URL, "https://singerdiscuss.musicapp.example/v2/discuss/userhistory"))
                .a()
                .b().create(MusicianService.class);
        // The time window runs from 0 up to the current time in seconds, so it covers the whole
        // history; for example, a clock of 1700000000123 ms gives end_ts 1700000000. The boolean
        // is sent as 1 or 0.
        JSONObject jsonObject = JsonHelper.mapToJson(ApiParams.create()
                .putParamObject("singer_id", singerId)
                .putUid("kugouid")
                .putToken(new String[]{"clienttoken"})
                .putParamObject("beg_ts", 0)
                .putParamObject("end_ts", System.currentTimeMillis() / 1000)
                .putParamObject("query_question", isQueryQuestion?1:0)
                .getParams());
        // Paging is nested under question_args rather than sent at the top level. If building it
        // throws a JSONException, the request still goes out, only without paging.
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("p",p);
            jsonObject1.put("pagesize",pageSize);
            jsonObject.put("question_args", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jsonObject.toString();
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, json);

        // The signature and the request body both come from the same json string built above. Any
        // change made to jsonObject after toString() would be neither sent nor signed.
        ApiParams signParams = ApiParams.create().signWithExtra(json);
        // The first map goes out as headers, carrying Content-Type and the userid uid. The signed
        // map goes out as query parameters. The returned Subscription lets the caller cancel, and
        // both callbacks run on the main thread.
        return retrofit.postUserHistory( ApiParams.create().putParam("Content-Type", "application/json")
                .putUid("userid").getParams(),signParams.getParams(), body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);

    }

    /**
     * Fetches one page of a singer's questions with a GET. list_type is fixed at 1, and last_qid
     * is passed along with p and pagesize. There is no body, so the parameters are signed with a
     * null extra.
     */
    public static Subscription getQuestionList(int singerId,int p,int pageSize,int lastQid,Action1<QuestionListResult> onSuccess,Action1<Throwable> onError) {
        MusicianService service = new Retrofit.Builder()
                .b("discuss_question_list")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.resolveUrls(AppConstants.DISCUSS_QUESTION_LIST_URL, "https://singerdiscuss.musicapp.example/v2/discuss/questionlist"))
                .a()
                .b().create(MusicianService.class);
        ApiParams apiParams = ApiParams.create().putParamObject("singer_id", singerId)
                .putParamObject("p", p)
                .putParamObject("pagesize",pageSize)
                .putParamObject("list_type",1)
                .putParamObject("last_qid",lastQid)
                .putUid("kugouid")
                .putToken(new String[]{"clienttoken"})
                .signWithExtra((String) null);
        return service.getQuestionListCall(ApiParams.create().putParam("Content-Type", "application/json")
                .putUid("userid").getParams(),  apiParams.getParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    /**
     * Requests history with question_args set and hands the result to the callback on the main
     * thread. The callback gets either the page or onFailure, never both.
     */
    public static void loadUserHistory(int singerId, int p, final int pageSize,final QuestionCallback callback) {
        getUserHistory(singerId,true, p, pageSize, new Action1<UserHistoryResult>() {
            @Override
            public void call(UserHistoryResult questionListResult) {
                // Only status 1 with non-null data counts as success. A null result, any other
                // status or missing data falls through to onFailure.
                if (questionListResult != null && questionListResult.getStatus() == 1 && questionListResult.getData() != null) {
                    List<NavigationItem> datas = new ArrayList<>();
                    boolean mHasNextPage = false;
                    if (!CollectionUtils.isEmpty(questionListResult.getData().getQuestion_list())) {
                        List<QuestionEntity> list = questionListResult.getData().getQuestion_list();
                        for (QuestionEntity questionEntity : questionListResult.getData().getQuestion_list()) {
                            if (questionEntity != null) {
                                // The response carries one creator in its data, and it is copied
                                // onto every question in the page.
                                questionEntity.setCreator(questionListResult.getData().getCreator());
                                fillSongInfo(questionEntity);
                                datas.add(questionEntity);
                            }
                        }
                        // More pages are assumed whenever the server filled the page, counting
                        // null entries as well. With pageSize 20, a reply of 20 gives true and a
                        // reply of 13 gives false.
                        mHasNextPage = list.size() >= pageSize;
                    }
                    // An empty or missing question list still counts as success, and yields an
                    // empty list with hasMore false.
                    callback.onSuccess(datas, mHasNextPage);
                    return;
                }
                callback.onFailure();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Network or parse errors are reduced to onFailure, and the Throwable is dropped.
                callback.onFailure();
            }
        });
    }
    /**
     * Pages through the question list and shapes the results like loadUserHistory does. Here each
     * entry is prepared with change() instead of being given a shared creator.
     */
    public static void loadQuestionList(int singerId, int p, final int pageSize, final int lastQid,final QuestionCallback callback) {
        getQuestionList(singerId, p, pageSize, lastQid, new Action1<QuestionListResult>() {
            @Override
            public void call(QuestionListResult questionListResult) {
                if (questionListResult != null && questionListResult.getStatus() == 1 && questionListResult.getData() != null) {
                    List<NavigationItem> datas = new ArrayList<>();
                    boolean mHasNextPage = false;
                    if (!CollectionUtils.isEmpty(questionListResult.getData().getList())) {
                        List<QuestionEntity> list = questionListResult.getData().getList();
                        for (QuestionEntity questionEntity : list) {
                            if (questionEntity != null) {
                                questionEntity.change();
                                fillSongInfo(questionEntity);
                                datas.add(questionEntity);
                            }
                        }
                        mHasNextPage = list.size() >= pageSize;
                    }
                    callback.onSuccess(datas, mHasNextPage);
                    return;
                }
                callback.onFailure();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure();
            }
        });
    }

    /**
     * Builds a KGSong from the first entry of the question's song_list and attaches it to the
     * question. Questions with no songs are left untouched.
     */
    private static void fillSongInfo(QuestionEntity questionEntity) {
        if (questionEntity != null && !CollectionUtils.isEmpty(questionEntity.getSong_list())) {
            try {
                // Only the first song is used; any further entries in song_list are ignored.
                QuestionEntity.SongListBean songListBean = questionEntity.getSong_list().get(0);
                if (songListBean != null) {
                    KGSong kgSong = new KGSong("音乐人平台");
                    kgSong.setSourceType(2 * 150);
                    kgSong.setSongType(1);
                    // The song is attached before its fields are set. The setters below still show
                    // up on the question because they act on this same object.
                    questionEntity.setSong(kgSong);
                    kgSong.setImageUrl(songListBean.pic);
                    if (songListBean.singer_name != null) {
                        // "&nbsp;" entities in names become plain spaces.
                        kgSong.setSingerName(songListBean.singer_name.replace("&nbsp;"," "));
                    }
                    if (songListBean.ori_audio_name != null) {
                        kgSong.setTrackName(songListBean.ori_audio_name.replace("&nbsp;"," "));
                    }
                    // The display name joins the singer and track as "singer - track", after the
                    // &nbsp; replacement above.
                    kgSong.setDisplayName(kgSong.getSingerName() + " - " + kgSong.getTrackName());
                    kgSong.setAlbumAudioId(songListBean.album_audio_id);
                    kgSong.setExtName(songListBean.extname);
                    QuestionEntity.SongListBean.AudioInfoBean audioInfoBean = songListBean.audio_info;
                    // Without audio_info, the hashes, sizes, privileges and duration stay unset.
                    // Only the image, names, album audio id and extension are filled.
                    if (audioInfoBean != null) {
                        kgSong.setPrivileges(audioInfoBean.privilege, audioInfoBean.privilege_320, audioInfoBean.privilege_flac);
                        kgSong.setAudioId((long) audioInfoBean.audio_id);
                        kgSong.setPrivilege(audioInfoBean.privilege);
                        kgSong.setHash(audioInfoBean.hash);
                        kgSong.setHash320(audioInfoBean.hash_320);
                        kgSong.setHashFlac(audioInfoBean.hash_flac);
                        kgSong.setFileSize((long) audioInfoBean.filesize);
                        kgSong.setFileSizeFlac(audioInfoBean.filesize_flac);
                        kgSong.setFileSize320(audioInfoBean.filesize_320);
                        kgSong.setBitrate(audioInfoBean.bitrate);
                        kgSong.setDuration((long) audioInfoBean.timelength);
                    }
                }
            } catch (Exception e) {
                // Any exception stops the filling part-way and is only logged. The caller still
                // adds the question to its list, whatever song state it reached.
                DebugLog.logException(e);
            }
        }
    }

    /**
     * The question and history endpoints return Observable for Rx subscription. The two task
     * endpoints return Call so they can be run blocking with execute().
     */
    public interface MusicianService {
        @GET
        Observable<QuestionListResult> getQuestionListCall(
                @HeaderMap Map<String, String> headers,
                @QueryMap Map<String, String> queryParams);

        @POST
        Observable<UserHistoryResult> postUserHistory(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body RequestBody body);

        // task api
        @POST
        Call<MusicianTaskResult> postShareTask(
                @HeaderMap Map<String, String> headers,
                @QueryMap Map<String, String> queryParams);

        @GET
        Call<MusicianTaskResult> getFinishStatus(
                @HeaderMap Map<String, String> headers,
                @QueryMap Map<String, String> queryParams);
    }

    /**
     * Runs synchronously on the calling thread through execute(), so it must not be called on the
     * main thread. The typ value is the server task type, not the UI type.
     */
    public static MusicianTaskResult getTaskFinishStatus(int typ, Object task_key, Object task_key_extra) {
        MusicianService service = new Retrofit.Builder()
                .b("task_get_finish_status")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.resolveUrls(AppConstants.MUSICIAN_TASK_FINISH_STATUS_URL, "https://h5activity.musicapp.example/musician/v1/task/get_finish_status"))
                .a()
                .b().create(MusicianService.class);
        // The task endpoints take the token under "token", whereas the discussion endpoints use
        // "clienttoken".
        ApiParams builder = ApiParams.create()
                .putUid("kugouid")
                .putToken(new String[]{"token"})
                .putParamObject("typ", typ)
                .putParamObject("task_key", task_key)
                .putParamObject("task_key_extra", task_key_extra)
                .signWithExtra((String) null);
        ApiParams headers = ApiParams.create().putUid("userid");
        try {
            Response<MusicianTaskResult> apiResponse = service.getFinishStatus(headers.getParams(), builder.getParams()).execute();
            // Returns the parsed body only for a successful HTTP status with a body. An error
            // status, an empty body or any thrown exception all end in null.
            if (apiResponse.isSuccessful() && apiResponse.body() != null) {
                return apiResponse.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking POST that claims the share task for the signed-in user. It carries only uid, token
     * and signature, and returns null on any failure.
     */
    public static MusicianTaskResult getShareTask() {
        MusicianService service = new Retrofit.Builder()
                .b("get_musician_task_share")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.resolveUrls(AppConstants.MUSICIAN_TASK_SHARE_URL, "https://h5activity.musicapp.example/musician/v1/task/share"))
                .a()
                .b().create(MusicianService.class);
        ApiParams builder = ApiParams.create().putUid("kugouid")
                .putToken(new String[]{"token"})
                .signWithExtra((String) null);
        ApiParams headers = ApiParams.create().putUid("userid");
        try {
            Response<MusicianTaskResult> apiResponse = service.postShareTask(headers.getParams(), builder.getParams()).execute();
            if (apiResponse.isSuccessful() && apiResponse.body() != null) {
                return apiResponse.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Receives the outcome of loadUserHistory and loadQuestionList, always on the main thread.
     * onSuccess gets the page's items and whether another page is likely.
     */
    public interface QuestionCallback{
        void onSuccess(List<NavigationItem> questionEntityList,boolean isHasMore);

        void onFailure();
    }
}
