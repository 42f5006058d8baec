/*
 * Shows a user's article list as one page of the user center, and builds that list only when the
 * page first becomes visible to the user. A visibility hint can arrive before the view exists, so
 * visibleBeforeView stores it and onViewCreated replays it once rootView is set. On the first
 * visible hint the method wires a NewestAdapter in mode 2 to the recycler view, the base class's
 * layout manager and its load-more listener, then creates a UserCenterStatusLoader and requests
 * the current page. Every visible hint also sends a show trace event.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.adapter.NewestAdapter;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.task.UserCenterStatusLoader;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

@FragmentId(id = 682203517)
public class UserCenterArticleListFragment extends UserCenterBaseFragment {
    private UserCenterRecyclerView articleRecyclerView;
    /**
     * Holds a visibility hint that came before the view existed, so onViewCreated can apply it
     * later.
     */
    private boolean visibleBeforeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ayl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before the hint is replayed, because setUserVisibleHint returns
        // early while rootView is null.
        this.rootView = view;
        if (visibleBeforeView) {
            // The flag is cleared before the replay, so the deferred hint is applied only once.
            visibleBeforeView = false;
            setUserVisibleHint(true);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (rootView == null) {
            // Only the latest early hint is kept, so a later false overwrites an earlier true.
            visibleBeforeView = isVisibleToUser;
            return;
        }
        if (isVisibleToUser)
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.USER_CENTER_ARTICLE_SHOW).setSvar1(isGuest2() ? "客态" : "主态"));
        // The base class's loaded flag limits setup to the first visible hint; hiding and showing
        // the page again only sends the trace again.
        if (isVisibleToUser && !loaded) {
            loaded = true;
            adapter = new NewestAdapter(getActivity());
            adapter.setViewMode(2);
            articleRecyclerView = (UserCenterRecyclerView) rootView.findViewById(R.id.ih0);
            articleRecyclerView.setLayoutManager(layoutManager);
            articleRecyclerView.setAdapter(adapter);
            adapter.setItems(dataList);
            articleRecyclerView.addOnScrollListener(scrollListener);
            dataLoader = new UserCenterStatusLoader(this, 2, commentManager);
            // loadStatusList runs only when isGuest2 is false; in both cases the page request
            // below still runs.
            if (!isGuest2()) dataLoader.loadStatusList(page);
            adapter.setClickListener(new NewestAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // Clicks are ignored while the adapter holds no items.
                    if (UserCenterArticleListFragment.this.adapter.getItems() == null || UserCenterArticleListFragment.this.adapter.getItems().size() <= 0)
                        return;
                    // The click trace is sent before the network check, so it is recorded even
                    // when the page cannot open.
                    BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.USER_CENTER_ARTICLE_CLICK).setSvar2(String.valueOf(UserCenterArticleListFragment.this.adapter.getItems().get(pos).userId)).setSvar1(isGuest2() ? "客态" : "主态").setSvar2(isGuest2() ? "" + userId : ""));
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The item's province field supplies the URL that the web page receives as
                    // "web_url".
                    bundle.putString("web_url", UserCenterArticleListFragment.this.adapter.getItems().get(pos).province);
                    FragmentLauncher.startFragment(FlowSpecialWebFragment.class, bundle);
                }

                @Override
                public void onRefresh() {
                    // A refresh does nothing without a network connection; otherwise it asks again
                    // for the current page of userId.
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        return;
                    }
                    dataLoader.loadStatusPage(UserCenterArticleListFragment.this.page, UserCenterArticleListFragment.this.userId);
                }
            });
            // When the page first shows offline, the adapter is switched to its refresh state
            // instead of loading, and onRefresh can retry later.
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                showEmptyState();
            } else
                dataLoader.loadStatusPage(page, userId);
        }

    }
}
