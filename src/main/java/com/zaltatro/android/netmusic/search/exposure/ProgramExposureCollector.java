/*
 * Reports radio-tab exposure for rows 74 dp high whose items are SingerAlbum objects. collectItem
 * adds each album once by id to the entry string, as "id:rank," or, for an album with quality 1
 * and link info, as "0-posterUrl:rank,". Such linked albums also yield a SearchHintItem for
 * newAddedItems, once per poster URL tracked in reportedTitles, and uploadItems sends one
 * link-exposure event per collected item. reportItems sends the joined entry string as a single
 * event.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.entity.SingerImages;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 搜索电台tab曝光上报
 */
public class ProgramExposureCollector extends ListScrollReporter {
	public ProgramExposureCollector(ListView listView, AbstractKGAdapter adapter, String eventSource) {
		super(listView, adapter, eventSource);
	}

	@Override public int getItemHeight() {
		return DisplayUtils.dp2px(74.0F);
	}

	/**
	 * The task's source comes from getKeyword(), its keyword from sourceName.
	 */
	@Override void reportItems(String items, String sourceName) {
		KeywordTraceTask task = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_PROGRAM_EXPOSURE);
		task.setSource(getKeyword());
		task.setAbsSvar3(items);
		task.setKeyword(sourceName);
		SearchTraceReporter.traceEvent(task);
	}

	@Override
	public void collectItem(Object item, StringBuilder builder, List<SearchHintItem> newAddedItems, ArrayList<String> reportedItems, ArrayList<String> reportedTitles, int rank) {
		if ((item != null) && (item instanceof SingerAlbum)) {
			SingerAlbum album = (SingerAlbum) item;
			String id = String.valueOf(album.getAlbumId());
			if (!reportedItems.contains(id)) {
				if (DebugLog.isEnabled()) {
					DebugLog.logInfo(getLogTag(), "");
				}
				reportedItems.add(id);
				// Linked albums are identified by their poster URL, prefixed with "0-", in place
				// of the album id.
				if (album.getQuality() == 1 && album.getLinkInfo() != null) {
					builder.append(0 + "-" + album.getLinkInfo().getPosterUrl());
					builder.append(":");
					builder.append(rank);
					builder.append(",");
				} else {
					builder.append(id);
					builder.append(":");
					builder.append(rank);
					builder.append(",");
				}
			}

			// This runs even when the album id was already reported, so the link item is still
			// offered; reportedTitles keeps it from being added twice.
			if (newAddedItems == null) {
				return;
			}

			//关联了电台信息的专辑额外记录一条曝光，已上报过的标题不重复记录
			if (album.getQuality() == 1 && album.getLinkInfo() != null) {
				SingerImages info = album.getLinkInfo();
				// Subtitle holds the banner URL, title the poster URL and description the album
				// name.
				SearchHintItem item1 = new SearchHintItem();
				item1.setSubtitle(info.getBannerUrl());
				item1.setTitle(info.getPosterUrl());
				item1.setLabel("电台tab");
				item1.setRank(rank);
				item1.setDescription(album.getAlbumName());
				if (!reportedTitles.contains(item1.getTitle())) {
					reportedTitles.add(item1.getTitle());
					newAddedItems.add(item1);
				}
			}

		}
	}

	/**
	 * Nothing is sent unless the list has items; each item goes out through StatisticsReporter as
	 * its own event, with title in svar2, description in svar4, subtitle in absSvar3 and rank in
	 * ivar1.
	 */
	@Override void uploadItems(ArrayList<SearchHintItem> newAddedItems, String sourceName) {
		if (!CollectionUtils.isNotEmpty(newAddedItems)) {
			return;
		}
		for (SearchHintItem item : newAddedItems) {
			StatisticsReporter.report(new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_PROGRAM_LINK_EXPOSURE).setKeyword(sourceName).setSvar1("电台tab").setSvar2(String.valueOf(item.getTitle())).setSvar4(item.getDescription()).setAbsSvar3(String.valueOf(item.getSubtitle())).setIvar1(String.valueOf(item.getRank())));
		}
	}

	@Override public String getLogTag() {
		return "SearchProgramExposureCollector";
	}
}
