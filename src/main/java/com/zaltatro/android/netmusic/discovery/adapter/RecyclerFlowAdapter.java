/*
 * Holds a maximum width and derives a per-item width from it for a recycler adapter; setMaxWidth
 * is optional, but computeItemWidth must run before getItemWidth returns anything but 0.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;

public abstract class RecyclerFlowAdapter<T> extends AbstractKGRecyclerAdapter<T> {
    protected Context context;
    protected int itemWidth;
    protected int maxWidth;

    public RecyclerFlowAdapter(Context context) {
        this.context = context;
    }


    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    // three items per row; falls back to the screen width when no width was set
    public void computeItemWidth() {
        if (maxWidth <= 0) {
            maxWidth = DisplayUtils.getScreenWidth(context);
        }
        // Once filled from the screen, maxWidth stays set for later calls. Example: 1080px, with
        // 48dp as 144px, gives (1080 - 144) / 3 = 312px; integer division drops any remainder.
        itemWidth = (maxWidth - DisplayUtil.dip2px(context, 48.0f)) / 3;
    }

    public int getItemWidth() {
        return itemWidth;
    }
}
