package com.zaltatro.android.denpant.model;

import android.text.TextUtils;

import c.Call;
import c.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

/**
 * Asks the server whether the signed-in user's new avatar waits for review, the way
 * PendantRepository asks for the pendant. The address is the configuration's
 * "avatar_review_url".
 */
public class AvatorPreviewModel {

    public static final ConfigKey AVATAR_REVIEW_URL = new ConfigKey("avatar_review_url");

    private interface PreviewService {
        @GET
        Call<AvatorPreviewInfo> requestPreview(@QueryMap Map<String, String> params);
    }

    /** Blocks until the server answers; null when the request fails. */
    public AvatorPreviewInfo getAvatorPreviewInfo() {
        PreviewService service = new Retrofit.Builder()
                .b("avatar_review")
                .a(NetworkUtils.getKeyValuesOrDefault(AVATAR_REVIEW_URL, "https://pendant.musicapp.example/v1/user/avatar_review"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(PreviewService.class);
        String token = UserPrefs.getToken();
        Map<String, String> params = ApiParams.create().putCommonParams()
                .putParam("userid", String.valueOf(UserPrefs.getUserId()))
                .putParam("token", token == null ? "" : token)
                .getParams();
        try {
            return service.requestPreview(params).execute().body();
        } catch (Exception e) {
            return null;
        }
    }

    /** The answer: its status (1 for success) and the avatar under review, absent when there is none. */
    public static class AvatorPreviewInfo {
        private int status;
        private int error_code;
        private ReviewData data;

        public boolean success() {
            return status == 1;
        }

        /** No avatar waits for review: the answer holds no review entry or no photo in it. */
        public boolean noReviewpic() {
            return data == null || (data.status == 0 && TextUtils.isEmpty(data.photo));
        }

        public ReviewData getData() {
            return data;
        }

        @Override
        public String toString() {
            return "AvatorPreviewInfo{status=" + status + ", error_code=" + error_code + ", data=" + data + '}';
        }
    }

    /** The avatar under review: its photo and its review status (1 while it is reviewed). */
    public static class ReviewData {
        private int status;
        private String photo;

        public int getStatus() {
            return status;
        }

        public String getPhoto() {
            return photo;
        }

        @Override
        public String toString() {
            return "ReviewData{status=" + status + ", photo=" + photo + '}';
        }
    }
}
