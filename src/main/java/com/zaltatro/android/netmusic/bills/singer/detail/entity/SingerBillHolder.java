/*
 * Groups the promotion and concert data for a singer's bill with a callback, in public mutable
 * fields.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.entity;

import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.concerts.api.ConcertInfoApi.ConcertInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.request.PromotionLoader.PromotionInfo;

public class SingerBillHolder {
	public PromotionInfo info;
	public ConcertInfo concert;
	public SingerBillCallback callback;
	/**
	 * The constructor does not set this field; it stays null until it is assigned directly.
	 */
	public AdItem playable;

	public SingerBillHolder(PromotionInfo info, ConcertInfo concert, SingerBillCallback callback) {
		this.info = info;
		this.concert = concert;
		this.callback = callback;
	}
}
