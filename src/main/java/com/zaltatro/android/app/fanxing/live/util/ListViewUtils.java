/*
 * Maps an adapter data position to the ListView child view showing it, accounting for header rows
 * that are still on screen.
 */
package com.zaltatro.android.app.fanxing.live.util;

import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.utils.DebugLog;

public class ListViewUtils {
    /**
     * 此方法可以直接传 data position，由方法自行转换
     */
    public static View getChildViewAt(int position, ListView listView) {
        int headerViewsCount = listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // For example, with 2 headers, first visible 0 and last visible 9, the data range runs
        // from 0 (clamped up from −2) to 7 and 2 headers remain, so position 3 maps to child 5.
        // With first visible 5, no headers remain and firstDataPosition is 3, so position 4 maps
        // to child 1.
        int firstDataPosition = firstVisiblePosition - headerViewsCount;
        int associatedLastVisiblePosition = lastVisiblePosition - headerViewsCount;
        if (firstDataPosition < 0) firstDataPosition = 0;

        // 仍然可见的 header 数量
        int headerViewsDeltaPosition = listView.getHeaderViewsCount() - firstVisiblePosition;

        if (headerViewsDeltaPosition < 0) {
            headerViewsDeltaPosition = 0;
        }

        if (position >= firstDataPosition && position <= associatedLastVisiblePosition) {
            if (headerViewsDeltaPosition > 0) {
                int childIndex = position + headerViewsDeltaPosition;
                DebugLog.log("REQ-9533_child", "child index：" + childIndex + " -> " + position);
                return listView.getChildAt(childIndex);
            }
            int childIndex = position - firstDataPosition;
            DebugLog.log("REQ-9533_child", "child index：" + childIndex + " -> " + position);
            return listView.getChildAt(childIndex);
        }
        // Positions outside the visible data range give null.
        return null;
    }
}
