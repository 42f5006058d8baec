/*
 * Fetches the playlist-business ad configuration with one POST request and turns the JSON reply
 * into a PlaylistBusinessResult holding BusinessBean entries. fetchAdConfig builds the client with
 * AdConfigConverterFactory added to the builder chain, sends a JSON body that names the requested
 * group, and returns either the converted result or a fresh result carrying an error code and an
 * APM trace. The converter passes the raw body to parseResponse, which walks the data groups and
 * their content items. parseServerTime turns each timestamp string into epoch milliseconds, and 0
 * means the time is missing or unreadable.
 */
package com.zaltatro.android.netmusic.discovery.special.playlistbusiness;

import android.text.TextUtils;

import c.a.a.i;
import c.b_2;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigLoader extends SpecialRequestBase {

    /**
     * Converter factory whose a method returns a converter that turns each response body into a
     * PlaylistBusinessResult through parseResponse. Because it is an inner class, it needs an
     * enclosing AdConfigLoader, which fetchAdConfig provides.
     */
    public class AdConfigConverterFactory extends c.f_2.a_2 {

        /**
         * Returns a new instance rather than this one, and the caller passes it straight into the
         * builder chain.
         */
        public AdConfigConverterFactory createFactory() {
            return new AdConfigConverterFactory();
        }

        @Override
        public c.f_2<ResponseBody, PlaylistBusinessResult> a(Type type, Annotation[] annotationArr, t retrofit2) {
            return new c.f_2<ResponseBody, PlaylistBusinessResult>() {
                @Override
                public PlaylistBusinessResult a(ResponseBody value) throws IOException {
                    return parseResponse(value);
                }
            };
        }

        /**
         * Always returns a result object instead of letting JSON errors escape. The codes it sets
         * are 100 for an empty body, status 0 with 200 when servertime is missing or unparseable,
         * and status 0 with 1000 for malformed JSON.
         */
        public PlaylistBusinessResult parseResponse(ResponseBody value) throws IOException {
            // ResponseBody.string() reads and consumes the whole body, so it is read only once,
            // here.
            String content = value.string();
            PlaylistBusinessResult result = new PlaylistBusinessResult();
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    result.setStatusCode(jsonObject.optInt("status"));
                    result.setLastErrorCode(jsonObject.optInt("error_code"));
                    // Items are parsed only for a success status. Otherwise beans stay unset and
                    // the failure is reported below.
                    if (result.isSuccess()) {
                        // servertime becomes the timestamp of every bean, so a reply without a
                        // parseable servertime is turned into a failure even though its status
                        // reported success.
                        long serverTime = parseServerTime(jsonObject.optString("servertime"));
                        if (serverTime > 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            // An absent or empty data array leaves beans unset rather than setting
                            // an empty list.
                            if (data != null && data.length() > 0) {
                                ArrayList<BusinessBean> mInsertBeans = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    // getJSONObject throws when an entry is not an object. That
                                    // jumps to the catch block and drops every bean collected so
                                    // far, because setBeans runs only after the loop.
                                    JSONObject dataJson = data.getJSONObject(i);
                                    // The group's key becomes the source name of every item inside
                                    // that group.
                                    String sourceName = dataJson.optString("key");
                                    JSONArray content2 = dataJson.optJSONArray("content");
                                    if (content2 != null && content2.length() > 0) {
                                        int k = 0;
                                        while (k < content2.length()) {
                                            JSONObject itemJson = content2.optJSONObject(k);
                                            // optJSONObject returns null for non-object entries,
                                            // so those entries are skipped without failing the
                                            // parse.
                                            if (itemJson != null && !TextUtils.isEmpty(itemJson.toString())) {
                                                BusinessBean bean = new BusinessBean();
                                                bean.setSourceName(sourceName);
                                                bean.setTimestamp(serverTime);
                                                bean.setStatCode(itemJson.optInt("id"));
                                                bean.setTitle(itemJson.optString("title"));
                                                bean.setUrl(itemJson.optString("jumpurl"));
                                                JSONArray plats = itemJson.optJSONArray("plat");
                                                if (plats != null && plats.length() > 0) {
                                                    for (int m = 0; m < plats.length(); m++) {
                                                        bean.addPlatform(plats.optString(m));
                                                    }
                                                }
                                                bean.setSortOrder(itemJson.optInt("version"));
                                                // The begintime text is kept as the subtitle and
                                                // also parsed into the start time, which is 0 if the
                                                // text cannot be parsed.
                                                bean.setSubtitle(itemJson.optString("begintime"));
                                                bean.setStartTime(parseServerTime(bean.getSubtitle()));
                                                // In the same way, the endtime text goes into the
                                                // cover URL field and is parsed into the end time.
                                                bean.setCoverUrl(itemJson.optString("endtime"));
                                                bean.setEndTime(parseServerTime(bean.getCoverUrl()));
                                                JSONArray regions = itemJson.optJSONArray("region");
                                                if (regions != null && regions.length() > 0) {
                                                    for (int n = 0; n < regions.length(); n++) {
                                                        bean.addChannel(regions.optString(n));
                                                    }
                                                }
                                                // Beans that fail isValid are dropped without any
                                                // error code.
                                                if (bean.isValid()) {
                                                    mInsertBeans.add(bean);
                                                }
                                            }
                                            k++;
                                        }
                                    }
                                }
                                result.setBeans(mInsertBeans);
                            }
                        } else {
                            result.setStatusCode(0);
                            result.setLastErrorCode(200);
                        }
                    } else {
                        // The server's error_code is passed as the report's text, next to the
                        // fixed codes given here.
                        ExceptionReporter.getInstance().report(11380242, 1, String.valueOf(result.getLastErrorCode()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setStatusCode(0);
                    result.setLastErrorCode(1000);
                }
            } else {
                result.setLastErrorCode(100);
            }
            return result;
        }
    }

    private interface AdConfigService {
        @POST
        b_2<PlaylistBusinessResult> requestAdConfig(@QueryMap Map<String, String> map, @Body RequestBody requestBody);
    }

    public AdConfigLoader() {
    }

    /**
     * Returns a result in every case: either the converted reply, or a fresh result marked
     * non-cacheable with an error code and an APM trace.
     */
    public PlaylistBusinessResult fetchAdConfig() {
        // The service address is looked up under the playlistBusinessAdConfigUrl key with a
        // built-in default. The custom converter factory is added to the chain so that replies
        // reach parseResponse.
        t retrofit = new t.a_2().b("playlistBusiness").a(new AdConfigConverterFactory().createFactory()).a(i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.playlistBusinessAdConfigUrl, "https://pubsongs.example/v1/adconfig")).a().b();
        JSONObject paramsJson = new JSONObject();
        ConfigManager.getInstance().getValue(AppConstants.playlistBusinessCacheTime);
        try {
            // The body identifies the user by id and login account name, fixes the platform, and
            // asks for the single group keyed advitizment in data.
            paramsJson.put("userid", UserPrefs.getValidUserId());
            paramsJson.put("token", UserPrefs.getLoginAccountName());
            paramsJson.put("plat", "Android");
            JSONArray data = new JSONArray();
            JSONObject group1 = new JSONObject();
            group1.put("key", "advitizment");
            data.put(group1);
            paramsJson.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), paramsJson.toString());
        AdConfigService service = retrofit.a(AdConfigService.class);
        PlaylistBusinessResult result = new PlaylistBusinessResult();
        // The same JSON text used for the body is passed to signWithSuffix, so paramsJson must be
        // complete before either is built. uuid and dfid come from PreferenceManager2.
        b_2<PlaylistBusinessResult> call = service.requestAdConfig(ApiParams.create().putAppId(new String[]{"appid"}).putVersion(new String[]{"clientver"}).putClientTime("clienttime").putMid("mid").putParam("uuid", PreferenceManager2.getInstance().getUuid()).putParam("dfid", PreferenceManager2.getInstance().getDfid()).signWithSuffix(paramsJson.toString()).getParams(), body);
        try {
            s<PlaylistBusinessResult> response = call.a();
            // Any of three checks leads to the failure path: a null response, a false c(), or a
            // null d(). In that case the result is marked non-cacheable, gets error code 10086,
            // and carries an APM record of type E4 with that code.
            if (response == null || !response.c() || response.d() == null) {
                result.setCacheable(false);
                result.setLastErrorCode(10086);
                ApmRecord mApmRecord = new ApmRecord();
                mApmRecord.setErrorType("E4");
                mApmRecord.setErrorCode(result.getLastErrorCode() + "");
                result.setTrace(mApmRecord);
            } else {
                // The converted result replaces the placeholder and keeps whatever codes
                // parseResponse set.
                result = response.d();
            }
        } catch (IOException e2) {
            // IO failures are mapped to an error code by ExceptionCodeUtil, and the APM trace is
            // built from that code and the exception message.
            e2.printStackTrace();
            result.setCacheable(false);
            result.setLastErrorCode(ExceptionCodeUtil.getErrorCode(e2));
            result.setTrace(ApmErrorParser.parse(result.getLastErrorCode(), e2.getMessage()));
        }
        return result;
    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss pattern, in the device's default time zone, into
     * epoch milliseconds. It returns 0 for empty text or any parse failure, and callers treat 0 as
     * no time. A new formatter is created on each call, so no SimpleDateFormat instance is shared
     * between calls.
     */
    private long parseServerTime(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return 0;
        }
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return mFormat.parse(timeStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
