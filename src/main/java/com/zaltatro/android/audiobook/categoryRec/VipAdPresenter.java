/*
 * Loads the VIP ad for one content id and position and keeps its load state for a banner view.
 * getBannerView reads the copy held in BannerCache, while notifyDataChanged fetches it from
 * CategoryRecApiClient and caches each successful response. Both run their work on the io
 * scheduler, deliver results on the main thread and cancel the previous subscription first, so
 * only the newest load updates loadState and the view. setParams comes before either, since both
 * the request and the cache key are built from contentId and position.
 */
package com.zaltatro.android.audiobook.categoryRec;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.banner2.BannerViewContract;
import com.zaltatro.android.audiobook.categoryRec.banner.cache.BannerCache;
import com.zaltatro.android.audiobook.categoryRec.data.CategoryRecApiClient;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.utils.DebugLog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VipAdPresenter implements BannerViewContract.BannerDataView<AudioBookVipAdData> {
	private Subscription subscription;
	private BannerViewContract.BannerPresenterView view;
	private String contentId = "";
	private int position = 0;
	/**
	 * Shared with callers through getBannerEntity, which returns this same object, so they see
	 * each later state change.
	 */
	private ProgramLoadState loadState = new ProgramLoadState();

	public VipAdPresenter(BannerViewContract.BannerPresenterView view) {
		this.view = view;
	}


	@Override
	public void unsubscribe() {
		RxUtils.unsubscribe(subscription);
	}

	@Override
	public void subscribe() {
		//empty
	}

	public void setParams(String tag, int position) {
		this.contentId = tag;
		this.position = position;
	}

	@Override
	public void getBannerView() {
		// Cancelling first stops an older load from overwriting this one's result.
		RxUtils.unsubscribe(subscription);
		loadState.setState(1);
		view.onStartLoading();
		subscription = Observable.just(contentId).subscribeOn(Schedulers.io())
				.map(new Func1<String, AudioBookVipAdData>() {
					@Override
					public AudioBookVipAdData call(String tag) {
						return fetchCachedAd();
					}
				})
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioBookVipAdData>() {
					@Override
					public void call(AudioBookVipAdData ad) {
						// A usable cached ad sets state 3 with refresh pending and goes to
						// onDataRefreshed; a missing or unusable one sets state 2 and calls
						// onStartLoading again.
						if (AudioBookVipAdData.isAvailable(ad)) {
							loadState.setState(3);
							loadState.setRefreshPending(true);
							view.onDataRefreshed(ad);
						} else {
							loadState.setState(2);
							view.onStartLoading();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Errors, including any thrown inside the map step, also end in state 2.
						loadState.setState(2);
						view.onStartLoading();
					}
				});
	}

	/**
	 * 更新数据，加载广告
	 */
	@Override
	public void notifyDataChanged() {
		RxUtils.unsubscribe(subscription);
		loadState.setState(1);
		// Unlike getBannerView, onStartLoading is not called before the request; successful ads
		// are cached on the io thread before they are delivered.
		subscription = CategoryRecApiClient.fetchVipAd(contentId, position).subscribeOn(Schedulers.io())
				.map(new Func1<AudioBookVipAdData, AudioBookVipAdData>() {
					@Override
					public AudioBookVipAdData call(AudioBookVipAdData ad) {
						if (ad != null && ad.isSuccess()) {
							cacheAd(ad);
						}
						return ad;
					}
				})
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioBookVipAdData>() {
					@Override
					public void call(AudioBookVipAdData ad) {
						// A usable ad goes to onDataLoaded here, not onDataRefreshed as in the
						// cache path; anything else sets state 2.
						if (AudioBookVipAdData.isAvailable(ad)) {
							loadState.setState(3);
							loadState.setRefreshPending(true);
							view.onDataLoaded(ad);
						} else {
							loadState.setState(2);
							view.onStartLoading();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						loadState.setState(2);
						view.onStartLoading();
					}
				});
	}

	/** Loads the ad anew, the same as {@link #notifyDataChanged()}. */
	@Override
	public void refreshBanner() {
		notifyDataChanged();
	}

	@Override
	public ProgramLoadState getBannerEntity() {
		return loadState;
	}

	/**
	 * Example: contentId "abc" at position 2 gives "banner_abc_2", and at position 0 it gives
	 * "banner_abc".
	 */
	private String getCacheKey() {
		return "banner_" + CategoryUtils.appendIndexSuffix(contentId, position);
	}

	public AudioBookVipAdData fetchCachedAd() {
		// Reads with 0L, the same value cacheAd passes as pageNo when writing; JSON that fails to
		// parse is logged and yields null, as when nothing is cached.
		String cached = BannerCache.readBannerCache(getCacheKey(), 0L);
		if (!TextUtils.isEmpty(cached)) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(cached, AudioBookVipAdData.class);
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
		return null;
	}

	@Override
	public void cacheAd(AudioBookVipAdData ad) {
		saveAd(0, ad);
	}

	@Override
	public void saveAd(long pageNo, AudioBookVipAdData ad) {
		// Only successful ads are stored, and an empty JSON string is not written.
		if (ad != null && ad.isSuccess()) {
			Gson gson = new Gson();
			String json = gson.toJson(ad);
			if (!TextUtils.isEmpty(json)) {
				BannerCache.writeBannerCache(getCacheKey(), json, pageNo);
			}
		}
	}
}
