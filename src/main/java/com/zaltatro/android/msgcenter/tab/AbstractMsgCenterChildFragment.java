package com.zaltatro.android.msgcenter.tab;

import android.os.Parcelable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.download.dialog.DownloadOptionDialog;
import com.zaltatro.common.msgcenter.entity.MessageEntity;
import com.zaltatro.common.userCenter.protocol.GetUserMeetStatusProtocol;
import com.zaltatro.common.userCenter.request.StarVipApi;

import java.util.ArrayList;

/**
 * A tab of the message center: the states its loader shows on it (the messages, none, a sign-in
 * tip), and whether the tab is resumed and seen now.
 */
public abstract class AbstractMsgCenterChildFragment extends DelegateFragment {
    /** The activity is resumed. */
    protected boolean isOnResume;
    /** The tab is resumed as a page of the frame. */
    protected boolean isFragmentOnResume;
    /** The tab is the one the user sees (setUserVisibleHint). */
    protected boolean isUserVisible;
    /** The list's scroll state when the user last left it. */
    protected Parcelable state;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
    }

    /** The menu of a message row that is open now, if any. */
    public abstract DownloadOptionDialog getPopMenuDialog();

    public abstract void showEmptyState();

    public abstract void onMsgListLoaded(ArrayList<MessageEntity> msgs);

    public abstract void showLoginTip();

    public abstract void onStarVipResult(StarVipApi.StarVipResult starVipResult);

    public abstract void onMeetStatusResult(GetUserMeetStatusProtocol.UserMeetStatusResult userMeetStatusResult);
}
