/*
 * Sends one batch recommendation request as a POST and turns the JSON reply into a PageData with
 * one typed entry per module. The constructor fills the shared params table with app and device
 * fields and signs it; gzipBody may change gzip_encoding and re-sign, so requestRecAll builds the
 * body before the call that sends params as the query. requestRecAll records the outcome under APM
 * key 41068 through reportResult and always returns a PageData with meta set.
 */
package com.zaltatro.android.app.tabting.request;

import android.text.TextUtils;

import c.a.a.i;
import c.b_2;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.tabting.x.feed.data.response.BaseResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.CommentResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.FanxingResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.FxResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.GameResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.KRoomResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.KuqunResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.MessageResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.AlbumResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.NewSongResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.RadioResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.PageData;
import com.zaltatro.android.app.tabting.x.feed.data.response.SceneResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.SpecialResponse;
import com.zaltatro.android.app.tabting.x.feed.data.response.TingTabResponse;
import com.zaltatro.android.store.result.StoreResultHolder;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.util.GzipUtil;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量推荐接口
 */
public class RecAllProtocol {

    /**
     * Not reassigned in this class, so every request takes the gzip path; gzipBody may still send
     * plain bytes if compression fails.
     */
    private boolean gzipEnabled = true; // 是否使用gzip compress

    /**
     * Query parameters for every request from this instance, signature included; setGzipEncoding
     * edits it in place.
     */
    protected Hashtable<String, Object> params = new Hashtable<>();
    /**
     * Used only inside the MD5 input and never put into params.
     */
    private String signKey;
    private String clientVer;
    private String appId;
    private long clientTime;
    private String mid;
    private String uuid;
    private String dfid;

    public RecAllProtocol() {
        signKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
        clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        appId = ConfigManager.getInstance().getString(AppConstants.APP_ID);
        clientTime = System.currentTimeMillis() / 1000;
        mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        uuid = String.valueOf(UserPrefs.getUuid());
        dfid = PreferenceManager2.getInstance().getDfid();

        // Hashtable throws NullPointerException on a null value, so each of these must be
        // non-null; clienttime and gzip_encoding go in as boxed numbers.
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        params.put("mid", mid);
        params.put("uuid", uuid);
        params.put("dfid", dfid);
        params.put("gzip_encoding", gzipEnabled ? 1 : 0);

        // Signs once all seven fields are in, making signature the eighth entry; any later change
        // to params needs a fresh signature, as setGzipEncoding does.
        addSignature(buildParams());
    }

    /*  网络请求  */
    private interface RecAllApi {
        @retrofit2.http.POST
        b_2<PageData> postRecAll(@retrofit2.http.HeaderMap Map<String, String> header,
                                 @retrofit2.http.QueryMap Map<String, Object> map, @retrofit2.http.Body RequestBody requestBody);
    }

