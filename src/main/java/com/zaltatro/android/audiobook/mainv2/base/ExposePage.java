/*
 * Abstract base for pages that collect navigation items shown to the user and hand them off in one
 * batch. Subclasses queue items through addItem and then call flushPending, which passes the queue
 * to onFlushItems and empties it.
 */
package com.zaltatro.android.audiobook.mainv2.base;

import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有曝光的页面
 */
public abstract class ExposePage extends ListExposureHandler
{
    protected String logTag = "";
    protected String moduleName = "";
    protected String pageName = "";
    protected String pageTitle = "";

    protected List<NavItem> pendingItems = new ArrayList<>();
    protected ArrayList<Integer> pendingPositions = new ArrayList<>(16);

    public ExposePage(String pageName)
    {
        this.pageName = pageName;
        this.logTag = createLogTag();
    }

    /**
     * 批量提交页面中的模块，或item
     */
    protected void flushPending()
    {
        if (pendingItems.size() > 0)
        {
            onFlushItems(pendingItems);
            pendingItems.clear();
            pendingPositions.clear();
        }
    }

    protected void addItem(NavItem item)
    {
        // Null items and items whose id is zero or negative are dropped, so a flush never receives
        // them.
        if (item != null && item.getItemId() > 0)
        {
            pendingItems.add(item);
        }
    }

    protected void onFlushItems(List<NavItem> items)
    {
    }

    abstract public String createLogTag();

}
