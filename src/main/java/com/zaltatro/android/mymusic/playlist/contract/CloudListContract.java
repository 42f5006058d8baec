package com.zaltatro.android.mymusic.playlist.contract;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.player.manager.Initiator;

/** A self-built cloud playlist's page: the counts and actions that its header shows. */
public interface CloudListContract {

    interface View {
        AbsBaseActivity getHostActivity();

        DelegateFragment getDelegateFragment();

        Initiator getInitiator();

        /** The playlist's comment count is known. */
        void setCommentCount(long count);

        /** The playlist's play count is known. */
        void setPlayCount(long count);

        /** The songs are loaded and shown. */
        void onPageReady();

    }

    interface Presenter {
        void release();
    }
}
