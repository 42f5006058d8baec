/*
 * Builds the card data shown for a match and returns null when the item is null or has no song
 * name. The room id, when present, is parsed with Long.parseLong, so a non-numeric value throws
 * NumberFormatException, and validResult must be non-null. When the user's chosen name equals or
 * contains the song name, the subtitle uses the first format with a truncated nickname; otherwise
 * it uses the second format with rnd in whole minutes. matchType 1 changes only whether the title
 * is normalized, and only in the first case.
 */
package com.zaltatro.android.mv.fanxing;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.common.R;
import com.zaltatro.common.fxdialog.model.FxDialogModel;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

public class MvMatchInfoBuilder {

    public static FanxingCardData buildMatchInfo(Resources resources, FanxingValidResult validResult,
                                                 String userChooseSn, FxDialogModel.MatchItem item, long rnd) {
        userChooseSn = userChooseSn == null ? "" : userChooseSn;
        if (item != null && !TextUtils.isEmpty(item.songName)) {
            FanxingCardData matchInfo = new FanxingCardData();
            if (!TextUtils.isEmpty(validResult.roomId)) {
                matchInfo.setRoomId(Long.valueOf(Long.parseLong(validResult.roomId)));
            }
            matchInfo.setCoverUrl(validResult.coverUrl);
            // For example, a chosen name "Song A (Live)" contains the song name "Song A", so it
            // takes this branch; a null chosen name has already become "" and matches only an
            // empty song name, which cannot reach here.
            if (TextUtils.equals(userChooseSn, item.songName)
                    || (!TextUtils.isEmpty(userChooseSn) && !TextUtils.isEmpty(item.songName) && userChooseSn.contains(item.songName))) {
                if (item.matchType == 1) {
                    matchInfo.setTitle(SongNameNormalizer.normalize(item.songName));
                    matchInfo.setSubtitle(String.format(resources.getString(R.string.kg_mv_matcher_1), truncateText(validResult.nickName),
                            SongNameNormalizer.normalize(item.songName)));
                } else {
                    matchInfo.setTitle(item.songName);
                    matchInfo.setSubtitle(String.format(resources.getString(R.string.kg_mv_matcher_1), truncateText(validResult.nickName),
                            SongNameNormalizer.normalize(item.songName)));
                }
            } else {
                if (item.matchType == 1) {
                    matchInfo.setTitle(item.songName);
                    // rnd is divided down to whole minutes with a floor of 1. For example, 150000
                    // gives 2, and 30000 gives 0, which is raised to 1.
                    int num = (int) (rnd / (60 * 1000L));
                    num = Math.max(num, 1);
                    matchInfo.setSubtitle(String.format(resources.getString(R.string.kg_mv_matcher_2), String.valueOf(num),
                            SongNameNormalizer.normalize(userChooseSn)));
                } else {
                    matchInfo.setTitle(item.songName);
                    int num = (int) (rnd / (60 * 1000L));
                    num = Math.max(num, 1);
                    matchInfo.setSubtitle(String.format(resources.getString(R.string.kg_mv_matcher_2), String.valueOf(num),
                            SongNameNormalizer.normalize(userChooseSn)));
                }
            }
            return matchInfo;
        }
        return null;
    }

    /**
     * Returns the nickname unchanged when truncating it to 5 leaves it equal; otherwise it returns
     * the truncated text followed by "...". A null nickname throws NullPointerException at equals.
     */
    private static String truncateText(String orig) {
        if (orig.equals(StringUtils.truncate(orig, 5))) {
            return orig;
        }
        return StringUtils.truncate(orig, 5).concat("...");
    }
}
