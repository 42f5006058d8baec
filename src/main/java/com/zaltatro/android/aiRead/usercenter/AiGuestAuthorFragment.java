/*
 * Shows another user's profile page, with a header from UserListPresenter inside a
 * touch-scrollable layout. The title shows the user's name once the header has scrolled away. The
 * follow state is read from FollowRepository when the view is created and then kept in sync
 * through follow events. The listener is added in onFragmentInit and removed in onDestroyView.
 */
package com.zaltatro.android.aiRead.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.follow.FollowEvents;
import com.zaltatro.android.aiRead.follow.FollowRepository;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.audiobook.widget.KGTouchScrollableLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.StringUtils;

@FragmentId(id = 367599847)
public class AiGuestAuthorFragment extends AbsAIRadioUserListFragment implements FollowEvents.Listener {

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // Registers for follow changes so a follow made elsewhere updates this page.
        FollowRepository.getInstance().getFollowEvents().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a29, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call runs findViews, which sets scrollLayout, before initPresenter uses it.
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        applyUserInfo();
        updateBackground();
        // Needs listPresenter, so it must follow initPresenter.
        loadFollowState();
    }

    private void updateBackground() {
        if (SkinUtils.isDefaultTheme() || SkinUtils.isWhiteTheme()) {
            $(R.id.gfe).setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else if (SkinUtils.isDarkTheme()) {
            $(R.id.gfe).setBackgroundColor(Color.parseColor("#202228"));
        } else {
            // Unlike AbsMineSubFragment, other skins get the skin's MAIN drawable rather than a
            // transparent color.
            $(R.id.gfe).setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener so events stop reaching a destroyed view.
        FollowRepository.getInstance().getFollowEvents().removeListener(this);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateBackground();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void showLoadingView() {
        showLoading();
    }

    @Override
    public void hideAllViews() {
        hideAll();
    }

    @Override
    public void showContentView() {
        showContent();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    protected void onRetry2() {
        // Retry shows loading, reloads the list, and requests the user info and stats again for
        // the same userId.
        super.onRetry2();
        showLoadingView();
        loadListData();
        mvIconView.requestUserInfo(userInfo.userId);
        mvIconView.requestUserStats(userInfo.userId);
    }

    @Override
    public void waitForFirstStart() {
        waitForFragmentFirstStart();
    }


    @Override
    public void onScroll(int p_nLL, int p_nCurL0) {
        // The super call forwards the scroll to the presenter before the title is updated.
        super.onScroll(p_nLL, p_nCurL0);
        if (listPresenter != null) {
            // show the user name in the title once the header has scrolled out of view
            if (p_nLL > listPresenter.getHeaderHeight()) {
                setTitle(userInfo.userName);
            } else {
                setTitle("");
            }
        }
    }

    @Override
    public void onFollowStateChanged(String userId, int followState) {
        // Ignores events for other users; an id string that can't be parsed becomes 0.
        if (StringUtils.parseLong(userId, 0) != userInfo.userId) {
            return;
        }
        userInfo.followState = followState;
        // isFollowed is always derived from followState, so the two stay consistent.
        userInfo.isFollowed = CommentFollowManager.isFollowStatus(userInfo.followState);
        listPresenter.setFollowed(userInfo.isFollowed);
    }

    protected void loadFollowState() {
        // Reads the state cached by the follow events for this userId.
        userInfo.followState = FollowRepository.getInstance().getFollowEvents().getFollowState(userInfo.userId);
        userInfo.isFollowed = CommentFollowManager.isFollowStatus(userInfo.followState);
        listPresenter.setFollowed(userInfo.isFollowed);
    }

    @Override
    public void initPresenter() {
        contentContainer = (ViewGroup) $(R.id.arb);
        listPresenter = new UserListPresenter(this, this);
        // Installs the presenter's header, makes this fragment the scroll container, and listens
        // for scrolls that drive the title.
        scrollLayout.setHeaderView(listPresenter.getHeaderView(), true);
        scrollLayout.getHelper().setCurrentScrollableContainer(this);
        scrollLayout.setOnScrollListener(this);
        // Attaches the play bar to the scroll layout.
        PlayBarHelper.attach(this, scrollLayout);
    }

    @Override
    public void findViews() {
        // Only the scroll layout is looked up here; the other views come from initPresenter.
        scrollLayout = (KGTouchScrollableLayout) $(R.id.eiw);
    }

    @Override
    public View getScrollableView() {
        return null;
    }

}
