/*
 * Builds the POST request that reports play time for one video and song pair, on top of
 * AudioAdApiRequest, which performs the call. The JSON body is built once in the constructor and
 * is also what the query parameters are signed over. PlayRateParams holds the values and decides
 * whether they are worth sending, and ResponseData is the type the reply is mapped to.
 */
package com.zaltatro.android.app.player.shortvideo.playrate;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.framework.audioad.request.AudioAdApiRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SvCCPlayRateProtocol extends AudioAdApiRequest<SvCCPlayRateProtocol.ResponseData> {
    /**
     * Used only when the config has no non-empty URL list under SV_CC_PLAY_RATE_URLS.
     */
    public static final String[] DEFAULT_URLS = {"https://collector.example/v1/gather/video/rate"};
    private String requestBody;
    private PlayRateParams params;

    public SvCCPlayRateProtocol(PlayRateParams playRateParams) {
        this.params = playRateParams;
        // The body is fixed at construction, so later changes to the params object do not reach
        // the request; with null params the body stays null.
        initRequestBody();
    }

    private void initRequestBody() {
        if (this.params != null) {
            this.requestBody = this.params.toJson();
        }
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected String[] getPathSegments() {
        String[] urls = ConfigManager.getInstance().getStringArray(AppConstants.SV_CC_PLAY_RATE_URLS);
        return (urls == null || urls.length <= 0) ? DEFAULT_URLS : urls;
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected Map<String, String> getQueryParams() {
        // The signature is computed over the same body string that getBody sends, so the two must
        // stay in sync.
        return ApiParams.create().putAppId(new String[]{"appid"}).putClientVer(new String[]{"clientver"}).putMid("mid").putUid("userid").putToken(new String[]{"token"}).sign(this.requestBody);
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected RequestBody getBody() {
        return RequestBody.create(MediaType.parse("application/json"), this.requestBody);
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected Class<ResponseData> getResultType() {
        return ResponseData.class;
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected String getBaseUrl() {
        return "SvCCPlayRate";
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected String getMethod() {
        return "POST";
    }

    @Override // com.zaltatro.framework.audioad.request.AudioAdApiRequest
    protected boolean isCacheable() {
        return true;
    }

    public static class PlayRateParams {
        public String vstrId;
        public long themeId;
        public long mixSongId;
        public long totalTime;
        public long playTime;
        public long startTime;
        public long remainTime;
        public long sourceTime;

        /**
         * Only five fields are sent; startTime and sourceTime are not sent, and remainTime is sent
         * only through getTotalTime. Any JSON error yields an empty string instead of an
         * exception.
         */
        public String toJson() {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.putOpt("mixsongid", Long.valueOf(this.mixSongId));
                jSONObject.putOpt("theme_id", Long.valueOf(this.themeId));
                jSONObject.putOpt("vstr_id", this.vstrId);
                jSONObject.putOpt("total_time", Long.valueOf(getTotalTime()));
                jSONObject.putOpt("play_time", Long.valueOf(this.playTime));
                return jSONObject.toString();
            } catch (Exception e) {
                return "";
            }
        }

        public long getTotalTime() {
            // Tracks over 30 s report the remaining time instead; for example, total 180000 with
            // 120000 remaining gives 120000, while a 25000 track gives 25000.
            return this.totalTime > 30000 ? this.remainTime : this.totalTime;
        }

        public boolean isValid() {
            // All ids and times must be positive. A track longer than 30 s also needs at least 30
            // s remaining: total 180000 started at 160000 leaves 20000 and is rejected.
            return this.mixSongId > 0 && !TextUtils.isEmpty(this.vstrId) && this.themeId > 0 && this.playTime > 0 && this.remainTime > 0 && this.totalTime > 0 && (this.totalTime <= 30000 || this.remainTime >= 30000);
        }
    }

    /**
     * Reply fields mapped by name; the presenter treats status 1 as success and ignores the other
     * fields.
     */
    public static class ResponseData implements INotObfuscateEntity {
        public int status;
        public String error_msg = "";
        public int error_code;
        public String data = "";
    }
}
