/*
 * Keeps a content view's scroll offset in step with a list made of three bands: playlist rows,
 * then tag rows, then a comment section. It also asks for comments as the list nears that section.
 * The owner calls bindView first, then updateScrollPosition with the first and last visible
 * positions. That call stores lastVisibleItem, which onListScroll later reads to decide whether to
 * save the comment view's position. The offset is 0 within the playlist rows and headerHeight
 * within the tag rows, and it moves toward maxScrollOffset past them.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialCommentAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialTagAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;

public class SpecialDetailScrollHelper implements View.OnClickListener {
	private View listView;

	private View secondTab;
	public SpecialListAdapter listAdapter;
	/**
	 * Stays -1 until the first updateScrollPosition call, so onListScroll saves nothing before
	 * then.
	 */
	private int lastVisibleItem = -1;
	private int maxScrollOffset;
	private int headerHeight;
	private DelegateFragment fragment;
	private SpecialTagAdapter headerAdapter;
	private SpecialCommentAdapter scrollListener;
	private View firstTab;
	private int firstVisibleItem = -1;

	public SpecialDetailScrollHelper(SpecialListAdapter listAdapter, SpecialTagAdapter headerAdapter, SpecialCommentAdapter scrollListener, DelegateFragment fragment) {
		this.listAdapter = listAdapter;
		this.headerAdapter = headerAdapter;
		this.scrollListener = scrollListener;
		this.fragment = fragment;
		headerHeight = fragment.getResources().getDimensionPixelOffset(R.dimen.kg_special_detail_list_header_height);
		// Two header heights by default; updateScrollPosition drops this to one header height
		// whenever there are no tag rows.
		maxScrollOffset = headerHeight * 2;
	}

	public void bindView(View contentView) {
		listView = contentView;
		firstTab = contentView.findViewById(com.zaltatro.android.remix.R.id.jfn);
		secondTab = contentView.findViewById(com.zaltatro.android.remix.R.id.jfo);

		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
	}


	private boolean isReady() {
		// An empty playlist adapter counts as not ready, so scrolling and position updates are
		// ignored until rows exist.
		return !(listAdapter == null || listAdapter.getCount() == 0 || headerAdapter == null || listView == null
				|| scrollListener == null);
	}

	/**
	 * 滚动列表时触发的事件
	 */
	public void onListScroll(AbsListView variLsView, int SROLLSTATE) {
		if (!isReady() || !scrollListener.isEnabled()) {
			return;
		}
		View commentEntity = scrollListener.getCommentView();
		int listAdapterCount = listAdapter.getCount();
		// One past the comment title position. For example, 20 playlist rows and 3 tag rows give
		// 24, so the position is saved only once a row below the comment title is visible.
		int commentPos = listAdapterCount + headerAdapter.getCount() + 1;
		if (commentEntity != null) {
			int topY = commentEntity.getTop();
			int nve = fragment.getListDelegate().getListView().getHeight();
			if (lastVisibleItem >= commentPos) {
				// lastVisibleItem comes from the last updateScrollPosition call, not from this
				// scroll event.
				scrollListener.saveScrollPosition(topY, nve, SROLLSTATE);
			}
		}
	}

	public void updateScrollPosition(int startVisibleItem, int endVisibleItem) {
		if (!isReady()){
			return;
		}
		firstVisibleItem = startVisibleItem;
		lastVisibleItem = endVisibleItem;
		View headerView = headerAdapter.getHeaderView();
		View loadMoreView = scrollListener.getMoreView();
		boolean isEnableAutoCalculateScroll = scrollListener.isEnabled();
		int listAdapterCount = listAdapter.getCount();
		int headerCount = headerAdapter.getCount();
		int commentTitlePosition = listAdapterCount + headerCount;

		if (headerCount == 0) {
			firstTab.setVisibility(View.GONE);
			maxScrollOffset = headerHeight;
		} else {
			firstTab.setVisibility(View.VISIBLE);
			maxScrollOffset = headerHeight * 2;
		}
		// Trace with 20 playlist rows and 3 tag rows, so the comment title is at 23: first visible
		// 10 scrolls to 0, 20 follows the tag header, 21 to 22 hold headerHeight, 23 follows the
		// load-more view, and 24 or more hold maxScrollOffset. The comment-section cases apply
		// only while scrollListener is enabled.
		if (startVisibleItem < listAdapterCount) {
			listView.scrollTo(0, 0);
		} else {
			if (headerCount > 0) {
				if (startVisibleItem == listAdapterCount) {
					scrollToView(headerView, headerHeight);
				} else if (startVisibleItem < commentTitlePosition) {
					listView.scrollTo(0, headerHeight);
				} else if (isEnableAutoCalculateScroll) {
					if (startVisibleItem == commentTitlePosition) {
						scrollToView(loadMoreView, maxScrollOffset);
					} else {
						listView.scrollTo(0, maxScrollOffset);
					}
				}
			} else {
				if (isEnableAutoCalculateScroll) {
					if (startVisibleItem == commentTitlePosition) {
						scrollToView(loadMoreView, maxScrollOffset);
					} else {
						listView.scrollTo(0, maxScrollOffset);
					}
				}
			}
		}
		if (isEnableAutoCalculateScroll) {
			if (DebugLog.isDebugEnabled) {
				DebugLog.logMessage("SpecialDetailScroll:  endVisibleItem: " + endVisibleItem + " commentTitlePosition: " + commentTitlePosition);
			}
			// Prefetches comments once the last visible row is within two of the comment title,
			// for example from row 21 when the title is at 23. The request repeats on each update
			// while that holds.
			if (endVisibleItem >= (commentTitlePosition - 2)) {
				scrollListener.requestComment();
			}
		}
	}

	/**
	 * A null view, or a view with no parent, leaves the offset unchanged.
	 */
	private void scrollToView(View var, int default_value){
		if (var == null || var.getParent() == null){
			return;
		}
		int var_top = var.getTop();
		int scrollY = default_value - var_top;
		if (DebugLog.isDebugEnabled) {
			DebugLog.logWithTag("SpecialDetailScroll", " scroll scrollY: " + scrollY + " maxScrollY: " + default_value + " top: " + var_top);
		}
		// The offset is clamped to [0, default_value]. With a default of 200: top 150 gives 50,
		// top -30 gives 230 clamped to 200, and top 250 gives -50 raised to 0.
		scrollY = Math.min(scrollY, default_value);
		scrollY = Math.max(0, scrollY);
		listView.scrollTo(0, scrollY);
	}

	@Override
	public void onClick(View v) {

	}

}
