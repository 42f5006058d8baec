/*
 * Reports exposure of the search page's special entries, each a RequestParams, as
 * "keyword:label:rank" joined with '#'. After setData supplies the list and source, a caller
 * reports either by scroll offset through reportVisibleItems, which counts 58 dp rows within the
 * available height, or by an inclusive index range through reportScrolledItems. Both skip items
 * already in reportedItems, which only the constructor creates, so an entry is reported once for
 * the collector's life even across setData calls. getSourceLabel turns an entry's source and limit
 * into the label, and audiobook mode on the SearchMainView suppresses only the offset-based event.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.host.SearchMainView;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpecialExposureCollector {

	private ArrayList<RequestParams> items;
	private ArrayList<RequestParams> reportedItems;
	private StringBuilder reportBuilder;

	// 每个item的高度
	private int itemHeight;
	// 状态栏高度
	private int statusBarHeight;
	// 页面可用的宽度
	private int availableWidth;
	
	private int screenWidth;
	private int rightMargin;
	private int bottomMargin;
	private int leftMargin;
	
	// 可见的item数量
	private int visibleCount;
	// 可见item的第一个postion
	private int firstPosition;
	private String source;
	/**
	 * Asked for isAudiobookMode before each offset-based report.
	 */
	private SearchMainView listener;
	private final int type = 1;
	
	public SpecialExposureCollector(SearchMainView _listener) {
		this.statusBarHeight = 0;
		this.listener = _listener;
		reportBuilder = new StringBuilder();
		reportedItems = new ArrayList<RequestParams>();
		initDimens();
	}

	private void initDimens() {
		leftMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.eh);
		rightMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.oh);
		screenWidth = DisplayUtil.getScreenWidth(KGCommonApplication.getContext());
		bottomMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.a67);
		statusBarHeight = 0;
		if (DisplayUtils.getSdkInt() >= 19) {
			statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
		}
		itemHeight = DisplayUtil.dp2px(KGCommonApplication.getContext(), 58.0F);

		// Example: a screen 1080 px high with a 72 px status bar and margins of 30 + 120 + 30 gives
		// 1080 - 252 = 828 px.
		availableWidth = KGCommonApplication.getContext().getResources().getDisplayMetrics().heightPixels
				- (statusBarHeight + rightMargin + bottomMargin+leftMargin);
	}

	public void setData(ArrayList<RequestParams> items, String source) {
		this.items = items;
		this.source = source;
	}

	/**
	 * 列表滚动时，上报曝光
	 * 
	 * @param offsetY
	 * @param panelHeight
	 */
	public void reportVisibleItems(int offsetY, int panelHeight) {

		if (items == null || items.size() == 0) {
			return;
		}

		// 计算出当前可见的item信息
		computeVisibleRange(offsetY,panelHeight);

		// firstPosition is always 0 after computeVisibleRange, and visibleCount never exceeds
		// items.size(), so each get stays in range; rank is i + 1.
		for (int i = firstPosition; i < visibleCount; i++) {
			RequestParams item = items.get(i);
			if (item != null) {
				if (!reportedItems.contains(item)) {
					reportedItems.add(item);
					reportBuilder.append(item.getKeyword()).append(":").append(getSourceLabel(item))
							.append(":").append(i + 1);
					reportBuilder.append("#");
				}
			}
		}

		// In audiobook mode the entries above are already marked reported, so no event is sent for
		// them later either.
		if (reportBuilder.length() > 0 && !listener.isAudiobookMode()) {
			EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(),
					EasyTraceKeys.SEARCH_SPECIAL_EXPOSURE);
			task.setSvar1(source);
			// Drops the trailing '#'.
			task.setAbsSvar3(reportBuilder.substring(0, reportBuilder.length() - 1));
			SearchTraceReporter.traceEvent(task);
		}
	}

	/**
	 * Walks firstVisibleItem through lastFirstVisibleItem inclusive, stopping at the list's end;
	 * firstVisibleItem must not be negative, since items.get would throw.
	 */
	public void reportScrolledItems(int firstVisibleItem, int lastFirstVisibleItem) {

		if (items == null || items.size() == 0) {
			return;
		}

		reportBuilder = new StringBuilder();

		if (DebugLog.enabled)
		DebugLog.log("SearchSpecialExposureCollector", "firstVisibleItem:" + firstVisibleItem + " lastFirstVisibleItem: "
				+ lastFirstVisibleItem);
		for (int i = firstVisibleItem; i <= lastFirstVisibleItem; i++) {

			if (i >= items.size()) {
				break;
			}

			RequestParams item = items.get(i);
			if (item != null) {
				if (!reportedItems.contains(item)) {
					reportedItems.add(item);
					reportBuilder.append(item.getKeyword()).append(":").append(getSourceLabel(item))
							.append(":").append(i + 1);
					reportBuilder.append("#");
				}
			}
		}
		if (reportBuilder.length() > 0) {
			EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(),
					EasyTraceKeys.SEARCH_SPECIAL_EXPOSURE);
			task.setSvar1(source);
			task.setAbsSvar3(reportBuilder.substring(0, reportBuilder.length() - 1));
			SearchTraceReporter.traceEvent(task);
		}
	}

	// 计算当前可见item的范围
	private void computeVisibleRange(int offsetY,int panelHeight) {

		firstPosition = 0;
		visibleCount = 0;

		reportBuilder = new StringBuilder();

		// Example: with 828 px available, offsetY 200, panelHeight 300, 174 px rows and at least 5
		// items, remainHeight is 728 and the loop stops at 5; a value at or below 0 counts no
		// rows.
		int remainHeight = availableWidth + offsetY-panelHeight;
		while (remainHeight > itemHeight * visibleCount && visibleCount < items.size()) {
			visibleCount++;
		}

	}

	/**
	 * Starts at 搜索, becomes H5 when the entry has a source, then limits 3 to 8 override it; for
	 * limit 7 the search_tab value in the version JSON picks the label, e.g. 4 gives 搜索歌单, and an
	 * absent or other value keeps the earlier label.
	 */
	private String getSourceLabel(RequestParams item) {
		// limit为3~6、8时来自拦截，为7时从version中的search_tab取入口
		String sourceLabel = "搜索";
		if (!TextUtils.isEmpty(item.getSource())) {
			sourceLabel = "H5";
		}
		if (item.getLimit() == 3) {
			sourceLabel = "拦截歌单";
		} else if (item.getLimit() == 4) {
			sourceLabel = "拦截视频";
		} else if (item.getLimit() == 5) {
			sourceLabel = "拦截专辑";
		} else if (item.getLimit() == 6) {
			sourceLabel = "拦截排行榜";
		} else if(item.getLimit() == 7){
			String version = item.getVersion();
			try {
				JSONObject json = new JSONObject(version);
				int entranType = json.optInt("search_tab");
				switch (entranType) {
					case 1:
						sourceLabel = "搜索";
						break;
					case 2:
						sourceLabel = "搜索单曲";
						break;
					case 3:
						sourceLabel = "搜索视频";
						break;
					case 4:
						sourceLabel = "搜索歌单";
						break;
					case 5:
						sourceLabel = "搜索专辑";
						break;
					case 6:
						sourceLabel = "搜索电台";
						break;
				}
			} catch (Exception e) {
				// A version that fails to parse is printed and leaves the earlier label in place.
				e.printStackTrace();
			}
		} else if (item.getLimit() == 8) {
			sourceLabel = "拦截小程序";
		}

		return sourceLabel;
	}
}
