/*
 * Fetches play info for a batch of minute-level video slices. fetchVideoInfo serialises the
 * request list with Gson, signs the query parameters over that same JSON string, builds a client
 * and a VideoInfoApi instance, and calls execute(). It returns the entity only when the body has
 * status 1 and non-empty data, and null otherwise. Each outcome is stored in lastError for
 * getLastError, and the player APM reporter is told when the fetch starts and how it ended.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.protocol;

import c.a.a.i;

import com.google.gson.Gson;
import com.zaltatro.android.app.player.domain.func.equalizer.PlayerApmReporter;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 获取分钟级视频信息
 */
public class SvCCSegVideoInfoProtocol {

    /**
     * One requested slice. It has setters only, so its values leave through Gson, whose default
     * naming turns the snake_case field names into the JSON keys. FirstSliceId also reads slice_id
     * directly.
     */
    public static class SvCCSegVideoRequestInfo implements INotObfuscateEntity {
        private String video_id;
        private String vstr_id;
        private String slice_id;

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public void setVstr_id(String vstr_id) {
            this.vstr_id = vstr_id;
        }

        public void setSlice_id(String slice_id) {
            this.slice_id = slice_id;
        }
    }

    /**
     * Assigned once the try block runs: the reportResult value when a response arrives, or an
     * error stat built from the exception.
     */
    private ApmRecord lastError;


    /**
     * 请求视频信息
     *
     * @param mixSongId     歌曲id
     * @param themeId       主题id
     * @param SvVideoInfoEntityList 当前需要拉取的视频信息
     * @return 返回视频信息
     */
    public SvVideoInfoEntity fetchVideoInfo(long mixSongId, int themeId,
                                            List<SvCCSegVideoRequestInfo> SvVideoInfoEntityList) {
        // On a received response the outcome goes to reportResult; endPlayReport is called only
        // from the exception path.
        PlayerApmReporter.startPlayReport();
        SvVideoInfoEntity result = null;
        Retrofit.Builder build = new Retrofit.Builder()
                .b("playshortVideo");
        Retrofit retrofit =
                build.a(retrofit2.converter.gson.GsonConverterFactory.create())
                        .a(new String[]{"https://video-api.example/v2/video/play/info"})
                        .a(i.a()).a()
                        .b();
        // A null list gives an empty-string body, video_total of 0 and a slice_id of "". That
        // empty string is still signed and posted.
        String jsonBody = SvVideoInfoEntityList != null ? new Gson().toJson(SvVideoInfoEntityList) : "";
        VideoInfoApi api = retrofit.create(VideoInfoApi.class);
        // Only the first element's slice_id is sent. For a list of three slices, the query carries
        // the first slice's id and video_total 3.
        String slice_id = FirstSliceId(SvVideoInfoEntityList);
        Call<SvVideoInfoEntity> infoEntityCall =
                api.postInfo(
                        ApiParams.create()
                                .putAppId(new String[]{"appid"})
                                .putClientVer(new String[]{"clientver"})
                                .putMid("mid")
                                .putClientTime("clienttime")
                                .putDfid("dfid")
                                .putParam("mixsongid", String.valueOf(mixSongId))
                                .putParam("theme_id", String.valueOf(themeId))
                                .putParam("video_total", String.valueOf(
                                        SvVideoInfoEntityList != null ? SvVideoInfoEntityList.size() : 0))
                                .putUid("userid")
                                .putToken(new String[]{"token"})
                                .putParam("slice_id", slice_id)
                                .sign(jsonBody),
                        RequestBody.create(MediaType.parse("application/json"),
                                jsonBody));

        try {
            Response<SvVideoInfoEntity> response = infoEntityCall.execute();
            lastError = PlayerApmReporter.reportResult(response, mixSongId, slice_id);
            if (response.isSuccessful()) {
                SvVideoInfoEntity sring = response.body();
                // A null body, a status other than 1, or null or empty data all give a null
                // result, even when the HTTP call succeeded. Callers then rely on getLastError.
                if (sring != null && sring.status == 1
                        && null != sring.data
                        && sring.data.size() != 0) {
                    result = sring;
                }
            }
        } catch (Exception e) {
            lastError = NetworkUtils.buildErrorStat(e);
            PlayerApmReporter.endPlayReport(false, lastError, mixSongId, slice_id);
        }

        return result;
    }

    /**
     * A null or empty list returns "". If the first element's slice_id was never set, the result
     * is null.
     */
    private String FirstSliceId(List<SvCCSegVideoRequestInfo> svVideoInfoEntityList) {
        if (svVideoInfoEntityList == null || svVideoInfoEntityList.isEmpty()) {
            return "";
        }
        return svVideoInfoEntityList.get(0).slice_id;
    }

    public ApmRecord getLastError() {
        return lastError;
    }


    interface VideoInfoApi {
        @POST
        Call<SvVideoInfoEntity> postInfo(@QueryMap Map<String, String> params,
                                         @Body RequestBody body);
    }


}
