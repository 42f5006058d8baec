/*
 * Fetches search hints for a keyword with one blocking HTTP call and maps the reply into nested
 * beans. fetchHintResult normalizes the key, builds a JSON body, signs the query parameters over
 * that exact body, posts both through HintApi, and stamps the key onto the parsed HintResult.
 * getResult then flattens the nested radios list into an array of tip strings.
 */
package com.zaltatro.framework.netmusic.search.protocol;

import android.text.TextUtils;

import c.Call;
import c.Response;
import c.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import c.a.a.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProgramHintDataModel {
    /**
     * Returns null for an empty key, a null response or any thrown exception, and may also return
     * null when the response has no body. It waits for the reply on the calling thread.
     */
    public static SearchProgramHintDataModel.HintResult fetchHintResult(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // replace six-per-em spaces with ordinary spaces
        key = key.replace((char) 8198, ' ');
        // A new client is built on every call, with the Gson converter, the RxJava adapter and the
        // address that NetworkUtils.resolveUrl gives for the config key.
        SearchProgramHintDataModel.HintApi api = new Retrofit.Builder().b("SEARCH_PROGRAM_HINT").a(GsonConverterFactory.create())
                .a(RxJavaCallAdapterFactory.create())
                .a(NetworkUtils.resolveUrl(AppConstants.SEARCH_PROGRAM_HINT_URL, "http://searchtip.example/v1/radioSearchTip"))
                .a().b().a(SearchProgramHintDataModel.HintApi.class);
        // The body asks for up to 10 tips for the normalized key.
        JSONObject json = new JSONObject();

        try {
            json.put("keyword", key);
            json.put("radiotipcnt", 10);
        } catch (JSONException e) {
            // A failed put is only logged, so the request still goes out with whatever fields were
            // set.
            e.printStackTrace();
        }

        // The signature covers json.toString(), and the next line sends that same string as the
        // body. Any change to the JSON after this point would make the signature no longer match
        // the body.
        Map<String, String> query = ApiParams.create().putAppId(new String[]{"appid"}).putClientVer(new String[]{"clientver"}).putClientTime("clienttime").putMid("mid").putDeviceId("uuid").putParam("dfid", PreferenceManager2.getInstance().getDfid()).signWithSuffix(json.toString()).getParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());

        try {
            Response<SearchProgramHintDataModel.HintResult> response = api.requestHints(query, body).execute();
            if (response != null) {
                SearchProgramHintDataModel.HintResult result = response.body();
                if (result != null) {
                    // Records the normalized key, with its spaces replaced, rather than the
                    // caller's original text.
                    result.setSearchKeyWord(key);
                }

                // A response with no body still reaches this line and returns null.
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class HintResult implements INotObfuscateEntity {
        private int status;
        private String errmsg;
        private SearchProgramHintDataModel.HintResult.DataBean data;
        private int errcode;
        private String searchKeyWord;

        public HintResult() {
        }

        public int getStatus() {
            return this.status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getErrmsg() {
            return this.errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        public SearchProgramHintDataModel.HintResult.DataBean getData() {
            return this.data;
        }

        public void setData(SearchProgramHintDataModel.HintResult.DataBean data) {
            this.data = data;
        }

        public int getErrcode() {
            return this.errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

        public String getSearchKeyWord() {
            return this.searchKeyWord;
        }

        public void setSearchKeyWord(String searchKeyWord) {
            this.searchKeyWord = searchKeyWord;
        }

        /**
         * Returns tips in list order, or an empty array when data or radios is null or empty. For
         * example, radios with tips "a" and null give {"a", null}, since null tips are copied as
         * they are.
         */
        public String[] getResult() {
            SearchProgramHintDataModel.HintResult.DataBean bean = this.getData();
            // getData() is called again on each check. This only holds up because the getter just
            // returns the field.
            if (bean != null && this.getData().getRadios() != null && !this.getData().getRadios().isEmpty()) {
                String[] result = new String[this.getData().getRadios().size()];
                List<SearchProgramHintDataModel.HintResult.DataBean.RadiosBean> list = this.getData().getRadios();

                for (int i = 0; i < list.size(); ++i) {
                    result[i] = list.get(i).getTip();
                }

                return result;
            } else {
                return new String[0];
            }
        }

        public static class DataBean implements INotObfuscateEntity {
            private List<SearchProgramHintDataModel.HintResult.DataBean.RadiosBean> radios;

            public DataBean() {
            }

            public List<SearchProgramHintDataModel.HintResult.DataBean.RadiosBean> getRadios() {
                return this.radios;
            }

            public void setRadios(List<SearchProgramHintDataModel.HintResult.DataBean.RadiosBean> radios) {
                this.radios = radios;
            }

            public static class RadiosBean implements INotObfuscateEntity {
                private String tip;

                public RadiosBean() {
                }

                public String getTip() {
                    return this.tip;
                }

                public void setTip(String tip) {
                    this.tip = tip;
                }
            }
        }
    }

    public interface HintApi {
        @POST
        Call<SearchProgramHintDataModel.HintResult> requestHints(@QueryMap Map<String,
                String> map, @Body RequestBody requestBody);
    }
}
