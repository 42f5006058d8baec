/*
 * Runs one tab's comment list inside an AbsCommentTabMainFragment, keeping the
 * CommentsListFragment list but handing loading, input, login, tag and header actions to the
 * parent through casts, so it must be hosted as a child of that type. The tab index read from the
 * arguments selects behaviour: only tab 0 gets the top banner header, ads and an exposure tracker
 * keyed by album-audio id and request hash. Visibility changes drive the staying statistics, but
 * only after onActivityCreated has set activityCreated. Login, logout and VIP changes are acted on
 * only by the tab whose user-visible hint is true.
 */
package com.zaltatro.android.app.player.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.entity.CommentTopBannerEntity;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.app.common.comment.widget.CommentTipHelper;
import com.zaltatro.android.app.player.comment.data.CommentIdRecordUtil;
import com.zaltatro.android.app.player.comment.diversion.CommentTopBannerPanel;
import com.zaltatro.android.app.player.comment.event.CommentHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(id = 325025846)
public class CommentInnerListFragment extends CommentsListFragment {
    /**
     * Set in onActivityCreated; setUserVisibleHint ignores every hint that arrives before then.
     */
    protected boolean activityCreated = false;
    protected CommentTipHelper scrollListener;
    /**
     * Created only for tab 0 in setupHeader and null on other tabs, which is why setBanners,
     * setChildrenId, onDestroyView and onUpdateSkin check it.
     */
    protected CommentTopBannerPanel bannerHelper;

    @Override
    protected void onPrepareView() {
        findViewById(R.id.yz).setVisibility(View.GONE);
    }

    @Override
    protected void isVideoAd() {
    }

    @Override
    protected void hideInput() {
        ((AbsCommentTabMainFragment) getParentFragment()).hideInputPanel();
    }

    @Override
    protected void showTopLabelTags(ArrayList<CommentTopLabelTagEntity> topLabelTagEntities, ViewGroup commentTitlePanel) {
    }

    @Override
    public boolean isMusicZoneMode() {
        return true;
    }

    @Override
    protected void onPlaylistStateChanged(boolean empty) {
        ((AbsCommentTabMainFragment) getParentFragment()).setPlaylistState(empty);
    }

    @Override
    public void showKtvOpusEntry() {
    }

    public int getTabIndex() {
        // Returns -1 only without an arguments bundle; a bundle lacking the key yields
        // Bundle.getInt's default 0, so such a fragment is treated as the first tab.
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getInt("key_inner_comment_list_tab_index") : -1;
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();
        // Acts only when the base setup put headerView into the list; that header is removed on
        // every tab and replaced by the banner container on tab 0 alone.
        if (listView != null && listView.getHeaderViewsCount() > 0 && headerView != null) {
            listView.removeHeaderView(headerView);
            // only the first tab gets the top banner header
            if (getTabIndex() == 0) {
                View bannerContainer = LayoutInflater.from(getContext())
                        .inflate(R.layout.aa5, null, false);
                bannerHelper = new CommentTopBannerPanel(this);
                bannerHelper.bindView(bannerContainer);
                // A banner click is blocked while the comment input panel is open: the interceptor
                // closes the input and returns true, so that first tap only dismisses the input.
                bannerHelper.setClickInterceptor(new CommentTopBannerPanel.ClickInterceptor() {
                    @Override
                    public boolean shouldBlock() {
                        boolean editing = commentLoader != null && commentLoader.isPanelVisible();
                        if (editing) {
                            commentLoader.closeInput();
                        }
                        return editing;
                    }
                });
                listView.addHeaderView(bannerContainer);
            }
        }
    }

    @Override
    public void setBanners(ArrayList<CommentTopBannerEntity> entityArrayList) {
        if (bannerHelper != null) {
            bannerHelper.showBanners(entityArrayList);
        }
    }

    @Override
    protected boolean isAdEnabled() {
        // Ads follow the base rule on tab 0 and are off on every other tab.
        if (getTabIndex() == 0) {
            return super.isAdEnabled();
        }
        return false;
    }

