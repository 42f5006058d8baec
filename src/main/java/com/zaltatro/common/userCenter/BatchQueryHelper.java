/*
 * Splits a list of items into comma-joined key strings of at most 50 keys and fetches a star VIP
 * result for each string, handing every result to one callback. The constructor copies the list
 * without its null entries. queryBatches first builds all batches from getBatchKey, then calls
 * StarVipApi.fetchStarVipStatus for each batch synchronously and in list order.
 */
package com.zaltatro.common.userCenter;

import com.zaltatro.common.userCenter.request.StarVipApi;

import java.util.ArrayList;
import java.util.List;

public abstract class BatchQueryHelper<T> {

    private List<T> items;

    public abstract long getBatchKey(T item);

    public BatchQueryHelper(List<T> items) {
        List<T> list = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (T item : items) {
                if (item != null) {
                    list.add(item);
                }
            }
        }
        this.items = list;
    }

    public interface BatchResultCallback {
        void onResult(StarVipApi.StarVipResult result);
    }

    public void queryBatches(BatchResultCallback callback) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<String> batches = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            sb.append(getBatchKey(item));
            // A batch closes after every 50th key or at the last item, and a comma goes only
            // between keys; e.g. 120 items give batches of 50, 50 and 20 keys.
            if ((i + 1) % 50 == 0 || i == items.size() - 1) {
                batches.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(",");
            }
        }
        for (String batch : batches) {
            StarVipApi.StarVipResult br = new StarVipApi().fetchStarVipStatus(batch);
            if (callback != null) {
                callback.onResult(br);
            }
        }
    }
}
