/*
 * Describes a signed POST for video ads tied to one song. The constructor builds the JSON body
 * once through ReportJsonBuilder from the song's mix id, hash, name and singer. The same string is
 * signed in getQueryParams and sent by getBody. The query string adds page, time length, theme and
 * the two VIP types.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.protocol;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCVideoADProtocolEntity;
import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.request.ReportJsonBuilder;
import com.zaltatro.android.app.player.shortvideo.report.SvLikeHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.framework.audioad.request.AudioAdApiRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class SvCCVideoADProtocol extends AudioAdApiRequest<SvCCVideoADProtocolEntity> {
    private AdRequest songInfo;
    /**
     * Fixed at 1; nothing in this class changes it, so every request asks for the first page.
     */
    private int page = 1;
    private String requestBody;

    public SvCCVideoADProtocol(AdRequest songInfo) {
        this.songInfo = songInfo;
        // Must precede any getQueryParams or getBody call, since both use requestBody.
        buildRequestBody();
    }

    @Override
    protected String[] getPathSegments() {
        return new String[]{"https://video-api.example/v2/ads/video"};
    }

    private void buildRequestBody() {
        requestBody = ReportJsonBuilder.buildReportJson(
                        songInfo.mixId, songInfo.hash, songInfo.songName, songInfo.singerName, 1);
    }

    @Override
    protected Map<String, String> getQueryParams() {
        return ApiParams.create()
                .putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"})
                .putMid("mid")
                .putClientTime("clienttime")
                .putDfid("dfid")
                .putParam("mixsongid", String.valueOf(songInfo.mixId))
                .putParam("page", String.valueOf(page))
                .putParam("timelength", String.valueOf(songInfo.timeLength))
                .putParam("theme_id", String.valueOf(songInfo.themeId))
                .putParam("vip_type", String.valueOf(SvLikeHelper.getVipType()))
                .putParam("m_type", String.valueOf(UserPrefs.getMusicVipType()))
                .putUid("userid")
                .putToken(new String[]{"token"})
                .sign(requestBody);
    }

    @Override
    protected Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    protected RequestBody getBody() {
        return RequestBody.create(MediaType.parse("application/json"),
                requestBody);
    }

    @Override
    protected Class<SvCCVideoADProtocolEntity> getResultType() {
        return SvCCVideoADProtocolEntity.class;
    }

    @Override
    protected String getBaseUrl() {
        return "SvVideoAD";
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
