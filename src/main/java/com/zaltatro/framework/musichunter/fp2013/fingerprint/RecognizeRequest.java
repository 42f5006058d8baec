/*
 * Holds the state of one recognition session and posts its fingerprint data to the hum or song
 * service, once per recognize call. Callers set the id, mid, type, index and payload, call
 * setTimeout to fix a deadline, and then call recognize, possibly several times. Each call picks a
 * URL list and parameter set from requestType, posts postData as a form-urlencoded body, and fills
 * a RecognizeResult with success, body bytes and a network stat. attemptCount and firstAttemptTime
 * track calls made before the deadline, and requestCount tracks calls that reached the send step.
 * cancel may run on another thread, so pendingCall and cancelled are volatile.
 */
package com.zaltatro.framework.musichunter.fp2013.fingerprint;

import c.a.a.i;
import c.b_2;
import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musichunter.fp2013.FingerprintConfig;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Map;

/**
 *  管理识别请求，封装识别所需的数据，并跟踪每一次识别请求情况。
 */
public class RecognizeRequest {

    /**
     * 指纹索引
     * */
    private int fpIndex = 1;
    /**
     * Body of the next POST; each setPostData call replaces it.
     */
    private byte [] postData;
    /**
     * 是否为最后一次请求
     * */
    private boolean isLast;
    private String mid;
    /**
     * 指纹请求 ID
     * */
    private long fingerprintId;
    /**
     * 第一次请求时记录的时间
     * */
    private long firstAttemptTime;
    public int count = 0;
    /**
     * A System.nanoTime() value after which recognize returns an empty result without sending;
     * only setTimeout sets it.
     */
    private long deadlineNanos;
    private long requestTime;
    /**
     * Counts recognize calls that passed the deadline check, including those then stopped by
     * cancel.
     */
    private int attemptCount;

    /**
     *  请求数量
     */
    private int requestCount;

    /**
     * A value of 1 selects the hum URLs and parameters; any other value selects the song ones.
     */
    private int requestType;
    /** The call in flight, which cancel stops. */
    private volatile b_2<ResponseBody> pendingCall;
    /**
     * Once set it is never cleared, so every later recognize call on a cancelled instance returns
     * an empty result without sending.
     */
    private volatile boolean cancelled;

