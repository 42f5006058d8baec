/*
 * Fetches one page of a user's visitors over HTTP and parses the JSON reply into a
 * VisitorsListEntity. fetchVisitors builds a Retrofit client on each call, encrypts the request
 * fields into a "p" value, signs the query with the body JSON and runs the call synchronously.
 * fetchVisitorsAsync runs it on the io scheduler and delivers the result on the Android main
 * thread. Replies are parsed by VisitorsConverterFactory, which sets the total count to 1 as the
 * success marker that the presenter checks.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.visitor.network;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsListEntity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.JsonUtils;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 访客列表数据加载
 */

public class VisitorsApi {

    /**
     * Blocking, so call it off the main thread. Returns null only when building the request JSON
     * throws. An HTTP failure instead returns an entity with an empty recent list, and no success
     * marker is set here.
     */
    public static VisitorsListEntity fetchVisitors(int page, long targetUserId) {

        Retrofit retrofit = new Retrofit.Builder()
                .b("singer_page_qlist")
                .addConverterFactory(new VisitorsConverterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VISITORS_URL_KEY, "https://usercenter.musicapp.example/v2/get_visitors"))
                .a()
                .b();
        VisitorsService visitorsApi = retrofit.create(VisitorsService.class);
        // Seconds since the epoch, narrowed to int; the same value goes into the encrypted payload
        // and into the signed query.
        int clientTime = (int) (System.currentTimeMillis() / 1000);
        String requestJson;
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("clienttime", (long) clientTime);
            dataObj.put("token", UserPrefs.getLoginAccountName());
            dataObj.put("t_userid", targetUserId);

            // The time, login token and target id are serialized and then encrypted with the
            // configured user-center key.
            String temp = dataObj.toString();
            String key = ConfigManager.getInstance().getConfigValue(ConfigKeys.USER_CENTER_ENCRYPT_KEY);
            String p = ParamEncryptor.encrypt(temp, key);
            if (DebugLog.enabled) {
                DebugLog.log("lihua", "t_userid=" + targetUserId);
            }

