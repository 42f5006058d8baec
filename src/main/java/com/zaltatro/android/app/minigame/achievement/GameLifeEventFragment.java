package com.zaltatro.android.app.minigame.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.home.tab.square.SquareWebFragment;
import com.zaltatro.android.app.minigame.post.model.MomentPublishInfo;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;

import de.greenrobot.event.EventBus;

/**
 * Achievement-page tab backed by a web view; it reports moment publishing status into the page it
 * shows.
 */
@FragmentId(value = 213868683)
@PageTitle(value = "个人中心动态")
public class GameLifeEventFragment extends SquareWebFragment implements GameLifeLoadable {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with the view and unregistered in onDestroyView, so events arrive only while
        // a view exists. The base page's onAttach registration already covers this class's
        // handlers (the bus registers the whole class), so only a missing one is added.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    protected void notifyPageError(String msg) {
        super.notifyPageError(msg);
        // Shows the refresh bar after the base error handling so the user can reload.
        showRefreshBar();
    }

    /**
     * Ignores both arguments; nothing is fetched here.
     */
    @Override
    public void loadData(String kugouId, int type) {
    }

    @Override
    public View getScrollableView() {
        return webView;
    }

    /**
     * Forwards each publish status update to the web page.
     */
    @Override
    public void onEventMainThread(MomentPublishInfo momentPublishStatus) {
        MiniGameUtils.notifyMomentPublishStatus(webView, momentPublishStatus);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
