/*
 * Reports which list rows a user has seen once scrolling comes to rest. On each idle scroll state,
 * computeVisibleRange estimates the first position and row count from a fixed available height,
 * the row height and the top of the first child. reportExposure then walks that range over the
 * adapter, letting appendItem add each row not yet reported to a shared builder and key list. The
 * joined string, minus its last separator, goes to reportEvent with the source name, and setSource
 * starts a fresh key list, so deduplication lasts only until the source changes.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

/**
 * desc: 抽象的搜索列表滚动曝光采集
 */
public abstract class AbstractExposureCollector implements AbsListView.OnScrollListener {

	private int firstPosition;
	private int visibleCount;
	/**
	 * Screen height in pixels minus the status bar and three dimension resources, measured once in
	 * the constructor; used as the lower limit when counting rows.
	 */
	private int availableWidth;
	private String eventSource;
	private AbstractKGAdapter adapter;
	/**
	 * Keys appendItem has already reported, kept across reports so a row seen twice is sent once.
	 */
	private ArrayList<String> reportedItems;
	private final ListView listView;
	private StringBuilder builder = new StringBuilder();
	private String sourceName;
	


	public AbstractExposureCollector(ListView listView, AbstractKGAdapter adapter, String eventSource) {
		this.listView = listView;
		this.adapter = adapter;
		initDimens();
		setSource(eventSource, "");
	}

	private void initDimens() {
		int leftMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.eh);
		int rightMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.oh);
		int screenHeight = KGCommonApplication.getContext().getResources().getDisplayMetrics().heightPixels;
		int bottomMargin = KGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.a67);
		int statusBarHeight = 0;
		// The status bar height is subtracted only when getSdkInt returns 19 or more; otherwise it
		// counts as 0.
		if (DisplayUtils.getSdkInt() >= 19) {
			statusBarHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
		}
		availableWidth = screenHeight - (statusBarHeight + rightMargin + bottomMargin + leftMargin);
	}

	protected String getSource() {
		return eventSource;
	}

	/**
	 * Zero means no header; a positive value moves the first page's start down and drops one row
	 * from it.
	 */
	protected int getHeaderHeight(){
		return 0;
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			reportExposure();
		}
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	public void setSource(String eventSource, String sourceName) {
		this.eventSource = eventSource;
		this.sourceName = sourceName;
		reportedItems = new ArrayList<String>(30);
		builder = new StringBuilder();
	}

	/**
	 * Entries must end in a one-character separator, because reportExposure strips the last
	 * character; rank is the 1-based adapter position.
	 */
	public abstract void appendItem(Object item, StringBuilder builder, ArrayList<String> reportedItems, int rank);

	public void reportExposure() {
		computeVisibleRange();
		builder.delete(0, builder.length());
		if (adapter == null) {
			return;
		}
		int size = adapter.getCount();
		for (int i = 0; i < visibleCount; i++) {
			int position = firstPosition + i;
			// The estimate can run past the adapter's end, so those positions are skipped.
			if (position < size) {
				Object item = adapter.getItem(position);
				appendItem(item, builder, reportedItems, position + 1);
			}
		}
		String items = builder.toString();
		if (!TextUtils.isEmpty(items)) {
			String value = items.substring(0, items.length() - 1);
			reportEvent(value, sourceName);
		}
	}

	abstract void reportEvent(String items, String source);

	private void computeVisibleRange() {

		// With no child laid out, the range is empty, so nothing is reported.
		View topmostView = listView.getChildAt(0);
		// Only visibleCount is reset here, so the loop in reportExposure runs zero times.
		if (topmostView == null) {
			visibleCount = 0;
			return;
		}

		int top = listView.getFirstVisiblePosition();

		int visibleTop;
		if (getHeaderHeight() > 0 && top == 0) {
			//在列表第一项的时候需要考虑headerview的高度
			visibleTop = getHeaderHeight() + topmostView.getTop();
		}else {
			visibleTop = getItemHeight() + topmostView.getTop();
		}

		visibleCount = 0;
		// Counts rows whose lower edge stays above the limit. Example: limit 1650, row 210, first
		// child top -50 and no header give visibleTop 160; the loop stops at 8 when 1840 is
		// reached, and the next line makes it 9.
		while ((availableWidth > visibleCount * getItemHeight() + visibleTop)) {
			visibleCount++;
		}
		visibleCount++;
		firstPosition = top;
		// On the first page the header's height was used in place of a row, so one row fewer is
		// counted.
		if (getHeaderHeight() > 0 && top == 0 && visibleCount > 0) {
			//因为在第一项的时候，应该少显示一行，减去headerview占的部分
			visibleCount--;
		}
		DebugLog.log(getTag(), "visibleCount:" + visibleCount
			+ " firstPosition:" + firstPosition);
	}

	public abstract String getTag();

	public abstract int getItemHeight();
	
	
}
