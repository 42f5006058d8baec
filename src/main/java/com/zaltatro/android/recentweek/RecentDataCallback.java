/*
 * Callback through which a listen-count result is handed back.
 */
package com.zaltatro.android.recentweek;

import com.zaltatro.android.recentweek.model.ListenCountResult;

/**
 * 处理听歌榜单数据返回的操作
 */
public interface RecentDataCallback {
    void onResult(final ListenCountResult listenCountResult);
}
