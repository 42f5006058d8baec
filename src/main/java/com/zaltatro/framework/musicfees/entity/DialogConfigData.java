/*
 * Holds the switches that shape a fee dialog: whether the song may auto-play, whether tapping
 * outside closes the dialog, and whether the listen-part and play-ad buttons appear. updateConfig
 * reads the remote fee config through FeeConfigManager. It resolves each switch by matching the
 * last digit of the user id against a comma-separated list, then loads the singer-name and
 * source-type filter sets. shouldShowPlayAd combines the resolved play-ad switch, the caller's
 * supportPlayAd flag and those sets for one song. Until updateConfig has run, canShowPlayAdBtn is
 * false, so shouldShowPlayAd returns false.
 */
package com.zaltatro.framework.musicfees.entity;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKey;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;
import com.zaltatro.framework.tasksys.entity.CouponTask;

import java.util.HashSet;

public class DialogConfigData {
    private boolean canAutoPlaySong;
    private boolean canCancelClickOutSide;
	private boolean canShowListenPartBtn;
	private boolean canShowPlayAdBtn;

	// 歌手名单
	private FeeConfigKey singerNameKey = new FeeConfigKey("multiplatform_vip_text_play_ad_singer_name");
	// 歌曲信源
	private FeeConfigKey songSourceKey = new FeeConfigKey("multiplatform_vip_text_play_ad_song_source");

	/**
	 * Filter sets filled by updateConfig; entries are only added, never cleared, so a name or
	 * source dropped from the config stays in effect for the life of this instance.
	 */
	private HashSet<String> singerNames = new HashSet<>();
	private HashSet<String> songSources = new HashSet<>();

	public boolean getCanAutoPlaySong() {
        return canAutoPlaySong;
    }

    public boolean getCanCancelClickOutSide() {
        return canCancelClickOutSide;
    }

	public boolean getCanShowListenPartBtn() {
		return canShowListenPartBtn;
	}

	// 是否支持播放广告，默认是false
	private boolean supportPlayAd = false;
	/**
	 * shouldShowPlayAd 方法调用的时候，需要根据当前歌曲的歌手和信源进行实时判断
	 */
	public boolean shouldShowPlayAd(String singerName, int sourceType) {
		// The button needs both the config switch and the caller's supportPlayAd; after that,
		// either a singer match or a source match turns it off. Example: singerName "A、B" with "B"
		// in singerNames returns false.
		boolean shouldShowPlayAd = canShowPlayAdBtn && supportPlayAd;
		if (shouldShowPlayAd) {
			//根据歌手名判断
			shouldShowPlayAd = !matchSingerName(singerName);
		}
		if (shouldShowPlayAd) {
			//根据信源判断
			shouldShowPlayAd = !matchSongSource(sourceType);
		}
		return shouldShowPlayAd;
	}

	//根据信源判断
	private boolean matchSongSource(int sourceType) {
		// An empty set means no source is filtered.
		if (songSources.isEmpty()) {
			return false;
		}
		// Sources are stored as strings, so sourceType 3 matches the entry "3" but not "03".
		return songSources.contains(String.valueOf(sourceType));

	}

	// 根据歌手名判断是否需要过滤
	private boolean matchSingerName(String singerName) {
		if (DebugLog.isDebug) {
			DebugLog.log("DialogConfigData", "matchSingerName singername:" + singerName);
		}
		if (TextUtils.isEmpty(singerName)) {
			return false;
		}
		boolean matched = false;
		// Several singers in one name are joined by "、"; each part is checked on its own and one
		// hit is enough. Empty parts such as the middle of "A、、B" are skipped.
		String[] names = singerName.split("、");
		if (names != null && names.length > 0) {
			for (String name : names) {
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				if (singerNames.contains(name)) {
					matched = true;
					break;
				}
			}
		}
		if (DebugLog.isDebug) {
			DebugLog.log("DialogConfigData", "matchSingerName:" + matched);
		}
		return matched;
	}

	public void setSupportPlayAd(boolean supportPlayAd) {
		this.supportPlayAd = supportPlayAd;
	}

	public CouponTask.SimpleTask getAdCouponSimpleTask() {
		return mAdCouponSimpleTask;
	}

	public void setAdCouponSimpleTask(CouponTask.SimpleTask adCouponSimpleTask) {
		this.mAdCouponSimpleTask = adCouponSimpleTask;
	}

	private CouponTask.SimpleTask mAdCouponSimpleTask;

    /**
     * Fills every switch from the current config; the play-ad switch is then forced off when
     * ContentLabelManager reports a match for content label 22, even if the user's id digit is
     * listed.
     */
    public void updateConfig(){
        canAutoPlaySong = resolveAutoPlaySong();
        canCancelClickOutSide = resolveCancelClickOutSide();
		canShowListenPartBtn = resolveListenPartBtn();
		canShowPlayAdBtn = resolvePlayAdBtnEnabled();
		if (canShowPlayAdBtn) {
			if (DebugLog.isDebug) {
				DebugLog.log("DialogConfigData", "canShowPlayAdBtn:true");
			}
			if (ContentLabelManager.getInstance().matchesContent(22)) {
				if (DebugLog.isDebug) {
					DebugLog.log("DialogConfigData", "strenDialogPlayAdBtnSwitch:false");
				}
				canShowPlayAdBtn = false;
			} else {
				if (DebugLog.isDebug) {
					DebugLog.log("DialogConfigData", "strenDialogPlayAdBtnSwitch:true");
				}
			}
		} else {
			if (DebugLog.isDebug) {
				DebugLog.log("DialogConfigData", "canShowPlayAdBtn:false");
			}
		}
		// The filter sets are refreshed last; repeated calls only add entries to them.
		updatesingerNameKey();
		updateSongSourceHashSet();

    }

