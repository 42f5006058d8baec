/*
 * Collects detail-page recommendation exposures from two adapter kinds. A ProgramListAdapter2
 * payload goes to handleDetailListExposure, which checks the row views of card entries before
 * counting them. A SingerProgramAdapter payload goes to handleWidgetExposure, which walks its
 * programs list. Both feed handleItem, which queues a NavItem tagged with a title string for each
 * SingerProgram or SimilarDataItem, and both then call flushPending. onFlushItems copies the
 * batch, groups it through NavTitles on a worker thread and sends one report per group.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.audiobook.BillCardItem;
import com.zaltatro.android.audiobook.SimilarDataItem;
import com.zaltatro.android.audiobook.detail.ProgramListAdapter2;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.NavTitles;
import com.zaltatro.android.audiobook.rec.widget.RecSimilarViewHolder;
import com.zaltatro.android.audiobook.rec.widget.SimilarAlbumViewHolder;
import com.zaltatro.android.audiobook.rec.widget.SingerProgramAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailSimilarExposeCollector extends RecyclerExposePage {

    public DetailSimilarExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        super.handleExposureMessage(msg);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }
        // Null or any other payload is refused with false before either walker runs.
        if (!(msg.obj instanceof ProgramListAdapter2) && !(msg.obj instanceof SingerProgramAdapter)) {
            return false;
        } else if (msg.obj instanceof ProgramListAdapter2) {
            return handleDetailListExposure(msg, (ProgramListAdapter2) msg.obj);
        } else if (msg.obj instanceof SingerProgramAdapter) {
            return handleWidgetExposure(msg, (SingerProgramAdapter) msg.obj);
        } else {
            return true;
        }
    }

    private boolean handleDetailListExposure(Message msg, ProgramListAdapter2 adapter) {
        int firstVisiblePosition = msg.arg1;
        int visibleItemCount = msg.arg2;
        // Uses the same header adjustment as the widget walker: with 1 header and first visible
        // position 3, the window starts at data index 2.
        int adjustPos = firstVisiblePosition - getHeaderCount(msg.obj);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle:" + firstVisiblePosition + "," + visibleItemCount + "," + adjustPos);
        }
        for (int i = 0; i < visibleItemCount; i++) {
            int realPos = adjustPos + i;
            // realPos <= -1 is the same bound as realPos < 0; this adapter's data is bounded by
            // getCount.
            if (realPos <= -1 || realPos >= adapter.getCount()) {
                continue;
            }
            try {
                Object object = adapter.getDatas().get(realPos);
                // Only BillCardItem and SimilarDataItem entries get the view check; any other
                // entry falls through to handleItem directly.
                if (object instanceof BillCardItem || object instanceof SimilarDataItem) {
                    View itemView = null;
                    try {
                        // The view is looked up one position past realPos; a null recycler view or
                        // layout manager throws NullPointerException here, which is caught and
                        // leaves itemView null.
                        itemView = adapter.getRecyclerView().getLayoutManager().findViewByPosition(realPos + 1);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // With no bound view at that position, the card is skipped and is not reported
                    // in this pass.
                    if (itemView == null) {
                        continue;
                    }

                    RecyclerView.ViewHolder viewHolder = adapter.getRecyclerView().getChildViewHolder(itemView);
                    if (viewHolder instanceof RecSimilarViewHolder) {
                        RecSimilarViewHolder holder = (RecSimilarViewHolder) viewHolder;
                        // A row held by RecSimilarViewHolder is not reported here; its adapter is
                        // unregistered and the loop moves on.
                        holder.unregisterAdapter();

                        continue;
                    } else if (viewHolder instanceof SimilarAlbumViewHolder) {
                        SimilarAlbumViewHolder holder = (SimilarAlbumViewHolder) viewHolder;
                        // A SimilarAlbumViewHolder row counts only when the holder says it is on
                        // screen; a card whose holder is of neither type falls through to
                        // handleItem below.
                        if (holder.isVisibleOnScreen()) {
                            handleItem(object);
                        }
                        continue;
                    }
                }

                handleItem(object);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                if (DebugLog.enabled) {
                    DebugLog.error(e);
                }
            }
        }

        flushPending();

        return true;
    }

    private boolean handleWidgetExposure(Message msg, SingerProgramAdapter adapter) {

        int firstVisiblePosition = msg.arg1;
        int visibleItemCount = msg.arg2;
        int adjustPos = firstVisiblePosition - getHeaderCount(msg.obj);

        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle:" + firstVisiblePosition + "," + visibleItemCount + "," + adjustPos);
        }

        for (int i = 0; i < visibleItemCount; i++) {
            int realPos = adjustPos + i;

            if (realPos < 0 || realPos >= adapter.getItemCount()) {
                continue;
            }
            try {
                // Items are read from getPrograms and bounded by getItemCount.
                handleItem(adapter.getPrograms().get(realPos));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                if (DebugLog.enabled) {
                    DebugLog.error(e);
                }
            }
        }

        flushPending();

        return true;
    }

    @Override
    public void onFlushItems(final List<NavItem> items) {
        // The batch is copied into a new list before going off-thread, so the worker reads its own
        // list even if items changes after this method returns.
        final List<NavItem> copy = new ArrayList<>();

        copy.addAll(items);

        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<NavItem>> itemsMap = new ArrayMap<>();


                for (NavItem item : copy) {
                    // NavTitles picks the bucket in itemsMap for each item; when it returns null,
                    // that item is dropped.
                    List<NavItem> bucket = NavTitles.getOrCreateBucket(itemsMap, item);
                    if (bucket != null) {
                        bucket.add(item);
                    }
                }

                // If no item landed in a bucket, nothing is sent.
                if (!CollectionUtils.isNotEmpty(itemsMap)) {
                    return;
                }

                for (String key : itemsMap.keySet()) {
                    // One report per group, sent under moduleName and pageName.
                    NavStatistics.exposeCommonModule(moduleName, key, pageName, itemsMap.get(key));
                }
            }
        });
    }

    @Override
    protected void handleItem(Object result) {
        super.handleItem(result);
        if (result instanceof SingerProgram) {
            SingerProgram itemInfo = (SingerProgram) result;
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "handleItem:SingerProgram:" + itemInfo.getName());
            }
            // The title stored on each NavItem depends on its source: one string resource for a
            // SingerProgram, another for a SimilarDataItem.
            addItem(new NavItem(itemInfo.getId(),
                    KGCommonApplication.getContext().getString(R.string.lbook_detailpage_other_radio)));
            return;
        }
        if (result instanceof SimilarDataItem) {
            SimilarDataItem itemInfo = (SimilarDataItem) result;
            // A SimilarDataItem whose data is null is not queued and is only logged, like an
            // unmatched type.
            if (itemInfo.getData() != null) {
                if (DebugLog.enabled) {
                    DebugLog.debug(logTag,
                            "handleItem:SimilarProgramRecEntity:" + itemInfo.getData().getAlbum_name());
                }
                addItem(new NavItem(itemInfo.getData().getAlbum_id(),
                        KGCommonApplication.getContext().getString(R.string.lbook_detailpage_similar_radio)));
                return;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.error(logTag, "handleItem: end no dispose.");
        }
    }

    @Override
    public String createLogTag() {
        return "DetailSimilarExposeCollector";
    }
}
