/*
 * Pairs the invite screen's view with its presenter. FriendView holds the callbacks the presenter
 * drives: loading, empty and error states, contact rows, toasts and follow-status updates.
 * InviteItem is the presenter type bound to that view through BasePresenter, and
 * BaseInvitePresenter implements it.
 */
package com.zaltatro.android.userCenter.invite;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.framework.database.contact.LocalContactEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录邀请朋友
 */
public interface InviteContract {


    interface FriendView extends BaseView<InviteItem> {
        void showInitLoading();

        void showNetworkError();

        void showEmptyState();

        void showContacts(List<LocalContactEntity> list);

        void showNoNetwork();

        void showToast(String message);

        DelegateFragment getDelegateFragment();

        void contactsHasNoPeople();

        void showBottomView();

        void updateContact(LocalContactEntity localContactEntity);

        void hideEmptyView();

        void showEmptyView();

        void showRefreshView();

        void showLoading();

        void hideLoading();

        void onFollowAllSuccess(int followCount);

        void deleteItem(int position);

        /**
         * The presenter calls this with the target kgId when the server reports that the user is
         * already followed.
         */
        void deleteItemById(long kgId);

        void refreshList();

        void refreshOnLogin();


        public void updateRecFriendInfo(MsgFilterConfig config);

        /**
         * Receives the latest works keyed by kgId, or an empty map when recommendStatus is not 0.
         */
        public void updateFollowStatus(HashMap<Long, KtvOpusMessage> stringBooleanHashMap);
    }


    interface InviteItem extends BasePresenter<FriendView> {

    }
}