	private void updatesingerNameKey() {
		String singerName = FeeConfigManager.getInstance().getValue(singerNameKey);
		if (DebugLog.isDebug) {
			DebugLog.log("DialogConfigData", "updatesingerNameKey:" + singerName);
		}
		if (TextUtils.isEmpty(singerName)) {
			return;
		}
		// The config lists singer names separated by ";", unlike the "、" that joins names within
		// one song.
		String[] names = singerName.split(";");
		if (names != null && names.length > 0) {
			for (String name: names) {
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				singerNames.add(name);
			}
		}
	}

	private void updateSongSourceHashSet() {
		String songSourceS = FeeConfigManager.getInstance().getValue(songSourceKey);
		if (DebugLog.isDebug) {
			DebugLog.log("DialogConfigData", "updateSongSourceHashSet:" + songSourceS);
		}
		if (TextUtils.isEmpty(songSourceS)) {
			return;
		}
		// A value without ";" is taken whole as one entry; otherwise empty pieces are dropped, so
		// "1;;5" gives {"1", "5"}.
		if(songSourceS.contains(";")){
			String[] songSources = songSourceS.split(";");
			if (songSources != null && songSources.length > 0) {
				for (String songSourceS1: songSources) {
					if (TextUtils.isEmpty(songSourceS1)) {
						continue;
					}
					this.songSources.add(songSourceS1);
				}
			}
		}else {
			songSources.add(songSourceS);
		}
	}

	@Override
	public String toString() {
		return "DialogConfigData{" +
				"canAutoPlaySong=" + canAutoPlaySong +
				", canCancelClickOutSide=" + canCancelClickOutSide +
				", canShowListenPartBtn=" + canShowListenPartBtn +
				", canShowPlayAdBtn=" + canShowPlayAdBtn +
				", supportPlayAd=" + supportPlayAd +
				", mAdCouponSimpleTask=" + mAdCouponSimpleTask +
				'}';
	}

	/**
	 * Reuses the cancel-outside rule, so auto-play and cancel-outside always hold the same value.
	 */
	private boolean resolveAutoPlaySong() {
		return resolveCancelClickOutSide();
	}
	private boolean resolveCancelClickOutSide() {
		String value = FeeConfigManager.getInstance().getValue(FeeConfigKeys.AD_SAMPLING_TOUCH_CANNOT_CANCEL);
		boolean matchedRule = matchesLastIdRule(value);
		//用户命中range并且config被打开,弹窗不可点击外面关闭
		if (matchedRule) {
			return false;
		} else {
			return true;
		}
	}
	private boolean resolveListenPartBtn() {
		String value = FeeConfigManager.getInstance().getValue(FeeConfigKeys.AD_SAMPLING_SHOW_LISTEN_PART_BTN);
		return matchesLastIdRule(value);
	}
	/**
	 * Static and public, so it can be called without an instance; it skips the content-label check
	 * that updateConfig applies afterwards.
	 */
	public static boolean resolvePlayAdBtnEnabled() {
		String value = FeeConfigManager.getInstance().getValue(FeeConfigKeys.AD_SAMPLING_SHOW_PLAY_AD_BTN);
		if (DebugLog.isDebug) {
			DebugLog.log("DialogConfigData", "canShowPlayAdBtn:" + value);
		}
		return matchesLastIdRule(value);
	}

	// 配置为逗号分隔的用户id尾号列表，命中当前用户id尾号时返回true
	private static boolean matchesLastIdRule(String value) {
		if (TextUtils.isEmpty(value)) {
			if (DebugLog.isDebug) {
				DebugLog.log("xyz-log-ad", "config 是空，都没匹配上");
			}
			return false;
		}
		// Entries are not trimmed, so in "3, 7" the second entry " 7" never matches.
		String[] splits = value.split(",");
		// Only the last decimal digit of the user id counts; id 12347 gives 7, which matches a
		// config of "3,7". Java's % keeps the sign, so a negative id yields a negative digit.
		long lastID = UserPrefs.getValidUserId() % 10;
		for (String split: splits) {
			if (DebugLog.isDebug) {
				DebugLog.log("xyz-log-ad", "value:" + split + " lastID:" + lastID);
			}
			if (!TextUtils.isEmpty(split) && split.equals(String.valueOf(lastID))) {
				if (DebugLog.isDebug) {
					DebugLog.log("xyz-log-ad", split + "匹配上");
				}
				return true;
			}
		}
		return false;
	}
}
