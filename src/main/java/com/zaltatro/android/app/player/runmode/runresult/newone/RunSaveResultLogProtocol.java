/*
 * Uploads a finished run. It builds a JSON body from a RunRecord, signs it together with common
 * query parameters, and POSTs it, returning an Observable of the server's Response. The body has
 * two parts: "p", which holds the user id, account name and runtime AES-encrypted with a key from
 * config, and "data", which holds the plain run fields and the song list.
 */
package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.text.TextUtils;

import retrofit2.http.POST;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.runmode.runresult.entity.RunRecord;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesEncryptor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.ktv.android.common.account.GlobalUser2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunSaveResultLogProtocol {

    /**
     * The query map carries the common parameters plus the signature, and the body is the raw JSON
     * string.
     */
    interface SaveResultApi {
        @POST
        rx.Observable<Response> postResultLog(@retrofit2.http.QueryMap Map<String, String> map, @retrofit2.http.Body RequestBody obj);
    }

    /**
     * Gson fills these by field name, so the server keys are status, errmsg and errcode, even
     * though the errcode accessors are named Errorcode.
     */
    public static class Response implements PtcBaseEntity {
        private int status;
        private String errmsg;
        private int errcode;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getErrmsg() {
            return errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }

        public int getErrorcode() {
            return errcode;
        }

        public void setErrorcode(int errcode) {
            this.errcode = errcode;
        }
    }

    public rx.Observable<Response> uploadRunResult(RunRecord runRecord) {
        // A new service is built on every upload.
        SaveResultApi service =
                new t.a_2()
                        .b("saveResultLog")
                        .a(retrofit2.converter.gson.GsonConverterFactory.create())
                        .a(NetworkUtils.getServerUrls(AppConstants.GD, "http://listenrun.service.example/v1/add"))
                        .a(c.a.a.i.a())
                        .b().a(SaveResultApi.class);
        Map<String, String> params = RunShareRequestParams.buildRequestParams();
        String json = buildRequestJson(runRecord);
        // The signature covers the params and the exact JSON string, and it is taken before
        // "signature" is added to the map. The same string must be sent as the body, because
        // re-serializing could change it and break the match.
        String signature = RunShareRequestParams.sign(params, json);
        params.put("signature", signature);
        return service.postResultLog(params, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json));
    }


    /**
     * Produces {"p": cipher, "data": {...}}. A runtime of 1800, for example, appears both
     * encrypted in p and plain in data. On JSONException it logs and returns "", and
     * uploadRunResult still signs and posts that empty string.
     */
    public static String buildRequestJson(RunRecord record) {
        JSONObject signDataList = new JSONObject();
        try {
            JSONObject aP = new JSONObject();
            // The uid is sent as a string, and the token field holds the login account name.
            aP.put("uid", String.valueOf(GlobalUser2.getKugouUserId()));
            aP.put("token", UserPrefs.getLoginAccountName());
            aP.put("runtime", record.getRuntime());
            signDataList.put("p", AesEncryptor.encrypt(aP.toString(), ConfigManager.getInstance()
                    .getConfig(ConfigKeys.RUN_LOG_ENCRYPT_KEY)));

            JSONObject data = new JSONObject();
            data.put("runtime", record.getRuntime());
            data.put("distance", record.getDistance());
            data.put("exhaust", record.getExhaust());
            data.put("walking_step", record.getWalkingStep());
            data.put("run_env", record.getRunEnv());
            // Empty or null track fields are omitted rather than sent as empty strings.
            if (!TextUtils.isEmpty(record.getTrackPic())) {
                data.put("track_pic", record.getTrackPic());
            }
            if (!TextUtils.isEmpty(record.getTrackPoint())) {
                data.put("track_point", record.getTrackPoint());
            }
            JSONArray array = new JSONArray();
            ArrayList<KGMusicWrapper> songs = record.getSongs();
            // A null songs list throws a NullPointerException, which the JSONException handler
            // does not catch. An empty list yields "songs": [].
            for (KGMusicWrapper musicWrapper : songs) {
                JSONObject songJson = new JSONObject();
                // Each song is sent only as its audio id and hash.
                songJson.put("auid", musicWrapper.getAudioId());
                songJson.put("hash", musicWrapper.getHash());
                array.put(songJson);
            }

            data.put("songs", array);
            signDataList.put("data", data);
        } catch (JSONException e) {
            DebugLog.e(e);
            return "";
        }
        String signDataListStr = signDataList.toString();
        return signDataListStr;
    }

}
