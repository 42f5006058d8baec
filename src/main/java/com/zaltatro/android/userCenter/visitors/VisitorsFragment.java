/*
 * Hosts the visitors list, either as a tab under MyFriendFragment or standalone with its own
 * title. onCreateView inflates bhs. onViewCreated reads the arguments for guest id and minigame
 * mode and wires retry, load-more and scroll-to-end callbacks. It then builds a fresh
 * VisitorsPresenterImpl that owns the adapter and paging. Loading starts in onViewCreated when the
 * fragment is visible to the user, or in loadData on the friends screen, and onDestroy disposes
 * the presenter's subscriptions.
 */
package com.zaltatro.android.userCenter.visitors;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.friend.MyFriendFragment;
import com.zaltatro.android.friend.MyFriendSubFragmentBase;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.visitors.view.VisitorsView;
import com.zaltatro.android.userCenter.visitors.view.VisitorsViewImpl;
import com.zaltatro.android.userCenter.visitors.presenter.VisitorsPresenter;
import com.zaltatro.android.userCenter.visitors.presenter.VisitorsPresenterImpl;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

@FragmentId(id = 339102257)
public class VisitorsFragment extends MyFriendSubFragmentBase {
    private VisitorsPresenter presenter;
    private boolean isFromMyFriend = false;
    private boolean isMinigame = false;

    private boolean hasPendingLoad = false;

    @Override
    public void updateData(boolean fromHistory, long time) {

    }

    @Override
    public int getFragmentType() {
        return 3;
    }

    @Override
    public int getSelectedCount() {
        return 0;
    }

    @Override
    public ArrayList<Integer> getAllSource() {
        return null;
    }

    @Override
    public void refreshTab(int type, int resId, boolean hasUpdate) {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This value only picks the skinned inflater; onViewCreated then overwrites isMinigame
        // from the "minigame" argument, and that value reaches the presenter.
        isMinigame = MiniGameUtils.isMiniGame(getArguments());
        if (isMinigame)
            inflater = SkinManager.getLayoutInflater(container.getContext());

        View layout = inflater.inflate(R.layout.bhs, container, false);
        return layout;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearTopBackground();
        // get user guest id
        long guestId = -1;
        // Arguments are parsed before initListAndTitle, which reads isFromMyFriend. The guest id
        // stays -1 without arguments or a "guest_id" entry. On the friends screen it becomes the
        // valid logged-in user instead.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromMyFriend = bundle.getBoolean("is_from_my_friend");
            isMinigame = bundle.getBoolean("minigame");
            guestId = bundle.getLong("guest_id", -1);
            if (isFromMyFriend) {
                guestId = UserPrefs.getValidUserId();
            }
        }

        // init list view
        initListAndTitle();

        // init visitors view
        VisitorsView visitorsView = new VisitorsViewImpl(view);
        // Retry does nothing while checkNetwork reports no network. Otherwise it asks for the next
        // page, which is still page 1 after a failed first load because the page only advances on
        // success.
        visitorsView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }
                presenter.loadMore();
            }
        });
        // No network check here; the presenter's isLoading and hasMore filter still drops repeated
        // or useless calls.
        visitorsView.setLoadMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                presenter.loadMore();
            }
        });
        visitorsView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a fling or a stop leaves the last position visible, the next page is
                // requested; the presenter ignores it while a load runs or when no pages remain.
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                        presenter.loadMore();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // init presenter
        if (presenter != null) {
            // Disposes a presenter left from an earlier view before replacing it, so its pending
            // requests stop.
            presenter.dispose();
        }
        presenter = new VisitorsPresenterImpl(this, visitorsView, isMinigame);
        // Also tells the adapter whose list this is, so it has to run before any load.
        presenter.setGuestId(guestId);
        // The return value is ignored, so the load below goes ahead even without a network.
        MusicStoreUtils.checkNetwork(getContext());
        // Only a fragment visible to the user loads here; otherwise loading waits for a later
        // loadMore call such as the one in loadData.
        if (getUserVisibleHint()) {
            presenter.loadMore();
        }
    }

    private void clearTopBackground() {
        // Under MyFriendFragment the j8v top area is made transparent and taken out of the skin
        // engine, so skinning does not repaint it.
        if (getParentFragment() instanceof MyFriendFragment) {
            View top = findViewById(R.id.j8v);
            if (top != null) {
                top.setBackgroundColor(Color.TRANSPARENT);
                removeViewFromSkinEngine(top);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before calling super, so anything the base class does in onActivityCreated already
        // sees it true.
        refreshing = true;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        if (!refreshing) {
            return;
        }
        hasPendingLoad = true;
        if (isFromMyFriend) {
            hasPendingLoad = false;
            presenter.loadMore();
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.showNoNetworkTip(getActivity());
            }
        }
    }

    @Override
    public ListView getListView() {
        return getListDelegate().getListView();
    }

    /**
     * Row clicks go to the presenter by position. Standalone screens hide back and menu and set
     * the title 访客; on the friends screen the yz view is hidden instead.
     */
    private void initListAndTitle() {
        initBaseViews();
        enableListDelegate(new DelegateFactory.DelegateMenuListener() {
            @Override
            public void onListItemClick(ListView list, View view, int groupposition, long id) {
                //item click
                presenter.onItemClick(groupposition);
            }

            @Override
            public void onItemSelected(int index) {

            }

            @Override
            public boolean onItemLongClick(int index) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem item, int index, View playingRow) {

            }
        });
        initDelegates();
        if (!isFromMyFriend) {
            getTitleDelegate().setBackButtonVisible(false);
            getTitleDelegate().setMenuButtonVisible(false);
            getTitleDelegate().setTitle((CharSequence) "访客");
        } else {
            this.findViewById(R.id.yz).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dispose();
    }

}
