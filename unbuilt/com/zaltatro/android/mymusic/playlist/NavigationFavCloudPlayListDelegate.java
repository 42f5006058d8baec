/*
 * The favourites page built on NavigationMyCloudPlayListFragment, and also the MinelistContract
 * callback for minelistHelper. It keeps playlistAdapter's visibility in step with the visibility
 * hint, resume and pause. On pause it also releases the delegate of the item that is playing. It
 * publishes the favourite playlist count as a PlaylistCountEvent of type 1, with zero whenever
 * there is no valid user. Login, logout and refresh drive the cloud, program and airec presenters
 * and the minelist helper. Summary data the helper loads is pushed into the adapter.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.minelist.MinelistContract;
import com.zaltatro.android.app.minelist.PlaylistSummaryData;
import com.zaltatro.android.app.minelist.PlaylistSummaryViewHolder;
import com.zaltatro.android.app.minelist.data.MinelistDataHelper;
import com.zaltatro.android.app.minelist.data.MinelistItemDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.userCenter.event.PlaylistCountEvent;
import com.zaltatro.android.mymusic.event.PlaylistRefreshEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.LoseMusicStatistics;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registers this page under a fixed fragment id.
 */
@FragmentId(id = 100962456)
public class NavigationFavCloudPlayListDelegate extends NavigationMyCloudPlayListFragment
        implements MinelistContract.Callback {

    /**
     * Set lazily in refreshData and returned by getFavNumCache, so it is null until the first
     * refresh.
     */
    private LoseMusicStatistics.MyFavNumCache cloudDataManager;
    private CloudPlaylistHelper.CloudPlaylistSync cloudSyncHelper;
    /**
     * Lets the first onFragmentResume skip marking the adapter visible.
     */
    private boolean firstResume = true;
    private MinelistDataHelper minelistHelper = new MinelistDataHelper(this);
    private boolean hasPendingCount = false;
    private int pendingCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_navigation_my_fav_renamed);
        getTitleDelegate().setSearchVisible(false);
        setupRecyclerView();
        refreshLoginState(savedInstanceState);
        refreshData();
    }

    private void setupRecyclerView() {
        View headVw = findViewById(R.id.ci1);
        // The header view's background is removed.
        headVw.setBackgroundDrawable(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (DebugLog.enabled) {
            DebugLog.info("zhpu_plai", " isVisibleToUser " + isVisibleToUser);
        }
        if (playlistAdapter != null) {
            playlistAdapter.setUserVisible(isVisibleToUser);
        }

        visibleToUser = isVisibleToUser;
        // Becoming hidden sets needsTraceReport; onFragmentPause clears it again.
        if (!visibleToUser) {
            needsTraceReport = true;
        }
        if (isVisibleToUser) {
            fragmentVisible = true;
            cloudPresenter.onPageVisible();
            // Each time the page becomes visible, it marks the fragment visible and tells the
            // cloud presenter. It also posts a page-show trace on BackgroundExecutor.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(),
                            EasyTraceEvent.FAV_PAGE_SHOW).setSource("/收藏"));
                }
            });
        }
    }

    @Override
    public void onFragmentResume() {
        // From the second resume on, a fragment already marked visible marks its adapter visible
        // again. The first resume only clears firstResume.
        if (playlistAdapter != null &&
                fragmentVisible &&
                !firstResume) {
            playlistAdapter.setUserVisible(true);
        }
        firstResume = false;
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (playlistAdapter != null) {
            playlistAdapter.setUserVisible(false);
        }
        this.visibleToUser = false;
        needsTraceReport = false;
        // Pausing also releases the delegate of the item that is playing; see initViews.
        initViews();
    }

    @Override
    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    @Override
    public LoseMusicStatistics.MyFavNumCache getFavNumCache() {
        return cloudDataManager;
    }

    @Override
    public void scrollToTop() {
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().scrollToTop();
        }
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        loadFavCount();
    }

    @Override
    public void onUserLogin() {
        refreshLoginView();
        if (DebugLog.enabled) {
            DebugLog.debug("wwhLog", "begin get playlists count ---" + loginSyncPending);
        }

        // The favourite playlists are read on the calling thread. The posted count is zero when
        // the read gives null or there is no valid user, so 5 playlists and no valid user posts 0.
        ArrayList<Playlist> fav = KGPlayListDao.getPlaylists(2, true);
        if (DebugLog.enabled) {
            DebugLog.debug("wwhLog", "finish get playlists count :" + (fav == null ? 0 : fav.size()));
        }
        int size = 0;
        if (fav != null && UserPrefs.hasValidUser()) {
            size = fav.size();
        }
        postPlaylistCount(size);
        EventBus.getDefault().post(new PlaylistRefreshEvent(-1));
        // Only when a login sync is pending is the cloud presenter's sync state reset and its
        // syncing flag cleared.
        if (loginSyncPending) {
            cloudPresenter.resetSyncState();
            cloudPresenter.setSyncing(false);
            if (DebugLog.enabled) {
                DebugLog.info("zhpu_sync", " onLogin");
            }
        }

        programPresenter.onUserLogin();
        airecPresenter.onUserLogin();

        resumeMinelist();
    }

    @Override
    public void onUserLogout() {
        // The pending flag is cleared so that a later login does not reset the sync state.
        loginSyncPending = false;
        postPlaylistCount(0);
        clearPlaylistView();
        programPresenter.onUserLogout();
        airecPresenter.onUserLogout();
        pauseMinelist();
    }

    private void refreshLoginState(Bundle savedInstanceState) {
        refreshLoginView();
        if (!UserPrefs.hasValidUser()) {
            cloudPresenter.resetSyncState();
            cloudPresenter.setSyncing(false);
        }
    }

    private Subscription loadSubscription3;

    @Override
    public void loadFavCount() {
        // Any earlier count query still running is cancelled, so that only the newest one posts a
        // count.
        if (loadSubscription3 != null && !loadSubscription3.isUnsubscribed())
            loadSubscription3.unsubscribe();
        // The mapping function does the counting and posting; Schedulers.io() is passed into the
        // chain.
        loadSubscription3 = rx.e_2.a((Object) null).d(new Func1<Object, Object>() {
            @Override
            public Object call(Object param) {
                int faxCount = KGPlayListDao.getPlaylistCount(2, true);
                // Without a valid user the count is posted as zero, whatever the database holds.
                int userloginCount = !UserPrefs.hasValidUser() ? 0 : faxCount;
                postPlaylistCount(userloginCount);
                return null;
            }
        }).b(Schedulers.io()).h();
    }


    @Override
    public void onDestroyView() {
        // The count query is cancelled so that it does not post after the view is gone.
        if (loadSubscription3 != null && !loadSubscription3.isUnsubscribed()) {
            loadSubscription3.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void refreshData() {
        // Does nothing once the fragment is no longer alive.
        if (!isAlive()) {
            return;
        }
        if (cloudDataManager == null) {
            cloudDataManager = LoseMusicStatistics.getCacheForCurrentUser();
        }
        // If a cloud sync task is running, the syncing state is shown right away.
        if (CloudSyncTask.running) {
            cloudPresenter.showSyncing(true);
        }
        programPresenter.loadPrograms();
        airecPresenter.loadData(false, 7);
        super.refreshData();
    }

    @Override
    public void resetNormalState() {
        if (cloudSyncHelper != null) {
            cloudSyncHelper.reset(false, null);
        }
    }

    @Override
    protected void showLoginEntry() {
        // The login entry is hidden only when there is no valid user and the cloud presenter is
        // empty.
        if (!UserPrefs.hasValidUser() && cloudPresenter.isEmpty()) {
            loginEntryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void postPlaylistCount(int fav) {
        // Type 1 marks the event as the favourites count. The value is posted exactly as given.
        PlaylistCountEvent event = new PlaylistCountEvent();
        event.setCount(fav);
        event.setType(1);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void applyMiniAppData() {
        super.applyMiniAppData();
        // After the base class has applied the data, the pending count is pushed to the adapter
        // and the minelist data is reloaded.
        deletePlaylistWithFiles();
        hideHintAndUpdate();
    }

    private void deletePlaylistWithFiles() {
        // The pending count reaches the adapter only when hasPendingCount is true and the count is
        // above zero.
        if (hasPendingCount && pendingCount > 0) {
            playlistAdapter.updatePendingCount(pendingCount);
        }
    }

    @Override
    public int getPageType() {
        return 1;
    }

    private void hideHintAndUpdate() {
        // Minelist data is loaded only once an adapter exists to receive it.
        if (playlistAdapter != null) {
            minelistHelper.loadData();
        }
    }

    private void resumeMinelist() {
        if (minelistHelper != null) {
            minelistHelper.onUserLogin();
        }
    }

    private void pauseMinelist() {
        if (minelistHelper != null) {
            minelistHelper.onUserLogout();
        }
    }

    @Override
    public void onMinelistDataLoaded(PlaylistSummaryData data, int type) {
        // Data is put into the adapter when there is one. Otherwise the helper is asked to request
        // data of the same type again.
        if (playlistAdapter != null) {
            playlistAdapter.setMinelistData(data);
        } else {
            minelistHelper.requestData(type);
        }
    }


    @Override
    public void setCloudPlaylistSync(CloudPlaylistHelper.CloudPlaylistSync syncObj) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onFragmentPause call initViews, so the playing item is released on
        // either path.
        initViews();
    }

    public void initViews() {
        if (playlistAdapter != null) {
            // A position of -1 means nothing is playing, and no work is done.
            int position = playlistAdapter.getPlayingPosition(false);
            if (position != -1 &&
                    getRecyclerViewDelegate() != null &&
                    getRecyclerViewDelegate().getRecyclerView() != null) {
                // The holder is null when the row is not laid out. Only a
                // PlaylistSummaryViewHolder has an item delegate to release.
                RecyclerView.ViewHolder holder = getRecyclerViewDelegate().getRecyclerView().findViewHolderForAdapterPosition(position);

                if (holder != null && holder instanceof PlaylistSummaryViewHolder) {
                    PlaylistSummaryViewHolder viewHolder = (PlaylistSummaryViewHolder) holder;
                    MinelistItemDelegate delegate = viewHolder.getItemDelegate();
                    if (delegate != null) {
                        delegate.release();
                    }
                }
            }
        }
    }
}
