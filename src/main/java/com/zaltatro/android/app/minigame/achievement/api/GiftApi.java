/*
 * Wraps the three gift queries as GETs that return Observables. Each method builds a new
 * GiftService on t.a_2, taking its URL from NetworkUtils.getUrls with an AppConstants key and a
 * fixed fallback. It then passes every argument as query parameters with a null body, and every
 * service method pins the Host header.
 */
package com.zaltatro.android.app.minigame.achievement.api;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;

import java.util.Map;

import rx.Observable;

public class GiftApi {

	/**
	 * Sends kugouid, page_size and cur_page; pageSize and curPage go through putParamObject
	 * because they are not strings.
	 */
	public static Observable<GameReceiveGiftRecordEntity> fetchGiftRecords(String kugouId, int pageSize, int curPage) {
		GiftService service = new t.a_2().b("miniapp")
				.a(NetworkUtils.getUrls(AppConstants.receiveGiftRecordUrl, "https://h5activity.music.example/game/v2/receive_gift_record"))
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a(i.a())
				.b().a(GiftService.class);
		return service.getGiftRecords(ApiParams.create()
				.put("kugouid", kugouId)
				.putParamObject("page_size", pageSize)
				.putParamObject("cur_page", curPage)
				.withCommonParams(new String[0])
				.withBody((String) null)
				.build());
	}

	/**
	 * Same query as fetchContributionRank plus start_ts, so it shares its URL key and fallback but
	 * calls getRankSince.
	 */
	public static Observable<GameGiftContributionRankEntity> fetchContributionRankSince(String kugouId, int pageSize, int curPage, String taKugouId, long sinceTs) {
		GiftService service = new t.a_2().b("miniapp")
				.a(NetworkUtils.getUrls(AppConstants.giftContributionRankUrl, "https://h5activity.music.example/game/v2/gift_contribution_rank"))
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a(i.a())
				.b().a(GiftService.class);
		return service.getRankSince(ApiParams.create()
				.put("kugouid", kugouId)
				.putParamObject("page_size", pageSize)
				.putParamObject("cur_page", curPage)
				.put("ta_kugouid", taKugouId)
				.putParamObject("start_ts", sinceTs)
				.withCommonParams(new String[0])
				.withBody((String) null)
				.build());
	}

	/**
	 * Adds ta_kugouid to the paging params and calls getRank.
	 */
	public static Observable<GameGiftContributionRankEntity> fetchContributionRank(String kugouId, int pageSize, int curPage, String taKugouId) {
		GiftService service = new t.a_2().b("miniapp")
				.a(NetworkUtils.getUrls(AppConstants.giftContributionRankUrl, "https://h5activity.music.example/game/v2/gift_contribution_rank"))
				.a()
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a(i.a())
				.b().a(GiftService.class);
		return service.getRank(ApiParams.create()
				.put("kugouid", kugouId)
				.putParamObject("page_size", pageSize)
				.putParamObject("cur_page", curPage)
				.put("ta_kugouid", taKugouId)
				.withCommonParams(new String[0])
				.withBody((String) null)
				.build());
	}

	interface GiftService {

		@GET
		@Headers(value = "Host:h5activity.music.example")
		Observable<GameReceiveGiftRecordEntity> getGiftRecords(@QueryMap Map<String, String> params);

		@GET
		@Headers(value = "Host:h5activity.music.example")
		Observable<GameGiftContributionRankEntity> getRankSince(@QueryMap Map<String, String> params);

		@GET
		@Headers(value = "Host:h5activity.music.example")
		Observable<GameGiftContributionRankEntity> getRank(@QueryMap Map<String, String> params);
	}
}
