/*
 * Fetches the signed-in user's grade information with a POST request and parses the JSON reply
 * into a fresh UserGradeInfoNew. fetchGradeInfo builds a GradeRequest and runs it through
 * NetworkManager with a GradeResponseHandler. The GradeRequest constructor fills the inherited
 * params map and encrypts an inner map into the "p" field. fetchGradeInfo then has the handler
 * parse the response text it holds. parseGradeInfo maps every field and persists finish_percent,
 * and parseServerTime converts the reply's server time through one shared formatter.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.UserGradeInfoNew;
import com.zaltatro.common.useraccount.entity.BaseUpdateRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserGradeInfoLoader {
    /**
     * The servertime text must match this pattern exactly, or parseServerTime yields
     * Long.MIN_VALUE.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Always returns a new object and never the caller's inputGradeInfo, which only supplies
     * values for the request; with no valid user the defaults come back without any network call.
     */
    public UserGradeInfoNew fetchGradeInfo(int type, UserGradeInfoNew inputGradeInfo) {
        UserGradeInfoNew outputGradeInfo = new UserGradeInfoNew();

        if (!UserPrefs.hasValidUser())
            return outputGradeInfo;

        GradeRequest gradeRequest = new GradeRequest(type, inputGradeInfo);
        GradeResponseHandler gradeResponseHandler = new GradeResponseHandler();

        // A failed request is only logged and parsing still runs below, so the caller gets
        // whatever text the handler holds, with status 0 if that text is empty.
        try {
            NetworkManager.getInstance().execute(gradeRequest, (ResponseHandler) gradeResponseHandler);
        } catch (Exception e) {
            DebugLog.e(e);
        }

        gradeResponseHandler.applyGradeInfo(outputGradeInfo);
        return outputGradeInfo;
    }

    /**
     * Writes into gradeInfo instead of returning; the data fields are filled only after a status
     * of exactly 1.
     */
    private static void parseGradeInfo(UserGradeInfoNew gradeInfo, String response) {
        if (gradeInfo == null)
            return;

        // Reset first so that empty text, or a failure before the server's status is read, leaves
        // 0 rather than a stale value.
        gradeInfo.status = 0;
        if (TextUtils.isEmpty(response))
            return;

        try {
            JSONObject outerJson = new JSONObject(response);
            gradeInfo.status = outerJson.optInt("status", 0);
            gradeInfo.errorCode = outerJson.optInt("error_code", 0);
            if (gradeInfo.status != 1)
                return;

            // getString throws when "data" is missing; the catch then sets status back to 0, while
            // fields assigned above keep their values.
            JSONObject innerJson = new JSONObject(outerJson.getString("data"));
            gradeInfo.userID = innerJson.optLong("userid", 0);
            //p_grade字段缺省时默认值0；
            gradeInfo.currentGrade = innerJson.optInt("p_grade", 0);
            // Clamped to 0..99, so a reply of 150 becomes 99 and -3 becomes 0.
            if (gradeInfo.currentGrade < 0) {
                gradeInfo.currentGrade = 0;
            } else if (gradeInfo.currentGrade > 99) {
                gradeInfo.currentGrade = 99;
            }
            gradeInfo.minPointOfCurrentGrade = innerJson.optLong("p_grade_point", 0L);
            gradeInfo.nextGrade = innerJson.optInt("p_next_grade", 0);
            gradeInfo.minPointOfNextGrade = innerJson.optLong("p_next_grade_point", 0L);
            gradeInfo.currentPoint = innerJson.optLong("p_current_point", 0L);
            gradeInfo.speedType = innerJson.optInt("p_speed_info", 0);
            gradeInfo.netTotalMinutes = innerJson.optLong("duration", 0L);
            gradeInfo.d_sec = innerJson.optLong("d_sec", 0L);
            // A missing key gives 100 in the object, but only a value the server actually sent is
            // saved, so the stored percent is not overwritten by the default.
            gradeInfo.finish_percent = innerJson.optInt("finish_percent", 100);
            if (innerJson.has("finish_percent")) {
                //保存更新值
                PreferenceManager2.getInstance().setFinishPercent(gradeInfo.finish_percent);
            }
            // diff_sec is cleared and localMillis is advanced by the server's d_sec in
            // milliseconds, so d_sec 30 adds 30000; GradeRequest reads both back when this object
            // is later passed as input.
            gradeInfo.diff_sec = 0L;
            gradeInfo.localMillis += gradeInfo.d_sec * 1000L;
            gradeInfo.serverTime = parseServerTime(innerJson.optString("servertime"));

        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.printStackTrace(e);
            }
            gradeInfo.status = 0;
        }
    }

    /**
     * Synchronized because the shared SimpleDateFormat keeps mutable state between parses; text is
     * read in the default time zone, as SimpleDateFormat does unless told otherwise.
     */
    private static synchronized long parseServerTime(String serverTimeText) {
        java.util.Date date = null;
        try {
            if (!TextUtils.isEmpty(serverTimeText))
                date = dateFormat.parse(serverTimeText);
        } catch (ParseException e) {
            if (DebugLog.isDebug) {
                DebugLog.printStackTrace(e);
            }
        }
        //为空或解析失败时返回 Long.MIN_VALUE
        return (date == null) ? Long.MIN_VALUE : date.getTime();
    }

    /**
     * Parses the response text held in the inherited indicatorView field; getResponseData casts
     * its argument, so it must be given a UserGradeInfoNew.
     */
    private final static class GradeResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object response) {
            applyGradeInfo((UserGradeInfoNew) response);
        }

        public void applyGradeInfo(UserGradeInfoNew gradeInfo) {
            parseGradeInfo(gradeInfo, indicatorView);
        }
    }

    /**
     * Everything goes into the params map inherited from BaseUpdateRequest, which
     * getPostRequestEntity serialises as the body.
     */
    private final static class GradeRequest extends BaseUpdateRequest {
        public GradeRequest(int type, UserGradeInfoNew gradeInfo) {
            String keyEn = ConfigManager.getInstance().getConfig(ConfigKeys.USER_ENCRYPT_KEY);
            long userid = UserPrefs.getValidUserId();
            // Seconds since the epoch, truncated to int.
            int clienttime = (int) (System.currentTimeMillis() / 1000);

            params.put("userid", userid);
            params.put("type", type);

            Map<String, Object> internalParams = new HashMap<String, Object>();
            // Without prior grade info, the encrypted part carries only clienttime and userid.
            // With it, a token and checksum are encrypted, while d_sec, diff_sec, y_type and
            // m_type also go in the clear.
            if (gradeInfo == null) {
                internalParams.put("clienttime", clienttime);
                internalParams.put("userid", userid);
            } else {
                // localMillis is sent in whole seconds, with non-positive values sent as 0. For
                // example, localMillis 1700500 gives d_sec 1700; with diff_sec 0, y_type 1 and
                // m_type 2, the md5 input is the unseparated string 1700012.
                long d_sec = (gradeInfo.localMillis <= 0 ? 0 : (gradeInfo.localMillis / 1000));
                int y_type = PreferenceManager2.getInstance().getYType();
                int m_type = PreferenceManager2.getInstance().getMType();
                long diff_sec = (gradeInfo.diff_sec > 0 ? gradeInfo.diff_sec : 0);

                internalParams.put("token", UserPrefs.getToken());
                //校验值：d_sec、diff_sec、y_type、m_type 拼接后的 md5
                internalParams.put("md5", Md5Utils.getMd5(String.valueOf(d_sec) + String.valueOf(diff_sec) + String.valueOf(y_type) + String.valueOf(m_type)));

                params.put("d_sec", d_sec);
                params.put("diff_sec", diff_sec);
                params.put("y_type", y_type);
                params.put("m_type", m_type);
            }
            // The inner map is serialised to JSON, encrypted with the configured user key, and
            // sent as field p beside the plain fields.
            String encryptParams = ParamEncryptor.encrypt(UserAccountUtils.toJsonString(internalParams), keyEn);
            params.put("p", encryptParams);
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfig(ConfigKeys.USER_GRADE_INFO_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The single-argument StringEntity uses the library's default charset and sets no
            // content type; an encoding error yields a null entity.
            String postBody = UserAccountUtils.toJsonString(params);
            try {
                return new StringEntity(postBody);
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
                return null;
            }
        }

        @Override
        public String getGetRequestParams() {
            // dfid always goes in the query string even though the request is a POST.
            return "?dfid=" + PreferenceManager2.getInstance().getDfid();
        }

        @Override
        public String getRequestModuleName() {
            return "get_user_grade_info";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

}
