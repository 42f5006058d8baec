package com.zaltatro.android.audiobook.category.filter.panel;

import android.view.View;

/**
 * 筛选面板回调
 */
public interface FilterPanelCallback {
    /**
     * 面板可视状态改变
     *
     * @param showing    当前可视状态
     * @param guideView  关联的引导视图
     */
    void onPanelVisibilityChanged(boolean showing, View guideView);

    /**
     * 获取面板关联视图
     */
    View getPanelView();
}
