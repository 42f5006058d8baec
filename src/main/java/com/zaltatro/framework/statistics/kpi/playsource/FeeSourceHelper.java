/*
 * Builds numeric fee-source codes by appending a two-digit suffix to a leading code. It also
 * stores and reads a fee-origin source int in an Android Bundle under one fixed key.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

import android.os.Bundle;

import com.zaltatro.common.utils.StringUtils;

/**
 * 辅助实现，播放来源统计时，支持自定义首位
 * 
 */
public class FeeSourceHelper {

	/**
	 * 在preFo后拼接两位的lastFo，解析失败时返回preFo
	 * 
	 * @param preFo
	 *            首位
	 * @param lastFo
	 *            两位，若只有一位则前面补零
	 */
	public static int appendSuffix(int preFo, int lastFo) {
		// A zero or negative suffix leaves preFo unchanged, so no digits are appended.
		if (lastFo <= 0) {
			return preFo;
		}
		// Single digits are zero-padded, so (10003, 5) gives "1000305" and (10003, 12) gives
		// "1000312"; a suffix of 100 or more adds three or more digits.
		String suffix = lastFo < 10 ? ("0" + String.valueOf(lastFo)) : String.valueOf(lastFo);
		String fullSource = String.valueOf(preFo) + suffix;
		// preFo is passed as the fallback value of the parse.
		return StringUtils.parseInt(fullSource, preFo);
	}

	/**
	 * 设置播放来源
	 */
	public static Bundle putFeeOriginSource(Bundle bundle, int lastFo) {
		if (bundle == null) {
			// A null bundle is replaced by a new one, so callers must keep the returned bundle.
			bundle = new Bundle();
		}
		bundle.putInt("key_lbook_fee_origin_source", lastFo);
		return bundle;
	}

	public static int getFeeOriginSource(Bundle bundle) {
		if (bundle == null) {
			return 0;
		}
		// A null bundle and a missing key both yield 0.
		return bundle.getInt("key_lbook_fee_origin_source", 0);
	}

	public static boolean isGreaterThan(int index1, int index2) {
		return PlaySourceMatcher.isBetterIndex(index1, index2);
	}
}
