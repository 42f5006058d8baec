/*
 * Serves MV room items to the Callback three at a time from an in-memory buffer, which it fills
 * from TabCacheManager's first page, refresh items or saved items. start() runs loadFromSources
 * and setCallback() runs loadNextOrRefresh, each on an io thread, and the result is delivered on
 * the main thread. takeItems appends to the buffer and advances offset, so both loaders share one
 * read position until reset() clears the buffer, the offset and the shared TabCacheManager. Each
 * delivery splits up to three items into one VideoModel apiece.
 */
package com.zaltatro.android.app.tabting.follow;

import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.tabting.feed.model.VideoModel;
import com.zaltatro.android.app.tabting.recommend.special.TabCacheManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MV
 */
public class MvListPresenter extends BasePresenter {

    /**
     * Grows with every batch passed to takeItems and is emptied only by reset().
     */
    private List<FanxingRoomItem> items = new ArrayList<>();

    /**
     * Stays within items.size(), because takeItems advances it only by the number of items
     * returned.
     */
    private int offset;

    public MvListPresenter(DelegateFragment fragment) {
        super(fragment);
    }

    @Override
    public void reset() {
        super.reset();
        items.clear();
        offset = 0;
        TabCacheManager.getInstance().clear();
    }

    @Override
    public void start(Callback callback, boolean sleep) {
        // super.start calls reset() when sleep is true, so the buffer and TabCacheManager are
        // cleared before startLoad reads them.
        super.start(callback, sleep);
        startLoad();
    }

    @Override
    public void setCallback(Callback callback) {
        super.setCallback(callback);
        // Setting a callback also starts a load, which continues from the buffer or fetches
        // refresh items.
        startRefresh();
    }

    /**
     * 追加items后，从当前位置取出size个items
     */
    public List<FanxingRoomItem> takeItems(int size, List<FanxingRoomItem> items) {
        // The given items are appended before reading. Example: with 5 buffered and offset 3, size
        // 3 returns indices 3–4 and offset becomes 5; the next call with nothing new returns null.
        // The result is a subList view, so later appends to this.items invalidate it.
        if (items != null) {
            this.items.addAll(items);
        }
        List<FanxingRoomItem> list = null;
        if (this.items != null && this.items.size() > 0) {
            // When offset is at or past the end, everything has already been handed out, so null
            // is returned even though the buffer is not empty.
            if (offset >= 0 && offset < this.items.size()) {
                int currentOffset = offset;
                int endOffset = Math.min(currentOffset + size, this.items.size());
                offset = endOffset;
                list = this.items.subList(currentOffset, endOffset);
            }
        }
        return list;
    }

    public VideoModel toResult(List<FanxingRoomItem> items, boolean refresh) {
        VideoModel result = new VideoModel();
        result.items = items;
        // hasMore carries the refresh flag, which is true on the paths that fetch refresh items
        // and on the final fallback.
        result.hasMore = refresh;
        return result;
    }

    /**
     * 加载数据
     */
    private VideoModel loadFromSources() {
        // Sources are tried in order: unread buffered items, the cache's first page, refresh items
        // when the network is up and shouldRefresh agrees, saved items, and finally a new
        // first-page request after clearing saved data. The first source that yields items ends
        // the search.
        List<FanxingRoomItem> nextItems = takeItems(3, null);
        if (nextItems != null && nextItems.size() > 0) {
            return toResult(nextItems, false);
        }
        List<FanxingRoomItem> savedItems = TabCacheManager.getInstance().getFirstPage();
        if (savedItems != null && savedItems.size() > 0) {
            // The buffer was exhausted, so offset sits at its old end, and reading starts at the
            // first item of the appended first page.
            List<FanxingRoomItem> result = takeItems(3, savedItems);
            return toResult(result, false);
        }
        if (checkNetwork(false)) {
            if (TabCacheManager.getInstance().shouldRefresh()) {
                TabCacheManager.getInstance().setRefreshing(true);
                return toResult(takeItems(3, TabCacheManager.getInstance().getRefreshItems()), true);
            }
        }
        // Reached when the network is down or no refresh is due; the refreshing flag is cleared
        // before falling back to saved items.
        TabCacheManager.getInstance().setRefreshing(false);
        List<FanxingRoomItem> localItems = TabCacheManager.getInstance().getSavedItems();
        if (localItems != null && localItems.size() > 0) {
            return toResult(takeItems(3, localItems), false);
        }
        DebugLog.d("XMvPresenter", "上次保存数据失败");
        TabCacheManager.getInstance().clearSavedData();
        List<FanxingRoomItem> reloadItems = null;
        // If the network is down here, reloadItems stays null, takeItems returns null, and
        // deliverResult reports a failed request.
        if (checkNetwork(false)) {
            DebugLog.d("XMvPresenter", "重新第1页开始请求");
            TabCacheManager.getInstance().setRefreshing(true);
            reloadItems = TabCacheManager.getInstance().getRefreshItems();
        }
        return toResult(takeItems(3, reloadItems), true);
    }

