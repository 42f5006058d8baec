/*
 * Holds one page of recommendation data for the list adapter: an optional header with title,
 * subtitle, tag and url, the main items, extra items kept apart from them, and a flag saying
 * whether more data follows.
 */
package com.zaltatro.android.app.tabting.xrec.data;

import com.zaltatro.android.app.tabting.adapter.RecDataItem;
import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;

import java.util.List;

public class TabtingPageData implements RecDataItem {


    public static class PageHeader {
        public String title;
        public String subtitle;
        public String tag;
        public String url;
    }

    public boolean hasMore;
    public PageHeader header;
    //数据
    public List<RecItem> items;
    //多余的数据
    public List<RecItem> extraItems;
}
