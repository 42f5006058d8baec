/*
 * Declares the view and presenter contract for a VIP page built from three parts: recommended
 * items, VIP tags and free-category recommendations. Each part has one show method on View2 and
 * one load method and state getter on Presenter. isPartial lets the page ask about a mixed outcome
 * once loading ends.
 */
package com.zaltatro.android.audiobook.mainv2.recommend;

import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

public class VipContract {

    /**
     * VipPresenter sends both good and failed results to each show method, and null on error, so
     * implementations must check the argument.
     */
    public interface View2 extends ViewContract.RetryView {

        /**
         * VIP推荐
         */
        void showRecVip(AudioRecVipDataEntity recVipData);

        /**
         * VIP标签
         */
        void showVipTags(AudioVipTagsEntity vipTagsEntity);

        /**
         * 免费分类推荐
         */
        void showFreeClassify(AudioFreeClassifyRecEntity freeClassifyRecData);
    }

    public interface Presenter {

        /**
         * 加载VIP推荐数据
         */
        void loadRecVipData();

        /**
         * 加载VIP 标签
         */
        void loadVipTags();

        /**
         * 加载免费分类推荐
         */
        void loadFreeClassify();

        /**
         * 取消订阅
         */
        void unsubscribe();

        /**
         * 当前状态
         */
        ProgramLoadState getRecState();

        /**
         * 当前状态
         */
        ProgramLoadState getTagsState();

        /**
         * 当前状态
         */
        ProgramLoadState getClassifyState();

        /**
         * 是否部分加载成功
         */
        boolean isPartial();
    }
}
