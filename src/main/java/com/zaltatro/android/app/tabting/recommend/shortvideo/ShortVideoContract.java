/*
 * Pairs a presenter that loads pages of videos and single video details with a view that receives
 * the list, errors, details and loading state.
 */
package com.zaltatro.android.app.tabting.recommend.shortvideo;

import android.app.Activity;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.fanxing.tingtab.TingSvVideoEntity;

import java.util.List;

public class ShortVideoContract {

    interface Presenter extends BasePresenter<View> {

        void loadVideoList(int from, int page, String categoryId, String categoryName);

        void loadVideoDetail(String videoId, String videoToken);
    }

    interface View extends BaseView<Presenter> {

        void showVideoList(int page, boolean hasNext, List<TingSvVideoEntity> list, int from);

        void showError(int errorCode, String message, int from);

        void showVideoDetail(TingSvVideoEntity videoDetailEntity);

        void dismissLoading();

        /**
         * The presenter builds its detail loader from the activity returned here.
         */
        Activity tryMarkVisible();
    }

}
