/*
 * Page loader for the feed's store section: it decides when to request goods, keeps the returned
 * list and turns unshown items into a StoreSection. buildJson asks the protocol helper for request
 * JSON, onResponse hands raw results back to that helper, and applyResponse takes the parsed goods
 * and slogan. createResult packages items from position to the end and moves position there, which
 * hasMore then measures against.
 */
package com.zaltatro.android.store.request;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.queue.data.PlayQueueState;
import com.zaltatro.android.app.tabting.x.queue.data.QueueItem;
import com.zaltatro.android.app.tabting.feed.PageLoader;
import com.zaltatro.android.app.tabting.protocol.RecStoreProtocolHelper;
import com.zaltatro.android.store.StoreGoods;
import com.zaltatro.android.store.StoreSection;
import com.zaltatro.android.store.item.StoreQuery;
import com.zaltatro.android.store.result.StoreResultHolder;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreDataSource extends PageLoader<StoreGoods, StoreQuery, StoreResultHolder> {
    /**
     * Starts at 1 and returns to 1 in clearItems; used as the query type when maxSize is 2.
     */
    private int page = 1;
    /**
     * Section title until a response is accepted, then replaced by its ads slogan.
     */
    private String keyword = "海豚官方出品耳机";
    private RecStoreProtocolHelper repository = new RecStoreProtocolHelper();

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }


    private StoreSection buildSection(int start, int end, int diplayMode) {
        List<StoreGoods> allItems = new ArrayList<StoreGoods>();
        // The slice is copied so the section does not share items' backing list; start equal to
        // end gives an empty copy and a null result.
        allItems.addAll(items.subList(start, end));
        if (allItems.size() <= 0) {
            return null;
        }
        StoreSection result = new StoreSection();
        result.goods = allItems;
        result.setSortIndex(getBasePage());
        result.setDisplayMode(diplayMode);
        result.title = getKeyword();
        // The same list is registered as both pending and new in the base loader.
        addPendingItems(allItems);
        addNewItems(allItems);
        return result;
    }


    @Override
    public void release() {
        super.release();
    }


    @Override
    public void clearItems() {
        super.clearItems();
        page = 1;

    }


    @Override
    public void removeNewItems() {
        super.removeNewItems();
    }


    @Override
    public boolean hasMore() {
        // Needs at least three items past position, e.g. size 5 with position 2 gives true, with
        // position 3 false.
        return items.size() > 0 && items.size() >= position + 3;
    }

    public StoreQuery buildQuery(PlayQueueState state) {
        StoreQuery query = new StoreQuery();
        // Type is the current page when maxSize is 2, otherwise 1.
        query.setType((state.maxSize == 2) ? getPage() : 1)
                .setPriority(state.retryCount)
                .setLevel(state.maxSize);
        return query;
    }

    @Override
    public JSONObject buildJson(PlayQueueState state, boolean autoPlay,
                                QueueItem previous) {
        JSONObject json = null;
        if (state == null) {
            return null;
        }
        StoreQuery query = buildQuery(state);
        // Request JSON is fetched only on the first try (retryCount 1) and when no close is
        // recorded within the window.
        if (query != null && query.isValidType() && !isRecentlyClosed() && state.retryCount == 1) {
            json = fetchJson(query.getType());
        }
        if (json != null) {
            // The query is registered under "hwstore" only when JSON was produced.
            state.putCommand("hwstore", query);
        }
        return json;
    }

    private JSONObject fetchJson(int type) {
        return repository.getRequestJson(type);
    }

    @Override
    public TabModel createResult(int diplayMode, QueueItem loader) {
        if (loader == null) {
            return null;
        }

        if (items.size() <= 0) {
            return null;
        }
        int start = this.position;
        int end = items.size();
        StoreSection result = buildSection(start, end, diplayMode);
        // position moves to the end even when no section is built, so the same items are not
        // packaged twice.
        this.position = end;
        if (result != null) {
            result.setLoader(loader);
        }
        return result;
    }

    @Override
    public boolean applyResponse(StoreQuery query, StoreResultHolder response, int maxSize, int retryCount) {
        if (response == null || response.response == null) {
            return false;
        }
        List<StoreGoods> items = response.response.getGoods();
        if (items == null) {
            return false;
        }
        // Goods replace the list only on the first try; the slogan below is taken on any try.
        if (retryCount == 1) {
            replaceItems(items);
        }
        // May be "" when the reply had no slogan.
        setKeyword(response.response.getAdsSlogan());
        return true;
    }

    @Override
    public void onResponse(PlayQueueState state, StoreQuery query, StoreResultHolder source) {
        if (query != null && query.isValidType()) {
            repository.assembleData(state.maxSize, source);
        }
    }

    // closed by the user within the last 72 hours
    public boolean isRecentlyClosed() {
        long lastCloseTime = getCloseTime();
        // 259200000 ms is 3 × 24 × 3600 × 1000; with no stored time the default 0 makes the gap
        // far larger, so this returns false.
        return System.currentTimeMillis() - lastCloseTime < 259200000L;
    }

    private long getCloseTime() {
        // The close time is stored per user, keyed by the valid user id.
        return SettingPreferences.getInstance().readLong("key_rec_kugou_store_close_time" + UserPrefs.getValidUserId(), 0L);
    }
}
