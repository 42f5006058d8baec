/*
 * Searches for users by keyword and returns a LyricGroup filled from the JSON reply. searchFriends
 * creates the group first and hands it to SearchResultConverterFactory, whose converter parses the
 * response body straight into that same group. The group is therefore both the parsed result and
 * the fallback returned when the call fails. buildCommonParams supplies the query map, including
 * the clienttime that buildSearchParams puts into the body's encrypted p field. The signature is
 * computed over the map and the body text and added to the map before the POST is sent.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;
import android.text.format.Time;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.LyricGroup;
import com.zaltatro.common.userCenter.LyricLine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendFetcher {
	
	public LyricGroup searchFriends(String keyWord, int searchType) {
	    // The group is created before the call so the converter can write into it. On any failure
	    // it is returned holding only the keyword and search type, plus any items parsed before
	    // the failure.
	    final LyricGroup rpt = new LyricGroup(keyWord, searchType);
	    
        c.t retrofit = new c.t.a_2()
        .b("SearchFriendProtocolV2")
        .a(new SearchResultConverterFactory(rpt))
        .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SEARCH_FRIEND_URL_KEY, 
                "http://search.service.example/v2/user_search"))
        .a(c.a.a.i.a())
        .b();
        SearchFriendApi service = retrofit.a(SearchFriendApi.class);
        
        // The common params must be built first because the body reuses their clienttime, so the
        // query string and the encrypted p field carry the same second.
        Map<String, String> params = buildCommonParams();
        // If buildSearchParams fails it returns an empty string, and that empty body is still
        // signed and sent.
        String bodyStr = buildSearchParams(StringUtils.toLong(params.get("clienttime"), 0), keyWord, searchType); 
        // sign url
        String signature = NetworkUtils.signUrlWithSuffix(DisplayUtils.getAppKey(), params, bodyStr);
        params.put("signature", signature);
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), bodyStr);
        try {
            c.b_2<LyricGroup> res = service.search(params, body);
            c.s<LyricGroup> resp = res.a();
            // When this check fails or the call throws, rpt is returned as it stands. Since the
            // converter writes into rpt, it may already hold items.
            if(resp.c() && resp.d() != null)
                return resp.d();
        } catch (Exception ex) {
            // Exceptions are printed, not rethrown, so callers never see a network or parse
            // failure, only a group with fewer items or none.
            ex.printStackTrace();
        }
        return rpt;
    }
	
	static interface SearchFriendApi {
	    /**
	     * The POST annotation has no relative path, so the request goes to the base URL given to
	     * the builder. Params become the query string and body is sent as given.
	     */
	    @retrofit2.http.POST
        c.b_2<LyricGroup> search(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body okhttp3.RequestBody body);
	}
	
	
	/**
	 * Every converter this factory creates writes into the one LyricGroup passed to the
	 * constructor, so one factory instance serves one search.
	 */
	public static class SearchResultConverterFactory extends c.f_2.a_2 {

        LyricGroup group;
        public SearchResultConverterFactory(LyricGroup g) {
            this.group = g;
        }
        
        @Override
        public c.f_2<ResponseBody, LyricGroup> a(
                Type type, Annotation[] annotations, c.t retrofit) {
            // The converter ignores the requested type and annotations and returns this parser in
            // every case.
            return new c.f_2() {
                @Override
                public Object a(Object value) throws IOException {
                    return parseSearchResult((ResponseBody) value);
                }
                
                public LyricGroup parseSearchResult(ResponseBody body) throws IOException {
                    
                    // body.string() reads the whole reply into memory and consumes the body, so it
                    // can be read only once.
                    String txt = body.string();
                    
                    if (txt != null) {
                        try {
                            org.json.JSONObject respObj = new org.json.JSONObject(txt);
                            int status = respObj.getInt("status");
                            // Only status 1 is parsed. Any other status returns the group
                            // unchanged.
                            if (status == 1) {
                                org.json.JSONObject dataObj = respObj.getJSONObject("data");
                                int isEnd = dataObj.getInt("is_end"); 
                                // An is_end of 0 sets expanded to true and any other value sets it
                                // to false. getInt throws if the key is missing, which ends
                                // parsing before any item is added.
                                group.setExpanded(isEnd == 0 ? true : false);
                                int mobileLimit = dataObj.optInt("mobile_limit");
                                // mobile_limit is optional: a missing key reads as 0 and gives
                                // false. Only exactly 1 gives true.
                                group.setSelected(mobileLimit == 1 ? true : false);
                                
                                JSONArray infos = dataObj.optJSONArray("infos");
                                if(infos != null && infos.length() > 0) {
                                    int len = infos.length();
                                    for (int i = 0; i < len; i++) {
                                        // Each entry requires userid and pic. If one is missing,
                                        // getLong or getString throws and the loop ends: items
                                        // already added stay in the group and later entries are
                                        // dropped.
                                        LyricLine item = new LyricLine();
                                        JSONObject userInfo = infos.getJSONObject(i);
                                        item.setSongId(userInfo.getLong("userid"));
                                        item.setContent(userInfo.getString("pic"));
                                        // An entry without search_type gets type -1.
                                        item.setType(userInfo.optInt("search_type", -1));
                                        
                                        JSONArray values = userInfo.optJSONArray("values");
                                        if(values != null && values.length() > 0) {
                                            int range = values.length();
                                            for (int j = 0; j < range; j++) {
                                                // Each pair maps a numeric type to text, and a
                                                // missing type reads as 0. Empty or missing values
                                                // are skipped, so putText only receives non-empty
                                                // strings.
                                                int key = values.getJSONObject(j).optInt("type");
                                                String val = values.getJSONObject(j).optString("value");
                                                if(TextUtils.isEmpty(val))
                                                    continue;
                                                item.putText(key, val);
                                            }
                                        }
                                        group.addItem(item);
                                    }
                                }
                                // The sort order is set only after every entry parsed without
                                // error. An exception in the loop skips it.
                                group.setSortOrder(1);
                            }
                        } catch (Exception e) {
                            // Parse errors are logged only in debug builds, and the partly filled
                            // group is still returned.
                            if (DebugLog.isDebug()) {
                                DebugLog.e(e);
                            }
                        }
                    }
                    return group;
                }
            };
        }
	}
	
	/**
     * 构造body的json对象
     */
    private static String buildSearchParams(long clienttime, String keyword, int searchType) {
        // The body holds userid, query and p. The field p is the JSON of clienttime and the login
        // account name, encrypted with the PARAM_KEY config value.
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            org.json.JSONObject paramsJO = new org.json.JSONObject();
            paramsJO.put("clienttime", clienttime);
            paramsJO.put("token", UserPrefs.getLoginAccountName());
            String secret = ParamEncryptor.encrypt(paramsJO.toString(), 
                    ConfigManager.getInstance().getConfigValue(ConfigKeys.PARAM_KEY));

            params.put("userid", UserPrefs.getValidUserId());
            params.put("query", keyword);
            params.put("p", secret);
        } catch (Exception e) {
            DebugLog.e(e);
            // On any failure an empty string is returned rather than partial JSON.
            return "";
        }
        return params.toString();
    }
    
    /**
     * 创建公共的参数
     */
    public static Map<String, String> buildCommonParams() {
        String appid = ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID_KEY);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        Time localtime = new android.text.format.Time();
        localtime.setToNow();
        // clienttime is whole seconds: toMillis(false) divided by 1000 with integer division, so
        // 1234567890 ms becomes "1234567".
        String clienttime = String.valueOf(localtime.toMillis(false) / 1000);
        String uuid = PreferenceManager2.getInstance().getUuid();

        // plat is always "1". The returned map is the one the caller later adds the signature to.
        ApiParams params = ApiParams.create().putParam("appid", appid).
                putParam("clienttime", clienttime).
                putParam("clientver", clientver).
                putParam("dfid", PreferenceManager2.getInstance().getDfid()).
                putParam("mid", mid).
                putParam("uuid", uuid).
                putParam("plat", String.valueOf(1));
        return params.getParams();
    }
}
