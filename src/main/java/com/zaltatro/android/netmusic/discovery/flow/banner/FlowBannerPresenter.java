/*
 * Loads a position-specific banner list for the view, first from memory, then from a per-user
 * cache, and refreshes it from BannerFetcher off the main thread. The requestBanners pipeline
 * works on an IO thread, reports the outcome to ApmManager, then on the main thread either pushes
 * fresh banners and writes them to the cache, or falls back to loadBanners. saveToCache keeps the
 * in-memory banners list and the cache entry for the current position in step, and loadBanners
 * reads them back. Call setPosition before the first load so that the fetch and the cache key use
 * the same position.
 */
package com.zaltatro.android.netmusic.discovery.flow.banner;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.protocol.BannerFetcher;
import com.zaltatro.android.netmusic.discovery.flow.protocol.BannerParser;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FlowBannerPresenter implements BannerContract.Presenter {
    private BannerContract.View view;
    /**
     * In-memory copy of the last banners saved through saveToCache; while it is empty, loadBanners
     * goes to the cache instead.
     */
    private ArrayList<BannerModel> banners = new ArrayList<BannerModel>();
    private Subscription subscription;
    /**
     * Sent to fetchBanners and appended to the cache key: position 2 reads and writes
     * "cacheTingFlowBanner2".
     */
    private int position = 1;

    public FlowBannerPresenter(BannerContract.View view2) {
        this.view = view2;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void loadBanners() {
        if (CollectionUtils.isEmpty(banners)) {
            // The view shows the empty state right away, and the asynchronous cache read below may
            // then replace it; errors from that read are ignored.
            view.showNoData();
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(s -> {
                        return loadFromCache();
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(banners -> {
                        // A null result from loadFromCache (empty or unreadable cache) also goes
                        // through this check.
                        if (!CollectionUtils.isEmpty(banners)) {
                            view.setData(banners);
                        } else {
                            view.showNoData();
                        }
                    }, throwable -> {
                    });
        } else {
            view.setData(banners);
        }
    }

    @Override
    public void requestBanners() {
        // Dropping the previous subscription means only the newest request can update the view.
        RxUtils.unsubscribe(this.subscription);
        this.subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(s -> {
                    // Marks the start of the request; reportApm closes the timing with
                    // recordDuration.
                    ApmManager.getInstance().recordTimePoint(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL, System.currentTimeMillis());
                    BannerFetcher fetcher = new BannerFetcher();
                    ArrayList<BannerModel> banners = fetcher.fetchBanners(position);
                    // An empty list is reported as a failure even if the fetch itself returned
                    // normally.
                    boolean success = banners.size() > 0;
                    reportApm(success, fetcher.record);
                    return banners;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(banners -> {
                    if (!CollectionUtils.isEmpty(banners)) {
                        view.updateData(banners);
                        saveToCache(banners);
                    } else {
                        // With nothing fetched, the view falls back to the in-memory list or the
                        // cached copy.
                        loadBanners();
                    }
                }, throwable -> {
                });
    }

    public ArrayList<BannerModel> loadFromCache() {
        String cache = FlowCache.loadCacheForUser("cacheTingFlowBanner" + position, 0L);
        if (TextUtils.isEmpty(cache)) return null;

        try {
            // Array entries are parsed in order; one malformed entry throws, so the whole cache is
            // discarded and null is returned.
            ArrayList<BannerModel> cacheBanners = new ArrayList<BannerModel>(5);
            JSONArray jo = new JSONArray(cache);
            BannerParser parser = new BannerParser();
            for (int i = 0; i < jo.length(); i++) {
                cacheBanners.add(parser.parse(jo.getJSONObject(i)));
            }
            return cacheBanners;
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return null;
    }

    public void saveToCache(ArrayList<BannerModel> banners) {
        // The in-memory list is replaced at once on the caller's thread, so a later loadBanners
        // sees it before the cache write finishes.
        this.banners = banners;
        Observable.just(banners)
                .subscribeOn(Schedulers.io())
                .map(banners1 -> {
                    JSONArray value = new JSONArray();
                    for (BannerModel b : banners1) {
                        try {
                            // Each banner's getTitle string is parsed as a JSON object; entries
                            // that fail to parse are logged and left out of the array.
                            value.put(new JSONObject(b.getTitle()));
                        } catch (JSONException e) {
                            DebugLog.e(e);
                        }
                    }
                    // An empty list still serialises to "[]", which passes the filter below and is
                    // written.
                    return value.toString();
                })
                .filter(bannerStr -> !TextUtils.isEmpty(bannerStr))
                .subscribe(json -> {
                    FlowCache.saveCacheForUser("cacheTingFlowBanner" + position, json, 0L);
                }, throwable -> {
                });
    }

    @Override
    public void onListUpdated(long seq, ArrayList<BannerModel> banners) {

    }

    @Override
    public void onNoData() {

    }


    @Override
    public void onBannersLoaded(Object banners) {
        // The Object must be an ArrayList of BannerModel, or the cast throws ClassCastException.
        saveToCache((ArrayList<BannerModel>) banners);
    }

    @Override
    public void cancel() {
        // Only the requestBanners pipeline is stopped; cache reads and writes started elsewhere
        // keep running.
        RxUtils.unsubscribe(this.subscription);
    }


    public void reportApm(boolean success, ApmRecord record) {
        // APM 监控
        if (!success) {
            // Failure details come from the fetcher's record when there is one, otherwise fixed
            // fallback values are used.
            ApmManager.getInstance().putString(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL,
                    "te", record != null ? record.getTe() : "E4");
            ApmManager.getInstance().putString(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL,
                    "position", "01");
            ApmManager.getInstance().putString(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL,
                    "fs", record != null ? record.getFs() : String.valueOf(2002));
        }
        // The flag and duration are written for both success and failure before the record is
        // started.
        ApmManager.getInstance().putFlag(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL, success);
        ApmManager.getInstance().recordDuration(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL, System.currentTimeMillis());
        ApmManager.getInstance().startRecord(ApmDataEnum.APM_QUERY_TING_AD_BANNER_PROTOCOL);
    }
}
