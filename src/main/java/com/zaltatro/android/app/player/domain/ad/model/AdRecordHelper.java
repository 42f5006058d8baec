package com.zaltatro.android.app.player.domain.ad.model;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The record ads of the player page's top pop (e.g. an album ad), in the order they came, with
 * what their statistics and their click need.
 */
public class AdRecordHelper {
    /** The type of a record that advertises an album. */
    public static final int TYPE_ALBUM = 1;

    public List<AdRecord> records = new ArrayList<>();

    public boolean hasRecords() {
        return records != null && !records.isEmpty();
    }

    /** One record ad. */
    public static class AdRecord {
        public String adId;
        /** The key that the show count and the removal are kept under (the album id for an album ad). */
        public String uniqueKey;
        /** The key the song filter is checked against. */
        public String key;
        public int type;
        public boolean enabled = true;
        public String title;
        public String subtitle;
        public String highlightText;
        public String imageUrl;
        public String jumpUrl;

        public String getAdId() {
            return adId;
        }

        public String getUniqueKey() {
            return uniqueKey;
        }

        public String getKey() {
            return key;
        }

        public boolean isAlbumAd() {
            return type == TYPE_ALBUM;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /** The text that replaces the {?} placeholder of the title; never null. */
        public String getHighlightText() {
            return highlightText == null ? "" : highlightText;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * The record ad a pop query found: its first valid room, or null when the query found none.
     * The room's cover stands as the record's image and its line as the title.
     */
    public static AdRecord fromQueryResult(com.zaltatro.android.app.player.toppop.FanxingQueryV3Result result) {
        com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult room =
                result == null ? null : result.getValidOneResult();
        if (room == null || !room.isValid()) {
            return null;
        }
        AdRecord record = new AdRecord();
        record.adId = room.roomId;
        record.uniqueKey = room.roomId;
        record.key = room.requestSongName;
        record.title = !TextUtils.isEmpty(room.text) ? room.text : room.nickName;
        record.subtitle = room.songName;
        record.imageUrl = !TextUtils.isEmpty(room.coverUrl) ? room.coverUrl : room.imageUrl;
        return record;
    }

    /** The name the show statistic reports: the record's title, else its ad id. */
    public static String getStatName(AdRecord record) {
        if (record == null) {
            return "";
        }
        return !TextUtils.isEmpty(record.title) ? record.title : String.valueOf(record.adId);
    }

    /** The extra of the show statistic: "adId:type:uniqueKey". */
    public static String getStatExtra(AdRecord record) {
        if (record == null) {
            return "";
        }
        return record.adId + ":" + record.type + ":" + (record.uniqueKey == null ? "" : record.uniqueKey);
    }

    /** Opens the record's target; a record without one does nothing. */
    public static void handleClick(AdRecord record) {
        if (record == null || TextUtils.isEmpty(record.jumpUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.jumpUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGCommonApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
