/*
 * Sends analytics events through UmsAgent for top-pop live entries: exposure, exposure duration,
 * click and request outcome. Inputs of several types are first turned into a TopPopSongInfo by
 * toSongInfo or the fromX helpers, and every event reads its parameters from that object. Instance
 * state tracks two kinds of exposure: currentShow holds one single-entry exposure started by
 * startShow and ended by finishShow, while liveExposures holds list exposures keyed by id and
 * ended together by finishAllShows. Each start stamps the current time into the info via
 * setDurationMs, which sendDurationEvent later subtracts to get whole seconds; click and request
 * reporting are static and keep no state.
 */
package com.zaltatro.android.app.player.toppop;

import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.netmusic.search.protocol.SearchSongResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExposureTracker {

    /**
     * List exposures already reported, keyed by the valid result's kugouId; an id is reported once
     * until finishAllShows clears the map, and each value's durationMs holds its start time.
     */
    private Map<Long, TopPopSongInfo> liveExposures = new HashMap<>();

    /**
     * The single-entry exposure in progress, or null when none; set only by startShow and cleared
     * by finishShow.
     */
    private TopPopSongInfo currentShow;

    /**
     * Objects of a type toSongInfo does not handle give null, which startShow ignores.
     */
    public void reportShow(Object obj) {
        startShow(toSongInfo(obj));
    }

    public void startShow(TopPopSongInfo topPopSongInfo) {
        if (topPopSongInfo == null) {
            return;
        }
        // A different request closes the running exposure first, sending its duration with
        // is_close "0"; that clears currentShow, so the check below then falls through to the
        // start branch.
        if (this.currentShow != null && !isSameRequest(topPopSongInfo)) {
            if (DebugLog.enabled) {
                DebugLog.log("zzm-log-event", "消失统计。要展示的请求ID和上一次的不一样");
            }
            finishShowDefault();
        }
        // Repeated calls for the request already on show do nothing, so the start time is not
        // reset and no second exposure event is sent.
        if (this.currentShow != null && isSameRequest(topPopSongInfo)) {
            if (DebugLog.enabled) {
                DebugLog.log("zzm-log-event", "还没有发送结束统计，而且和上一次展示的是同一个请求id，返回");
            }
        } else {
            // Entries without a song name are not tracked; a previous exposure may already have
            // been finished above, leaving currentShow null.
            if (TextUtils.isEmpty(topPopSongInfo.getSongName())) {
                if (DebugLog.enabled) {
                    DebugLog.log("zzm-log-event", "无效的房间");
                    return;
                }
                return;
            }
            this.currentShow = topPopSongInfo;
            // The info object itself stores the start time, so the caller's object is changed;
            // sendDurationEvent reads it back.
            this.currentShow.setDurationMs(System.currentTimeMillis());
            HashMap<String, String> map = new HashMap<>();
            // The song name goes in the separate map under rid, while the other fields go through
            // the builder under the keys shown.
            map.put("rid", topPopSongInfo.getSongName());
            UmsAgent.onEventWithBuilderAndMap("fx_real_sing_live_expo", UmsAgent.EventParams.create().put("qid", topPopSongInfo.getTag()).put("entrymark", topPopSongInfo.getSingerName()).put("mixsongid", topPopSongInfo.getCoverUrl()).put("songname", topPopSongInfo.getSongId()).put("singerid", topPopSongInfo.getSubtitle()).put("hash", topPopSongInfo.getAlbumName()).put("playuuid", topPopSongInfo.getImageUrl()).put("show_type", topPopSongInfo.getTitle()).put("act_type", topPopSongInfo.getJumpUrl()).put("type", topPopSongInfo.getRemark()), map);
        }
    }

    // True when the given info has the shown info's request id (if any) and the same entry mark.
    private boolean isSameRequest(TopPopSongInfo topPopSongInfo) {
        if (this.currentShow == null) {
            return false;
        }
        if (topPopSongInfo == null) {
            return false;
        }
        String tag = this.currentShow.getTag();
        String tag2 = topPopSongInfo.getTag();
        // An empty tag on the shown info skips the tag comparison, so only the entry mark decides;
        // e.g. shown tag "" and mark "A" against new tag "x" and mark "a" gives true, since the
        // mark compare ignores case.
        if (!TextUtils.isEmpty(tag) && !tag.equals(tag2)) {
            return false;
        }
        String singerName = this.currentShow.getSingerName();
        String singerName2 = topPopSongInfo.getSingerName();
        // An empty entry mark on the shown info always gives false, so such an exposure is
        // finished and restarted on every startShow call.
        return !TextUtils.isEmpty(singerName) && singerName.equalsIgnoreCase(singerName2);
    }

    /**
     * z is sent as is_close, "1" when true; with no exposure running the call has no effect.
     */
    public void finishShow(boolean z) {
        if (this.currentShow != null) {
            sendDurationEvent(this.currentShow, z);
            this.currentShow = null;
        }
    }

    public void finishShowDefault() {
        finishShow(false);
    }

    private void sendDurationEvent(TopPopSongInfo topPopSongInfo, boolean z) {
        if (topPopSongInfo == null) {
            return;
        }
        // Whole seconds since the stored start time, truncated; e.g. start 1,000,000 ms and now
        // 1,065,700 ms give 65. The long difference is narrowed to int.
        int seconds = (int) ((System.currentTimeMillis() - topPopSongInfo.getDurationMs()) / 1000L);
        UmsAgent.onEventWithBuilder("fx_real_sing_live_expo_dur", UmsAgent.EventParams.create().put("qid", topPopSongInfo.getTag()).put("entrymark", topPopSongInfo.getSingerName()).put("mixsongid", topPopSongInfo.getCoverUrl()).put("singerid", topPopSongInfo.getSubtitle()).put("songname", topPopSongInfo.getSongId()).put("dur", String.valueOf(seconds)).put("hash", topPopSongInfo.getAlbumName()).put("playuuid", topPopSongInfo.getImageUrl()).put("type", topPopSongInfo.getRemark()).put("show_type", topPopSongInfo.getTitle()).put("act_type", topPopSongInfo.getJumpUrl()).put("is_close", z ? "1" : "0"));
    }

    /**
     * Dispatches on the runtime type; a TopPopSongInfo is returned as the same object, and null or
     * any other type gives null, which every caller treats as nothing to report.
     */
    private static TopPopSongInfo toSongInfo(Object obj) {
        if (obj instanceof TopPopSongInfo) {
            return (TopPopSongInfo) obj;
        }
        if (obj instanceof FanxingQueryV3Result) {
            return fromQueryResult((FanxingQueryV3Result) obj);
        }
        if (obj instanceof SearchSongResult.SearchSongItem2) {
            return fromSearchItem((SearchSongResult.SearchSongItem2) obj);
        }
        if (obj instanceof AdItem) {
            return fromAdItem((AdItem) obj);
        }
        return null;
    }

    /**
     * Sends one click event per call, with no deduplication and no instance state.
     */
    public static void reportClick(Object obj) {
        sendClickEvent(toSongInfo(obj));
    }

    /**
     * str and the given valid result take the place of the query result's act type and valid
     * result when non-empty or non-null.
     */
    public static void reportClickWithSong(FanxingQueryV3Result fanxingQueryV3Result, FanxingValidResult fanxingValidResult, String str) {
        sendClickEvent(fromQueryResultWithItem(fanxingQueryV3Result, fanxingValidResult, str));
    }

    private static void sendClickEvent(TopPopSongInfo topPopSongInfo) {
        if (topPopSongInfo == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("rid", topPopSongInfo.getSongName());
        UmsAgent.onEventWithBuilderAndMap("fx_real_sing_live_click", UmsAgent.EventParams.create().put("entrymark", topPopSongInfo.getSingerName()).put("mixsongid", topPopSongInfo.getCoverUrl()).put("songname", topPopSongInfo.getSongId()).put("singerid", topPopSongInfo.getSubtitle()).put("qid", topPopSongInfo.getTag()).put("hash", topPopSongInfo.getAlbumName()).put("playuuid", topPopSongInfo.getImageUrl()).put("type", topPopSongInfo.getRemark()).put("show_type", topPopSongInfo.getTitle()).put("act_type", topPopSongInfo.getJumpUrl()), map);
    }

    private static void sendRequestEvent(TopPopSongInfo topPopSongInfo, boolean z, boolean z2) {
        if (topPopSongInfo == null) {
            return;
        }
        // 0 when z is false, otherwise 1 or 2 depending on z2
        int status = z ? z2 ? 1 : 2 : 0;
        UmsAgent.onEventWithBuilder("fx_real_sing_live_request", UmsAgent.EventParams.create().put("qid", topPopSongInfo.getTag()).put("entrymark", topPopSongInfo.getSingerName()).put("mixsongid", topPopSongInfo.getCoverUrl()).put("songname", topPopSongInfo.getSongId()).put("singerid", topPopSongInfo.getSubtitle()).put("hash", topPopSongInfo.getAlbumName()).put("type", topPopSongInfo.getRemark()).put("show_type", topPopSongInfo.getTitle()).put("is_request_sussecc", String.valueOf(status)));
    }

    /**
     * z and z2 are turned into the is_request_sussecc value by sendRequestEvent.
     */
    public static void reportRequest(Object obj, boolean z, boolean z2) {
        sendRequestEvent(toSongInfo(obj), z, z2);
    }

    private static TopPopSongInfo fromAdItem(AdItem adItem) {
        if (adItem == null) {
            return null;
        }
        // An existing songInfo on the ad item is reused and changed in place, so its song name and
        // subtitle are overwritten by the ad item's own fields.
        TopPopSongInfo songInfo = adItem.songInfo;
        if (songInfo == null) {
            songInfo = new TopPopSongInfo();
        }
        songInfo.setSongName(adItem.songName);
        songInfo.setSubtitle(adItem.subtitle);
        return songInfo;
    }

    private static TopPopSongInfo fromSearchItem(SearchSongResult.SearchSongItem2 searchSongItem2) {
        if (searchSongItem2 == null) {
            return null;
        }
        TopPopSongInfo topPopSongInfo = new TopPopSongInfo();
        topPopSongInfo.setTag(searchSongItem2.getTag());
        topPopSongInfo.setSingerName(searchSongItem2.getSingerName());
        topPopSongInfo.setSongId(searchSongItem2.songId);
        topPopSongInfo.setImageUrl(searchSongItem2.imageUrl);
        topPopSongInfo.setRemark(String.valueOf(searchSongItem2.remark));
        topPopSongInfo.setSongName(searchSongItem2.songName);
        return topPopSongInfo;
    }

    private static TopPopSongInfo fromQueryResult(FanxingQueryV3Result fanxingQueryV3Result) {
        if (fanxingQueryV3Result == null) {
            return null;
        }
        TopPopSongInfo topPopSongInfo = new TopPopSongInfo();
        // The request id becomes the tag that isSameRequest compares to tell exposures apart; show
        // and act types go into title and jump URL.
        topPopSongInfo.setTag(fanxingQueryV3Result.getRequestId());
        topPopSongInfo.setTitle(fanxingQueryV3Result.getShowType());
        topPopSongInfo.setJumpUrl(fanxingQueryV3Result.getActType());
        FanxingQueryEntity fxQueryEntity = fanxingQueryV3Result.getFxQueryEntity();
        // Each nested part is optional; a missing part leaves its fields unset.
        if (fxQueryEntity != null) {
            topPopSongInfo.setSingerName(fxQueryEntity.getSingerName());
            topPopSongInfo.setAlbumName(fxQueryEntity.albumName);
            topPopSongInfo.setCoverUrl(String.valueOf(fxQueryEntity.coverUrl));
            topPopSongInfo.setSongId(fxQueryEntity.songId);
        }
        FanxingValidResult validOneResult = fanxingQueryV3Result.getValidOneResult();
        if (validOneResult != null) {
            topPopSongInfo.setImageUrl(validOneResult.imageUrl);
            topPopSongInfo.setRemark(String.valueOf(validOneResult.remark));
            topPopSongInfo.setSongName(String.valueOf(validOneResult.songName));
        }
        return topPopSongInfo;
    }

    private static TopPopSongInfo fromQueryResultWithItem(FanxingQueryV3Result fanxingQueryV3Result, FanxingValidResult fanxingValidResult, String str) {
        if (fanxingQueryV3Result == null) {
            return null;
        }
        TopPopSongInfo topPopSongInfo = new TopPopSongInfo();
        topPopSongInfo.setTag(fanxingQueryV3Result.getRequestId());
        topPopSongInfo.setTitle(fanxingQueryV3Result.getShowType());
        // An empty str falls back to the query result's act type.
        if (TextUtils.isEmpty(str)) {
            str = fanxingQueryV3Result.getActType();
        }
        topPopSongInfo.setJumpUrl(str);
        FanxingQueryEntity fxQueryEntity = fanxingQueryV3Result.getFxQueryEntity();
        if (fxQueryEntity != null) {
            topPopSongInfo.setSingerName(fxQueryEntity.getSingerName());
            topPopSongInfo.setAlbumName(fxQueryEntity.albumName);
            topPopSongInfo.setCoverUrl(String.valueOf(fxQueryEntity.coverUrl));
            topPopSongInfo.setSongId(fxQueryEntity.songId);
        }
        // Without an explicit item the query result's own valid result is used, as in
        // fromQueryResult.
        if (fanxingValidResult == null) {
            fanxingValidResult = fanxingQueryV3Result.getValidOneResult();
        }
        if (fanxingValidResult != null) {
            topPopSongInfo.setImageUrl(fanxingValidResult.imageUrl);
            topPopSongInfo.setRemark(String.valueOf(fanxingValidResult.remark));
            topPopSongInfo.setSongName(String.valueOf(fanxingValidResult.songName));
        }
        return topPopSongInfo;
    }

    public void reportLiveListShow(FanxingQueryV3Result fanxingQueryV3Result, List<FanxingValidResult> list) {
        if (fanxingQueryV3Result == null) {
            return;
        }
        if (list != null && list.size() > 0) {
            for (FanxingValidResult fanxingValidResult : list) {
                // A null element ends the whole method, so elements after it are not reported.
                if (fanxingValidResult == null) {
                    return;
                }
                TopPopSongInfo songInfo = fromQueryResultWithItem(fanxingQueryV3Result, fanxingValidResult, "live");
                // Only the first sighting of an id is stored and reported; later lists with the
                // same id keep the original info and start time.
                if (!this.liveExposures.containsKey(Long.valueOf(fanxingValidResult.kugouId))) {
                    this.liveExposures.put(Long.valueOf(fanxingValidResult.kugouId), songInfo);
                    sendLiveExposure(songInfo);
                }
            }
        }
    }

    private void sendLiveExposure(TopPopSongInfo topPopSongInfo) {
        if (topPopSongInfo == null) {
            return;
        }
        // Unlike startShow this neither checks the song name nor touches currentShow.
        topPopSongInfo.setDurationMs(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("rid", topPopSongInfo.getSongName());
        UmsAgent.onEventWithBuilderAndMap("fx_real_sing_live_expo", UmsAgent.EventParams.create().put("qid", topPopSongInfo.getTag()).put("entrymark", topPopSongInfo.getSingerName()).put("mixsongid", topPopSongInfo.getCoverUrl()).put("songname", topPopSongInfo.getSongId()).put("singerid", topPopSongInfo.getSubtitle()).put("hash", topPopSongInfo.getAlbumName()).put("playuuid", topPopSongInfo.getImageUrl()).put("show_type", topPopSongInfo.getTitle()).put("act_type", topPopSongInfo.getJumpUrl()).put("type", topPopSongInfo.getRemark()), map);
    }

    /**
     * Sends one duration event per list exposure, all with the same is_close value, then empties
     * the map so the ids can be reported again; currentShow is left as is.
     */
    public void finishAllShows(boolean z) {
        if (this.liveExposures != null && this.liveExposures.size() > 0) {
            for (Map.Entry<Long, TopPopSongInfo> entry : this.liveExposures.entrySet()) {
                sendDurationEvent(entry.getValue(), z);
            }
            this.liveExposures.clear();
        }
    }
}
