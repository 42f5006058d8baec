/*
 * Maps a played item's page path and source path to a numeric fee-source code. getFeeSource
 * extracts the paths according to the item type, and resolveFeeSource routes them to one of three
 * resolvers: radio inner page, long-audio recent-play tabs, or local and collection sources. Each
 * resolver checks a fixed sequence of path patterns through PlaySourceMatcher and keeps the match
 * found furthest right in the source path. The radio resolvers turn their pick into a code through
 * toFeeCode, which appends a two-digit suffix to 10003. 10008 marks an empty or unmatched local
 * source, and 10003 marks no match in the radio resolvers.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class LongAudioFeeSource extends FeeSourceHelper {

	/**
	 * 用于统计播放来源
	 */
	public static int getFeeSource(Object obj) {
		// 收集需要的参数
		String pagePath = "";
		// Only KGMusicWrapper supplies a page path, so the page-code checks in resolveLocalSource
		// return false for other types. A null or unknown object leaves sourcePath empty and
		// results in 10008.
		String sourcePath = "";
		if (obj instanceof KGMusic) {
			sourcePath = ((KGMusic) obj).getPlaySource();
		} else if (obj instanceof KGFile) {
			sourcePath = ((KGFile) obj).getSourcePath();
		} else if (obj instanceof KGSong) {
			sourcePath = ((KGSong) obj).getSource();
		} else if (obj instanceof KGMusicWrapper) {
			KGMusicWrapper audio = (KGMusicWrapper) obj;
			pagePath = audio.getPagePath();
			sourcePath = audio.getSourcePath();
		}

		// 解析有效数据
		int result = resolveFeeSource(pagePath, sourcePath);
		if (DebugLog.enabled) {
			DebugLog.log("LongAudioPlaySourceUtils", "getLongAudioPlayFeeSource.result:" + result);
		}
		return result;
	}

	private static int resolveFeeSource(String pagePath, String sourcePath) {
		if (DebugLog.enabled) {
			DebugLog.log("LongAudioPlaySourceUtils", "getAudioObjFeeSource1:[" + pagePath + ", " + sourcePath + "]");
		}
		// An empty source short-circuits to 10008 before any pattern matching.
		if (TextUtils.isEmpty(sourcePath)) {
			return 10008;
		}
		// A source ending in 电台内页 is checked first, so it takes precedence over the recent-play
		// tab patterns.
		if (sourcePath.endsWith("电台内页")) {
			return resolveRadioSource(sourcePath);
		} else if (PlaySourceMatcher.isLongAudioSource(pagePath, sourcePath)) {
			return resolveRadioTabSource(sourcePath);
		} else {
			return resolveLocalSource(pagePath, sourcePath);
		}

	}

	/**
	 * 播放来源为相关tab
	 * 
	 * @param sourcePath
	 *            播放来源
	 */
	public static int resolveRadioTabSource(String sourcePath) {
		// foIndex starts at -1, so the first pattern found at any index wins.
		int fo = 0;
		int foIndex = -1;
		int tempIndex = PlaySourceMatcher.findRecentPlayIndex(sourcePath);
		// isBetterIndex needs a strictly greater index, so on a tie the earlier check keeps its
		// code.
		if (PlaySourceMatcher.isBetterIndex(tempIndex, foIndex)) {
			fo = toFeeCode(5);
			foIndex = tempIndex;
		}
		// 我的tab/电台icon/最近播放
		tempIndex = PlaySourceMatcher.findRecentPlayIconIndex(sourcePath);
		// For example, "我的tab/电台icon/最近播放" matches only this pattern, giving toFeeCode(7) =
		// 1000307.
		if (PlaySourceMatcher.isBetterIndex(tempIndex, foIndex)) {
			fo = toFeeCode(7);
			foIndex = tempIndex;
		}
		// 有声电台/精选/我的电台/最近播放、有声电台/我的电台
		tempIndex = PlaySourceMatcher.findRadioRecentIndex(sourcePath);
		if (PlaySourceMatcher.isBetterIndex(tempIndex, foIndex)) {
			fo = toFeeCode(1);
		}
		// toFeeCode results are positive, so fo is positive exactly when a pattern matched.
		if (fo > 0) {
			return fo;
		} else {
			return 10003;
		}
	}

	public static int resolveLocalSource(String pagePath, String sourcePath) {
		// Page-path codes are checked before the source path. For example, a page path of
		// "12,38:1" gives 10001.
		if (PlaySourceMatcher.isSourceCode38(pagePath)) {
			return 10001;
		}

		if (PlaySourceMatcher.isSourceCode25(pagePath)) {
			return 10002;
		}

		if (TextUtils.isEmpty(sourcePath)) {
			return 10008;
		}

		int fo = -1;
		// Purchased radio is the baseline; a later pattern replaces it only if it lies further
		// right in the source.
		int foIndex = PlaySourceMatcher.findPurchasedRadioIndex(sourcePath);
		if (foIndex >= 0) {
			fo = 10006;
		}

		int tempIndex = PlaySourceMatcher.findLocalRadioIndex(sourcePath);
		if (PlaySourceMatcher.isBetterIndex(tempIndex, foIndex)) {
			fo = 10007;
			foIndex = tempIndex;
		}

		tempIndex = PlaySourceMatcher.findCollectListIndex(sourcePath);
		if (PlaySourceMatcher.isBetterIndex(tempIndex, foIndex)) {
			fo = 10005;
			foIndex = tempIndex;
		}

		// fo stays -1 when nothing matched, which falls back to 10008.
		if (fo > 0) {
			return fo;
		} else {
			return 10008;
		}
	}

	/**
	 * 播放来源为电台中
	 * 
	 * @param sourcePath
	 *            播放来源
	 */
	public static int resolveRadioSource(String sourcePath) {
		// resolveFeeSource already rejects empty sources, but this public method can be called
		// directly.
		if (TextUtils.isEmpty(sourcePath)) {
			return 10008;
		}

		int fo = -1;
		int foIndex = PlaySourceMatcher.findRadioTabIndex(sourcePath);
		if (foIndex >= 0) {
			fo = toFeeCode(1);
		}

		int tempIndex = PlaySourceMatcher.findAudioBookVipIndex(sourcePath);
		// A plain > comparison behaves like isBetterIndex here: foIndex is never below -1, so a -1
		// result never wins.
		if (tempIndex > foIndex) {
			fo = toFeeCode(2);
			foIndex = tempIndex;
		}

		tempIndex = PlaySourceMatcher.findLocalRecommendIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(3);
			foIndex = tempIndex;
		}

		tempIndex = PlaySourceMatcher.findMyTabRadioIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(4);
			foIndex = tempIndex;
		}
		
		tempIndex = PlaySourceMatcher.findCollectRadioIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(6);
			foIndex = tempIndex;
		}

		tempIndex = PlaySourceMatcher.findHomeRecommendIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(8);
			foIndex = tempIndex;
		}

		// "搜索/" also matches inside "电台听书搜索/", and the larger of the two indexes is kept.
		tempIndex = PlaySourceMatcher.findSearchRadioIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(9);
			foIndex = tempIndex;
		}

		tempIndex = PlaySourceMatcher.findDiscoverFlowIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(10);
			foIndex = tempIndex;
		}

		tempIndex = PlaySourceMatcher.findSimilarIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(11);
			foIndex = tempIndex;
		}
		tempIndex = PlaySourceMatcher.findShareIndex(sourcePath);
		if (tempIndex > foIndex) {
			fo = toFeeCode(12);
			foIndex = tempIndex;
		}

		// For example, "有声电台/精选/某电台/电台内页" matches only the radio tab pattern at index 0, giving
		// 1000301.
		if (fo > 0) {
			return fo;
		} else {
			return 10003;
		}
	}

	/**
	 * 以10003为首位拼接lastFo
	 */
	public static int toFeeCode(int lastFo) {
		// For example, 9 gives 1000309 and 12 gives 1000312.
		return appendSuffix(10003, lastFo);
	}

	public static void logFragmentSource(DelegateFragment fragment) {
		if (fragment == null) {
			return;
		}
		// Logs the code that this fragment's own page and source paths resolve to, tagged with its
		// class name.
		DebugLog.log(
				"LongAudioPlaySourceUtils",
				fragment.getClass().getSimpleName() + ".logFo:" + resolveFeeSource(fragment.getPagePath(), fragment.getSourcePath()));
	}
}
