/*
 * Makes sure a ListView carries the footer inflated from c8g, found by the view id ctx. If an
 * adapter is already set, an existing footer is removed and added back, or a fresh one is
 * inflated, so it ends up as the last footer. Without an adapter, a footer is added only when no
 * view with that id is found.
 */
package com.zaltatro.android.app.fanxing.classify.convert;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

/**
 * ListView 底部 footer 视图管理工具
 */
public class ListFooterHelper {

    /**
     * 确保 ListView 底部有 footer 视图。
     * 若适配器已存在，先移除已有 footer 再重新添加（没有则新建）；否则仅在缺少 footer 时新建并添加。
     *
     * @param roomListView 需要添加 footer 的 ListView
     */
    public static void ensureFooterView(ListView roomListView) {
        if (roomListView == null) {
            return;
        }
        if (roomListView.getAdapter() != null) {
            View footerView = null;
            if (roomListView.getFooterViewsCount() > 0) {
                footerView = roomListView.findViewById(R.id.ctx);
                if (footerView != null) {
                    // A NullPointerException during removal is logged and the reference dropped,
                    // so a new footer is inflated instead.
                    try {
                        roomListView.removeFooterView(footerView);
                    } catch (NullPointerException e) {
                        DebugLog.error(e);
                        footerView = null;
                    }
                }
            }
            if (footerView == null) {
                footerView = LayoutInflater.from(roomListView.getContext())
                        .inflate(R.layout.c8g, null);
            }
            // Added with no data object and as not selectable.
            roomListView.addFooterView(footerView, null, false);
        } else {
            if (roomListView.findViewById(R.id.ctx) == null) {
                View footerView = LayoutInflater.from(roomListView.getContext())
                        .inflate(R.layout.c8g, null);
                roomListView.addFooterView(footerView, null, false);
            }
        }
    }
}
