package com.zaltatro.android.audiobook.aireadradio.contract;

import com.zaltatro.android.aiRead.entity.ModifyOpusCommModel;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.entity.AIReadRadioUserListBean;
import com.zaltatro.android.audiobook.entity.AIUserData;

/**
 * A user's paged list of AI-read radios: the first page (or a page loaded again), the pages that
 * follow, the empty list, a failed page, and the result of deleting one radio. The footer's state
 * and tips come through StatusView, the loading and failure pages through RetryView.
 */
public interface UserListContract {

    interface UserListView extends ViewContract.StatusView, ViewContract.RetryView {

        /** The page came back: the list drops that page and the ones after it, then shows it. */
        void onListLoaded(AIReadRadioUserListBean bean, int page);

        /** A following page came back and goes at the list's end. */
        void onMoreLoaded(AIReadRadioUserListBean bean, int page);

        void onEmpty();

        /** The page failed; bean is the failed response, or null after an error. */
        void onLoadMoreFailed(AIReadRadioUserListBean bean, int page);

        /** The result of deleting data's radio, or null when it failed or no one is signed in. */
        void onOpusDeleted(ModifyOpusCommModel result, AIUserData data);
    }
}
