/*
 * Requests the list of minute-level video ids for one song page. It posts the song hash as JSON
 * and signs the query parameters over that body. execute is routed to processEntity, which runs
 * the base request, logs the entity in debug builds, and sorts the outcome into errorInfo while
 * closing the APM load report it opened. Callers get the entity from execute or processEntity and
 * the failure record from getErrorInfo.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.func.equalizer.PlayerApmReporter;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCVideoV7ProtocolEntity;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.report.SvLikeHelper;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.framework.audioad.request.AudioAdApiRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * okhttp
 * 获取分钟级视频列表
 * 入参:
 * {
 * "hash": "xxxx",
 * }
 */
public class SvCCVideoV7IdProtocol extends AudioAdApiRequest {

    /**
     * Set only on the failure and empty-data paths; a successful call leaves the value from any
     * earlier call on this instance.
     */
    private ApmRecord errorInfo;
    private int page;
    private AdRequest songInfo;
    private String requestBody;

    @Override
    public Object execute() {
        return processEntity();
    }

    public SvCCVideoV7IdProtocol(int page, AdRequest songInfo) {
        this.page = page;
        this.songInfo = songInfo;
        buildRequestBody();
    }

    private void buildRequestBody() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The body carries only the hash; mix id, page and theme travel in the query string.
            jsonObject.put("hash", songInfo.hash);
            requestBody = jsonObject.toString();
        } catch (Exception e) {
        }
    }

    @Override
    protected String[] getPathSegments() {
        return new String[]{"https://video-api.example/v7/video/id"};
    }

    @Override
    protected Map<String, String> getQueryParams() {
        ApiParams params = ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putMid("mid")
                .putClientTime("clienttime")
                .putDfid("dfid")
                .putParam("mixsongid", String.valueOf(songInfo.mixId))
                .putParam("page", String.valueOf(page))
                .putParam("theme_id", String.valueOf(songInfo.themeId))
                .putParam("vip_type", String.valueOf(SvLikeHelper.getVipType()))
                .putParam("m_type", String.valueOf(UserPrefs.getMusicVipType()))
                .putParam("timelength", songInfo.getTimeLengthParam())
                .putUid("userid")
                .putToken(new String[]{"token"});
        // vstr_id is sent only for page 1 when vstrId is non-empty; a page 2 request omits it even
        // if vstrId is set.
        if (page == 1 && !TextUtils.isEmpty(songInfo.vstrId)) {
            params.putParam("vstr_id", songInfo.vstrId);
        }
        return params.sign(requestBody);
    }

    public SvCCVideoV7ProtocolEntity processEntity() {
        PlayerApmReporter.startLoadReport();
        // This must be super.execute(), because this class's execute() calls processEntity and
        // would recurse without end.
        SvCCVideoV7ProtocolEntity response = (SvCCVideoV7ProtocolEntity) super.execute();
        if (DebugLog.isDebug()) {
            DebugLog.log("SvCCVideoIdV7Protocol", "cc segment info:" + JsonUtils.toJson(response));
        }
        if (null != response) {
            // Status 1 ends the load report as a success. Empty or null data still records E5 with
            // the server errcode, but the report stays a success.
            if (response.getStatus() == 1) {
                PlayerApmReporter.endLoadReport(true, null, songInfo.mixId, String.valueOf(songInfo.sliceId));

                if (response.getData() == null || response.getData().isEmpty()) {
                    errorInfo = new ApmRecord("E5", String.valueOf(response.getErrcode()), 1);
                }
            } else {
                // Any status other than 1 records E2 with the errcode and ends the report as a
                // failure.
                errorInfo = new ApmRecord("E2", String.valueOf(response.getErrcode()), 1);
                PlayerApmReporter.endLoadReport(false, errorInfo, songInfo.mixId, String.valueOf(songInfo.sliceId));
            }
        } else {
            // 优先使用请求层记录的错误信息
            ApmRecord record = getRequestRecord();
            if (record == null) {
                record = new ApmRecord("E5", "1", 1);
            }
            // In every null-entity case, the record is stored and also reported, so getErrorInfo
            // matches what was reported.
            errorInfo = record;
            PlayerApmReporter.endLoadReport(false, record, songInfo.mixId, String.valueOf(songInfo.sliceId));
        }
        return response;
    }

    public ApmRecord getErrorInfo() {
        return errorInfo;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected RequestBody getBody() {
        // Posts the same string that getQueryParams signed.
        return RequestBody.create(MediaType.parse("application/json"),
                requestBody);
    }

    @Override
    protected Class<SvCCVideoV7ProtocolEntity> getResultType() {
        return SvCCVideoV7ProtocolEntity.class;
    }

    @Override
    protected String getBaseUrl() {
        return "SvCCVideoIdV7";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }
}
