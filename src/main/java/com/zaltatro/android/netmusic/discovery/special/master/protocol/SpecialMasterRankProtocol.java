/*
 * Builds and sends one signed GET request for a list of user avatar entries and returns it as an
 * RxJava Observable that the caller subscribes to. The target URL comes from a network config key,
 * falling back to a fixed default. A Gson converter factory turns the JSON reply into
 * SpecialMasterRankEntity. The request parameters carry user, token, app, client version, client
 * time and device identifiers plus plat=1.
 */
package com.zaltatro.android.netmusic.discovery.special.master.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class SpecialMasterRankProtocol {

    public interface SpecialMasterRankApi {

        @GET
        Observable<SpecialMasterRankEntity> fetchTopAvatars(@QueryMap Map<String, String> map);
    }

    public static Observable<SpecialMasterRankEntity> getSpecialMasterRank() {
        // Every parameter is put before signDefault runs, and getParams is read last. Any new
        // parameter belongs before signDefault.
        return new t.a_2().b("SpecialMasterRankProtocol").a(retrofit2.converter.gson.GsonConverterFactory.create()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.SPECIAL_MASTER_RANK_URL, "https://songs.example/v1/get_talent_top_avatar")).a(i.a()).a().b().a(SpecialMasterRankApi.class).fetchTopAvatars(
                ApiParams.create().putUid("userid").putToken(new String[0]).putAppId(new String[]{"appid"}).putClientVer(new String[]{"clientver"}).putClientTime("clienttime").putMid("mid").putDfid("dfid").putUuid().putParamObject("plat", 1).signDefault()
                        .getParams());
    }

    public static class SpecialMasterRankEntity implements PtcBaseEntity {

        private int status;

        @SerializedName("error_code")
        private int errorCode;

        /**
         * Gson leaves this null when the reply has no data field, so callers must check it before
         * iterating.
         */
        private List<UserAvatarInfo> data;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public List<UserAvatarInfo> getData() {
            return data;
        }

        public void setData(List<UserAvatarInfo> data) {
            this.data = data;
        }

        public static class UserAvatarInfo {
            @SerializedName("user_avatar")
            private String userAvatar;

            public String getUserAvatar() {
                return userAvatar;
            }
        }
    }
}
