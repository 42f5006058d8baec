/*
 * Describes a signed POST request for one page of floor videos for a song. The constructor stores
 * the song, page, slice times and supplied video ids, then serialises them once into a JSON body.
 * That body holds a slice_time array and a look_video_id array, and the id list is topped up from
 * the user's watch history. The same body string is both signed in getQueryParams and sent by
 * getBody, so the signature covers exactly the bytes that are posted.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.protocol;

import com.zaltatro.android.app.player.shortvideo.entity.AdRequest;
import com.zaltatro.android.app.player.shortvideo.entity.SvFloorsVideoEntity;
import com.zaltatro.android.app.player.shortvideo.report.SvLikeHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.framework.audioad.request.AudioAdApiRequest;
import com.zaltatro.framework.database.ShortVideoHistoryDao;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SvCCFloorsVideoProtocol extends AudioAdApiRequest<SvFloorsVideoEntity> {
    /**
     * Supplies mixId and themeId for the query string.
     */
    private AdRequest songInfo;
    private int page;
    private String requestBody;
    private HashSet<String> videoIds;
    /**
     * May be null; buildBody then sends an empty slice_time array.
     */
    private HashSet<Integer> sliceTimes;

    public SvCCFloorsVideoProtocol(AdRequest songInfo, int page, HashSet<Integer> sliceTimeList,
                                   HashSet<String> videoIdsList) {
        this.songInfo = songInfo;
        this.page = page;
        this.sliceTimes = sliceTimeList;
        this.videoIds = videoIdsList;
        // Must run here, because getQueryParams and getBody both read requestBody and expect it to
        // be set.
        buildBody();
    }

    @Override
    protected String[] getPathSegments() {
        return new String[]{"https://video-api.example/v1/video/floors"};
    }

    private void buildBody() {
        try {
            JSONObject bodyObj = new JSONObject();
            JSONArray sliceJsonArray = new JSONArray();

            int randomSlices = 100; // 最多取100个时间戳
            int sliceCount = 0;
            Iterator<Integer> sliceIterator = sliceTimes != null ? sliceTimes.iterator()
                    : new HashSet<Integer>().iterator();
            // The short-circuit takes at most 100 elements from the set. A null element is skipped
            // but still uses one of the 100 slots, because the counter grows before the null
            // check.
            while (sliceIterator.hasNext() && sliceCount++ < randomSlices) {
                Integer next = sliceIterator.next();
                if (next != null) {
                    sliceJsonArray.put(next);
                }
            }
            bodyObj.put("slice_time", sliceJsonArray);

            int randomVideos = 100; // 视频ID总数上限为100，不足部分用观看历史补齐
            JSONArray videoIdJsonArray = new JSONArray();
            // All supplied ids are added, even past 100; the cap only limits how many history ids
            // are asked for.
            int realRandomVideos = videoIds != null ? videoIds.size() : 0;
            if (realRandomVideos > 0) {
                for (String videoId : videoIds) {
                    videoIdJsonArray.put(videoId);
                }
            }

            // With 30 supplied ids, 70 is passed to the history query. With 100 or more supplied
            // ids, the history is not queried.
            int effectiveVideos = randomVideos - realRandomVideos;
            if (effectiveVideos > 0) {
                HashMap<String, ShortVideoHistoryDao.ShortVideoHistoryItem> videoHistoryMap = null;
                try {
                    // The map keys are appended as video ids. A query failure leaves the map null,
                    // so only the supplied ids go out.
                    videoHistoryMap = ShortVideoHistoryDao.queryHistoryByUserId(UserPrefs.getValidUserId(), effectiveVideos);
                } catch (Exception e) {
                    // History is optional; only the supplied ids are sent.
                }
                if (videoHistoryMap != null) {
                    for (Map.Entry<String, ShortVideoHistoryDao.ShortVideoHistoryItem> item : videoHistoryMap.entrySet()) {
                        videoIdJsonArray.put(item.getKey());
                    }
                }
            }
            bodyObj.put("look_video_id", videoIdJsonArray);
            requestBody = bodyObj.toString();
        } catch (Exception e) {
            // If building throws, "{}" is both signed and posted, which keeps signature and body
            // in agreement.
            requestBody = new JSONObject().toString();
        }
    }

    @Override
    protected Map<String, String> getQueryParams() {
        // sign(requestBody) comes last, so the signature is computed over the same string that
        // getBody sends.
        return ApiParams.create()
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
    protected Class<SvFloorsVideoEntity> getResultType() {
        return SvFloorsVideoEntity.class;
    }

    @Override
    protected String getBaseUrl() {
        // Returns a fixed tag string; the https address in this class is the one in
        // getPathSegments.
        return "SvCCFloorsVideo";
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
