/*
 * Groups the callback contracts of the tuhao screens. ItemActionCallback brackets an item action
 * with start and end notifications. FollowersView is what a follower list implements to receive
 * loading, paging, data, empty, error, retry and refresh states.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoFollowersEntity;

import java.util.List;

public class TuHaoContract {

    public interface ItemActionCallback {

        void onLoadStart();

        void onLoadEnd();

    }

    public interface FollowersView {

        void showLoading();

        void updatePageCount(int pageSize, int currentPage);

        void showFollowers(List<TuHaoFollowersEntity.DataBean.FansBean> followers);

        void showError();

        void hideLoading();

        void appendFollowers(List<TuHaoFollowersEntity.DataBean.FansBean> followers);

        void showEmptyState();

        void showRetry();

        void hideRefresh();

    }

}
