/*
 * Maps comment page and ad data to the fixed text labels used in statistics events, and builds the
 * comment share statistic. The ad helpers work as a chain: getAdTypeLabel turns the ad type into a
 * label, and getAdTitleOrLink uses that label to choose whether the ad's title or its link goes
 * with it.
 */
package com.zaltatro.android.app.player.comment.data;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CmtDynamicAd;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class CommentStatUtil {
    /**
     * Six known keys, one of them "subject", map to fixed labels. An empty, null or unknown key
     * gives "其他". The index values are only a step between the switch and the returned label.
     */
    public static String getSongTypeLabel(String str) {
        if (!TextUtils.isEmpty(str)) {
            int index = -1;
            switch (str) {
                case "db3664c219a6e350b00ab08d7f723a79":
                    index = 1;
                    break;
                case "subject":
                    index = 5;
                    break;
                case "fc4be23b4e972707f36b8a828a93ba8a":
                    index = 0;
                    break;
                case "94f1792ced1df89aa68a7939eaf2efca":
                    index = 2;
                    break;
                case "137f95631b6c93ca635718c0aaa86845":
                    index = 4;
                    break;
                case "ca53b96fe5a1d9c22d71c8f522ef7c4f":
                    index = 3;
                    break;
                default:
                    break;
            }
            if (index == 0) {
                return "音频";
            }
            if (index == 1) {
                return "视频";
            }
            if (index == 2) {
                return "专辑";
            }
            if (index == 3) {
                return "歌单";
            }
            if (index == 4) {
                return "音效";
            }
            if (index == 5) {
                return "话题";
            }
        }
        return "其他";
    }
    /**
     * Returns a two-element array: the type label, then the title or link. Either element may be
     * null; for a null ad, both are.
     */
    public static String[] getAdLabels(CmtDynamicAd cmtDynamicAd) {
        String adTypeLabel = getAdTypeLabel(cmtDynamicAd);
        return new String[]{adTypeLabel, getAdTitleOrLink(cmtDynamicAd, adTypeLabel)};
    }
    public static String getAdTypeLabel(CmtDynamicAd cmtDynamicAd) {
        if (cmtDynamicAd == null) {
            return null;
        }
        String type = cmtDynamicAd.getType();
        if (!TextUtils.isEmpty(type)) {
            int index = -1;
            // The hash code check only narrows the candidates and equals confirms the match, so a
            // different string with the same hash code still falls through to null.
            int hashCode = type.hashCode();
            if (hashCode != -1867885268) {
                if (hashCode != 3277) {
                    if (hashCode == 97740836 && type.equals("h5ugc")) {
                        index = 1;
                    }
                } else if (type.equals("h5")) {
                    index = 0;
                }
            } else if (type.equals("subject")) {
                index = 2;
            }
            if (index == 0) {
                return "其他";
            }
            if (index == 1) {
                return "ugc标签";
            }
            if (index == 2) {
                return "话题";
            }
        }
        // Types other than "h5", "h5ugc" and "subject", or an empty type, give null.
        return null;
    }
    /**
     * Reads the label back. "ugc标签" and "话题" return the ad title, "其他" returns the link only when
     * it is non-empty, and any other or empty label gives null. So an "h5" ad yields its link and
     * a "subject" ad its title.
     */
    public static String getAdTitleOrLink(CmtDynamicAd cmtDynamicAd, String str) {
        if (cmtDynamicAd == null || TextUtils.isEmpty(str)) {
            return null;
        }
        int index = -1;
        int hashCode = str.hashCode();
        if (hashCode != 666656) {
            if (hashCode != 1149019) {
                if (hashCode == 112072744 && str.equals("ugc标签")) {
                    index = 0;
                }
            } else if (str.equals("话题")) {
                index = 1;
            }
        } else if (str.equals("其他")) {
            index = 2;
        }
        if (index == 0 || index == 1) {
            return cmtDynamicAd.getTitle();
        }
        if (index != 2 || TextUtils.isEmpty(cmtDynamicAd.getLink())) {
            return null;
        }
        return cmtDynamicAd.getLink();
    }
    /**
     * Fills a COMMENT_STAT trace with the page type label, svar1 from str2 and the hash from str3.
     * Only for the key labelled "音频", and only when content is present, does it add the mix id
     * and, if str3 is empty, take the content's hash instead.
     */
    public static StatisticsEvent createShareStat(CommentContentEntity commentContentEntity, String str, String str2, String str3) {
        StatisticsEvent setSh = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_STAT).setSty(getSongTypeLabel(str)).setSvar1(str2).setSh(str3);
        if (TextUtils.equals("fc4be23b4e972707f36b8a828a93ba8a", str) && commentContentEntity != null) {
            setSh.setScidAlbumid(commentContentEntity.getMixId());
            if (TextUtils.isEmpty(str3)) {
                setSh.setSh(commentContentEntity.getHash());
            }
        }
        // The hash is upper-cased last, so a hash from either source ends up as, for example,
        // "ABC" rather than "abc". An empty hash is left alone.
        if (!TextUtils.isEmpty(setSh.getSh())) {
            setSh.setSh(setSh.getSh().toUpperCase());
        }
        return setSh;
    }
}
