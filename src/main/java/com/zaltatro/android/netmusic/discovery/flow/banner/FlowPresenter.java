/*
 * Keeps one list of FlowItem for a ListView in a static field and in a local file entry stored
 * under user id 0. loadItems shows the memory list at once, or, when it is empty, reads and parses
 * the file on the io scheduler. refreshItems fetches a new list through FlowBeanParser, shows it
 * and passes it to saveItems, which replaces the memory list and writes JSON back to the file.
 */
package com.zaltatro.android.netmusic.discovery.flow.banner;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.banner.click.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.protocol.FlowBeanParser;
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

/**
 * 获取并缓存当前 Flow 列表
 */

public class FlowPresenter implements BannerContract.ListPresenter {

    /**
     * 全局缓存
     */
    private static ArrayList<FlowItem> cachedItems = new ArrayList<>();
    private BannerContract.ListView view;
    private Subscription loadSubscription;

    public FlowPresenter(BannerContract.ListView view) {
        this.view = view;
    }

    /**
     * 如果当前缓存没有数据，就读取本地缓存列表
     */
    @Override
    public void loadItems() {
        // A memory hit is shown synchronously on the calling thread. The file read below does not
        // fill cachedItems, so only saveItems puts a list in memory.
        if (!CollectionUtils.isEmpty(cachedItems)) {
            view.showCachedItems(cachedItems);
        } else {
            // 没有缓存，重新读取本地列表
            Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<FlowItem>>() {
                @Override
                public ArrayList<FlowItem> call(String s) {
                    return readCachedItems();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<FlowItem>>() {
                @Override
                public void call(ArrayList<FlowItem> items) {
                    if (!CollectionUtils.isEmpty(items)) {
                        view.showCachedItems(items);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }

    /**
     * 刷新时重新获取列表，非空时存储在当前的缓存中
     */
    @Override
    public void refreshItems() {
        // Cancelling the previous refresh stops an older fetch from delivering its list after this
        // one starts.
        RxUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, ArrayList<FlowItem>>() {
            @Override
            public ArrayList<FlowItem> call(String s) {
                return new FlowBeanParser().fetchItems();
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<FlowItem>>() {
            @Override
            public void call(ArrayList<FlowItem> items) {
                if (!CollectionUtils.isEmpty(items)) {
                    view.showRefreshedItems(items);
                    saveItems(items);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    /**
     * 读取本地缓存列表的数据结构
     */
    public ArrayList<FlowItem> readCachedItems() {
        // User id 0 is fixed here and in saveItems, so every account reads and writes the same
        // file entry.
        String cachedJson = FlowCache.loadCacheForUser("cacheFlowFollow", 0);
        if (!TextUtils.isEmpty(cachedJson)) {
            // Any JSONException, even on a single element, discards the whole list and returns
            // null. A missing or empty entry also returns null.
            try {
                ArrayList<FlowItem> items = new ArrayList<>(5);
                JSONArray jsonArray = new JSONArray(cachedJson);
                FlowBeanParser parser = new FlowBeanParser();
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(parser.parseItem(jsonArray.getJSONObject(i)));
                }
                return items;
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }
        return null;
    }

    @Override
    public void onItemsCached(long userId, ArrayList<FlowItem> items) {

    }

    @Override
    public void saveItems(ArrayList<FlowItem> items) {
        // The static field takes the caller's list object itself, so later changes to that list
        // appear in cachedItems too.
        cachedItems = items;
        Observable.just(items).subscribeOn(Schedulers.io()).map(new Func1<ArrayList<FlowItem>, String>() {
            @Override
            public String call(ArrayList<FlowItem> items) {
                JSONArray jsonArray = new JSONArray();
                // An item whose toJson output fails to parse is skipped, and the rest are still
                // written.
                for (FlowItem item : items) {
                    try {
                        jsonArray.put(new JSONObject(item.toJson()));
                    } catch (JSONException e) {
                        DebugLog.printException(e);
                    }
                }
                return jsonArray.toString();

            }
        }).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String cache) {
                return !TextUtils.isEmpty(cache);
            }
        }).subscribe(new Action1<String>() {
            // No observeOn precedes this, so the file write runs on the io thread. The
            // subscription is not stored.
            @Override
            public void call(String cache) {
                FlowCache.saveCacheForUser("cacheFlowFollow", cache, 0);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void unsubscribe() {
        // Only the refresh subscription is tracked. Loads and saves that were already started run
        // to completion.
        RxUtils.unsubscribe(loadSubscription);
    }

    @Override
    public void release() {
        unsubscribe();
    }

    @Override
    public void onDestroy() {

    }

}
