/*
 * Batches exposure of the visible rows of a recycler list. handleExposeMessage reads the first
 * visible position and the row count from a Message, shifts them past the header rows, feeds each
 * in-range adapter entry to handleItem and then calls flushPending once. Overrides of handleItem
 * can queue NavItems through addItem, and onFlushItems receives the batch. The ready checks let
 * callers skip work until the recycler view has layout params and a layout manager.
 */
package com.zaltatro.android.audiobook.mainv2.base;

import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerExposePage extends ListExposureHandler
{
    protected String logTag = "";
    protected String moduleName = "";
    protected String pageName = "";
    protected String pageTitle = "";

    protected List<NavItem> pendingItems = new ArrayList<>();
    protected ArrayList<Integer> pendingPositions = new ArrayList<>();

    public RecyclerExposePage(String pageName)
    {
        this.pageName = pageName;
        this.logTag = createLogTag();
    }

    public RecyclerExposePage(String moduleName, String pageName, String pageTitle)
    {
        this.moduleName = moduleName;
        this.pageName = pageName;
        this.pageTitle = pageTitle;
        this.logTag = createLogTag();
    }

    @Override
    protected int getHeaderCount(Object adapter)
    {
        // A KGRecyclerView adapter is counted as having one header row, so its positions are
        // shifted down by one; other adapters use the parent's count.
        if (adapter instanceof KGRecyclerView.Adapter)
        {
            return 1;
        }
        return super.getHeaderCount(adapter);
    }

    protected boolean isCommAdapterReady(KGCommRecyclerView.Adapter adapter)
    {
        return adapter.getRecyclerView() != null && adapter.getRecyclerView().getLayoutParams() != null && adapter.getRecyclerView().getLayoutManager() != null;
    }

    protected boolean isViewReady(RecyclerView rcv)
    {
        return rcv != null && rcv.getLayoutParams() != null && rcv.getLayoutManager() != null;
    }

    protected boolean isAdapterReady(KGRecyclerView.Adapter adapter)
    {
        return adapter.getRecyclerView() != null && adapter.getRecyclerView().getLayoutParams() != null && adapter.getRecyclerView().getLayoutManager() != null;

    }

    protected boolean handleExposeMessage(Message msg, AbstractKGRecyclerAdapter adapter)
    {
        // arg1 is the first visible position including headers and arg2 the number of rows to
        // expose; for example arg1=3 and arg2=4 with one header give start=2 and data indices 2
        // through 5.
        int firstPosition = msg.arg1;
        int itemCount = msg.arg2;
        int start = firstPosition - getHeaderCount(msg.obj);
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "onHandle:" + firstPosition + "," + itemCount + "," + start);
        }

        for (int i = 0; i < itemCount; i++)
        {
            int loc = start + i;
            // Header rows (negative indices) and indices past the adapter count are skipped; an
            // IndexOutOfBoundsException from the lookup is logged and the loop moves on to the
            // next index.
            if (loc >= 0 && loc < adapter.getCount())
            {
                try
                {
                    handleItem(adapter.getDatas().get(loc));
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    if (DebugLog.isDebug)
                    {
                        DebugLog.logException(e);
                    }
                }

            }
        }

        //批量flush
        flushPending();

        // Reached only after the one batch flush for the whole message.
        return true;
    }

    abstract public String createLogTag();

    protected void flushPending()
    {
        if (pendingItems.size() > 0)
        {
            onFlushItems(pendingItems);
            pendingItems.clear();
            pendingPositions.clear();
        }
    }

    /**
     * By default this only logs the row's class name in debug builds; overriding it is how rows
     * become queued items.
     */
    protected void handleItem(Object obj)
    {
        if (DebugLog.isDebug)
        {
            DebugLog.debug(logTag, "handleItem:obj:" + (obj == null ? "null" : obj.getClass().getSimpleName()));
        }
    }

    protected void addItem(NavItem item)
    {
        if (item != null && item.getItemId() > 0)
        {
            pendingItems.add(item);
        }
    }

    protected void onFlushItems(List<NavItem> items)
    {
    }


}
