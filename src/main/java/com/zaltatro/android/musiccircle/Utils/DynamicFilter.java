/*
 * Removes unusable feed entries from a list in place. An entry is dropped if it has no real
 * content and no advertisement, or if its list item type is 20 and the song data it needs is
 * incomplete.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤无效的动态数据
 */

public class DynamicFilter {

    public static void filterInvalidEntities(List<DynamicEntity> in) {
        if (in == null || in.isEmpty()) {
            return;
        }

        // Matches are collected first and removed after the loop, because removing from the list
        // while iterating it with for-each would throw ConcurrentModificationException.
        List<DynamicEntity> delete = new ArrayList<>();
        for (DynamicEntity entity : in) {
            if (TextUtils.isEmpty(entity.jsonContent) || TextUtils.equals("{}", entity.jsonContent.trim())
                    || (TextUtils.isEmpty(entity.dt) && TextUtils.isEmpty(entity.altContent))) {
                // An entry with an advertisement survives the empty-content test and still goes
                // through the type check below.
                if (entity.getDynamicAdvertizement() == null) {
                    delete.add(entity);
                    continue;
                }
            }
            ListEntry item = DynamicEntityHelper.toItem(entity);
            if (item != null && item.getType() == 20) {  // 类型20需校验歌曲信息
                if (entity.dynamicMusicTweet == null) {
                    delete.add(entity);
                    continue;
                } else {
                    if (TextUtils.isEmpty(entity.dynamicMusicTweet.getSongName()) || TextUtils.isEmpty(entity.dynamicMusicTweet.getSingerName())) {
                        delete.add(entity);
                        continue;
                    }

                    // A type-20 entry needs a song name, a singer, and at least one of song hash
                    // or mix id; for example, a hash with no mix id passes, but neither one fails.
                    if (TextUtils.isEmpty(entity.dynamicMusicTweet.getSongHash()) && TextUtils.isEmpty(entity.dynamicMusicTweet.getMixId())) {
                        delete.add(entity);
                        continue;
                    }
                }
            }
        }

        in.removeAll(delete);
    }
}
