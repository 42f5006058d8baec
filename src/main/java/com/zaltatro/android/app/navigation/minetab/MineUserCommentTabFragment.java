/*
 * Comment tab that hands almost every fragment lifecycle and skin callback to a
 * MineUserCommentTabDelegate and logs each event in debug builds. The constructor creates the
 * delegate and makes this fragment its host, so it exists before any callback. onActivityCreated
 * loads comments when there is a valid user and otherwise shows the empty view. When the user
 * comes back to this tab, onTabChanged restarts a pull-to-refresh from the top and tells the
 * delegate whether to track on resume.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.comment.MineUserCommentTabDelegate;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

@FragmentId(id = 839155359)
public class MineUserCommentTabFragment extends MineTabBaseFragment {

    /**
     * Assigned in the constructor, before setArguments or any lifecycle call can reach it.
     */
    MineUserCommentTabDelegate delegate;
    /**
     * Stays true until the first onTabChanged that lands on this tab; that first visit does not
     * refresh.
     */
    boolean firstSelect = true;
    public MineUserCommentTabFragment(){
        delegate = new MineUserCommentTabDelegate();
        delegate.setHostFragment(this);
        delegate.setInvokeFragmentFirstStartBySelf();
    }

    @Override
    protected int getTabType() {
        return 3;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The user id goes into args after super.setArguments, and the delegate gets the same args
        // object with the id in it. Null args are passed on as they are.
        if (args != null) {
            if (UserPrefs.hasValidUser()) {
                args.putLong("key_user_Id", UserPrefs.getValidUserId());
            }
        }
        logEvent("setArgument");
        delegate.setArguments(args);
    }

    public MineUserCommentTabDelegate getCommentDelegate() {
        return delegate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        logEvent("onAttach Activity");
        delegate.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logEvent("onAttach Context");
        delegate.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        logEvent("onDetach");
        delegate.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("onCreate");
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logEvent("onCreateView");
        // The view comes only from the delegate; the base class creates none here.
        View view = delegate.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logEvent("onViewCreated");
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logEvent("onActivityCreated");
        delegate.onActivityCreated(savedInstanceState);
        // loadInitial runs before markLoadDone. Without a valid user, nothing loads and the
        // delegate shows its empty view.
        if (UserPrefs.hasValidUser()) {
            delegate.getController().loadInitial();
            delegate.markLoadDone();
        } else {
            delegate.showEmptyView();
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        logEvent("onFragmentFirstStart");
        delegate.onFragmentFirstStart();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        logEvent("setUserVisibleHint " + (isVisibleToUser ? true : false));
        // Visibility changes reach the delegate only while a user is logged in.
        if (UserPrefs.hasValidUser()) {
            delegate.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        logEvent("onSkinAllChanged");
        delegate.onSkinAllChanged();
    }


    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if(delegate!=null){
            // The base skin hook is routed to the delegate's full skin refresh, the same call
            // onSkinAllChanged makes.
            delegate.onSkinAllChanged();
        }

    }

    @Override
    public void onUpdateSkin() {
        super.onUpdateSkin();
        logEvent("onUpdateSkin");
        delegate.onUpdateSkin();
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        logEvent("onFragmentResume");
        delegate.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        logEvent("onFragmentPause");
        delegate.onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        logEvent("onResume");
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("onPause");
        delegate.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logEvent("onDestroyView");
        if (delegate != null) {
            delegate.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logEvent("onDestroy");
        // An exception from the delegate's teardown is caught and printed, so it does not leave
        // this method.
        try {
            delegate.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exposeIfVisible(int pos, int offset, View view) {
        // The base class may report exposure first; then the delegate gets the same position,
        // offset and view for its own list handling.
        super.exposeIfVisible(pos, offset, view);
        if (delegate!=null){
            delegate.onListScrollChanged(pos,offset,view);
        }
    }

    @Override
    public void finish() {
        super.finish();
        logEvent("finish");
        if (delegate != null) {
            delegate.finish();
        }
    }

    @Override
    public boolean hasPlayingBar() {
        logEvent("hasPlayingBar");
        return delegate.hasPlayingBar();
    }

    @Override
    public boolean hasKtvMiniBar() {
        logEvent("hasKtvMiniBar");
        return delegate.hasKtvMiniBar();
    }

    @Override
    public View getScrollableView() {
        // The delegate's list view is the view that the scroll container drives.
        return delegate.getListView();
    }

    @Override
    protected void scrollToTop() {
        if (delegate != null && delegate.getListView() != null){
            // getRecyclerView is not overridden, so onTabSelected always comes here to return to
            // the first row.
            delegate.getListView().setSelection(0);
        }
    }

    public void logEvent(String msg){
        if (DebugLog.DEBUG && !TextUtils.isEmpty(msg)) {
            DebugLog.debug("MineUserCommentTabFragment_TAG", msg);
        }
    }

    @Override
    public void onAutoLoginChanged(boolean isAutoLogin, Intent broadcastIntent) {
        super.onAutoLoginChanged(isAutoLogin, broadcastIntent);
        // Only a login change that is not automatic refreshes the delegate's user info.
        if (!isAutoLogin){
            if (delegate != null){
                delegate.refreshUserInfo();
            }
        }
    }

    @Override
    public void onTabRefresh() {
        super.onTabRefresh();
        if (delegate != null){
            delegate.resetComments();
        }
    }

    @Override
    public void onTabChanged(int index) {
        super.onTabChanged(index);
        // True when the newly selected index is this page's index, as resolved through the
        // parent's tab helper.
        boolean currentClick = index == getTabIndex();
        if (currentClick){
            // 再次切回本页时刷新列表
            if (!firstSelect && delegate.getRefreshListView() != null && delegate.getController() != null){
                // Both early returns also skip setTrackOnResume at the end of the method.
                if(!MusicZoneUtils.checkNetworkAvailable(getContext(), false)){
                    return;
                }
                if(!UserPrefs.hasValidUser()){
                    return;
                }
                // Order: end any refresh in progress, allow pulling from the start, allow
                // scrolling while refreshing, jump to row 0, mark the controller as loading more,
                // then start refreshing.
                delegate.finishRefresh();
                delegate.getRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                delegate.getRefreshListView().setScrollingWhileRefreshingEnabled(true);
                delegate.getRefreshListView().setSelection(0);
                delegate.getController().setLoadingMore(true);
                delegate.getRefreshListView().setRefreshing(false);
            }
            // Set on every visit to this tab, so from the second visit onward the refresh branch
            // can run.
            firstSelect = false;
        }
        if (delegate != null){
            // Compared with the position returned by getTabIndex.
            delegate.setTrackOnResume(currentClick);
        }
    }
}
