/*
 * Answers fee and playability questions through static methods. Gate checks combine a feature
 * switch with forbidden-play and forbidden-quality verdicts. Lossless detection uses the file
 * extension or quality level, or exports and probes an encrypted file. Bit tests on a HashConfig
 * are combined by resolveFeeState and getFeeStatus into a numeric fee state. It also keeps the
 * play parameters from the last setPlayParams call in static fields, and can start a single-song
 * fee check for the current playback item.
 */
package com.zaltatro.framework.musicfees.check;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.musicfees.mediastore.entity.HashConfig;
import com.zaltatro.common.player.kgplayer.AudioInfoParser;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;

public class FeeCheckHelper {
	/**
	 * Static play parameters shared by every caller; they hold whatever the most recent
	 * setPlayParams call stored.
	 */
	public static int playType;
	public static int sourceType;
	public static int listMode;
	public static int fromType;
	public static boolean autoPlay;
	public static KGSong currentSong;
	public static KGFile currentFile;
	public static String currentPath;


	/**
	 * Overwrites all eight shared fields in one unsynchronised call, so values from two callers
	 * are never merged and the last call wins.
	 */
	public static void setPlayParams(KGSong song, KGFile file, int plyt, String path, int from, int source, int mode, boolean auto) {
		currentSong = song;
		currentFile = file;
		playType = plyt;
		currentPath = path;
		fromType = from;
		sourceType = source;
		listMode = mode;
		autoPlay = auto;
	}
	
	/**
	 * The player found the song playing without fee information: its fee check runs now, and
	 * its answer goes to the screen's fee handling (the activity's MusicFeesDelegate), which
	 * shows what the song asks for.
	 */
	public static void check(Activity activity) {
		KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
		// With no current playback item, or a screen without fee handling to receive the answer,
		// the check is skipped.
		if (wrapper == null || !(activity instanceof AbsBaseActivity)) {
			return;
		}
		KGSong song = PlaybackServiceUtil.getCurKGSong();
		// A song already carrying fee info needs no new check; a null song does not stop the
		// check, which then runs for the wrapper.
		if (song != null && !TextUtils.isEmpty(song.getFeeInfo())) {
			return;
		}
		MusicFeesLauncher.startSingleFees(wrapper, ((AbsBaseActivity) activity).getMusicFeesDelegate());
	}

	/*
	 * 判断文件是否支持播放
	 */
	public static boolean canPlayWithQuality(String hash, int quality, int feeType, int bitRate) {
		boolean func_player_enable_mobilemusic = FeeGate.isEnabled();
		if (!func_player_enable_mobilemusic) {
			return false;
		}
		// Reached only when the gate is on, so the result below reduces to play allowed and
		// quality allowed for this bitRate.
		boolean s_player_play = !MusicFeesChecker2.isPlayForbidden();
		boolean s_player_quality = !MusicFeesChecker2.isQualityForbidden(bitRate);
		return func_player_enable_mobilemusic && s_player_quality && s_player_play; 
	}
	
	/**
	 * 是否支持播放的判断
	 */
	public static boolean canPlay(boolean s_player_quality) {
		// Same gate as canPlayWithQuality, except the caller supplies the quality verdict instead
		// of a bit rate.
		boolean func_player_enable_mobilemusic = FeeGate.isEnabled();
		if (!func_player_enable_mobilemusic) {
			return false;
		}
		boolean s_player_play = !MusicFeesChecker2.isPlayForbidden();
		return func_player_enable_mobilemusic && s_player_quality && s_player_play; 
	}
	
