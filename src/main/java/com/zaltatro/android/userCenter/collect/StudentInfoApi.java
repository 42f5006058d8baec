/*
 * Fetches a user's student details and subscription flag. fetchStudentInfo builds a JSON body
 * whose p field holds the encrypted client time, target id and token. It sends that body as a
 * signed POST to an address that buildInfoUrls picks by whether the target is the logged-in user,
 * then parses the JSON reply into a StudentInfo. It returns null unless the reply has status 1.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.framework.audioad.request.AudioAdRequestBuilder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户的学生身份及微信关注状态信息
 */
public class StudentInfoApi {

    /**
     * A plain holder whose fields stay 0 or null when the parser does not set them.
     */
    public static class StudentInfo {
        private int subscribeStatus;
        private int studentStatus;
        private String studentSchool;
        private String studentExpireTime;

        public int getSubscribeStatus() {
            return subscribeStatus;
        }

        public void setSubscribeStatus(int subscribeStatus) {
            this.subscribeStatus = subscribeStatus;
        }

        public int getStudentStatus() {
            return studentStatus;
        }

        public void setStudentStatus(int studentStatus) {
            this.studentStatus = studentStatus;
        }

        public String getStudentSchool() {
            return studentSchool;
        }

        public void setStudentSchool(String studentSchool) {
            this.studentSchool = studentSchool;
        }

        public void setStudentExpireTime(String studentExpireTime) {
            this.studentExpireTime = studentExpireTime;
        }
    }

    /**
     * Returns null on an empty reply, a status other than 1, missing data or any parse error. When
     * the student or wechat object is absent, the matching fields keep their defaults.
     */
    public static StudentInfo fetchStudentInfo(long kugouId) {
        StudentInfo ret = null;
        // Client time in seconds, shared by the encrypted payload and the query parameters.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap headerParams = new HashMap<>();
        headerParams.put("userid", "" + UserPrefs.getValidUserId());
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("userid", "" + UserPrefs.getValidUserId());
            requestJson.put("t_userid", kugouId);
            JSONObject pJson = new JSONObject();
            pJson.put("clienttime", time);
            pJson.put("t_userid", kugouId);
            pJson.put("token", UserPrefs.getLoginAccountName());
            // If building or encrypting fails, the exception is dropped and the body is sent with
            // whatever fields were already put, possibly without p.
            requestJson.put("p", ParamEncryptor.encrypt(pJson.toString(),
                    ConfigManager.getInstance().getConfigValue(ConfigKeys.ENCRYPT_KEY)));
        } catch (Exception e) {
            // ignore
        }

        String body = requestJson.toString();

        // The value execute returns is treated as the response text and parsed as JSON below. The
        // query parameters are signed over the same body string that is sent.
        String requestUrl = (String) new AudioAdRequestBuilder<>(String.class)
                .setPathSegments(buildInfoUrls(kugouId))
                .setUrl("GuestOtherProtocol")
                .setMethod("POST")
                .setHeaders(headerParams)
                .setJsonBody(body)
                .setQueryParams(
                        ApiParams.create().putCommonParams().putParam("clienttime", time)
                                .putParamObject("plat", 1)
                                .sign(body)
                ).execute();

        if (!TextUtils.isEmpty(requestUrl)) {
            try {
                JSONObject respJson = new JSONObject(requestUrl);
                if (respJson.getInt("status") == 1) {
                    JSONObject data = respJson.getJSONObject("data");
                    StudentInfo info = new StudentInfo();
                    JSONObject studentJson = data.optJSONObject("student");
                    if (studentJson != null) {
                        info.setStudentExpireTime(studentJson.optString("student_expire_time"));
                        info.setStudentSchool(studentJson.optString("student_school"));
                        info.setStudentStatus(studentJson.optInt("student_status"));
                    }
                    JSONObject wechatJson = data.optJSONObject("wechat");
                    if (wechatJson != null) {
                        info.setSubscribeStatus(wechatJson.optInt("subscribe"));
                    }

                    ret = info;
                }
            } catch (Exception e) {

            }
        }

        return ret;
    }

    /**
     * Picks the own-profile address when targetId equals the logged-in user id, and the other-user
     * address otherwise. Each address comes from its config key, with a literal fallback.
     */
    private static String[] buildInfoUrls(long targetId) {
        if (targetId == UserPrefs.getValidUserId()) {
            return NetworkUtils.getKeyValuesOrDefault(AppConstants.MY_OTHER_INFO_CONFIG,
                    "http://usercenter.music.example/v1/get_my_otherinfo");
        } else {
            return NetworkUtils.getKeyValuesOrDefault(AppConstants.TA_OTHER_INFO_CONFIG,
                    "http://usercenter.music.example/v1/get_ta_otherinfo");
        }
    }

}
