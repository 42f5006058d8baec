/*
 * Sends an admin operation on a topic comment and returns the server's status and message as a
 * TopicManagerResult. buildManagerParams puts the device and user fields into ApiParams, adds each
 * optional identifier only when it is non-empty, and appends the operation type. adminComment then
 * sets up a request client with a Gson converter and passes the signed map to
 * ManagerApi.adminComment. Gson fills TopicManagerResult from the reply.
 */
package com.zaltatro.android.app.topic.protocol;

import android.text.TextUtils;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Map;

import rx.Observable;

public class TopicManagerProtocol {
    /**
     * Each of the four identifiers may be null or empty, and then its key is left out. For
     * example, subjectName A, cmtId null, specialId empty, musicInfoId 9 and type 1 give
     * subject_name=A, special_child_id=9 and type=1 on top of the base fields.
     */
    private static ApiParams buildManagerParams(String subjectName, String cmtId, String specialId, String musicInfoId, int type) {
        // Only Integer.MIN_VALUE is rejected, before any parameter is built; every other int is
        // sent as its decimal string.
        if (type == Integer.MIN_VALUE) throw new IllegalArgumentException("topicManager type must be 0,1,2");
        // Unlike the other topic requests, this set adds uuid through putUuid and calls putUid
        // with the same user-id key that putParam used just before. It also puts only clienttoken
        // through putToken and has no area_code.
        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putUuid("uuid")
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putUid("kugouid")
                .putToken(new String[]{"clienttoken"})
                .putParam("dfid", PreferenceManager2.getInstance().getDfid());
        if (!TextUtils.isEmpty(subjectName)) {
            params.putParam("subject_name", subjectName);
        }
        if (!TextUtils.isEmpty(specialId)) {
            params.putParam("special_id", specialId);
        }
        if (!TextUtils.isEmpty(cmtId)) {
            params.putParam("id", cmtId);
        }
        if (!TextUtils.isEmpty(musicInfoId)) {
            params.putParam("special_child_id", musicInfoId);
        }
        params.putParam("type", String.valueOf(type));

        return params;
    }

    /**
     * Sends an admin operation of the given type for a topic comment.
     */
    public static Observable<TopicManagerResult> adminComment(String subjectName, String cmtId, String specialId, String musicInfoId, int type) {
        // buildManagerParams runs while adminComment itself executes, so an
        // IllegalArgumentException for Integer.MIN_VALUE is thrown straight to the caller instead
        // of arriving through the Observable.
        return new t.a_2()
                .b("TOPIC")
                .a(i.a())
                .a(NetworkUtils.getConfigUrl(ConfigKeys.TOPIC_ADMIN_CMT, "https://m.comment.service.zaltatro.com/subject/admin_cmt"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(ManagerApi.class)
                .adminComment(buildManagerParams(subjectName, cmtId, specialId, musicInfoId, type).signDefault().getParams());
    }

    public interface ManagerApi {
        @GET
        Observable<TopicManagerResult> adminComment(@QueryMap Map<String, String> params);
    }

    /**
     * Gson fills message and msg separately from keys of the same names, so either one stays null
     * when the reply lacks that key.
     */
    public static class TopicManagerResult implements INotObfuscateEntity {
        private int status;
        private int err_code;
        private String message;
        private String msg;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErr_code() {
            return err_code;
        }

        public void setErr_code(int err_code) {
            this.err_code = err_code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }


}
