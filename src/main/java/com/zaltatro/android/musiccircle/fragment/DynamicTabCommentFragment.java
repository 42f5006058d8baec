/*
 * The comment feed tab. It sets the shared presenter to feed type 6 and uses tab type 2. The
 * upload event, header and top-message hooks are empty, so this tab shows no header tip and does
 * nothing on upload events.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.common.base.FragmentId;

@FragmentId(643725461)
public class DynamicTabCommentFragment extends DynamicTabFragment {
    @Override
    public void onEventMainThread(CircleUploadEvent event) {
        //不做任何处理
    }

    @Override
    protected void configurePresenter(DynamicContract.DynamicPresenter presenter) {
        ((DynamicFeedPresenter) presenter).withFeedType(6);
    }

    @Override
    protected int getTabType() {
        return 2;
    }

    @Override
    public int getFragmentId() {
        // Matches the @FragmentId value on this class.
        return 643725461;
    }

    @Override
    protected String getEmptyHint() {
        return "暂无好友动态\n点击关注更多，让你的评论圈更有趣";
    }

    @Override
    protected void updateTopMsg(int count, String avatarUrl) {
    }

    @Override
    protected void initHeaderView() {
    }
}
