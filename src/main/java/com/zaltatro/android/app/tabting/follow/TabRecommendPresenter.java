/*
 * Loads the recommend tab's item list off the main thread and hands it to the Callback as a single
 * FooterEntity. In normal mode loadPage merges the cached master list with one section of the
 * discovery page. In special mode loadSpecialPage takes another section and reorders it by a fixed
 * id list. Both paths fetch a section only while its cache is empty, use the loading and hasData
 * flags to skip repeated or overlapping loads, and end the list with a "more" item. fetchTabList
 * also stores the whole page in discoveryData, and buildPageResult attaches it to the result.
 */
package com.zaltatro.android.app.tabting.follow;

import android.os.Looper;

import com.zaltatro.android.app.tabting.feed.model.FooterEntity;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.modules.manager.RecAllDataDynSortHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.discovery.network.DiscoveryApi;
import com.zaltatro.android.netmusic.discovery.special.master.cache.MasterSpecialCache;
import com.zaltatro.common.utils.TabConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推荐Tab presenter
 */

public class TabRecommendPresenter extends BasePresenter {

    /**
     * Once true, both loaders return early; only reset(), or a load that fails or comes back
     * empty, sets it back to false.
     */
    private boolean hasData = false;

    /**
     * volatile because it is written both inside the io-thread map step and in the main-thread
     * result handlers.
     */
    private volatile boolean loading = false;

    private DelegateFragment delegateFragment;

    /**
     * Filled once by initTabIds; its order is the output order of filterByTabIds.
     */
    private ArrayList<Integer> tabIds = new ArrayList<>();

    /**
     * Last page whose status was 1. fetchTabList sets it as a side effect, and a load that uses
     * only cached lists leaves it unchanged.
     */
    private DiscoveryData discoveryData;

    /**
     * Section items from the first fetch that returned them. loadPage reuses the list while it is
     * non-empty, so later loads skip the network. reset() does not clear it.
     */
    private List<DiscoveryData.DiscoverySection.DiscoveryItem> cachedList;

    /**
     * Same as cachedList, but holds the special page's section and is used only by
     * loadSpecialPage.
     */
    private List<DiscoveryData.DiscoverySection.DiscoveryItem> specialCachedList;

    /**
     * Set at construction. It chooses the loader in start, and the footer text and loader in
     * buildPageResult.
     */
    public boolean specialMode = false;

    public boolean getHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getLoading() {
        return loading;
    }

    public TabRecommendPresenter(DelegateFragment fragment, boolean _specialMode) {
        super(fragment);
        this.delegateFragment = fragment;
        this.specialMode = _specialMode;
    }

    public TabRecommendPresenter(DelegateFragment fragment) {
        this(fragment, false);
    }

    @Override
    public void start(Callback callback, boolean sleep) {
        super.start(callback, sleep);
        // Special mode uses the special page only when the tab list is empty or module "a" is the
        // only one enabled; otherwise even a special-mode presenter runs loadPage.
        if (specialMode && (TabConfig.isTabListEmpty()
                || TabConfig.ModuleConfig.isOnlyEnabled("a"))) {
            loadSpecialPage();
        } else {
            loadPage();
        }
    }

    /**
     * Only the flags are cleared, so the next start loads again but may reuse both section caches.
     */
    @Override
    public void reset() {
        super.reset();
        hasData = false;
        loading = false;
    }

