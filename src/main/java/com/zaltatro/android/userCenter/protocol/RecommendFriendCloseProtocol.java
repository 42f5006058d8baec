/*
 * Posts a request to the un_recommend endpoint carrying the current player's id and a target
 * player's id. closeRecommendFriend feeds a builder chain with the tag "closeRecommendFriend", a
 * URL looked up under AppConstants.UN_RECOMMEND_URL with a fixed fallback, and Gson's converter
 * factory. It then obtains a CloseRecommendApi implementation and returns its Observable of
 * SetDataResult.
 */
package com.zaltatro.android.userCenter.protocol;

import c.a.a.i;
import retrofit2.http.FieldMap;
import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class RecommendFriendCloseProtocol {

    /**
     * userId is sent as the playerId form field and targetId as targetPlayerId.
     */
    public Observable<SetDataResult> closeRecommendFriend(long userId, long targetId) {
        return new t.a_2()
                .b("closeRecommendFriend")
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.UN_RECOMMEND_URL, "http://service.example/sing7/json/v2/un_recommend"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(CloseRecommendApi.class)
                .closeRecommendFriend(ApiParams.create()
                        .putParamObject("playerId", userId)
                        .putParamObject("targetPlayerId", targetId)
                        .buildKtvParams());
    }


    public interface CloseRecommendApi {
        @retrofit2.http.FormUrlEncoded
        @POST
        Observable<SetDataResult> closeRecommendFriend(
                @FieldMap Map<String, String> params);

    }

    /**
     * Gson fills status and error_code by field name from the response, leaving 0 for any key that
     * is absent.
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
}
