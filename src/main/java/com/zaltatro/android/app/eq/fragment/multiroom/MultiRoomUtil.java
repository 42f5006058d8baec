/*
 * Static helpers for the multi-room screen: zero-padding numbers, building a MultiRoomSongInfo
 * from the playback service's title and image data, and switching the sound effect for a preset
 * index.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.text.TextUtils;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.player.syncplayer.PacketCodec;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class MultiRoomUtil {
	
	static final String PREFIX = "0";
	static final String MARK = "#:#";
	
	/**
	 * string前面补0
	 */
	public static String padNumber(long str, int length) {
		// The digit count comes from repeated division by 10, with zero counted as one digit.
		// Zeros are then prepended up to length, e.g. padNumber(42, 5) counts 2 digits and gives
		// "00042"; a value with at least length digits is returned unpadded.
		int times = str == 0 ? 1 : 0;
		long val = str;
		while (val >= 1) {
			val /= 10;
			times++;
		}
		StringBuilder sb = new StringBuilder(String.valueOf(str));
		for (int i = times; i < length; i++) {
			sb.insert(0, PREFIX);
		}
		return sb.toString();
	}
	
	public static MultiRoomSongInfo buildSongInfo(long songId, boolean isNew) {
		String[] names = PlaybackServiceUtil.getSongTitles(songId);
		String[] urls = PlaybackServiceUtil.getSongImageUrls(songId);
		// The id with the client flag stripped becomes the song id, while the raw songId is kept
		// as the flags value.
		MultiRoomSongInfo song = new MultiRoomSongInfo(
				PacketCodec.stripClientIdFlag(songId), songId, isNew);
		// Each lookup is used only when it returns exactly one non-empty entry that splits on MARK
		// into exactly two parts, and the second part is kept. For example "x#:#Title" gives
		// "Title", while "x#:#" splits to one part and leaves the title unset.
		if (names != null && names.length == 1 && !TextUtils.isEmpty(names[0])) {
			String[] results = names[0].split(MARK);
			if (results.length == 2) {
				song.setTitle(results[1]);
			}
		}
		if (urls != null && urls.length == 1 && !TextUtils.isEmpty(urls[0])) {
			String[] values = urls[0].split(MARK);
			if (values.length == 2) {
				song.setImageUrl(values[1]);
			}
		}
		return song;
	}
	
	/**
	 * A null preset means no effect, so the effect is switched off. Otherwise the effect is
	 * switched on and the preset applied. The enabled state is read first so that it is only
	 * toggled when it actually changes.
	 */
	public static void applyEqualizer(int index) {
		EqBroadcaster.EqPreset effectPreset = EffectHelper.getEffectPreset(index);
		if (effectPreset == null) {
			if (PlaybackServiceUtil.isEffectEnabled()) {
				// 关闭音效
				PlaybackServiceUtil.setEffectEnabled(false);
			}
			return;
		} else {
			// 打开音效
			if (!PlaybackServiceUtil.isEffectEnabled()) {
				PlaybackServiceUtil.setEffectEnabled(true);
			}
			EqBroadcaster.apply(true, effectPreset);
		}
	}
}
