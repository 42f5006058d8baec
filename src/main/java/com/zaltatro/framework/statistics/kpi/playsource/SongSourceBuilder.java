/*
 * Builds a source value from the first queued song's song key and mix song id using
 * KpiEvent.formatValue. An empty or null list, or a null first item, gives an empty string.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

import java.util.List;

public class SongSourceBuilder {
	public static String buildSongSource(List<QueueItem<KGSong>> list) {
		if (CollectionUtils.isNotEmpty(list) && list.get(0).getItem() != null) {
			return KpiEvent.formatValue(list.get(0).getItem().getSongKey(), list.get(0).getItem().getMixSongId());
		}
		return "";
	}
}
