/*
 * Declares the view and presenter pair for a home category list. The presenter loads the list and
 * reports back to the view through onLoadSucceeded or onLoadFailed. PK and song state controllers
 * later fill extra state into the rooms and tell the view to redraw through onLoadFinished. The
 * view supplies the room-id provider, the current category and the category ids that the presenter
 * polls and preloads.
 */
package com.zaltatro.android.app.fanxing.category.home;

import android.content.Context;
import android.util.SparseIntArray;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;

import java.util.List;

public interface HomeContract {

    /**
     * getCurrentCategory, getListConfig and getCategoryIds, which the presenter calls, are
     * inherited rather than declared here.
     */
    interface HomeView extends BaseView<HomePresenter>, HomeListHost {

        /**
         * 获取数据加载回调
         */
        PkStateHelper.RoomIdProvider getLoadCallback();

        /**
         * Tab 是否被选中
         */
        @Override
        boolean isTabSelected();

        /**
         * 加载成功
         */
        void onLoadSucceeded(List<HomeListUiEntity> model, LoadCategorySuccessEntity addEntity);

        /**
         * 状态数据更新完成
         */
        void onLoadFinished();

        /**
         * 加载失败
         */
        void onLoadFailed(LoadCategoryFailEntity errorEntity);
    }

    interface HomePresenter extends BasePresenter<HomeView> {

        /**
         * 当前数据列表
         */
        List<HomeListUiEntity> getListData();

        /**
         * 加载分类数据
         */
        void loadCategory(Context context, LoadCategoryBO bo);

        /**
         * Releases the preload layouts for the view's category ids, then asks the media module for
         * a batch of streams for those ids.
         */
        void prefetchStreams(Context context);

        /**
         * 更新分类信息（PkState 使用的分类 ID 等）
         */
        void updateClassify(ClassifyMore model);

        /**
         * 设置对用户可见状态
         */
        void setVisibleToUser(boolean visibleToUser);

        /**
         * 开始 APM 上报
         */
        void startRateReport();

        /**
         * 设置 PK 状态启用
         */
        void setPkEnabled(boolean enabled);

        /**
         * 刷新
         */
        void refresh();

        /**
         * 设置歌曲信息启用
         */
        void setSongEnabled(boolean enabled);

        /**
         * Drops preloaded player rooms for the view's category ids and resets the player.
         */
        void reloadStreams();

        /**
         * 获取列表索引映射
         */
        SparseIntArray getTabIndexMap();
    }
}
