/*
 * Base class for the download tabs: it reads BUNDLE_KEY_IS_FROM_MAIN and the user-handle type from
 * arguments in onViewCreated, hides its own title bar when embedded, and scrolls a
 * subclass-assigned list to the top. It also broadcasts removals from the download manager with
 * the tab type and a clear-all flag, and holds the CountListener that the host registers.
 */
package com.zaltatro.android.download.downloading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * @description 正在下载二级页面基类
 */
public class DownloadingSubBaseFragment extends DelegateFragment {
    protected int userHandleType = -1;
    protected boolean isFromMain;
    /**
     * Set by subclasses; while it is null, scrollToTop does nothing.
     */
    protected KGRecyclerView recyclerView;
    /**
     * Registered by DownloadingManagerMainFragment in initSwipeTab; stays null when the page is
     * used on its own.
     */
    protected CountListener countListener;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
    }

    /**
     * 刷新标题栏可见性
     */
    protected void refreshTitleBar() {
        updateTitleVisibility();
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing flag reads as false, which keeps the title bar visible.
            isFromMain = arguments.getBoolean("BUNDLE_KEY_IS_FROM_MAIN", false);
            userHandleType = arguments.getInt("BUNDLE_KEY_USER_HANDLE_TYPE", -1);
        }
    }

    // ========== 通用方法 ==========

    /**
     * 更新标题栏可见性
     */
    protected void updateTitleVisibility() {
        // Embedded tabs hide their own title bar because the host page supplies one.
        getTitleDelegate().setTitleBarVisible(!isFromMain);
    }

    /**
     * 滚动到顶部
     */
    protected void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 发送移除广播
     */
    public static void sendRemoveBroadcast(int tabType, boolean clearAll) {
        // Receivers read the extras "tab_type" and "is_clear_all" from this action.
        Intent intent = new Intent("com.zaltatro.android.remove_from_download_manager");
        intent.putExtra("tab_type", tabType);
        intent.putExtra("is_clear_all", clearAll);
        BroadcastHelper.sendBroadcast(intent);
    }

    /** The page's list of the tab was cleared (or lost some rows): the download pages hear of it. */
    protected void updateClearState(int tabType, boolean clearAll) {
        sendRemoveBroadcast(tabType, clearAll);
    }

    // ========== 回调接口定义 ==========

    /**
     * 数量监听器（子页面通知主页面更新标题）
     */
    public interface CountListener {
        /**
         * 数量变化
         */
        void onCountChanged(int tabIndex, int count);
    }

    public void setCountListener(CountListener listener) {
        // Holds a single listener; a later call replaces the previous one.
        this.countListener = listener;
    }
}
