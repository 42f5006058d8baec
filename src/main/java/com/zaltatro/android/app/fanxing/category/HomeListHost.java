/*
 * Declares the calls through which each delegate reads shared list-page state from its owning
 * page: the refresh Handler, the delegate registry, visibility and tab flags, request timing, and
 * the current and parent categories with their room data.
 */
package com.zaltatro.android.app.fanxing.category;

import android.os.Handler;

import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.delegate.DelegateManager;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.List;

/**
 * Host 接口，为各 Delegate 提供宿主数据
 */
public interface HomeListHost {

    Handler getRefreshHandler();

    DelegateManager getDelegateManager();

    HomeListConfig getListConfig();

    boolean isInForeground();

    boolean isTabSelected();

    /**
     * AutoRefreshController compares this value against SystemClock.elapsedRealtime and treats
     * zero or less as no hidden period.
     */
    long getHiddenSinceTime();

    long getLastRequestTime();

    boolean isDestroyed();

    /**
     * 获取 Tab 类型
     */
    int getTabType();

    ClassifyMore getCurrentCategory();

    ClassifyMore getParentCategory();

    /**
     * 获取房间列表
     */
    List<HomeRoom> getRoomList();

    /**
     * 获取分类 ID 列表
     */
    List<Integer> getCategoryIds();

}