    public void setFingerprintId(long fingerprintId) {
        this.fingerprintId = fingerprintId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRequestType(int type){
        requestType = type;
    }

    /**
     * 设置指纹的索引号
     */
    public void setFpIndex(int fpIndex){
        this.fpIndex = fpIndex;
    }

    public void setPostData(byte[] postData, boolean last) {
        this.postData = postData;
        // isLast is sticky: a later call with last false does not clear it, so every following
        // request still sends last=1.
        if(last)
            this.isLast = true;
    }

    public void markRequestTime() {
        this.requestTime = System.currentTimeMillis();
    }

    public int getElapsedTime() {
        // Wall-clock difference in ms: a first attempt at 1000 and markRequestTime at 4200 give
        // 3200; the value only means something after both recognize and markRequestTime have run.
        return (int) (this.requestTime - this.firstAttemptTime);
    }

    public void setTimeout(long extraMillis) {
        // The base timeout in seconds comes from the network type; for example, 8 s plus an
        // extraMillis of 500 puts the deadline 8,500,000,000 ns from now.
        this.deadlineNanos = System.nanoTime() + (getNetworkTimeout() * 1000000000)
                + (1000000*extraMillis);
    }

    public RecognizeResult recognize(String source) {
        RecognizeResult result = new RecognizeResult();
        // Past the deadline nothing is sent and attemptCount does not change.
        if (System.nanoTime() >= this.deadlineNanos)
            return result;
        if (this.attemptCount == 0) {
            // Only the first attempt records the start time that getElapsedTime uses.
            this.firstAttemptTime = System.currentTimeMillis();
        }
        this.attemptCount++;

        String[] urls;

        if(requestType==1){
            urls = NetworkUtils.getKeyValuesOrDefault(AppConstants.HUM_RECOGNIZE_URL, "http://fingerprinthum.musicapp.example/v1/GuessHumphSong");
        }else{
            urls = NetworkUtils.getKeyValuesOrDefault(AppConstants.SONG_RECOGNIZE_URL, "http://fingerprint.service.musicapp.example/v2/music_trackid_second");
        }
        // The builder chain runs again on every call, with the chosen URL list passed in.
        t retrofit = new t.a_2().b("SearchRecognize").a(i.a()).a(urls).a().b();
        ApiParams params;
        // Hum requests send request_type 0 and only fpid; song requests also send fptype,
        // request_type 1 and gitversion.
        if(requestType==1){
            params = ApiParams.create().putParam("request_type", "0")
                    .putParam("fpid", String.valueOf(fingerprintId));
        }else{
            params = ApiParams.create().putParam("fptype", FingerprintConfig.getInstance().isFpTypeV2()?"2":"1")
                .putParam("request_type", "1")
                .putParam("gitversion", DeviceInfoUtils.getGitVersion())
                .putParam("fpid", String.valueOf(fingerprintId));
        }


        // last is sent only when it has been set; otherwise the parameter is left out rather than
        // sent as "0".
        if (isLast) {
            params.putParam("last", "1");
        }
        params
                .putAppKey()
                .putParam("fpindex",String.valueOf(fpIndex))
                .putParam("mid", mid)
                .putParam("multi_result", "1")
                .putParam("area_code", UserPrefs.getKey80Value());
        // userid is added only for non-hum requests, and only when a valid user exists.
        if (UserPrefs.hasValidUser() && requestType!=1) {
            params.putParam("userid", String.valueOf(UserPrefs.getValidUserId()));
        }

        java.util.Map<String, String> parms = params.getParams();
        RecognizeService service = retrofit.a(RecognizeService.class);
        b_2<ResponseBody> call = service.postFingerprint(parms, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postData));
        // pendingCall is published before cancelled is read, while cancel sets cancelled before
        // reading pendingCall. With both volatile, a racing cancel either sees this call and
        // invokes b() on it, or this check sees the flag and returns before sending.
        pendingCall = call;
        if (cancelled) {
            pendingCall = null;
            // Returns the untouched result, and requestCount is not increased.
            return result;
        }
        // 数据请求

        try {
            s<ResponseBody> response = call.a();
            ResponseBody body = response.d();
            // Body bytes are read only when the success flag is true and a body exists; the net
            // stat is recorded in both cases.
            result.setSuccess(response.c());
            if(response.c() && body != null){
                result.setResponseData(body.bytes());
            }
            result.setNetStat(NetworkUtils.buildResponseStat(response));
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException the error stat is recorded in place of the response stat, and the
            // rest of the result stays as the constructor left it.
            result.setNetStat(NetworkUtils.buildErrorStat(e));
        }

        // Cleared so that a later cancel does not act on a finished call; requestCount also rises
        // after an IOException, but not when any other exception escapes.
        pendingCall = null;
        requestCount++;
        return result;
    }

    /** How many requests were sent. */
    public int getRequestCount() {
        return requestCount;
    }

    /** Stops the request in flight, and any later one. */
    public void cancel() {
        cancelled = true;
        b_2<ResponseBody> call = pendingCall;
        if (call != null) {
            call.b();
        }
    }

    public int getAttemptCount() {
        return this.attemptCount;
    }

    private long getNetworkTimeout() {
        // Maps the network type to seconds: 2 gives 5, 3 gives 8, 4 gives 12, and anything else
        // gives 10.
        int type = DisplayUtils.getNetworkType(KGApplication.getContext());
        switch (type) {
            case 2:
                return 5L;
            case 3:
                return 8L;
            case 4:
                return 12L;
            default:
                break;
        }
        return 10L;
    }

    /**
     * Declares the POST with the parameters as a query map and postData as the body; recognize
     * passes the URL list to the builder.
     */
    public interface RecognizeService {
        @POST
        b_2<ResponseBody> postFingerprint(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody fp);
    }
}
