/*
 * Decides whether a batch of songs shares one charged id, and whether an album's tag id is on a
 * comma-separated list read from ConfigManager. getCommonSongId walks the wrappers and returns the
 * shared id only when every non-null one is charged and carries the same non-empty id. isFeeSongId
 * looks up the album's tag through ProgramTagDao and passes the tag id as text to containsFeeId,
 * which compares it with the entries held in configFeeIds.
 */
package com.zaltatro.framework.musicfees.task;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.feeswitch.RadioAlbumTag;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program.ProgramTagDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.HashSet;

/**
 * 专辑和歌曲信息相关工具.
 */
public class FeeSongHelper {

    private static final String[] feeTypeCodes = new String[] {"906", "932", "933"};
    /**
     * Read once when the class loads, so later changes to the config value are not seen here; it
     * is null when the config value is empty.
     */
    private static String[] configFeeIds = splitList(ConfigManager.getInstance().getValue(AppConstants.FEE_TAG_IDS));

    /**
     * 获取所有歌曲共同的id。存在不满足条件的歌曲、没有id的歌曲或id不一致时返回0。
     */
    public static long getCommonSongId(KGMusicWrapper[] wrappers) {
        if (!CollectionUtils.isNotEmpty(wrappers)) {
            return 0;
        }
        HashSet<String> idSet = new HashSet<String>();
        String id = null;
        // Stays true only while every non-null song seen so far is charged and has the one shared
        // id; an uncharged song, an empty id or a second distinct id ends the loop.
        boolean noFeeSongFound = true;
        for (KGMusicWrapper wrapper : wrappers) {
            if (wrapper == null) {
                continue; //跳过空的歌曲
            }
            if (PurchaseUtils.isCharged(wrapper.getChargeInfo())) {
                id = wrapper.getCommonId();
                if (TextUtils.isEmpty(id)) { //存在没有id的歌曲
                    noFeeSongFound = false;
                    break;
                } else {
                    idSet.add(id);
                    if (idSet.size() > 1) { //存在非同一id的歌曲
                        noFeeSongFound = false;
                        break;
                    }
                }
            } else {
                noFeeSongFound = false;
                break;
            }
        }
        // For charged ids "12" and "12" the result is 12; for "12" and "13" the set reaches two
        // entries and the result is 0.
        if (noFeeSongFound) {
            return StringUtils.parseLong(id, 0L);
        }
        return 0;
    }

    private static String[] splitList(String list) {
        if (TextUtils.isEmpty(list)) {
            return null;
        }
        // Pieces are not trimmed, so a value of "12, 13" yields " 13", which containsFeeId will
        // not match against "13".
        return list.split(",");
    }
    /**
     * 判断专辑的tagId是否在配置的id列表中.
     */
    public static boolean isFeeSongId(long commenId) {
        if (commenId <= 0) {
            return false;
        }
        RadioAlbumTag tag = ProgramTagDao.queryByAlbumId(commenId);
        if (tag != null && tag.getTagId() > 0) {
            return containsFeeId(String.valueOf(tag.getTagId()));
        }
        return false;
    }

    /**
     * 判断id是否在配置的id列表中.
     */
    public static boolean containsFeeId(String id) {
        if (!TextUtils.isEmpty(id) && CollectionUtils.isNotEmpty(configFeeIds)) {
            for (String _id : configFeeIds) {
                // Matching ignores letter case but otherwise needs the exact text of a list entry.
                if (id.equalsIgnoreCase(_id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
