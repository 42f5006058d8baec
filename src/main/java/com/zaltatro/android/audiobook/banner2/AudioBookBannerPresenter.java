/*
 * Supplies a banner view with three kinds of content: program banners from MvManager, and VIP and
 * free-zone ad data from AudioBookApi. Each kind is held in a field and also saved as JSON through
 * FlowCache under its own key. The restore methods show the field when it is usable, and otherwise
 * read the cache on an io thread and deliver the result on the main thread. refreshBanners,
 * loadVipBanner and loadFreeBanner share one subscription field, so starting any of them cancels
 * whichever is still running. A pending ad can be put at the front of refreshed banners but is
 * left out when banners are written to the cache.
 */
package com.zaltatro.android.audiobook.banner2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerBase;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.protocol.BannerParser;
import com.zaltatro.android.netmusic.discovery.flow.util.MvManager;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.splash.oneshot.anim.crop.AnimTargetHolder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioBookBannerPresenter implements BannerContract.FlowPresenter {

	/**
	 * Keys passed to FlowCache with 0 as the last argument; program banners are stored as a JSON
	 * array, and the VIP and free ads as Gson JSON.
	 */
	String programCacheKey = "cacheProgramFlowBanner";
	String vipCacheKey = "cacheVipBanner";
	String freeCacheKey = "cacheFreeBanner";

	private BannerViewContract.VipAdView view;
	/**
	 * Each of the three loaders unsubscribes the old value before assigning a new one; the restore
	 * and cache pipelines are not stored here, so cancelLoading does not stop them.
	 */
	private Subscription subscription;
	/**
	 * Replaced by cacheBannerList; restoreBanners shows it directly when it is not empty.
	 */
	private ArrayList<BannerModel> bannerList = new ArrayList<>();
	/**
	 * Starts as a fresh instance, so restoreVipAd falls back to the disk cache until cacheVipAd
	 * stores an ad that passes isAvailable.
	 */
	private AudioBookVipAdData vipAd = new AudioBookVipAdData();

	private AudioBookVipAdData freeAd = new AudioBookVipAdData();

	/** 挂起广告是否允许进入 */
	private boolean pendingAdEnabled = false;

	/** 挂起广告 */
	private OneShotAdEntity pendingAd;

	public AudioBookBannerPresenter(BannerViewContract.VipAdView view) {
		this.view = view;
	}

	@Override
	public void onBannerUpdate(long playTime, ArrayList<BannerModel> bannerModels) {

	}

	@Override
	public void release() {

	}

	/**
	 * 恢复banner
	 */
	@Override
	public void restoreBanners() {
		// The in-memory list wins; the disk cache is read only when it is empty.
		if (!CollectionUtils.isEmpty(bannerList)) {
			view.showDataList(bannerList);
		} else {
			// The empty state is shown while the cache is read, then the subscriber replaces it.
			// The loaded list is not stored in bannerList, so the next restore reads the disk
			// again.
			view.showEmpty();

			Observable.just("")
					.subscribeOn(Schedulers.io())
					.map(new Func1<String, ArrayList<BannerModel>>() {
						@Override
						public ArrayList<BannerModel> call(String tag) {
							return loadProgramBanners();
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<ArrayList<BannerModel>>() {
						@Override
						public void call(ArrayList<BannerModel> banners) {
							if (!CollectionUtils.isEmpty(banners)) {
								view.showDataList(banners);
							} else {
								view.showEmpty();
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable error) {
							view.showEmpty();
						}
					});
		}
	}

	/**
	 * 刷新banner
	 */
	@Override
	public void refreshBanners() {
		// Cancels any earlier refresh or ad load so that an older response cannot reach the view
		// after this one.
		RxUtils.unsubscribe(subscription);
		subscription = Observable.just("")
				.subscribeOn(Schedulers.io())
				.map(new Func1<String, ArrayList<BannerModel>>() {
					@Override
					public ArrayList<BannerModel> call(String tag) {
						ArrayList<BannerModel> bannerModels = new MvManager().getBanners();
						// Index 0 puts the pending ad first in the list returned by MvManager.
						if (pendingAdEnabled && pendingAd != null) {
							bannerModels.add(0, createPendingAdItem(pendingAd));
						}
						return bannerModels;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ArrayList<BannerModel>>() {
					@Override
					public void call(ArrayList<BannerModel> banners) {
						if (!CollectionUtils.isEmpty(banners)) {
							// The copy becomes the presenter's stored list, so it is a separate
							// ArrayList from the one handed to the view.
							ArrayList<BannerModel> copyBanners = new ArrayList<>(banners);
							view.appendDataList(banners);
							cacheBannerList(copyBanners);
						} else {
							// An empty network result falls back to the in-memory or disk banners.
							restoreBanners();
						}

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						view.showEmpty();
					}
				});
	}

	@Override
	public void loadVipBanner() {
		RxUtils.unsubscribe(subscription);
		subscription = AudioBookApi.getVipBanner()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<AudioBookVipAdData>() {
					@Override
					public void call(AudioBookVipAdData vipAd) {
						if (!CollectionUtils.isEmpty(vipAd.getData())) {
							// The VIP result is tagged 11, while loadFreeBanner tags its result
							// 12, before both go to the same view method.
							vipAd.setType(11);
							view.showVipAd(vipAd);
							// Caches only when isAvailable accepts the ad.
							cacheVipAd(vipAd);
						} else {
							view.showEmpty();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						view.showEmpty();
					}
				});
	}

	@Override
	public void restoreVipAd() {
		// Same pattern as restoreBanners, except that the check is isAvailable instead of list
		// emptiness.
		if (AudioBookVipAdData.isAvailable(vipAd)) {
			view.updateVipAd(vipAd);
		} else {
			view.showEmpty();

			Observable.just("")
					.subscribeOn(Schedulers.io())
					.map(new Func1<String, AudioBookVipAdData>() {
						@Override
						public AudioBookVipAdData call(String tag) {
							return loadVipAd();
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<AudioBookVipAdData>() {
						@Override
						public void call(AudioBookVipAdData vipAd) {
							if (AudioBookVipAdData.isAvailable(vipAd)) {
								view.updateVipAd(vipAd);
							} else {
								view.showEmpty();
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable error) {
							view.showEmpty();
						}
					});
		}
	}


	/**
	 * Stores the ad in the field at once, then serializes it with Gson on an io thread. With no
	 * observeOn, the save also runs there, and write errors are swallowed.
	 */
	public void cacheVipAd(final AudioBookVipAdData vipAd) {
		if (!AudioBookVipAdData.isAvailable(vipAd)) {
			return;
		}

		this.vipAd = vipAd;

		Observable.just(vipAd)
				.subscribeOn(Schedulers.io())
				.map(new Func1<AudioBookVipAdData, String>() {
					@Override
					public String call(AudioBookVipAdData vipAd) {
						return new Gson().toJson(vipAd);
					}
				})
				.filter(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String json) {
						return !TextUtils.isEmpty(json);
					}
				})
				.subscribe(new Action1<String>() {
					@Override
					public void call(String json) {
						FlowCache.saveCacheForUser(vipCacheKey, json, 0);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {

					}
				});
	}

	/**
	 * Returns null when nothing is cached or Gson throws; callers check the result with
	 * isAvailable.
	 */
	public AudioBookVipAdData loadVipAd() {
		String json = FlowCache.loadCacheForUser(vipCacheKey, 0);
		if (!TextUtils.isEmpty(json)) {
			try {
				return new Gson().fromJson(json, AudioBookVipAdData.class);
			} catch (Exception e) {
				DebugLog.e(e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Mirrors cacheVipAd, but uses freeAd and freeCacheKey.
	 */
	public void cacheFreeAd(final AudioBookVipAdData vipAd) {
		if (!AudioBookVipAdData.isAvailable(vipAd)) {
			return;
		}

		this.freeAd = vipAd;

		Observable.just(vipAd)
				.subscribeOn(Schedulers.io())
				.map(new Func1<AudioBookVipAdData, String>() {
					@Override
					public String call(AudioBookVipAdData vipAd) {
						return new Gson().toJson(vipAd);
					}
				})
				.filter(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String json) {
						return !TextUtils.isEmpty(json);
					}
				})
				.subscribe(new Action1<String>() {
					@Override
					public void call(String json) {
						FlowCache.saveCacheForUser(freeCacheKey, json, 0);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {

					}
				});
	}

	public AudioBookVipAdData loadFreeAd() {
		String json = FlowCache.loadCacheForUser(freeCacheKey, 0);
		if (!TextUtils.isEmpty(json)) {
			try {
				return new Gson().fromJson(json, AudioBookVipAdData.class);
			} catch (Exception e) {
				DebugLog.e(e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Each array element goes through BannerParser; a JSONException anywhere discards the whole
	 * list and returns null, as does a missing cache entry.
	 */
	public ArrayList<BannerModel> loadProgramBanners() {
		String json = FlowCache.loadCacheForUser(programCacheKey, 0);
		if (!TextUtils.isEmpty(json)) {
			try {
				ArrayList<BannerModel> bannerList = new ArrayList<>(5);
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					bannerList.add(BannerParser.parse(jsonArray.getJSONObject(i)));
				}
				return bannerList;
			} catch (JSONException e) {
				DebugLog.e(e);
				return null;
			}
		}
		return null;
	}

	@Override
	public void cacheBannerList(final ArrayList<BannerModel> bannerList) {
		// The field is updated synchronously and holds the caller's list instance; only the JSON
		// write is deferred.
		this.bannerList = bannerList;

		Observable.just(bannerList)
				.subscribeOn(Schedulers.io())
				.map(new Func1<ArrayList<BannerModel>, String>() {
					@Override
					public String call(ArrayList<BannerModel> bannerList) {
						JSONArray jsonArray = new JSONArray();
						for (BannerModel bannerModel : bannerList) {
							if (bannerModel != null) {
								// Null entries and pending-ad items (whose data is an
								// AnimTargetHolder) are never written to disk.
								if (bannerModel.getData() instanceof AnimTargetHolder) {
									continue;
								}
							} else {
								continue;
							}

							JSONObject jsonObject;
							try {
								// A banner's title must hold its raw JSON object. A title that
								// fails to parse is logged and dropped while the others are kept,
								// so three banners with one bad title save an array of two.
								jsonObject = new JSONObject(bannerModel.getTitle());
								jsonArray.put(jsonObject);
							} catch (JSONException e) {
								DebugLog.e(e);
							}
						}
						// If every item is skipped this yields "[]", which passes the non-empty
						// filter and overwrites the earlier cache with an empty array.
						return jsonArray.toString();
					}
				})
				.filter(new Func1<String, Boolean>() {
					@Override
					public Boolean call(String json) {
						return !TextUtils.isEmpty(json);
					}
				})
				.subscribe(new Action1<String>() {
					@Override
					public void call(String json) {
						FlowCache.saveCacheForUser(programCacheKey, json, 0);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {

					}
				});

	}

	@Override
	public void cancelLoading() {
		// Stops only the shared subscription from the three loaders.
		RxUtils.unsubscribe(subscription);
	}

	@Override
	public void loadFreeBanner() {
		RxUtils.unsubscribe(subscription);
		subscription = AudioBookApi.getFreeZoneBanner()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<AudioBookVipAdData>() {
					@Override
					public void call(AudioBookVipAdData vipAd) {
						if (!CollectionUtils.isEmpty(vipAd.getData())) {
							vipAd.setType(12);
							view.showVipAd(vipAd);
							cacheFreeAd(vipAd);
						} else {
							view.showEmpty();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable error) {
						view.showEmpty();
					}
				});
	}

	@Override
	public void restoreFreeAd() {

		// Same flow as restoreVipAd, but uses freeAd and loadFreeAd.
		if (AudioBookVipAdData.isAvailable(freeAd)) {
			view.updateVipAd(freeAd);
		} else {
			view.showEmpty();

			Observable.just("")
					.subscribeOn(Schedulers.io())
					.map(new Func1<String, AudioBookVipAdData>() {
						@Override
						public AudioBookVipAdData call(String tag) {
							return loadFreeAd();
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<AudioBookVipAdData>() {
						@Override
						public void call(AudioBookVipAdData vipAd) {
							if (AudioBookVipAdData.isAvailable(vipAd)) {
								view.updateVipAd(vipAd);
							} else {
								view.showEmpty();
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable error) {
							view.showEmpty();
						}
					});
		}
	}

	public void setPendingAdEnabled(boolean flag) {
		this.pendingAdEnabled = flag;
	}

	/**
	 * Wraps the ad in an anonymous BannerModel whose getData builds a new AnimTargetHolder on
	 * every call. The item reports clickable but not visible, and its url is the ad's shotImage.
	 */
	private BannerModel createPendingAdItem(final OneShotAdEntity ad) {
		BannerModel bannerModel = new BannerModel() {
			@Override
			public BannerBase getData() {
				AnimTargetHolder target = new AnimTargetHolder();
				target.setTarget(ad);
				return target;
			}

			@Override
			public boolean isClickable() {
				return true;
			}

			@Override
			public boolean isVisible() {
				return false;
			}
		};
		bannerModel.setUrl(ad.shotImage);
		return bannerModel;
	}

	/**
	 * Passing null stops the insertion in refreshBanners even while the enabled flag is true.
	 */
	public void setPendingAd(OneShotAdEntity pendingAd) {
		this.pendingAd = pendingAd;
	}
}