    /**
     * Builds a new t instance and RecAllApi on every call, compresses the body, posts it and
     * returns a PageData: a fresh empty one when c() is false, d() is null or an exception is
     * caught.
     */
    public PageData requestRecAll(String requestBody) {
        t retrofit = new t.a_2().b("RecAllProtocol")
                .a(new ConverterFactory().createFactory())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.REC_ALL_URL, "http://service.mobile.app.example/v1/pxy/listen"))
                .a().b();

        RecAllApi api = retrofit.a(RecAllApi.class);

        // Starting empty means every failure path still returns a non-null object that carries
        // meta.
        PageData pageData = new PageData();
        s<PageData> response;
        RequestBody postBody;
        if (DebugLog.enabled) {
            DebugLog.d("RecAllProtocol", "requestBody: " + requestBody);
        }
        // Must run before postRecAll: gzipBody can change gzip_encoding and the signature in
        // params, which go out as the query map.
        if (gzipEnabled) {
            postBody = gzipBody(requestBody);
        } else {
            postBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestBody);
        }
        try {
            // Opens APM record 41068; the normal path and the catch both reach reportResult, which
            // ends it.
            startReport();
            b_2<PageData> call = api.postRecAll(getHeaders(), params, postBody);

            response = call.a();
            PageData body = response.d();
            // c() false is reported as a failed request and c() true with a null d() as an empty
            // body, both under code 11263256, and the empty PageData is kept.
            if (!response.c() || response.d() == null) {
                if (!response.c()) {
                    ExceptionReporter.getInstance().report(11263256, "request failed");
                } else {
                    ExceptionReporter.getInstance().report(11263256, "response.body is null");
                }
            } else {
                // A body is kept even when its errorCode is not 1; reportResult still counts that
                // as a failure.
                pageData = body;
                // The request time is saved only when a body arrived.
                PreferenceStore.setRecListenRequestTime(System.currentTimeMillis());
            }
            pageData.meta = NetworkUtils.buildResponseStat(response);
            reportResult(response, pageData.meta, false);
        } catch (Exception e) {
            e.printStackTrace();
            pageData.meta = NetworkUtils.buildErrorStat(e);
            ExceptionReporter.getInstance().report(11263256, pageData.meta.getMessage());
            reportResult(null, pageData.meta, true);
        }
        return pageData;
    }

    private void startReport() {
        ApmManager.getInstance().start("41068");
    }

    /**
     * Ends APM record 41068 with state 1 only when a response exists, c() is true, d() is non-null
     * and its errorCode is 1; errorCode is parsed from the JSON status field, so a reply with
     * status 1 counts as success. Every other case sets state 0 and a te code.
     */
    private void reportResult(s<PageData> response, ApmRecord meta, boolean isException) {
        if (response == null || !response.c() || response.d() == null
                || response.d().errorCode != 1) {
            ApmManager.getInstance().addParam("41068", "state", "0");
            // E1, exception: fs is meta's error code, or 1000031 when meta is null.
            if (isException) {
                ApmManager.getInstance().addParam("41068", "te", "E1");
                ApmManager.getInstance().addParam("41068", "fs", String.valueOf(meta != null ? meta.getErrorCode() : 1000031));
            } else if (response != null && response.d() != null) {
                ApmManager.getInstance().addParam("41068", "te", "E2");
                ApmManager.getInstance().addParam("41068", "fs", String.valueOf(response.d().page));
            } else {
                ApmManager.getInstance().addParam("41068", "te", "E3");
                ApmManager.getInstance().addParam("41068", "fs", String.valueOf(meta != null ? meta.getFailStatus() : ""));
            }
            ApmManager.getInstance().addParam("41068", "position", "01");
        } else {
            ApmManager.getInstance().addParam("41068", "state", "1");
        }
        // Runs on both outcomes, so the record opened by startReport is closed each time.
        ApmManager.getInstance().end("41068");
    }

    // 将请求体使用Gzip压缩
    public RequestBody gzipBody(String postData) {
        // Returns a gzipped body, or the raw bytes when compression throws, and keeps
        // gzip_encoding and the signature in step with whichever was sent.
        byte[] zipData;
        try {
            zipData = GzipUtil.gzip(postData, "UTF-8");
            // Re-signs only if an earlier failure on this instance had set the value to 0.
            setGzipEncoding(1);
        } catch (IOException e) {
            DebugLog.e(e);
            // getBytes() without a charset uses the platform default; gzip_encoding 0 then marks
            // this body as uncompressed in the signed query.
            zipData = postData.getBytes();
            setGzipEncoding(0);
            if (DebugLog.enabled) {
                DebugLog.d("RecAllProtocol", "createGzipBody异常：" + (e != null ? e.getMessage() : ""));
            }
        }

        // Both the gzipped and the raw bytes go out under the same JSON media type.
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), zipData);
    }

    // 更新gzip_encoding，值有变时重新计算签名
    private void setGzipEncoding(int value) {
        // Compared as Integer with the stored boxed value, so only a real change re-signs: an
        // IOException changes 1 to 0 and re-signs, and a later success changes it back.
        if (!Integer.valueOf(value).equals(params.get("gzip_encoding"))) {
            // Removed first because buildParams joins every entry, so a stale signature would
            // otherwise become part of the signed string.
            params.remove("signature");
            params.put("gzip_encoding", value);
            addSignature(buildParams());
        }
    }

    public Map<String, String> getHeaders() {
        // A new empty map on each call, so the header map passed to postRecAll is always empty.
        Map<String, String> kgRequestHeaders = new HashMap<>();
        return kgRequestHeaders;
    }

    // MD5计算签名
    public void addSignature(String params) {
        if (DebugLog.enabled) {
            DebugLog.i("RecAllProtocol", "before md5:" + params);
        }
        Md5Utils md5 = new Md5Utils();
        // The key wraps the joined string on both sides before hashing, and the result replaces
        // any earlier signature entry.
        String str = md5.md5(signKey + params + signKey);
        this.params.put("signature", str);
    }

    public String buildParams() {
        // Joins every current entry with ApiParams.joinSorted, signature included when present;
        // this is the string addSignature hashes.
        return ApiParams.joinSorted(params);
    }


    /*  数据转化  */
    private class ConverterFactory extends f_2.a_2 {
        public ConverterFactory createFactory() {
            return new ConverterFactory();
        }

        /**
         * Ignores type and annotations and returns the same kind of parser for every request, so
         * each reply is read as PageData.
         */
        @Override
        public f_2<ResponseBody, PageData> a(final Type type, Annotation[] annotations, t retrofit) {
            return new f_2<ResponseBody, PageData>() {
                @Override
                public PageData a(ResponseBody responseBody) throws IOException {
                    // Reads the whole body as one string; an IOException here is not caught and
                    // leaves this method.
                    String response = responseBody.string();

                    PageData vo = new PageData();
                    // A null or empty body returns a PageData with every field at its default.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // The top level maps status to errorCode, error to errorMessage and
                            // errcode to page; the opt calls give 0 or an empty string for a
                            // missing key.
                            vo.errorCode = jsonObject.optInt("status");
                            vo.errorMessage = jsonObject.optString("error");
                            vo.page = jsonObject.optInt("errcode");

                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                vo.totalPage = dataObj.optInt("timestamp");
                                JSONArray ja = dataObj.optJSONArray("responses");
                                ArrayList<BaseResponse> list = null;
                                // entries is left untouched unless responses holds at least one
                                // element.
                                if (ja != null && ja.length() > 0) {
                                    list = new ArrayList<>();
                                    BaseResponse obj = null;
                                    JSONObject object;
                                    for (int i = 0; i < ja.length(); i++) {
                                        // A non-object element throws JSONException, which ends
                                        // the loop before entries is set, although the top-level
                                        // fields are already filled.
                                        object = ja.getJSONObject(i);
                                        if (object != null) {
                                            // A missing module gives an empty string, which falls
                                            // to the default branch.
                                            String module = object.optString("module");
                                            switch (module) {
                                                case "newsong":
                                                    obj = new NewSongResponse();
                                                    break;
                                                case "special":
                                                    obj = new SpecialResponse();
                                                    break;
                                                case "fx_show":
                                                    obj = new FxResponse();
                                                    break;
                                                case "video":
                                                    obj = new FanxingResponse();
                                                    break;
                                                case "comment":
                                                    obj = new CommentResponse();
                                                    break;
                                                case "short_video":
                                                    obj = new TingTabResponse();
                                                    break;
                                                case "kugroup":
                                                    obj = new KuqunResponse();
                                                    break;
                                                case "musicphoto":
                                                    obj = new AlbumResponse();
                                                    break;
                                                case "openapi":
                                                    obj = new RadioResponse();
                                                    break;
                                                case "hwstore":
                                                    obj = new StoreResultHolder();
                                                    break;
                                                case "k_room":
                                                    obj = new KRoomResponse();
                                                    break;
                                                case "friend_sing":
                                                    obj = new MessageResponse();
                                                    break;
                                                case "music_game":
                                                    obj = new GameResponse();
                                                    break;
                                                case "everydayrec":
                                                    obj = new SceneResponse();
                                                    break;
                                                // Unknown modules are parsed as NewSongResponse
                                                // rather than skipped, so every object element
                                                // yields one entry.
                                                default:
                                                    obj = new NewSongResponse();
                                                    break;
                                            }
                                            // The same fields are copied for every module; type
                                            // keeps the raw module string, so a defaulted entry
                                            // can still be told apart from a real newsong one.
                                            obj.msg = object.optJSONArray("msg");
                                            obj.url = object.optString("url");
                                            obj.statusCode = object.optInt("status");
                                            obj.responseBody = object.optString("body");
                                            obj.headers = object.optJSONObject("headers");
                                            obj.type = module;
                                            list.add(obj);
                                        }
                                    }
                                }
                                if (list != null) {
                                    vo.entries = list;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return vo;
                }
            };
        }
    }
}
