/*
 * Finds known segments in slash-separated play-source strings and compares their positions. It
 * also tests normalized page paths for the trailing codes 38 and 25. Each find method returns the
 * largest lastIndexOf among its patterns, or -1 when none occurs. isBetterIndex is the shared
 * comparison: a valid index strictly beyond the current best wins.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

public class PlaySourceMatcher {
	/**
	 * Returns true when any of the three recent-play patterns occurs in the source.
	 */
	public static boolean isLongAudioSource(String pagePath, String source) {
		int recentPlayIconIndex = findRecentPlayIconIndex(source);
		if (recentPlayIconIndex >= 0) {
			return true;
		}
		int recentPlayIndex = findRecentPlayIndex(source);
		if (recentPlayIndex >= 0) {
			return true;
		}
		int findRadioRecentIndex = findRadioRecentIndex(source);
		if (findRadioRecentIndex >= 0) {
			return true;
		}
		return false;
	}

	public static int findRadioRecentIndex(String source) {
		return lastIndexOfAny(source, "有声电台/精选/我的电台/最近播放", "有声电台/我的电台");
	}

	public static int findRadioTabIndex(String source) {
		return lastIndexOfAny(source, "有声电台/精选", "有声电台/我的电台");
	}

	public static int findAudioBookVipIndex(String source) {
		return lastIndexOfAny(source, "有声电台/听书vip");
	}

	public static int findLocalRecommendIndex(String source) {
		return lastIndexOfAny(source, "本地/电台", "本地音乐/电台/为你推荐");
	}

	public static int findMyTabRadioIndex(String source) {
		return lastIndexOfAny(source, "我的tab/电台");
	}

	public static int findRecentPlayIndex(String source) {
		return lastIndexOfAny(source, "最近播放/电台");
	}

	public static int findRecentPlayIconIndex(String source) {
		return lastIndexOfAny(source, "我的tab/电台icon/最近播放");
	}
	
	public static int findCollectRadioIndex(String source) {
		return lastIndexOfAny(source, "我的收藏/电台");
	}

	public static int findHomeRecommendIndex(String source) {
		return lastIndexOfAny(source, "首页/发现/推荐/乐库/推荐/电台", "首页/发现/推荐/推荐/乐库/推荐/电台");
	}

	public static int findSearchRadioIndex(String source){
		return lastIndexOfAny(source, "搜索/","电台听书搜索/");
	}
	
	/**
	 * 发现tab，推荐tab瀑布流下电台
	 */
	public static int findDiscoverFlowIndex(String source){
		return lastIndexOfAny(source, "首页/发现/推荐/瀑布流/推荐电台");
	}
	
	/**
	 * 电台内页，相似
	 */
	public static int findSimilarIndex(String source){
		return lastIndexOfAny(source, "电台内页/相似");
	} 
	
	public static int findShareIndex(String source){
		return lastIndexOfAny(source, "电台/分享");
	} 
	
	/**
	 * 在sp中查找str里各项的最后下标，返回其中最大的<br>
	 * 
	 * @param sp
	 * @param str
	 *            如果str为空，或sp为空，返回-1
	 * @return 最大下标，找不到时为-1
	 */
	public static int lastIndexOfAny(String sp, String... str) {
		// For example, with sp "有声电台/我的电台/x/有声电台/精选" and both radio tab patterns, the results are
		// 0 and 10, so 10 is returned.
		int lastIndex = -1;
		// A null or empty sp, or no patterns, returns -1.
		if (TextUtils.isEmpty(sp) || !CollectionUtils.isNotEmpty(str)) {
			return lastIndex;
		}
		int temp_lastIndex = lastIndex;
		for (String string : str) {
			lastIndex = sp.lastIndexOf(string);
			if (isBetterIndex(lastIndex, temp_lastIndex)) {
				temp_lastIndex = lastIndex;
			}
		}
		return temp_lastIndex;
	}

	/**
	 * Strips plugin markers before matching. For example, "5:2#12,38:0" first becomes "512,38:0"
	 * and then "512,38".
	 */
	private static String normalizeSource(String source) {
		if (TextUtils.isEmpty(source)) {
			return source;
		}
		// 删除'#'及其前面的':数字'
		String dealWithPluginSrc = source.replaceAll("(:[0-9]+){0,1}#", "");
		// 删除结尾的:0
		dealWithPluginSrc = dealWithPluginSrc.replaceAll("(:0)$", "");
		if (DebugLog.enabled) {
			DebugLog.log("LongAudioFoMatchUtils", "dealWithIgnoreSepAndEndingSub input is " + source + ", output is "
					+ dealWithPluginSrc);
		}
		return dealWithPluginSrc;
	}

	/**
	 * 归一化后的来源是否以38结尾（可带:0或:1后缀）
	 */
	public static boolean isSourceCode38(String source) {
		source = normalizeSource(source);
		if (TextUtils.isEmpty(source)) {
			return false;
		}
		// The whole string must match, with 38 as the sole or last comma-separated item. It may be
		// followed by a colon and digits 0 or 1, such as ":1" or ":10". A trailing ":0" was
		// already removed by normalization.
		boolean find = source.matches("(.*,)?38(:[0-1]+)?");
		return find;
	}

	/**
	 * 归一化后的来源是否以25结尾
	 */
	public static boolean isSourceCode25(String source) {
		source = normalizeSource(source);
		if (TextUtils.isEmpty(source)) {
			return false;
		}
		// 25 must be the sole or last item with no suffix. "12,25:0" normalizes to "12,25" and
		// matches, but "12,25:1" does not.
		boolean find = source.matches("(.*,)?25");
		return find;
	}

	public static boolean isBetterIndex(int tmpIndex, int foIndex) {
		// -1 is never better, and equal indexes are not better, so the earlier match is kept.
		if (tmpIndex >= 0 && tmpIndex > foIndex) {
			return true;
		}
		return false;
	}

	public static int findLocalRadioIndex(String source) {
		return lastIndexOfAny(source, "本地/电台");
	}

	public static int findPurchasedRadioIndex(String source) {
		return lastIndexOfAny(source, "已购音乐/电台");
	}

	public static int findCollectListIndex(String source) {
		// Two patterns begin with "/", so they match only after a preceding segment.
		return lastIndexOfAny(source, "收藏/歌单/推荐内容", "/收藏/单曲", "收藏/歌单/自建歌单", "/收藏/歌单/收藏歌单");
	}
}
