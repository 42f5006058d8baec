/*
 * Turns visible-range messages from ListExposureHandler into exposure statistics for a recycler
 * view backed by a BookRecAdapter. handleExposureMessage maps each visible adapter position to an
 * item. handleItem then sorts each item by type into one of three batches: nav items, AI radio
 * bars or tag items. After the loop, each non-empty batch is sent to NavStatistics and cleared.
 * Nav items go through reportExposures, which groups them by title on a worker thread before
 * reporting each group with pageId and pageSource.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.entity.TagItem;
import com.zaltatro.android.audiobook.mainv2.navigation.ItemProvider;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.NavTitles;
import com.zaltatro.android.audiobook.mainv2.navigation.ResultCallback;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.widget.AIReadRadioListAdapter;
import com.zaltatro.android.audiobook.widget.VipTagsRecommendListAdapter;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExposureCollector extends ListExposureHandler {
    private String pageSource = "";
    private List<NavItem> pendingExposures = new ArrayList<>();
    private List<AIReadRadioListAdapter> barExposures = new ArrayList<>();
    private List<TagItem> entityExposures = new ArrayList<>();
    private String pageId;
    private ArrayList<Integer> reportedPositions = new ArrayList<>();


    public ExposureCollector(String pageId, String pageSource) {
        super();
        this.pageId = pageId;
        this.pageSource = pageSource;
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        // The base handling runs first. Afterwards true is returned on every path, including when
        // msg.obj yields no adapter.
        super.handleExposureMessage(msg);
        BookRecAdapter adapter = null;
        if ((adapter = ExposeHelper.getRecAdapter(msg.obj)) == null) {
            return true;
        }
        int start = msg.arg1;
        int count = msg.arg2;
        // arg1 is a position that counts header rows, so the header count is subtracted to get an
        // index into adapter.getItems(). For example, arg1 5 with 2 headers and arg2 3 checks
        // items 3, 4 and 5.
        int offset = getHeaderCount(msg.obj);
        start = start - offset;
        if (DebugLog.isDebug) {
            DebugLog.info("NavExposureCollector", "onHandle:" + msg.arg1 + "," + count + "," + start);
        }
        for (int position = 0; position < count; position++) {
            int leftP = start + position;
            // Indexes outside 0 to getItemCount minus 1, such as negative ones for header rows,
            // are skipped. An IndexOutOfBoundsException from getItems is logged, and the loop
            // moves on to the next position.
            if (leftP >= 0 && leftP < adapter.getItemCount()) {
                try {
                    Object item = adapter.getItems().get(leftP);
                    handleItem(item);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    if (DebugLog.isDebug) {
                        DebugLog.error(e);
                    }
                }
            }
        }
        // Batches are flushed once per message, so nothing collected here carries over to the next
        // message.
        if (pendingExposures.size() > 0) {
            reportExposures(pendingExposures);
            pendingExposures.clear();
            reportedPositions.clear();
        }
        if (CollectionUtils.isNotEmpty(barExposures)) {
            NavStatistics.exposeAiIds(barExposures, pageSource);
            barExposures.clear();
        }
        if (CollectionUtils.isNotEmpty(entityExposures)) {
            NavStatistics.exposeRecList(entityExposures, pageSource);
            entityExposures.clear();
        }
        return true;
    }

    public void reportExposures(List<NavItem> items) {
        // Copies the list before posting because handleExposureMessage clears pendingExposures
        // right after this call returns.
        final List<NavItem> snapshot = new ArrayList<>();
        snapshot.addAll(items);
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<NavItem>> buckets = new ArrayMap<>();
                for (NavItem item : snapshot) {
                    // Items for which getOrCreateBucket returns null are left out of every group.
                    List<NavItem> bucket = NavTitles.getOrCreateBucket(buckets, item);
                    if (bucket != null) {
                        bucket.add(item);
                    }
                }

                if (!CollectionUtils.isNotEmpty(buckets)) return;
                // Each title bucket becomes one exposeModule call on the worker thread.
                for (String title : buckets.keySet()) {
                    List<NavItem> group = buckets.get(title);
                    reportGroup(title, group);
                }

            }
        });
    }

    private void reportGroup(String group, List<NavItem> items) {
        NavStatistics.exposeModule(pageId, group, pageSource, items);
    }

    private void handleItem(Object item) {
        if (DebugLog.isDebug) {
            DebugLog.info("NavExposureCollector", "handleItem:" + (item == null ? "null" : item.getClass().getSimpleName()));
        }
        // Type checks run in this order, so an item matching several types is handled only by the
        // first match. ResultCallback items are given pageSource at once instead of being batched.
        if (item instanceof VipTagsRecommendListAdapter) {
            collectGroup(((VipTagsRecommendListAdapter) item));
        } else if (item instanceof TagItem) {
            collectEntity((TagItem) item);
        } else if (item instanceof AIReadRadioListAdapter) {
            collectBar(((AIReadRadioListAdapter) item));
        } else if (item instanceof ResultCallback) {
            ((ResultCallback) item).onResult(this.pageSource);
        } else {
            // Any other item counts only if it is an ItemProvider. Its single NavItem passes
            // through the same id filter as group items.
            boolean disposeMap = reportedPositions != null;
            if (disposeMap && item instanceof ItemProvider) {
                NavItem navItem = ((ItemProvider) item).getItem();
                List<NavItem> temp = new ArrayList<>();
                temp.add(navItem);
                collectList(temp);
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.error("NavExposureCollector", "handleItem: end no dispose.");
                }
            }
        }
    }

    private void collectEntity(TagItem item) {
        // Tag items without data are not reported.
        if (item != null && item.getData() != null) {
            entityExposures.add(item);
        }
    }

    private void collectBar(AIReadRadioListAdapter adapter) {
        // Bars with a null or empty radio id are dropped.
        if (adapter != null && !TextUtils.isEmpty(adapter.getRadioId())) {
            barExposures.add(adapter);
        }
    }

    private void collectGroup(VipTagsRecommendListAdapter group) {
        if (group != null) {
            // A recommend-list module is expanded into its album NavItems, which join the nav
            // batch.
            List<NavItem> albumItems = group.buildAlbumItems();
            collectList(albumItems);
        }
    }

    private void collectList(List<NavItem> albumItems) {
        if (!CollectionUtils.isNotEmpty(albumItems)) return;
        for (NavItem item : albumItems) {
            // Null items and ids of zero or less are skipped.
            if (item != null && item.getItemId() > 0) {
                pendingExposures.add(item);
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
