/*
 * Builds, signs and sends the blacklist list and edit requests, then parses their JSON responses.
 * Each request first rebuilds the client held in the retrofit field, using the endpoint from
 * config or a default URL, together with response parsers keyed by the entry label. The label
 * matters because the server names item fields "<label>_k" and "<label>_v". Every request carries
 * the base headers plus userid and KG-TID, a query of app, device and time fields signed over the
 * query and the body, and a JSON body with an encrypted "p" field. An IOException comes back as
 * null, and callers treat null or a status other than 1 as failure.
 */
package com.zaltatro.android.recommend.black;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.GsonConverterFactory;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListProtocol extends SpecialRequestBase {
    /**
     * Rebuilt at the start of every request, so it always matches the label of the latest call.
     */
    t retrofit;
    /**
     * Sent as the KG-TID header by buildExtraParams.
     */
    int tid;

    /**
     * Both calls post the JSON body as a raw string with extra headers and a query map. The
     * declared result type chooses which parser in buildRetrofit reads the response.
     */
    public interface BlackListApi {
        @POST
        c.b_2<EditResult> postEdit(@HeaderMap Map<String, String> exheaders, @retrofit2.http.Body String json, @QueryMap Map<String, String> query);

        @POST
        c.b_2<ListPage> postQuery(@HeaderMap Map<String, String> exheaders, @retrofit2.http.Body String json, @QueryMap Map<String, String> query);
    }


    public BlackListProtocol(int tid) {
        super();

        this.tid = tid;
    }


    /**
     * 查询
     */
    public ListPage fetchPage(String type, int src, int page, int size) {
        // The label becomes the parser prefix, so "singer" makes the page parser read "singer_k"
        // and "singer_v" from each item.
        buildRetrofit(ConfigKeys.BLACKLIST_QUERY_URL, "https://relation.api.example/v2/get_list_items", type);

        Map<String, String> headers = this.buildExtraParams();
        // The user id is sent both as a header and in the body.
        headers.put("userid", "" + UserPrefs.getValidUserId());
        Map<String,String> query = new HashMap<>();
        String APPID = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
        String CLIENTVERSION = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        // Client time in whole seconds. The same value goes in the query and inside the encrypted
        // "p".
        String CLIENTTIME = String.valueOf(System.currentTimeMillis() / 1000);
        String MID = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        String uuid = PreferenceManager2.getInstance().getUuid();
        String dfid = PreferenceManager2.getInstance().getDfid();
        query.put("appid", APPID);
        query.put("clientver", "" + CLIENTVERSION);
        query.put("mid", MID);
        query.put("clienttime", CLIENTTIME);
        query.put("uuid", uuid);
        query.put("dfid", dfid);
        // The platform is always sent as "1".
        query.put("plat", "1");

        JSONObject body = new JSONObject();
        try {
            body.put("userid", "" + UserPrefs.getValidUserId());
            body.put("label", type);
            body.put("source", src);
            JSONObject p = new JSONObject();
            p.put("clienttime", CLIENTTIME);
            String token = UserPrefs.getLoginAccountName();
            p.put("token", token);

            // "p" carries clienttime and the login account name, encrypted with the configured
            // key.
            body.put("p", ParamEncryptor.encrypt(p.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY)));

            body.put("page", page);
            body.put("pagesize", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Signing must follow the last change to query and body. The signature is added
        // afterwards, so it is not part of what is signed.
        String signature = ApiParams.signMap(query, body.toString());
        query.put("signature", signature);

        try {
            // An IOException is logged and becomes a null return.
            ListPage result = retrofit.a(BlackListApi.class)
                    .postQuery(headers, body.toString(), query).a().d();

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The URL comes from the config key, or from defaultUrl when no configured value is available.
     * The status and page parsers are passed with respPrefix before the default Gson factory.
     */
    private void buildRetrofit(ConfigKey key, String defaultUrl, String respPrefix) {
        retrofit = new t.a_2()
                .b("recommend")
                .a(createStatusConverter(respPrefix))//status 转换
                .a(createPageConverter(respPrefix))//list 转换
                .a(GsonConverterFactory.createDefault())//gson 转换
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(key, defaultUrl))
                .a()
                .b();
    }

    /**
     * 编辑
     */
    public EditResult editItem(BlackEntry item, boolean remove) {
        // A null item sends nothing and returns null, which addItem and removeItem report as
        // false.
        if (item == null) {
            return null;
        }

        // The item's category sets both the parser prefix and the body's "label".
        buildRetrofit(ConfigKeys.BLACKLIST_EDIT_URL, "https://relation.api.example/v1/edit_list_items", item.getCategory());


        Map<String, String> headers = this.buildExtraParams();
        headers.put("userid", "" + UserPrefs.getValidUserId());

        Map<String,String> query = new HashMap<>();
        //{"userid":11,"p":"2","label":"song","source":3,"action":"add","items":[{"k":2, "v":{"n":"啊哈哈哈"}]}
        String APPID = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
        String CLIENTVERSION = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String CLIENTTIME = String.valueOf(System.currentTimeMillis() / 1000);
        String MID = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        String uuid = PreferenceManager2.getInstance().getUuid();
        String dfid = PreferenceManager2.getInstance().getDfid();

        query.put("appid", APPID);
        query.put("clientver", "" + CLIENTVERSION);
        query.put("mid", MID);
        query.put("clienttime", CLIENTTIME);
        query.put("uuid", uuid);
        query.put("dfid", dfid);
        query.put("plat", "1");

        JSONObject body = new JSONObject();
        try {
            body.put("userid", "" + UserPrefs.getValidUserId());
            body.put("label", item.getCategory());
            body.put("source", item.getType());
            JSONObject p = new JSONObject();
            p.put("clienttime", CLIENTTIME);

            String token = UserPrefs.getLoginAccountName();
            p.put("token", token);

            body.put("p", ParamEncryptor.encrypt(p.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY)));
            // remove selects "delete"; otherwise the action is "add".
            body.put("action", remove ? "delete" : "add");

            JSONObject obj = new JSONObject();
            // "v" is the string returned by toJson. For a SingerItem with id 42 and time 5000 ms,
            // the entry is k "42" and v {"n":…,"t":5}.
            obj.put("k", item.getKey());
            obj.put("v", item.toJson());

            JSONArray items = new JSONArray();
            items.put(obj);

            body.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String signature = ApiParams.signMap(query, body.toString());
        query.put("signature", signature);

        try {
            EditResult result = retrofit.a(BlackListApi.class)
                    .postEdit(headers, body.toString(), query).a().d();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 编辑
     */
    public EditResult editItems(List<? extends BlackEntry> items, boolean remove) {
        // A null or empty list sends nothing and returns null.
        if (items == null || items.size() == 0) {
            return null;
        }

        // The label and source are taken from the first entry and apply to the whole request.
        // Callers therefore pass one category per call, as trySync does for singers and songs.
        buildRetrofit(ConfigKeys.BLACKLIST_EDIT_URL, "https://relation.api.example/v1/edit_list_items", items.get(0).getCategory());


        Map<String, String> headers = this.buildExtraParams();
        headers.put("userid", "" + UserPrefs.getValidUserId());

        Map<String,String> query = new HashMap<>();
        //{"userid":11,"p":"2","label":"song","source":3,"action":"add","items":[{"k":2, "v":{"n":"啊哈哈哈"}]}
        String APPID = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
        String CLIENTVERSION = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        String CLIENTTIME = String.valueOf(System.currentTimeMillis() / 1000);
        String MID = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        String uuid = PreferenceManager2.getInstance().getUuid();
        String dfid = PreferenceManager2.getInstance().getDfid();
        query.put("appid", APPID);
        query.put("clientver", "" + CLIENTVERSION);
        query.put("mid", MID);
        query.put("clienttime", CLIENTTIME);
        query.put("uuid", uuid);
        query.put("dfid", dfid);
        query.put("plat", "1");

        JSONObject body = new JSONObject();
        try {
            body.put("userid", "" + UserPrefs.getValidUserId());
            body.put("label", items.get(0).getCategory());
            body.put("source", items.get(0).getType());
            JSONObject p = new JSONObject();
            p.put("clienttime", CLIENTTIME);
            String token = UserPrefs.getLoginAccountName();
            p.put("token", token);

            body.put("p", ParamEncryptor.encrypt(p.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.PARAM_ENCRYPT_KEY)));
            body.put("action", remove ? "delete" : "add") ;

            JSONArray array = new JSONArray();
            // Entries are written in list order, each as a k/v pair like editItem's.
            for (int i = 0; i < items.size(); i++) {
                BlackEntry item = items.get(i);
                JSONObject obj = new JSONObject();
                obj.put("k", item.getKey());
                obj.put("v", item.toJson());

                array.put(obj);
            }

            body.put("items", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String signature = ApiParams.signMap(query, body.toString());
        query.put("signature", signature);

        try {
            EditResult result = retrofit.a(BlackListApi.class)
                    .postEdit(headers, body.toString(), query).a().d();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Callers treat status 1 as success.
     */
    public static class EditResult implements PtcBaseEntity {
//        {"status":1,"error_code":0}
        public int status;
        public int error_code;
    }

    /**
     * Filled only by the page parser, which returns null unless pageSize > 0, total ≥ 0, page ≥ 1
     * and items is set.
     */
    public static class ListPage {
        public int status;
        public int page;
        public int pageSize;
        public int total;
        public List<ListEntry> items;
    }

    public static class ListEntry {
        public String key;
        public String value;// JSON: {"n": name, "t": seconds}
        /**
         * Read from the item's own "t" field. SingerItem instead takes its time from the "t"
         * inside value.
         */
        public long time;
        public int status;
    }

    public static class StatusResult {
        int status;
    }

    /**
     * Handles only StatusResult. For any other type it returns null, leaving that type to the
     * other parsers.
     */
    public static c.f_2.a_2 createStatusConverter(final String respPrefix) {
        return new c.f_2.a_2() {
            String prefix = respPrefix;

            @Override
            public c.f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
                if (type.equals(StatusResult.class)) {
                    return new c.f_2<ResponseBody, StatusResult>() {

                        @Override
                        public StatusResult a(ResponseBody value) throws IOException {
                            String json = value.string();
                            StatusResult result = new StatusResult();
                            try {
                                JSONObject root = new JSONObject(json);
                                // Only status is copied into the result. A missing status reads as
                                // 0, and malformed JSON is logged and still returns a result with
                                // status 0.
                                result.status = root.optInt("status");

                                ListEntry entry = new ListEntry();
                                JSONObject data = root.optJSONObject("data");
                                if (data != null) {
                                    entry.key = data.optString(prefix + "_k");
                                    entry.value = data.optString(prefix + "_v");
                                    entry.status = data.optInt("status");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    };
                }

                return null;
            }
        };
    }

    /**
     * Handles only ListPage. For any other type it returns null.
     */
    public static c.f_2.a_2 createPageConverter(final String respPrefix) {
        return new c.f_2.a_2() {

            @Override
            public c.f_2<ResponseBody, ?> a(Type type, Annotation[] annotations, t retrofit) {
                if (type.equals(ListPage.class)) {
                    return new c.f_2<ResponseBody, ListPage>() {

                        @Override
                        public ListPage a(ResponseBody value) throws IOException {
                            String json = value.string();
                            ListPage page = new ListPage();
                            // For example, prefix "song" reads the fields "song_k" and "song_v".
                            String k = respPrefix + "_k";
                            String v = respPrefix + "_v";
                            try {
                                JSONObject root = new JSONObject(json);
                                page.status = root.optInt("status");
                                JSONObject data = root.optJSONObject("data");
                                // A response without a "data" object yields null, which fetchItems
                                // treats as failure.
                                if (data == null) {
                                    return null;
                                }
                                page.page = data.optInt("page");
                                page.pageSize = data.optInt("pagesize");
                                page.total = data.optInt("total");
                                JSONArray items = data.optJSONArray("items");
                                List<ListEntry> list = new ArrayList<>();
                                if (items != null && items.length() > 0) {
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject obj = items.optJSONObject(i);
                                        ListEntry item = new ListEntry();
                                        item.key = obj.optString(k);
                                        item.value = obj.optString(v);
                                        item.time = obj.optLong("t");
                                        // Items with an empty key or value are skipped, so items
                                        // can be shorter than the reported page size.
                                        if (!TextUtils.isEmpty(item.key) &&
                                                        !TextUtils.isEmpty(item.value)) {
                                            list.add(item);
                                        }
                                    }
                                }
                                page.items = list;

                            } catch (JSONException e) {
                                // Malformed JSON yields null rather than a partial page.
                                return null;
                            }

                            // The status is not checked here. fetchItems rejects a status other
                            // than 1.
                            if (page.pageSize <= 0 || page.total < 0 || page.page <= 0 || page.items == null) {
                                return null;
                            }

                            return page;
                        }
                    };
                }

                return null;
            }
        };
    }

    @Override
    public Map<String, String> buildExtraParams() {
        // Adds the tid to the inherited header map that every request sends.
        Map<String, String> params = super.buildExtraParams();
        params.put("KG-TID", "" + tid);

        return params;
    }
}
