/*
 * Horizontal row that shows feed items as KSongItemLayout children of equal width, sized so that
 * three fit across the screen between the side padding and two gaps. setKSongList removes the old
 * children and rebuilds the row each time. Each item click is tracked and then passed to the
 * listener with the item view, its entity and its index.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.PageResponse;

import java.util.List;

public class AllSearchKSongLayout extends LinearLayout {

	private int paddingLeft, paddingRight, itemSpacing;
	private int itemWidth;
	private List<PageResponse.FeedItem> kSongs;

	private SearchResultAdapter2.ItemActionListener itemClickListener;

	public AllSearchKSongLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllSearchKSongLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout();
	}

	private void initLayout() {
		setOrientation(HORIZONTAL);
		paddingLeft = DisplayUtils.dipToPx(getContext(), 15.0F);
		paddingRight = DisplayUtils.dipToPx(getContext(), 15.0F);
		itemSpacing = DisplayUtils.dipToPx(getContext(), 11.0F);
		//顶部底部设置为 0
		setPadding(paddingLeft, 0, paddingRight, 0);
		// Example: a 1080px screen at 3x density gives 45px padding on each side and 33px spacing,
		// so each item is (1080-45-45-66)/3 = 308px wide.
		itemWidth = (DisplayUtils.getScreenWidth(getContext()) - paddingLeft - paddingRight - itemSpacing * 2) / 3;
	}

	public void setOnKSongItemClickListener(SearchResultAdapter2.ItemActionListener listener) {
		this.itemClickListener = listener;
	}

	public void setKSongList(List<PageResponse.FeedItem> kSongs) {
		this.kSongs = kSongs;
		removeAllViews();
		for (int i = 0; i < this.kSongs.size(); i++) {
			final KSongItemLayout item = new KSongItemLayout(getContext());
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            // The last item gets no right margin, so the gaps sit only between items.
            if(i != this.kSongs.size() - 1) {
                params.rightMargin = itemSpacing;
            }
			item.setKSongEntity(this.kSongs.get(i));
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable e) {}
					if (itemClickListener != null) {
						// The listener is read at click time, so a listener set after the list
						// still receives clicks; index is captured per item.
						itemClickListener.onItemAction(item, AllSearchKSongLayout.this.kSongs.get(index), index);
					}
				}
			});
			addView(item, params);
		}
	}
}