    /**
     * 数据列表中是否还有数据
     *
     * @return true or false
     */
    private boolean hasMoreItems() {
        // True while offset points inside a non-empty buffer.
        return offset >= 0 && offset < items.size() && items.size() > 0;
    }

    /**
     * 1.优先把数据列表中的数据用完
     * 2.有网络时加载刷新数据
     */
    private VideoModel loadNextOrRefresh() {
        if (hasMoreItems()) {
            return toResult(takeItems(3, null), false);
        }
        //没有网络状态则不进行刷新
        if (!isNetworkAvailable()) {
            return null;
        }
        // Unlike loadFromSources, this path makes no shouldRefresh check before fetching refresh
        // items.
        return toResult(takeItems(3, TabCacheManager.getInstance().getRefreshItems()), true);
    }

    private void startLoad() {
        // Runs loadFromSources on an io thread and passes either the model or the error to the
        // main thread; the subscription is registered so unsubscribeAll can cancel it.
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, VideoModel>() {
                    @Override
                    public VideoModel call(Object o) {
                        return loadFromSources();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoModel>() {
                    @Override
                    public void call(VideoModel model) {
                        deliverResult(model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        notifyError(e);
                    }
                });
        getSubscriptions().add(subscription);
    }

    private void startRefresh() {
        // Same pipeline as startLoad, but it runs loadNextOrRefresh.
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, VideoModel>() {
                    @Override
                    public VideoModel call(Object o) {
                        return loadNextOrRefresh();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoModel>() {
                    @Override
                    public void call(VideoModel model) {
                        deliverResult(model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        notifyError(e);
                    }
                });
        getSubscriptions().add(subscription);
    }

    private void notifyError(Object msg) {
        if (callback != null) {
            callback.onError(msg);
        }
    }


    /**
     * 结果回调
     */
    private void deliverResult(VideoModel model) {
        // Only loadNextOrRefresh returns a null model, when the network is down, hence the
        // no-network message.
        if (model == null) {
            if (callback != null) callback.onError("没有网络");
            return;
        }
        List<FanxingRoomItem> list = model.items;
        boolean hasMore = model.hasMore;
        // With no callback the result is dropped; the offset has already advanced, so these items
        // are not offered again.
        if (callback == null) return;
        if (list == null || list.isEmpty()) {
            callback.onError("接口请求失败");
        } else {
            callback.onSuccess(splitResults(list, hasMore));
        }
    }

    /**
     * 把List拆分
     */
    private VideoModel[] splitResults(List<FanxingRoomItem> items, boolean refresh) {
        // Builds one VideoModel for each of at most the first three items, all sharing the same
        // hasMore flag; for example, two items give an array of two models. Returns null for a
        // null or empty list.
        if (items != null && items.size() > 0) {
            ArrayList<VideoModel> results = new ArrayList<>();
            int count = items.size();
            if (count >= 1) {
                VideoModel result = new VideoModel();
                List<FanxingRoomItem> arr = new ArrayList<FanxingRoomItem>();
                arr.add(items.get(0));
                result.items = arr;
                result.hasMore = refresh;
                results.add(result);
            }
            if (count >= 2) {
                VideoModel result = new VideoModel();
                List<FanxingRoomItem> arr = new ArrayList<FanxingRoomItem>();
                arr.add(items.get(1));
                result.items = arr;
                result.hasMore = refresh;
                results.add(result);
            }
            if (count >= 3) {
                VideoModel result = new VideoModel();
                List<FanxingRoomItem> arr = new ArrayList<FanxingRoomItem>();
                arr.add(items.get(2));
                result.items = arr;
                result.hasMore = refresh;
                results.add(result);
            }
            return results.toArray(new VideoModel[0]);
        }
        return null;
    }
}
