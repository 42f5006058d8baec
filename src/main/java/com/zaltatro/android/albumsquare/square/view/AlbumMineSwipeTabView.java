/*
 * Tab strip built on SwipeTabView whose tabs are inflated from R.layout.d3, each showing its title
 * in the dt1 text view. Selection marks the chosen tab as selected and bold and appends a spoken
 * marker to the content description. The refresh, skin, red-dot and count hooks do nothing.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;

public class AlbumMineSwipeTabView extends SwipeTabView {
	public AlbumMineSwipeTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumMineSwipeTabView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getItemVisibility(int position) {
		return 8;
	}

	@Override
	protected View getItemView() {
		LayoutInflater mInflater = LayoutInflater.from(this.getContext());
		View view = mInflater.inflate(R.layout.d3, null);
		return view;
	}

	@Override
	public void updateTabSelection(int position) {
		// Stops at the first tab without a dt1 view, leaving later tabs unchanged. The description
		// marker follows selectedIndex, while the selected state and bold follow position.
		for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
			TextView tv = (TextView) this.tabContainer.getChildAt(i)
					.findViewById(R.id.dt1);
			if (tv != null) {
				tv.setSelected(i == position);
				tv.setContentDescription((i == selectedIndex) ? (tv.getText().toString() + "已选中")
						: tv.getText().toString());

				TextPaint paint = tv.getPaint();
				paint.setFakeBoldText(position == i);
			} else {
				return;
			}
		}

	}

	@Override
	public void refreshTabs() {
	}

	@Override
	public void updateSkin() {
	}

	@Override
	public void updateTabTextStyle(int position) {
		super.updateTabTextStyle(position);
		// After the base class's own styling, sets a real bold typeface on the tab at position and
		// a normal one on the rest.
		for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
			TextView textView = (TextView) this.tabContainer.getChildAt(i).findViewById(R.id.dt1);
			textView.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	@Override
	public void setTabRedDot(int position, boolean flag) {
	}

	@Override
	public void setTabMarkCount(int position, boolean flag, int len) {
	}
}