    private void loadPage() {
        //已经有数据了，不用再加载数据
        if (getHasData()) {
            return;
        }
        // A call made while a load is in flight does nothing; the running load's result goes to
        // whichever callback is set when it completes.
        if (getLoading()) {
            return;
        }
        // Set before subscribing, so a second call made before the io work begins is already
        // rejected.
        setLoading(true);
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<DiscoveryData.DiscoverySection.DiscoveryItem>>() {
                    @Override
                    public List<DiscoveryData.DiscoverySection.DiscoveryItem> call(Object o) {
                        setLoading(true);
                        // The master list is read on every load, while the section list comes from
                        // the network only when cachedList is empty.
                        List<DiscoveryData.DiscoverySection.DiscoveryItem> masterList = fetchMasterList();
                        if (cachedList == null || cachedList.size() <= 0) {
                            cachedList = fetchTabList(153);
                        }
                        // mergeLists removes entries from its second argument, so a copy is passed
                        // to keep cachedList intact; a null cache becomes an empty list, for which
                        // mergeLists returns null.
                        return mergeLists(masterList, cachedList != null ? new ArrayList<>(cachedList) : new ArrayList<>());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DiscoveryData.DiscoverySection.DiscoveryItem>>() {
                    @Override
                    public void call(List<DiscoveryData.DiscoverySection.DiscoveryItem> discoveryItems) {
                        // A null or empty result leaves hasData false, so the next start tries
                        // again.
                        setHasData(discoveryItems != null && discoveryItems.size() > 0);
                        setLoading(false);
                        if (callback != null) {
                            // For a null list buildPageResult returns null, and onSuccess then
                            // receives a one-element array holding null.
                            callback.onSuccess(buildPageResult(discoveryItems));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setHasData(false);
                        setLoading(false);
                        if (callback != null) {
                            // The callback gets the exception's message, or an empty string when
                            // the throwable is null.
                            callback.onError(throwable != null ? throwable.getMessage() : "");
                        }
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Follows the same flow as loadPage but uses no master list: the section is filtered and
     * reordered by tabIds instead of merged.
     */
    private void loadSpecialPage() {
        //已经有数据了，不用再加载数据
        if (getHasData()) {
            return;
        }
        if (getLoading()) {
            return;
        }
        setLoading(true);
        Subscription subscription = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<DiscoveryData.DiscoverySection.DiscoveryItem>>() {
                    @Override
                    public List<DiscoveryData.DiscoverySection.DiscoveryItem> call(Object o) {
                        setLoading(true);
                        if (specialCachedList == null || specialCachedList.size() <= 0) {
                            // Fetched only while the special cache is empty; a null result leaves
                            // it null, so the next load fetches again.
                            specialCachedList = fetchTabList(1599);
                        }
                        // Passed as a copy, so filtering never touches specialCachedList.
                        return filterByTabIds(specialCachedList != null ? new ArrayList<>(specialCachedList) : new ArrayList<DiscoveryData.DiscoverySection.DiscoveryItem>());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DiscoveryData.DiscoverySection.DiscoveryItem>>() {
                    @Override
                    public void call(List<DiscoveryData.DiscoverySection.DiscoveryItem> discoveryItems) {
                        setHasData(discoveryItems != null && discoveryItems.size() > 0);
                        setLoading(false);
                        if (callback != null) {
                            callback.onSuccess(buildPageResult(discoveryItems));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setHasData(false);
                        setLoading(false);
                        if (callback != null) {
                            callback.onError(throwable != null ? throwable.getMessage() : "");
                        }
                    }
                });
        getSubscriptions().add(subscription);
    }

    /**
     * Called from filterByTabIds on the io thread; ids are added only while the list is empty, so
     * repeated loads do not duplicate them.
     */
    private void initTabIds() {
        if (tabIds == null || tabIds.size() <= 0) {
            tabIds.add(1601);
            tabIds.add(1615);
            tabIds.add(1611);
            tabIds.add(1613);
            tabIds.add(1707);
            tabIds.add(1715);
            tabIds.add(1761);
        }
    }

    /**
     * Returns null for a null or empty list; otherwise returns a FooterEntity holding a copy of
     * the items together with discoveryData.
     */
    private TabModel buildPageResult(List<DiscoveryData.DiscoverySection.DiscoveryItem> discoveryItems) {
        if (discoveryItems != null && discoveryItems.size() > 0) {
            FooterEntity result = new FooterEntity();
            result.playlist = discoveryData;
            if (specialMode) {
                // In special mode the footer text depends on which modules are enabled; normal
                // mode always uses the second text.
                if (TabConfig.isTabListEmpty() || TabConfig.ModuleConfig.isOnlyEnabled("h")
                        || TabConfig.ModuleConfig.isOnlyEnabled("a")
                        || TabConfig.ModuleConfig.areAllEnabled("a", "h")) {
                    result.footerText = "听听更多不同的音乐";
                } else {
                    result.footerText = "哎哟，到底了，听听这些吧";
                }
            } else {
                result.footerText = "哎哟，到底了，听听这些吧";
            }
            result.items = new ArrayList<>();
            result.items.addAll(discoveryItems);
            // Only special-mode results get a loader, and getSourceId reads its index from that
            // loader.
            if (specialMode) {
                result.setLoader(RecAllDataDynSortHelper.getInstance().createItem("h",
                        1, 0, 1));
            }
            return result;
        }
        return null;
    }

    /**
     * 合并两个列表并去除重复项，末尾追加更多分类
     */
    private List<DiscoveryData.DiscoverySection.DiscoveryItem> mergeLists(List<DiscoveryData.DiscoverySection.DiscoveryItem> cachedList,
                                                                          List<DiscoveryData.DiscoverySection.DiscoveryItem> configList) {
        // Worked example: with 3 master items, config items whose id is already among them are
        // removed, then the first 8 - 3 - 1 = 4 remaining config items are appended and the more
        // item closes the list, giving at most 8 entries. With 7 or more master items, no config
        // items are added. A null or empty config list gives null even when master items exist.
        if (configList != null && configList.size() > 0) {
            List<DiscoveryData.DiscoverySection.DiscoveryItem> list = new ArrayList<>();
            Set<Integer> set = new HashSet<>();
            int cachedEnd = 0;
            if (cachedList != null && cachedList.size() > 0) {
                cachedEnd = cachedList.size();
                list.addAll(cachedList);
            }
            for (int i = 0; i < list.size(); i++) {
                if (!set.contains(list.get(i).id)) {
                    set.add(list.get(i).id);
                }
            }
            // Removing through the iterator edits configList itself, which is why the caller
            // passes a copy.
            Iterator<DiscoveryData.DiscoverySection.DiscoveryItem> listIterator = configList.iterator();
            while (listIterator.hasNext()) {
                DiscoveryData.DiscoverySection.DiscoveryItem item = listIterator.next();
                //去除重复项
                if (set.contains(item.id)) {
                    listIterator.remove();
                }
            }
            // Math.max keeps the end index from going negative when the master list has 8 or more
            // items; Math.min keeps it within configList's size.
            list.addAll(configList.subList(0, Math.min(Math.max(0,
                                    8 - cachedEnd - 1),
                            configList.size())
                    )
            );
            list.add(createMoreItem());
            return list;
        }
        return null;
    }

    /**
     * 根据tabIds的顺序重新进行排序
     */
    private List<DiscoveryData.DiscoverySection.DiscoveryItem> filterByTabIds(List<DiscoveryData.DiscoverySection.DiscoveryItem> cachedList) {
        // For each id, in tabIds order, the first non-null item with that id is taken. Ids missing
        // from the input are skipped, and items whose id is not in tabIds are dropped. For
        // example, items with ids 1611 and 1601 come out as 1601, 1611, then the more item.
        // Returns null for a null or empty input.
        if (cachedList != null && cachedList.size() > 0) {
            initTabIds();
            List<DiscoveryData.DiscoverySection.DiscoveryItem> list = new ArrayList<>();
            for (int i = 0; i < tabIds.size(); i++) {
                for (int j = 0; j < cachedList.size(); j++) {
                    if (cachedList.get(j) != null) {
                        if (tabIds.get(i) == cachedList.get(j).id) {
                            list.add(cachedList.get(j));
                            break;
                        }
                    }
                }
            }
            list.add(createMoreItem());
            return list;
        }
        return null;
    }

    //创建更多分类
    private DiscoveryData.DiscoverySection.DiscoveryItem createMoreItem() {
        // Closes every non-null list that mergeLists and filterByTabIds return; it carries only a
        // title and the id Integer.MIN_VALUE.
        DiscoveryData.DiscoverySection.DiscoveryItem moreItem = new DiscoveryData.DiscoverySection.DiscoveryItem();
        moreItem.title = "更多分类";
        moreItem.id = Integer.MIN_VALUE;
        return moreItem;
    }

    //读取缓存的精选列表
    private List<DiscoveryData.DiscoverySection.DiscoveryItem> fetchMasterList() {
        return MasterSpecialCache.getCachedList();
    }

    //请求发现页数据，返回指定分区的条目
    private List<DiscoveryData.DiscoverySection.DiscoveryItem> fetchTabList(int sectionId) {
        // Calling this on the main thread throws, so it may only run inside the io-scheduled map
        // steps.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("Can't Request In MainThread！！！");
        }
        List<DiscoveryData.DiscoverySection.DiscoveryItem> items = null;
        DiscoveryApi api = new DiscoveryApi(delegateFragment.getActivity());
        // Page 0 is requested whichever section is wanted.
        DiscoveryData data = api.fetchPage(0);
        // Only a status of 1 is accepted; otherwise null is returned and discoveryData keeps its
        // previous value.
        if (data != null && data.status == 1) {
            discoveryData = data;
            if (data.sections != null && data.sections.size() > 0) {
                for (int i = 0; i < data.sections.size(); i++) {
                    if (data.sections.get(i) != null) {
                        DiscoveryData.DiscoverySection currSection = data.sections.get(i);
                        // The first section with a matching sectionId wins; if none matches, the
                        // result is null.
                        if (sectionId == currSection.sectionId) {
                            items = currSection.items;
                            break;
                        }
                    }
                }
            }
        }
        return items;
    }
}
