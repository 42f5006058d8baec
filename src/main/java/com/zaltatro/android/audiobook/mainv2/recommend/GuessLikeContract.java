/*
 * Defines the view and presenter interfaces for a recommendation page built from three sources: a
 * paged guess-like list, a VIP recommendation block and tag recommendations. The presenter reports
 * each source through its own show method on View2, with separate refresh and load-more callbacks
 * for the paged list. Presenter also exposes a load state for each source, so the page can ask
 * whether all three have finished. View2 repurposes onRetry as a hook that GuessLikePresenter
 * calls before each result reaches the main thread.
 */
package com.zaltatro.android.audiobook.mainv2.recommend;

import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

public class GuessLikeContract {

    /**
     * Each source has its own show method, and some of them can receive null when a load fails, so
     * implementations must check the argument.
     */
    public interface View2 extends ViewContract.RetryView {

        /**
         * 猜你喜欢刷新
         */
        void showGuessLikeRefresh(AduioGuessLikeDataBean aduioGuessLikeDataBean);

        /**
         * 猜你喜欢加载更多
         */
        void showGuessLikeMore(AduioGuessLikeDataBean aduioGuessLikeDataBean);

        /**
         * VIP推荐
         */
        void showRecVip(AudioRecVipDataEntity recVipData);

        /**
         * VIP推荐加载失败
         */
        void showRecVipFailed(AudioRecVipDataEntity recVipData);

        /**
         * 标签推荐
         */
        void showTagsRecommend(AudioVipTagsRecommendEntity audioVipTagsRecommendEntity);

        /**
         * The presenter calls this off the main thread before it hands a result over: the page
         * waits until it has first started (awaitFirstStart).
         */
        @Override
        default void onRetry() {
            awaitFirstStart();
        }

        /**
         * The default body is empty, so onRetry returns at once unless an implementation overrides
         * awaitFirstStart. GuessLikePresenter calls onRetry before observeOn, so an override that
         * blocks holds a background thread, not the UI thread.
         */
        default void awaitFirstStart() {
        }
    }

    public interface Presenter {

        /**
         * 加载猜你喜欢数据
         */
        void loadGuessLike();

        /**
         * 加载猜你喜欢数据
         */
        void refresh();

        /**
         * 加载VIP推荐数据
         */
        void loadRecVipData();

        /**
         * 加载VIP 标签推荐
         */
        void loadTagsRecommend();

        /**
         * 取消订阅
         */
        void unsubscribe();

        /**
         * 是否全部加载成功
         */
        boolean isAllSuccess();

        /**
         * 是否全部加载完成
         */
        boolean isAllLoaded();

        /**
         * 当前状态
         */
        ProgramLoadState getGuessState();

        /**
         * 当前状态
         */
        ProgramLoadState getTagsState();

        /**
         * 当前状态
         */
        ProgramLoadState getRecState();

        /**
         * 是否有更多数据
         */
        boolean hasMore();

        /**
         * 猜你喜欢是否加载中
         */
        boolean isGuessLoading();
    }
}
