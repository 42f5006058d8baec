/*
 * Favorites playlist page built on MyCloudPlayListFragment. After activity creation it sets the
 * title, resets the presenter for a logged-out user, then runs loadIfNeeded. The playlist count
 * comes from KGPlayListDao with arguments (2, true) and goes out as a type-1 PlaylistCountEvent on
 * EventBus through setHeaderCount; the count is forced to 0 when there is no valid user.
 * loadSubscription is shared between loadPlaylistCountAsync and onDestroyView. userVisible drives
 * isLoading and the favorites-count save on destroy.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.userCenter.event.PlaylistCountEvent;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.mymusic.LoseMusicStatistics.MyFavNumCache;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper.CloudPlaylistSync;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@com.zaltatro.common.base.FragmentId(a = 191755435)
public class FavCloudPlayListFragment extends MyCloudPlayListFragment {
    /**
     * The latest count-query subscription, kept so it can be cancelled by a new query or in
     * onDestroyView.
     */
    private rx.Subscription loadSubscription;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_navigation_my_fav_renamed);
        getTitleDelegate().s(false);
        hideListBackground();
        // Runs before loadIfNeeded, so the presenter is already reset for a logged-out user when
        // the visible-ready work starts.
        initPlaylistState(bundle);
        loadIfNeeded();
    }

    private void hideListBackground() {
        findViewById(com.zaltatro.android.remix.R.id.ci1).setBackgroundDrawable(null);
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // Only a true hint acts. userVisible is set to true only here, so once the page has been
        // visible it stays so.
        if (z) {
            this.userVisible = true;
            if (presenter.s()) {
                presenter.q();
            }
            com.zaltatro.framework.service.util.BackgroundServiceUtil
                    .trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                            com.zaltatro.common.app.KGCommonApplication.getContext(),
                            com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.UX)
                            .setSource("/\u6536\u85cf"));
        }
    }

    @Override
    public boolean isLoading() {
        // Reports whether the page has been visible, not whether a load is running.
        return this.userVisible;
    }

    @Override
    public MyFavNumCache getFavNumCache() {
        return cache;
    }

    /**
     * Null until loadIfNeeded fetches it. getFavNumCache can return null before that.
     */
    private MyFavNumCache cache;

    @Override
    public void onCloudChanged() {
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().n();
        }
    }

    @Override
    public void onFragmentInit() {
        super.onFragmentInit();
        loadPlaylistCountAsync();
    }

    @Override
    public void onEditFinish() {
        // Unlike loadPlaylistCountAsync, this reads the playlists on the calling thread. For
        // example, 5 stored playlists with no valid user still post a count of 0.
        showLoadingView();
        if (com.zaltatro.common.utils.DebugLog.e) {
            com.zaltatro.common.utils.DebugLog.d("wwhLog",
                    "begin get playlists count ---" + reloadPending);
        }
        ArrayList<Playlist> playlists = com.zaltatro.framework.database.KGPlayListDao
                .getPlaylists(2, true);
        if (com.zaltatro.common.utils.DebugLog.e) {
            com.zaltatro.common.utils.DebugLog.d("wwhLog",
                    "finish get playlists count :" + (playlists == null ? 0 : playlists.size()));
        }
        setHeaderCount((playlists != null && UserPrefs.hasValidUser()) ? playlists.size() : 0);

        // Only when a reload is pending does the presenter get a(false).
        if (reloadPending) {
            presenter.a(false);
        }
    }

    @Override
    public void onDeleteDone() {
        // Without a pending reload the count is re-queried. With one, the flag is cleared, the
        // header count becomes 0 and the content is hidden.
        if (!reloadPending) {
            loadPlaylistCountAsync();
        } else {
            reloadPending = false;
            setHeaderCount(0);
            hideContent();
        }
    }

    private void initPlaylistState(Bundle bundle) {
        showLoadingView();

        if (!UserPrefs.hasValidUser()) {
            presenter.refresh();
            presenter.a(false);
        }
    }

    @Override
    public void loadPlaylistCountAsync() {
        // Cancel a count query that is still running before starting a new one
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // The chain is built with Schedulers.io() passed to b. The returned subscription is stored
        // so the next call or onDestroyView can cancel it.
        loadSubscription = rx.e_2.a((Object) null).d(new rx.functions.Func1<Object, Object>() {

            @Override
            public Object call(Object o) {
                final int count = com.zaltatro.framework.database.KGPlayListDao
                        .getPlaylistCount(2, true);

                setHeaderCount((!UserPrefs.hasValidUser()) ? 0 : count);
                return null;
            }
        }).b(rx.schedulers.Schedulers.io()).h();
    }

    @Override
    public void onDestroyView() {
        // The favorites count is saved only if the page was ever visible.
        if (userVisible) {
            com.zaltatro.framework.mymusic.LoseMusicStatistics
                    .saveMyFavNumAsync(com.zaltatro.framework.mymusic.LoseMusicStatistics.TYPE_COLLECT);
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // Cleanup runs before the parent tears down the view.
        super.onDestroyView();
    }

    @Override
    public void loadIfNeeded() {
        if (!isAlive()) {
            return;
        }
        // Fetched once per fragment instance. Later user changes do not replace it here.
        if (cache == null) {
            cache = com.zaltatro.framework.mymusic.LoseMusicStatistics.getCacheForCurrentUser();
        }
        // While a cloud sync is running, the refresh is marked pending instead of losing it.
        if (com.zaltatro.framework.mymusic.cloudtool.CloudSyncTask.running) {
            presenter.setRefreshPending(true);
        }

        super.loadIfNeeded();
    }

    @Override
    public int getListType() {
        return 1;
    }

    private CloudPlaylistSync playlistSync;
    private boolean userVisible;

    @Override
    public void onSyncStateChanged(CloudPlaylistSync playlistSync) {
        if (UserPrefs.hasValidUser()) {
            this.playlistSync = playlistSync;
            this.playlistSync.a();
            presenter.a(true);
            CloudSyncNotifier.getInstance().report(14);

        }
    }

    @Override
    public void resetNormalState() {
        // Does nothing until onSyncStateChanged has stored a sync object.
        if (playlistSync != null) {
            playlistSync.a(false, null);
        }
    }

    @Override
    protected void showLoginView() {
        // Only ever hides the login view: for a logged-out user who has local playlists. It never
        // shows it.
        if (!UserPrefs.hasValidUser() && presenter.hasLocalPlaylists()) {
            loginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHeaderCount(int count) {
        // Type 1 on the event matches getListType's value of 1.
        PlaylistCountEvent countEvent = new PlaylistCountEvent();
        countEvent.setCount(count);
        countEvent.setType(1);
        EventBus.getDefault().post(countEvent);
    }

    public void setDataLoaded(boolean resumed) {
        // Stores the flag into the inherited resumed field.
        this.resumed = resumed;
    }
}
