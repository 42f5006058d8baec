package com.zaltatro.android.audiobook.aireadradio.contract;

import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.entity.SearchProgramData;

/**
 * 搜索节目
 */
public interface SearchProgramContract {
    /**
     * 搜索节目界面
     */
    interface View2 extends ViewContract.LifecycleView, ViewContract.RetryView, ViewContract.StatusView {
        /**
         * 显示搜索结果
         */
        void showSearchResults(SearchProgramData data);

        /**
         * 搜索启动回调
         */
        void onSearchStarted();

        /**
         * 点击搜索结果回调
         */
        void onProgramSelected(SearchProgramData data);

        /**
         * 节目添加结果回调
         */
        void onProgramAdded(SearchProgramData data);
    }

}
