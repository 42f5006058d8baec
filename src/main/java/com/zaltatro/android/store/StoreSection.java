/*
 * Feed tab model holding one batch of goods; getTitle returns a fixed label whatever the title
 * field holds.
 */
package com.zaltatro.android.store;

import com.zaltatro.android.app.tabting.feed.model.TabModel;

import java.util.List;

/**
 * 推荐模块
 */
public class StoreSection extends TabModel {
	@Override
	public String getTitle() {
		return "商城精选";
	}
	public List<StoreGoods> goods;
	public String title;

}
