/*
 * Builds client calls that read and update a player's two recommendation privacy switches. Both
 * protocol methods feed the same builder chain with the tag "Privacy", a URL looked up in config
 * with a fixed fallback, and Gson's converter factory. They then obtain a PrivacyApi
 * implementation and post the form fields produced by ApiParams.buildKtvParams. Gson maps the
 * update response onto SetDataResult and the query response onto GetDataResult, which nests Data
 * and Info. Both calls return rx Observables.
 */
package com.zaltatro.android.userCenter.privacy;

import c.a.a.i;
import retrofit2.http.FieldMap;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class SocialPrivacyProtocol {
    /**
     * Sends playerId, recommend and lookForMe as form fields. The switch values are passed through
     * as given, without any range check.
     */
    public Observable<SetDataResult> updateRecommendSwitch(long userId, int recommend, int lookForMe) {
        return new t.a_2()
                .b("Privacy")
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.PRIVACY_UPDATE_RECOMMEND_SWITCH_URL, "http://service.example/sing7/json/v2/update_recommend_switch_v2"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(PrivacyApi.class)
                .updateRecommendSwitch(ApiParams.create().putParamObject("playerId", userId).putParamObject("recommend", recommend).putParamObject("lookForMe", lookForMe)
                        .buildKtvParams());
    }

    /**
     * Sends only playerId; the switch values come back inside data.info.
     */
    public Observable<GetDataResult> getRecommendSwitch(long userId) {
        return new t.a_2()
                .b("Privacy")
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(ConfigKeys.PRIVACY_RECOMMEND_SWITCH_URL, "http://service.example/sing7/json/v2/recommend_switch"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(PrivacyApi.class)
                .getRecommendSwitch(ApiParams.create().putParamObject("playerId", userId)
                        .buildKtvParams());
    }

    /**
     * Gson fills fields by name, so error_code keeps its underscore to match the response key of
     * the same name. Missing keys leave the int at 0.
     */
    public static class SetDataResult implements INotObfuscateEntity {
        private int status;
        private int error_code;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getError_code() {
            return error_code;
        }

        public void setError_code(int error_code) {
            this.error_code = error_code;
        }

        @Override
        public String toString() {
            return "SetDataResult{" +
                    "status=" + status +
                    ", error_code=" + error_code +
                    '}';
        }
    }

    /**
     * data stays null when the response has no data object, so callers should check getData before
     * reading info.
     */
    public static class GetDataResult implements INotObfuscateEntity {
        private int status;
        private int error_code;
        private Data data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getError_code() {
            return error_code;
        }

        public void setError_code(int error_code) {
            this.error_code = error_code;
        }

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "GetDataResult{" +
                    "status=" + status +
                    ", error_code=" + error_code +
                    ", data=" + data +
                    '}';
        }
    }

    public static class Data implements INotObfuscateEntity {
        /**
         * Gson sets info directly; a missing info key leaves it null.
         */
        public Info info;

        public Info getInfo() {
            return info;
        }

        public void setInfo(Info info) {
            this.info = info;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "info=" + info +
                    '}';
        }
    }

    /**
     * Both switches are plain ints and default to 0 when the response omits them.
     */
    public static class Info implements INotObfuscateEntity {
        private int recommend;
        private int lookForMe;

        public int getRecommend() {
            return recommend;
        }

        public void setRecommend(int recommend) {
            this.recommend = recommend;
        }

        public int getLookForMe() {
            return lookForMe;
        }

        public void setLookForMe(int lookForMe) {
            this.lookForMe = lookForMe;
        }

        @Override
        public String toString() {
            return "Info{" +
                    "recommend=" + recommend +
                    ", lookForMe=" + lookForMe +
                    '}';
        }
    }

    public interface PrivacyApi {

        @retrofit2.http.FormUrlEncoded
        @POST
        Observable<SetDataResult> updateRecommendSwitch(
                @FieldMap Map<String, String> params);

        @retrofit2.http.FormUrlEncoded
        @POST
        Observable<GetDataResult> getRecommendSwitch(
                @FieldMap Map<String, String> params);

    }

}
