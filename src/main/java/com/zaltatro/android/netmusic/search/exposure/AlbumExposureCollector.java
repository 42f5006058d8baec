/*
 * Reports album-tab exposure: rows are 70 dp high under a 50 dp header, and each unreported
 * SingerAlbum becomes an "albumId:rank" entry. The dedup key joins the album id with the current
 * sort label, so the same album is reported again after the sort changes. When a SwitchListener is
 * set and reports the switch on, the sort and switch labels ride along as svar1 and svar2.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;

import java.util.ArrayList;

/**
 * desc: 专辑列表tab的曝光反馈
 */
public class AlbumExposureCollector extends AbstractExposureCollector {

	public interface SwitchListener {
		boolean isSwitchOn();
	}

	/**专辑排序方式，最新或者综合,默认综合**/
	private String sortType = "综合";
	/**开关状态，默认关闭**/
	private String switchLabel = "关闭";
	private SwitchListener listener;

	public AlbumExposureCollector(ListView listView, AbstractKGAdapter adapter, String eventSource) {
		super(listView, adapter, eventSource);
	}

	@Override public int getItemHeight() {
		return DisplayUtils.dp2px(70.0F);
	}

	@Override protected int getHeaderHeight() {
		return DisplayUtils.dp2px(50.0F);
	}

	/**
	 * getSource() fills the task's source, sourceName its keyword and the joined entries absSvar3.
	 */
	@Override void reportEvent(String items, String sourceName) {
		KeywordTraceTask keywordTask = new KeywordTraceTask(KGApplication.getContext(), EasyTraceKeys.SEARCH_ALBUM_EXPOSURE);
		keywordTask.setSource(getSource());
		keywordTask.setAbsSvar3(items);
		keywordTask.setKeyword(sourceName);
		if (listener != null && listener.isSwitchOn()) {
			keywordTask.setSvar1(sortType);
			keywordTask.setSvar2(switchLabel);
		}
		SearchTraceReporter.traceEvent(keywordTask);
	}

	@Override
	public void appendItem(Object item, StringBuilder builder, ArrayList<String> reportedItems, int rank) {
		if ((item != null) && (item instanceof SingerAlbum)) {
			SingerAlbum album = (SingerAlbum) item;
			// Example: album 123 under sort 最新 gives the key "123最新".
			String key = String.valueOf(album.getAlbumId() + sortType);
			if (!reportedItems.contains(key)) {
				if (DebugLog.isEnabled()) {
					DebugLog.logInfo(getTag(), "");
				}

				reportedItems.add(key);
				builder.append(album.getAlbumId());
				builder.append(":");
				builder.append(rank);
				builder.append(",");
			}
		}
	}

	/**
	 * Codes 0 and 2 map to 综合, 1 and 3 to 最新; codes 2 and 3 set the switch label to 打开, 0 and 1 to
	 * 关闭. Example: 3 gives 最新 and 打开. Any other code leaves both labels as they were.
	 */
	public void setSortType(int sortType) {
		switch (sortType) {
			case 0:
				this.sortType = "综合";
				break;
			case 1:
				this.sortType = "最新";
				break;
			case 2:
				this.sortType = "综合";
				break;
			case 3:
				this.sortType = "最新";
				break;
		}

		switch (sortType) {
			case 0:
			case 1:
				this.switchLabel = "关闭";
				break;
			case 2:
			case 3:
				this.switchLabel = "打开";
				break;
		}

	}

	public void setListener(SwitchListener listener) {
		this.listener = listener;
	}

	@Override public String getTag() {
		return "SearchAlbumExposureCollector";
	}
}
