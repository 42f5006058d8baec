/*
 * Reads details of the currently playing track for the top pop panel. It joins the track's author
 * IDs and its artist names into comma-separated strings, with artist names split on "、" first. It
 * also writes APM quality records and returns the first enabled, unfiltered ad record. It keeps no
 * state of its own and reads shared state through PlaybackServiceUtil and AdDbHelper.
 */
package com.zaltatro.android.app.player.toppop;

import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.ad.AdDbHelper;
import com.zaltatro.android.app.player.domain.ad.model.AdRecordHelper;
import com.zaltatro.android.app.player.domain.ad.model.SongFilterState;
import com.zaltatro.android.app.player.entity.AuthorFollowEntity;
import com.zaltatro.android.netmusic.discovery.flow.banner.helper.AuthorFollowParser;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部弹层 - 歌手名解析与品控
 */
class TopPopSingerNameHelper {

    /** 拼接歌手 ID 列表（逗号分隔） */
    public String getAuthorIdNames(boolean isCombined) {
        // Authors are parsed from the current track wrapper, and isCombined is passed through to
        // the parser.
        List<AuthorFollowEntity> list = AuthorFollowParser.parseAuthors(
                PlaybackServiceUtil.getCurKGMusicWrapper(), isCombined);
        // A null or empty author list returns null, so no empty key is built.
        if (list == null
                || list.isEmpty()) {
            return null;
        }
        if (DebugLog.isDebug) {
            DebugLog.print("zzm-log", "authorIDNames:" + list.toString());
        }
        StringBuilder keyBuilder = new StringBuilder();
        for (AuthorFollowEntity entity : list) {
            keyBuilder.append(String.valueOf(entity.authorId)).append(",");
        }
        // The trailing comma is cut off. For example, IDs 12 and 34 build "12,34," and return
        // "12,34".
        return keyBuilder.substring(
                0, keyBuilder.length() - 1);
    }

    /** 品控采集数据 */
    protected void reportApm(ApmDataEnum dataEnum, boolean isSuccess,
                             String info, ApmRecord record) {
        // Failure adds te, position "01" and fs, taken from the record or, without one, the
        // fallbacks "E4" and 2003.
        if (!isSuccess) {
            ApmReporter2.getInstance().putString(
                    dataEnum, "te", record != null ? record.getTe() : "E4");
            ApmReporter2.getInstance().putString(
                    dataEnum, "position", "01");
            ApmReporter2.getInstance().putString(
                    dataEnum, "fs", record != null ? record.getFs() : String.valueOf(2003));
        }
        // para1, the success flag and the duration are written on both success and failure.
        ApmReporter2.getInstance().putString(
                dataEnum, "para1", info);
        ApmReporter2.getInstance().putFlag(dataEnum, isSuccess);
        ApmReporter2.getInstance().recordDuration(
                dataEnum, System.currentTimeMillis());
    }

    /** 歌手名列表 ⇢ 逗号分隔字符串 */
    protected String joinSingerNames(List<SingerInfo> singerInfos) {
        if (singerInfos == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (SingerInfo info : singerInfos) {
            builder.append(info.singerName).append(",");
        }
        // Removes the final comma. For example, names A and B build "A,B," and become "A,B".
        builder.deleteCharAt(builder.length() - 1);
        if (DebugLog.isDebug) {
            DebugLog.print("zzm-log", "singername:"
                    + builder.toString());
        }
        return builder.toString();
    }

    /** 从 PlaybackServiceUtil 获取分隔后的歌手名 */
    protected String getArtistNames() {
        String artist = PlaybackServiceUtil.getArtistName();
        // Returns null when the artist name is empty or is the "未知歌手" placeholder for an unknown
        // singer.
        if (!TextUtils.isEmpty(artist)
                && !"未知歌手".equals(artist)) {
            // Names are split on "、" and re-joined with commas, so "A、B" becomes "A,B".
            String[] nameArr = artist.split("、");
            ArrayList<SingerInfo> nameList = new ArrayList<>();
            for (String name : nameArr) {
                SingerInfo bean = new SingerInfo();
                bean.singerName = name;
                nameList.add(bean);
            }
            if (nameList.size() > 0) {
                artist = joinSingerNames(nameList);
            } else if (DebugLog.isDebug) {
                DebugLog.print("zzm-log", "singername:"
                        + artist);
            }
            return artist;
        }
        return null;
    }

    /** 找到第一个可用且未被过滤的条目 */
    protected AdRecordHelper.AdRecord findFirstAvailableItem(
            AdRecordHelper list) {
        if (list == null || !list.hasRecords()) {
            return null;
        }
        // The filter state is read once and reused for every record checked.
        SongFilterState state = AdDbHelper.getFilterState();
        for (int i = 0; i < list.records.size(); i++) {
            AdRecordHelper.AdRecord record = list.records.get(i);
            // Records are checked in list order; null, disabled or filtered ones are skipped and
            // the first that passes is returned.
            if (record != null && record.isEnabled()
                    && !AdDbHelper.isFiltered(state, record.getKey())) {
                return record;
            }
        }
        return null;
    }
}