            // This exact string is both signed into the query and sent as the body, so the
            // signature matches what is posted.
            requestJson = JsonUtils.mapToJsonObject(ApiParams.create()
                    .putParamObject("userid", UserPrefs.getValidUserId())
                    .putParamObject("t_userid", targetUserId)
                    .putParamObject("page", page)
                    .putParam("p", p).getParams()).toString();
        } catch (JSONException e) {
            // The presenter's onLoadSuccess treats this null as a failed load.
            return null;
        }
        ApiParams q = ApiParams.create().putPlatformCode1("plat").putParamObject("clienttime", (long) clientTime)
                .signWithoutTime(requestJson);
        // Headers are a fixed KG-TID value plus what putUid adds under "userid".
        ApiParams h = ApiParams.create().putParam("KG-TID", "42")
                .putUid("userid");

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestJson);

        VisitorsListEntity entity = null;
        try {
            Call<VisitorsListEntity> call = visitorsApi.requestVisitors(h.getParams(), q.getParams(), body);
            // Non-2xx replies or a null body leave entity null. Any exception, including network
            // I/O, is printed and swallowed, so control reaches the fallback below.
            Response<VisitorsListEntity> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                entity = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entity == null) {
            entity = new VisitorsListEntity();
            entity.setRecentVisitors(new ArrayList<VisitorsEntity>());
        }
        return entity;
    }

    /**
     * The page is captured by the closure, while the id flows through just(). Exceptions in the
     * fetch reach onError, and the returned Subscription lets the caller drop a late result.
     */
    public static Subscription fetchVisitorsAsync(final int page, final long targetUserId,
                                                  Action1<VisitorsListEntity> onSuccess, Action1<Throwable> onError) {
        return Observable.just(targetUserId).subscribeOn(Schedulers.io()).map(new Func1<Long,
                VisitorsListEntity>() {
            @Override
            public VisitorsListEntity call(Long targetUserId) {
                return fetchVisitors(page, targetUserId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    }

    /**
     * Returns the visitor converter whatever type Retrofit asks for, so every call on this client
     * is parsed as a visitor list.
     */
    public static class VisitorsConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, VisitorsListEntity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, VisitorsListEntity>() {

                @Override
                public VisitorsListEntity convert(ResponseBody value) throws IOException {
                    return parseBody(value);
                }

                public VisitorsListEntity parseBody(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseVisitors(json);
                }

                // Never throws: parse errors are logged and the result is returned as filled so
                // far. Status 1 parses both lists. Status 0 with error code 20018 posts a
                // LoginRequiredEvent. Any other status leaves the result empty.
                private VisitorsListEntity parseVisitors(String visitorsJson) {
                    VisitorsListEntity result = new VisitorsListEntity();
                    try {
                        JSONObject jsonObject = new JSONObject(visitorsJson);
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            // A missing "data" object makes the next use throw; that is caught
                            // below, so the success marker is never set.
                            JSONObject data = jsonObject.optJSONObject("data");
                            ArrayList<VisitorsEntity> visitors = new ArrayList<>();
                            ArrayList<VisitorsEntity> singerVisitors = new ArrayList<>();

                            // 解析音乐人列表
                            JSONArray singerArr = data.optJSONArray("singer_list");
                            // Musicians get isSinger true, stored through setOnline; the presenter
                            // reads isOnline() back as the musician flag.
                            parseVisitorArray(singerVisitors, singerArr, true);
                            // 解析访客列表
                            JSONArray visitorArr = data.optJSONArray("list");
                            parseVisitorArray(visitors, visitorArr, false);

                            result.setRecentVisitors(visitors);
                            result.setFriendVisitors(singerVisitors);
                            // getInt is strict: a missing "next" throws and skips the two lines
                            // below. A next of 1 means more pages; for example, next 0 gives
                            // hasMore false.
                            result.setHasMore(data.getInt("next") == 1); // 是否还有下页
                            // "total" is stored in the errorCode field; the presenter shows it as
                            // the count on the all-visitors title.
                            result.setErrorCode(data.optInt("total", 0));
                            // Reached only when every step above succeeded, so the value 1 marks a
                            // complete parse rather than a count.
                            result.setTotalCount(1);
                        } else if (status == 0) {
                            int errCode = jsonObject.getInt("error_code");
                            if (errCode == 20018) {
                                EventBus.getDefault().post(new LoginRequiredEvent("self_user_center"));
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logError(e);
                    }

                    return result;
                }

                // Null arrays add nothing, and non-object entries are skipped. JSON keys map to
                // differently named setters, for example "userid" to timestamp and "singerid" to
                // userId. The presenter opens profiles with getTimestamp() and matches followed
                // singers with getUserId().
                private void parseVisitorArray(ArrayList<VisitorsEntity> output, JSONArray visitorArr,
                                               boolean isSinger) throws JSONException {
                    if (visitorArr != null) {
                        int length = visitorArr.length();

                        for (int i = 0; i < length; i++) {
                            JSONObject visitorObj = visitorArr.optJSONObject(i);
                            if (visitorObj == null) {
                                continue;
                            }
                            VisitorsEntity visitor = new VisitorsEntity();
                            visitor.setOnline(isSinger);
                            visitor.setNickname(visitorObj.optString("nickname"));
                            visitor.setTimestamp(visitorObj.optLong("userid"));
                            visitor.setAvatarUrl(visitorObj.optString("pic"));
                            // Converts seconds to milliseconds in long arithmetic; for example,
                            // 1500 becomes 1500000.
                            visitor.setLastVisitTime(visitorObj.optLong("visit_time") * 1000L);
                            visitor.setAge(visitorObj.optInt("gender"));
                            // These three default to -1 when the key is absent; the other int
                            // fields default to 0.
                            visitor.setGender(visitorObj.optInt("vip_type", -1));
                            visitor.setVisitCount(visitorObj.optInt("y_type", -1));
                            visitor.setLevel(visitorObj.optInt("m_type", -1));
                            visitor.setFansCount(visitorObj.optInt("singer_status"));
                            visitor.setUserId(visitorObj.optInt("singerid")); // 音乐人ID

                            // 添加额外信息
                            UserAccountCleaner.applyExtras(visitor, visitorArr.optJSONObject(i));

                            output.add(visitor);
                        }
                    }
                }
            };
        }
    }

    public interface VisitorsService {
        @POST
        Call<VisitorsListEntity> requestVisitors(@HeaderMap Map<String, String> headers, @QueryMap Map<String,
                String> params, @Body RequestBody body);
    }
}
