/*
 * Records the tap with DataCollector and then tells the fragment to select the sub-tag at the
 * index fixed when the listener was built.
 */
package com.zaltatro.android.audiobook.categoryRec;

import android.view.View;

import com.zaltatro.android.audiobook.categoryRec.main.CategoryChannelRecFragment;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 分类选项卡点击响应器。
 *
 */
public class CategoryTabClickListener implements View.OnClickListener {
	public CategoryTabClickListener(CategoryChannelRecFragment fragment, int currentIndex) {
		this.fragment = fragment;
		this.currentIndex = currentIndex;
	}

	private CategoryChannelRecFragment fragment;
	private int currentIndex;

	public void onTabClicked(View view) {
		// 选中指定分类
		fragment.onSubTagSelected(currentIndex);
	}

	@Override
	public void onClick(View view) {
		// Every Throwable from the tracker is dropped, so tracking cannot stop the tab selection.
		try {
        	DataCollector.getInstance().trackClick(view);
		} catch (Throwable t) {
		}
		onTabClicked(view);
	}
}
