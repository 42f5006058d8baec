/*
 * Decides whether the current user may use an item. Listen-book items go by listen-book VIP
 * status, other items by the paid-user flag, and songs by their fee data.
 */
package com.zaltatro.common.feeswitch;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;

/**
 * 音乐/听书收费检查类
 */
public class MusicFeeChecker {
    /**
     * @param isListenBook list的item是否是听书类型
     */
    public static boolean isListenBookAvailable(boolean isListenBook) {
        if (isListenBook) {
            return ListenBookVipUtils.isListenBookVip();
        }

        return UserPrefs.isPaidUser();
    }

    public static boolean isSongAvailable(SongInfo2 songInfo) {
        // Paid-type songs are judged by the album-privilege bits (mask 0x12), and all others by
        // MusicFeeUtils.hasPlayPrivilege.
        if (PurchaseUtils.isPaidType(songInfo)) {
            return MusicTypeFlags.hasAlbumFlagOf(songInfo);
        } else {
            return MusicFeeUtils.hasPlayPrivilege(songInfo);
        }
    }
}
