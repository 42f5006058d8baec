package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.adapter.NewestAdapter;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.task.UserCenterStatusLoader;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The video tab of the user page: the user's videos (loader type 1), each shown in the adapter's
 * video mode, played on a tap. Like the article tab, the list is built when the tab first shows.
 */
public class UserCenterVideoListFragment extends UserCenterBaseFragment {
    private UserCenterRecyclerView videoRecyclerView;
    private boolean visibleBeforeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ayl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        if (visibleBeforeView) {
            visibleBeforeView = false;
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (rootView == null) {
            visibleBeforeView = isVisibleToUser;
            return;
        }
        if (isVisibleToUser && !loaded) {
            loaded = true;
            adapter = new NewestAdapter(getActivity());
            adapter.setViewMode(1);
            videoRecyclerView = (UserCenterRecyclerView) rootView.findViewById(R.id.ih0);
            videoRecyclerView.setLayoutManager(layoutManager);
            videoRecyclerView.setAdapter(adapter);
            adapter.setItems(dataList);
            videoRecyclerView.addOnScrollListener(scrollListener);
            dataLoader = new UserCenterStatusLoader(this, 1, commentManager);
            if (!isGuest2()) dataLoader.loadStatusList(page);
            adapter.setClickListener(new NewestAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    if (adapter.getItems() == null || pos < 0 || pos >= adapter.getItems().size())
                        return;
                    UserInfoDetail video = adapter.getItems().get(pos);
                    BackgroundServiceUtil.trace(new EasyTraceTask(getActivity(), EasyTraceEvent.USER_CENTER_VIDEO_CLICK)
                            .setSvar1(isGuest2() ? "客态" : "主态").setSvar2(isGuest2() ? "" + userId : ""));
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        return;
                    }
                    // The loader keeps the video's hash in signature and its title in nickname.
                    playMv(video.signature, video.nickname);
                }

                @Override
                public void onRefresh() {
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        return;
                    }
                    dataLoader.loadStatusPage(page, userId);
                }
            });
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                showEmptyState();
            } else
                dataLoader.loadStatusPage(page, userId);
        }
    }
}
