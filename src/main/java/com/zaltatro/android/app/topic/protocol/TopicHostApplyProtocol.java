/*
 * Sends the current user's device and account fields, plus a topic name, to a config-keyed address
 * and returns the reply as an ApplyResult. judgeAdmin sets up a request client with a Gson
 * converter, gathers the query fields in ApiParams, and passes the signed map to
 * ApplyApi.judgeAdmin. Gson fills ApplyResult from the JSON keys that match its field names, and
 * callers read it through the getters or isOk.
 */
package com.zaltatro.android.app.topic.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.Map;

import rx.Observable;

public class TopicHostApplyProtocol {
    /**
     * name is put into subject_name with no emptiness check. TopicManagerProtocol and
     * TopicSearchProtocol, by contrast, leave that key out when the topic name is empty.
     */
    public static Observable<ApplyResult> judgeAdmin(String name) {
        t retrofit = new t.a_2()
                .b("Topic")
                .a(NetworkUtils.getConfigUrl(ConfigKeys.TOPIC_JUDGE_ADMIN, "https://m.comment.service.zaltatro.com/subject/judge_admin"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a().b();
        // These are the same base fields as the other topic requests, including two putToken calls
        // under clienttoken and token, with subject_name added.
        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putToken(new String[]{"clienttoken"})
                .putMid("mid")
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putToken(new String[]{"token"})
                .putParam("subject_name", name)
                .putParam("area_code", UserPrefs.getKey80Value());
        // The Observable from judgeAdmin is returned as it is. No map or onErrorReturn is added,
        // so a request failure reaches the subscriber as an error rather than as an empty
        // ApplyResult.
        return retrofit.a(ApplyApi.class).judgeAdmin(params.signDefault().getParams());
    }

    /**
     * Gson binds each field to the JSON key of the same name, so renaming a field would leave it
     * at 0 or null.
     */
    public static class ApplyResult implements PtcBaseEntity {

        private int status;
        private int error_code;
        /**
         * msg is declared int, so Gson can read it only from a numeric value; any other value
         * fails the whole conversion.
         */
        private int msg;
        private int can_approve;
        private int ban_status;
        private int like_count_status;
        private int cmt_count_status;
        private String redirect_url;

        /**
         * isOk depends only on redirect_url, not on status or can_approve. A value beginning with
         * http gives true, while null, an empty string or a relative path gives false.
         */
        public boolean isOk() {
            return !TextUtils.isEmpty(redirect_url) && redirect_url.startsWith("http");
        }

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

        public int getMsg() {
            return msg;
        }

        public void setMsg(int msg) {
            this.msg = msg;
        }

        public int getCan_approve() {
            return can_approve;
        }

        public void setCan_approve(int can_approve) {
            this.can_approve = can_approve;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public void setRedirect_url(String redirect_url) {
            this.redirect_url = redirect_url;
        }

        public int getBan_status() {
            return ban_status;
        }

        public void setBan_status(int ban_status) {
            this.ban_status = ban_status;
        }

        public int getLike_count_status() {
            return like_count_status;
        }

        public void setLike_count_status(int like_count_status) {
            this.like_count_status = like_count_status;
        }

        public int getCmt_count_status() {
            return cmt_count_status;
        }

        public void setCmt_count_status(int cmt_count_status) {
            this.cmt_count_status = cmt_count_status;
        }

    }

    interface ApplyApi {
        @GET
        Observable<ApplyResult> judgeAdmin(@QueryMap Map<String, String> params);
    }
}
