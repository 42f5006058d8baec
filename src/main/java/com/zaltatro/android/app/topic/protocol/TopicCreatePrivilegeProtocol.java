/*
 * Sends the current user's device and account fields to a config-keyed address and returns the
 * reply as a PrivilegeResult. judgeCreatePrivilege sets up a request client with a Gson converter,
 * collects the query fields in ApiParams, and passes the signed map to PrivilegeApi.judgeCreate.
 * Gson fills PrivilegeResult from the JSON keys that share its field names, and callers read it
 * through the getters or isOk.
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

public class TopicCreatePrivilegeProtocol {
    /**
     * Takes no arguments: the request depends only on the stored device ids, the current user id
     * and the area code read at call time.
     */
    public static Observable<PrivilegeResult> judgeCreatePrivilege() {
        t retrofit = new t.a_2()
                .b("Topic")
                .a(NetworkUtils.getConfigUrl(ConfigKeys.TOPIC_JUDGE_CREATE, "https://m.comment.service.zaltatro.com/subject/judge_create"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a().b();
        // putToken is called twice, with the keys clienttoken and token, the same as in the other
        // topic requests.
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
                .putParam("area_code", UserPrefs.getKey80Value());
        // The Observable from judgeCreate is returned as it is. No map and no onErrorReturn are
        // added here, unlike getComments, so a failed request reaches the subscriber through its
        // error path.
        return retrofit.a(PrivilegeApi.class).judgeCreate(params.signDefault().getParams());
    }

    /**
     * Gson binds by field name, so each field must keep the exact spelling of its JSON key; a
     * renamed field would stay at 0 or null.
     */
    public static class PrivilegeResult implements PtcBaseEntity {

        private int status;
        private int error_code;
        /**
         * msg is declared int, so a non-numeric msg value in the reply makes Gson fail to read the
         * whole reply.
         */
        private int msg;
        private int can_create;
        private int ban_status;
        private int contribution_status;
        private String redirect_url;

        /**
         * isOk looks only at redirect_url and ignores status and can_create. A value beginning
         * with http gives true; null, an empty string or a relative value such as /create gives
         * false.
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

        public int getCan_create() {
            return can_create;
        }

        public void setCan_create(int can_create) {
            this.can_create = can_create;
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

        public int getContribution_status() {
            return contribution_status;
        }

        public void setContribution_status(int contribution_status) {
            this.contribution_status = contribution_status;
        }

    }

    interface PrivilegeApi {
        @GET
        Observable<PrivilegeResult> judgeCreate(@QueryMap Map<String, String> params);
    }
}