    @Override
    protected void loadCommentData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!activityCreated) {
            return;
        }
        DebugLog.log("jdoe", getTabIndex() + " isVisibleToUser = " + isVisibleToUser);
        // Becoming visible resumes the staying-time stat and becoming hidden ends it, so each tab
        // counts only while shown.
        if (isVisibleToUser) {
            resumeStayingStat(false);
        } else {
            endStayingStat();
        }
    }

    @Override
    public void updateTitle() {
        // Needs a CommentMainFragment parent, a narrower type than the AbsCommentTabMainFragment
        // cast used elsewhere; the child's commentCount goes to its onTabChanged.
        updateFooter();
        if (getParentFragment() != null) {
            ((CommentMainFragment) getParentFragment()).onTabChanged(commentCount);
        }
    }

    @Override
    public void onTagSelected(CommentResult commentResult) {
        String oldAPI = getArguments().getString("jump_old_comment_list_api");
        // With a non-empty old-API value in the arguments the tag selection is ignored; otherwise
        // the parent marks loading done before it switches to the tag.
        if (!TextUtils.isEmpty(oldAPI)) {
            return;
        }
        ((AbsCommentTabMainFragment) getParentFragment()).markLoadDone();
        ((AbsCommentTabMainFragment) getParentFragment()).selectTag(commentResult.tag);
    }

    @Override
    protected void onLoginIntent(Intent intent) {
        // Every tab receives the login intent, but only the visible one handles it and forwards
        // it, so the shared parent acts once.
        if (getUserVisibleHint()) {
            handleLoginBroadcast(intent);
            ((AbsCommentTabMainFragment) getParentFragment()).handleIntent(intent);
        }
    }

    @Override
    protected void resetAfterLogout() {
        super.resetAfterLogout();
        if (getUserVisibleHint()) {
            ((AbsCommentTabMainFragment) getParentFragment()).refreshAfterLogout();
        }
    }

    @Override
    protected void onVipStateChanged() {
        if (!getUserVisibleHint()) {
            return;
        }
        EventBus.getDefault().post(new CommentHelper());
    }

    @Override
    public void onHeaderRefresh() {
        ((AbsCommentTabMainFragment) getParentFragment()).refreshHeader();
    }

    @Override
    public void loadRelatedComments(String s) {
        ((AbsCommentTabMainFragment) getParentFragment()).loadRelatedComments(s);
    }

    @Override
    public void onInitSoftInputMode() {
    }

    @Override
    public void loadMoreComments() {
        ((AbsCommentTabMainFragment) getParentFragment()).loadMore();
    }

    @Override
    public void setChildrenId(String s) {
        // The id also becomes the banner's source tag and goes to the parent's onTextChanged,
        // where CommentMainFragment hands it to its leave helper.
        super.setChildrenId(s);
        if (bannerHelper != null){
            bannerHelper.setSourceTag(s);
        }
        ((AbsCommentTabMainFragment) getParentFragment()).onTextChanged(s);
    }

    @Override
    public void onStarBean(CmtMidDiversionResult.StarBean starBean) {
        ((AbsCommentTabMainFragment) getParentFragment()).showStar(starBean);
    }

    @Override
    public void onOperationData(CmtMidDiversionResult.OperationData operationData) {
        ((AbsCommentTabMainFragment) getParentFragment()).showOperation(operationData);
    }

    @Override
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void playCommentMedia(CommentEntity entity, String commentSource) {
        super.playCommentMedia(entity, commentSource);
        if (scrollListener != null) {
            scrollListener.hideTip();
        }
    }

    @Override
    protected CommentExposureTracker getScrollListener() {
        // Returns null without a statistics object; tab 0 asks for a page tracker with meta keyed
        // by CommentIdRecordUtil.buildKey(albumAudioId, requestHash), other tabs for a plain page
        // tracker.
        if (scrollStatistics == null) {
            return null;
        } else if (getTabIndex() == 0){
            return scrollStatistics.getCommentPageWithMeta(codeGenerator, getSourcePath2(), getSourcePath(),
                    CommentIdRecordUtil.buildKey(albumAudioId, requestHash));
        } else {
            return scrollStatistics.getCommentPage(codeGenerator, getSourcePath2(), getSourcePath());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerHelper != null) {
            // Clearing the interceptor drops its reference to this fragment's commentLoader before
            // the banner unsubscribes.
            bannerHelper.setClickInterceptor(null);
            bannerHelper.unsubscribe();
        }
    }

    @Override
    public void onUpdateSkin() {
        super.onUpdateSkin();
        if (bannerHelper != null){
            bannerHelper.refreshIcons();
        }
    }
}
