/*
 * Reports to the server that the user allowed contact use and returns the parsed reply as an
 * Observable. requestAllowContactUse creates the API interface on every call and encrypts the user
 * id, token and source into a single p field. It then posts p as a form together with the common
 * client parameters. The reply maps onto ReportVisitContactDialogResult, whose data carries a
 * success value.
 */
package com.zaltatro.android.userCenter.invite;

import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesEncryptor;

import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

public class VisitContactDialogProtocol {

    /**
     * The Gson converter fills these fields by their names, so field names such as error_code must
     * match the keys in the reply.
     */
    public static class ReportVisitContactDialogResult implements INotObfuscateEntity {
        private int status;
        private int error_code;
        private ReportVisitContactDialogData data;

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

        public ReportVisitContactDialogData getData() {
            return data;
        }

        public void setData(ReportVisitContactDialogData data) {
            this.data = data;
        }
    }

    public static class ReportVisitContactDialogData implements INotObfuscateEntity {
        public int success;

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }
    }

    public interface VisitContactApi {
        /**
         * Sends the given map as a form-encoded body, one field per entry.
         */
        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST
        Observable<ReportVisitContactDialogResult> submitVisitContact(@retrofit2.http.FieldMap Map<String, String> params);
    }

    public Observable<ReportVisitContactDialogResult> requestAllowContactUse(int source) {
        // A new API instance is built on every call, using the URL looked up under
        // AppConstants.VISIT_CONTACT_URL and a Gson converter for the reply.
        VisitContactApi api = new t.a_2().b("CONTACT").a(c.a.a.i.a()).a(NetworkUtils.getKeyValuesOrDefault(AppConstants.VISIT_CONTACT_URL, "https://service.example/sing7/json/v2/user/allow_use_addr")).a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b().a(VisitContactApi.class);
        String p = "";
        try {
            // uid, token and source are sent only inside the encrypted p value, which uses the key
            // stored under ConfigKeys.VISIT_CONTACT_ENCRYPT_KEY.
            JSONObject json = new JSONObject();
            json.put("uid", UserPrefs.getLoginUserInfo().userId);
            json.put("token", UserPrefs.getLoginUserInfo().token);
            json.put("source", source);
            p = AesEncryptor.encrypt(json.toString(), ConfigManager.getInstance().getString(ConfigKeys.VISIT_CONTACT_ENCRYPT_KEY));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(e);
            }
        }
        // Besides p, the form carries the shared client parameters and the dfid and uuid kept by
        // PreferenceManager2.
        return api.submitVisitContact(ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putVersion(new String[]{"clientver"})
                .putClientTime("clienttime")
                .putMid("mid")
                .putUid("kugouid")
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("p", p)
                .getParams());
    }
}
