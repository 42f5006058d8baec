/*
 * Static helpers for the limited-free state of songs. They combine the exclusive flag in the
 * playing song's trans param, today's prompt state and the purchase records in
 * KubiBuyRecordManager. They also send the broadcast that asks listeners to refresh, and recognise
 * it when it arrives.
 */
package com.zaltatro.framework.musicfees.limitedfree;

import android.content.Intent;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class LimitedFreeUtil {

  public static boolean isRefreshIntent(Intent intent) {
    // The extra tells this refresh apart from other broadcasts on the same action; a missing extra
    // reads as false.
    return intent != null && intent.getBooleanExtra("refresh_limited_free_falg", false);
  }

  public static void sendRefreshBroadcast() {
    Intent intent = new Intent("com.zaltatro.android.music.listen_part_changed");
    intent.putExtra("refresh_limited_free_falg", true);
    BroadcastHelper.send(intent);
  }

  /**
   * Sends for any flagged song, without checking whether it was bought.
   */
  public static void refreshIfLimitedFree() {
    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
    if (wrapper != null && MusicFeeUtils.isExclusiveFlagSet(wrapper.getTransParam())) {
      LimitedFreeUtil.sendRefreshBroadcast();
    }
  }

  public static boolean isCurrentLimitedFree() {
    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
    if (wrapper == null) {
      return false;
    }

    // Limited free means flagged, not bought by the current user, and hasPromptedToday true; with
    // no playing song the result is false.
    return MusicFeeUtils.isExclusiveFlagSet(wrapper.getTransParam()) && !isCurrentBought(wrapper) && MusicFeeUtils.hasPromptedToday();
  }

  /** The same rule as isCurrentLimitedFree, for the given song. */
  public static boolean isLimitedFree(KGMusicWrapper wrapper) {
    return wrapper != null && MusicFeeUtils.isExclusiveFlagSet(wrapper.getTransParam()) && !isCurrentBought(wrapper) && MusicFeeUtils.hasPromptedToday();
  }

  /**
   * Signed-out users have no record, so the result is false; otherwise the in-memory records for
   * the current user id decide.
   */
  public static boolean isCurrentBought(KGMusicWrapper wrapper) {
    if (wrapper == null || !UserPrefs.hasValidUser()) {
      return false;
    }

    return KubiBuyRecordManager.getInstance().isBought(UserPrefs.getValidUserId(), wrapper.getMixId(), wrapper.getHash());
  }

  /**
   * Each isBought overload ends here; a null argument to an overload gives false.
   */
  public static boolean isBought(long mixId, String hash) {
    if (!UserPrefs.hasValidUser()) {
      return false;
    }
    return KubiBuyRecordManager.getInstance().isBought(UserPrefs.getValidUserId(), mixId, hash);
  }

  public static boolean isBought(KGFile kgFile) {
    if (kgFile == null) {
      return false;
    }
    return LimitedFreeUtil.isBought(kgFile.getMixId(), kgFile.getHash());
  }

  public static boolean isBought(SongInfo2 songInfo2) {
    if (songInfo2 == null) {
      return false;
    }

    return LimitedFreeUtil.isBought(songInfo2.getMixId(), songInfo2.getHash());
  }

  public static boolean isBought(KGSong kgSong) {
    if (kgSong == null) {
      return false;
    }

    return LimitedFreeUtil.isBought(kgSong.getMixId(), kgSong.getHash());
  }
}