	/**
	 * 歌曲无损的标志
	 */
	public static boolean isLossless(KGFile file) {
		if (file == null || TextUtils.isEmpty(file.getFilePath())) {
			return false;
		}
		// The suffix test lowercases the path, so song.FLAC matches; these cheap name and quality
		// tests run before any file work.
		if (file.getFilePath().toLowerCase().endsWith("flac") || 
				file.getFilePath().toLowerCase().endsWith("kgma") || 
				file.getFilePath().toLowerCase().endsWith("ape") || 
				file.getQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
			return true;
		}else if (FileUtils2.isEncryptedFile(file.getFilePath())) {
			File outputFolder = new File(StoragePaths.mixesRingTempDir);
			outputFolder.mkdirs();
			String outputfilePath = DownloadManager2.exportFile(file.getFilePath(), outputFolder.getPath(), StoragePaths.tempFileSuffix);
			String type = detectAudioFormat(outputfilePath);
			FileUtils2.deleteFile(outputfilePath);
			// Only flac or ape count as lossless here, so the mp3 default that detectAudioFormat
			// gives an unparsable copy yields false.
			if (TextUtils.equals(type, "flac") || TextUtils.equals(type, "ape")) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Reloads the file record by its path through FileUtils2.loadFile and judges that record; a
	 * null record gives false through isLossless.
	 */
	public static boolean isLosslessByPath(KGFile file) {
		if (file == null) {
			return false;
		}
		return isLossless(FileUtils2.loadFile(file.getFilePath()));
	}
	
	/**
	 * 判断歌曲文件的类型
	 */
	private static String detectAudioFormat(String filePath) {
		// An empty path yields an empty string, unlike the mp3 default used when parsing gives no
		// format.
		if (TextUtils.isEmpty(filePath))
			return "";
		AudioInfo audioInfo = AudioInfoParser.getInstance().parse(filePath);
		if (audioInfo != null) {
			String format = audioInfo.getFormat();
			if (!TextUtils.isEmpty(format)) {
				// an unrecognised format is returned as reported
				String f_type = format;
				// The first substring match wins: a format of M4A/AAC becomes m4a, and FLAC
				// becomes flac.
				if (format.toLowerCase().indexOf("mp3") >= 0) {
					f_type = "mp3";
				} else if (format.toLowerCase().indexOf("m4a") >= 0) {
					f_type = "m4a";
				} else if (format.toLowerCase().indexOf("aac") >= 0) {
					f_type = "aac";
				} else if (format.toLowerCase().indexOf("wav") >= 0) {
					f_type = "wav";
				} else if (format.toLowerCase().indexOf("flac") >= 0) {
					f_type = "flac";
				} else if (format.toLowerCase().indexOf("ape") >= 0) {
					f_type = "ape";
				}
				return f_type;
			}
		}
		return "mp3";
	}

	/********************** 根据标志位判断歌曲情况 ************************/
	/**
	 * 判断是否有付费标志位
	 */
	public static boolean hasAnyFeeFlag(HashConfig hashconfig) {
		// The flag tests here all dereference the config without a null check; only isFreeToPlay,
		// getFeeStatus and resolveFeeState guard null. Together the two tests amount to any of
		// step's three lowest bits being set.
		return hasSingleFeeFlag(hashconfig) || hasMultiFeeFlag(hashconfig);
	}

	/**
	 * 单曲付费标志
	 */
	public static boolean hasSingleFeeFlag(HashConfig hashconfig) {
		// Tests bit value 1 of step: step 5 gives 5 & 1 = 1, so true.
		return (hashconfig.getStep() & 1) > 0;
	}
	
	/**
	 * 专辑付费标志
	 */
	public static boolean hasMultiFeeFlag(HashConfig hashconfig) {
		// Tests bit values 2 and 4 together: step 4 gives 4 & 6 = 4, so true, while step 1 gives
		// 0, so false.
		return (hashconfig.getStep() & 6) > 0;
	}
	
	/**
	 * 购买锁标志
	 */
	public static boolean isPurchaseLocked(HashConfig hashconfig) {
		// && binds before ||. It is locked when shift has bit 0x20 and factor is 3, or when
		// shift's lowest bit is set regardless of factor; shift 0x21 with factor 0 gives true.
		return (hashconfig.getShift() & 0x20) > 0 && hashconfig.getFactor() == 3 || (hashconfig.getShift() & 1) == 1;
	}
	
	/**
	 * 下载锁标志
	 */
	public static boolean isDownloadBlocked(HashConfig hashconfig) {
		// Blocked when bit value 2 of seed is clear: seed 3 gives 2, so not blocked, while seed 1
		// gives 0, so blocked.
		return (hashconfig.getSeed() & 2) == 0;
	}
	
	/**
	 * 有特殊处理的标志
	 */
	public static boolean hasSpecialFee(HashConfig hashconfig) {
		return hashconfig.getCount() > 0;
	}
	
	/**
	 * 是否是免费歌曲
	 */
	public static boolean isFreeToPlay(HashConfig hashconfig) {
		if (hashconfig == null) {
			return false;
		}
		boolean result = false;
		// Free when count is not positive, or when step and size are both zero even with a
		// positive count; count 2, step 0, size 0 gives true.
		if (!hasSpecialFee(hashconfig) || (hashconfig.getStep() == 0 && hashconfig.getSize() == 0)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 歌曲付费情况
	 */
	@Deprecated
	public static int getFeeStatus(HashConfig hashconfig) {
		// 4 marks a null config or a non-positive count, outside the 0 to 3 range of
		// resolveFeeState.
		if (hashconfig == null) {
			return 4;
		}
		if (hashconfig.getCount() > 0) {
			// hashconfig is non-null here, so the result is 1, 2 or 3, never 0.
			return resolveFeeState(hashconfig);
		} else {
			return 4;
		}
	}
	
	/**
	 * 根据歌曲标志 判断歌曲付费情况
	 * @return 1、不花钱 2、包月免费 3、收费 0、没有状态
	 */
	public static int resolveFeeState(HashConfig hashconfig) {
		// Stays 0 only for a null config. The second test groups as (mode 0 and download not
		// blocked) or (mode 1 and no fee flag) for state 2; for example strict mode, mode 0, seed
		// 2 gives 2, while mode 1 with step 1 gives 3.
		int i = 0;
		if (hashconfig != null) {
			// Calls the same-package MusicFeeUtils by full name, not the imported one; in strict
			// mode a free song still goes on to the paid tests.
			if (isFreeToPlay(hashconfig) && !com.zaltatro.framework.musicfees.check.MusicFeeUtils.isStrictMode()) {
				i = 1;
			} else
			if (com.zaltatro.framework.musicfees.check.MusicFeesChecker.getFeeMode() == 0 && !isDownloadBlocked(hashconfig)
					|| com.zaltatro.framework.musicfees.check.MusicFeesChecker.getFeeMode() == 1 && !hasAnyFeeFlag(hashconfig))
				i = 2;
			else
				i = 3;
		}
		return i;
	}
}
