package com.zaltatro.android.netmusic.search;

import android.widget.LinearLayout;

/**
 * 搜索结果页契约接口。
 */
public interface SearchPageContract {

    /** 当前 Tab 的类型码 */
    int getSearchType();

    /** 当前 Tab 的页面标题 */
    String getPageTitle();

    /** 当前 Tab 是否可用 */
    boolean isSearchEnabled();

    /** 当前 Tab 的 ID */
    int getTabId();

    /** 通知页面可见性变化 */
    void onVisibilityChanged(boolean isVisible);

    /** 获取页面内容容器 */
    LinearLayout getContainer();
}
