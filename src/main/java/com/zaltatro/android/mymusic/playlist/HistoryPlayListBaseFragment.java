/*
 * Shows a history list of recently played playlists or albums, with the mode chosen by
 * createFooterBackground(): 1 means playlists, 2 means albums, and any other value (0 here)
 * neither. onActivityCreated wires the list, adapter and scroll handling, then calls loadData,
 * which queries RecentPlaylistManager off the main thread and hands the rows to the adapter on the
 * main thread. Each load or clear posts a PlaylistCountEvent2 with the current row count. Login,
 * logout and list-update broadcasts and PlaylistRefreshEvent trigger reloads, and PlaylistInfo
 * events sync renamed entries. onDestroyView undoes every registration made during setup.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.mymusic.event.PlaylistCountEvent2;
import com.zaltatro.android.mymusic.event.PlaylistRefreshEvent;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistInfo;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryPlayListBaseFragment extends HistoryBaseFragment implements  DelegateFactory.DelegateMenuListener {

    /**
     * Becomes true once the first query result has been shown, and stays true afterwards.
     */
    protected boolean dataLoaded;
    /**
     * Created in onActivityCreated, so it is null before then; getPageType guards against that,
     * but onRefresh and the event handlers do not.
     */
    protected PlaylistAdapter2 historyAdapter;
    private ExposureTracker exposureHelper;

    @Override
    public View getListView() {
        return getListView2();
    }
    
    /**
     * Returns null when no list delegate has been enabled yet, i.e. before onActivityCreated calls
     * enableListDelegate.
     */
    public ListView getListView2() {
        if(this.getListDelegate()==null)
            return null;
        return getListDelegate().getListView();
    }
    
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 子类实现
    }
    
    protected void onItemClicked(TrackInfo info) {
        // 子类实现
    }

    @Override
    public int getPageType() {
        // Reports the adapter's row count (0 with no adapter), which is the number carried by
        // every PlaylistCountEvent2 this class posts.
        return historyAdapter == null ? 0 : historyAdapter.getCount();
    }

    @Override
    public void onRefresh() {
        // Deletes the stored history for the current media type, then empties the adapter so the
        // posted count reflects the cleared list.
        RecentPlaylistManager.deleteAlbumPlaylists(getMediaType());
        countView.setVisibility(View.GONE);
        historyAdapter.clearData();
        historyAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new PlaylistCountEvent2(createFooterBackground() != 1 ? 2 : 1, getPageType()));
    }

    /**
     * Maps mode 1 to TrackInfo.FLAG_ONE and mode 2 to TrackInfo.FLAG_TWO; with the default mode 0
     * the result is 0.
     */
    private int getMediaType() {
        int type = 0;

        if (createFooterBackground() == 1) {
            type = TrackInfo.FLAG_ONE;
        }
        else if (createFooterBackground() == 2) {
            type = TrackInfo.FLAG_TWO;
        }
        return type;
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(com.zaltatro.android.remix.R.layout.ajx, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tracker must exist before onActivityCreated installs the scroll listener, because
        // that listener calls exposureHelper on every scroll.
        ArrayList<Integer> albumHash = new ArrayList<Integer>();
        albumHash.add(9);
        exposureHelper = new ExposureTracker(albumHash);
        exposureHelper.setSourcePath(getSourcePath());
        exposureHelper.setPageKey(getIdentifier());
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableListDelegate(this);
        initDelegates();
        // The second argument is true only in album mode.
        historyAdapter = new PlaylistAdapter2(this, createFooterBackground() == 2);
        getListDelegate().setAdapter(historyAdapter);
        // Each scroll goes first to the base listener, then to the onListScrolled hook, then to
        // the exposure tracker.
        getListView2().setOnScrollListener(new ListScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
                exposureHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChange(int scrollState) {
                // Scroll state 1 pauses Glide image requests and state 2 resumes them; other
                // states leave the request state unchanged.
                if (scrollState == 2)
                    com.bumptech.glide.Glide.with(HistoryPlayListBaseFragment.this).resumeRequests();
                else if (scrollState == 1)
                    com.bumptech.glide.Glide.with(HistoryPlayListBaseFragment.this).pauseRequests();
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                exposureHelper.onScrollStateChanged(view, scrollState);
                onListScrollStateChanged(view, scrollState);
            }
        });
        // The list is set up, then the footer is added, then setup is finished; initFooterView
        // runs between the two delegate calls.
        getListDelegate().setupListView();
        initFooterView();
        getListDelegate().finishListSetup();
        // 加载数据
        loadData(false);

        TextView emptyView = (TextView) findViewById(com.zaltatro.common.R.id.play_history_empty_title);
        TextView n = (TextView) findViewById(com.zaltatro.android.remix.R.id.cn9);
        emptyView.setText(getResources().getString(com.zaltatro.common.R.string.play_history_empty_first_title));

        // Both hint texts read "this records the 100 playlists/albums you played most recently".
        // In any other mode the extra hint view is hidden and countView keeps its existing text.
        if (createFooterBackground() == 1) {
            n.setText("这里会记录你最近播放的100个歌单");
            countView.setText("这里会记录你最近播放的100个歌单");
        }
        else if (createFooterBackground() == 2) {
            n.setText("这里会记录你最近播放的100个专辑");
            countView.setText("这里会记录你最近播放的100个专辑");

        }
        else {
            n.setVisibility(View.GONE);
        }
        // Registration exceptions are swallowed, so a failed or repeated registration does not
        // abort setup.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e) {}

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.action.update_list_success_refresh");
        BroadcastHelper.registerReceiver(userActionReceiver, filter);
    }

    /**
     * Each of the three registered actions triggers the same immediate reload with no delay;
     * actions outside the filter are ignored.
     */
    private final BroadcastReceiver userActionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zaltatro.android.user_login_success")) {
                loadData(false);
            }
            else if (intent.getAction().equals("com.zaltatro.android.user_logout")) {
                loadData(false);
            }
            else if (intent.getAction().equals("com.zaltatro.android.action.update_list_success_refresh")) {
                loadData(false);
            }
        }
    };

    /**
     * The value passed through the chain is a dummy null; enableProgress only adds a 500 ms delay
     * before the query. The query result is delivered to showHistory on the main thread.
     */
    public void loadData(boolean enableProgress) {
        rx.Observable.just((Object)null).delay((enableProgress ? 500L : 0L), TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return queryHistory(o);
            }

            public List<TrackInfo> queryHistory(Object o) {
                List<TrackInfo> infos;

                // A mode value of 2 queries albums by both FLAG_TWO and FLAG_FOUR. Otherwise
                // playlists are queried by the mode value, and covers are refreshed only for mode
                // 1 when the user id is positive.
                if (HistoryPlayListBaseFragment.this.getMediaType() == 2) {
                    infos = RecentPlaylistManager.queryAlbumsByIds(new int[]{TrackInfo.FLAG_TWO, TrackInfo.FLAG_FOUR}, UserPrefs.getValidUserId());
                }
                else {
                    infos = RecentPlaylistManager.queryPlaylists(HistoryPlayListBaseFragment.this.getMediaType(), UserPrefs.getValidUserId());
                    if ((HistoryPlayListBaseFragment.this.getMediaType() == 1) && (UserPrefs.getValidUserId() > 0L)) {
                        RecentPlaylistManager.refreshPlaylistCovers(infos, UserPrefs.getValidUserId());
                    }
                }
                // Blocks the worker thread, not the UI, until the fragment has started, so rows
                // are not delivered too early.
                waitForFragmentFirstStart();
                return infos;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                showHistory((List) o);
            }

            public void showHistory(List<TrackInfo> result) {
                // An empty result shows the empty view (0 is View.VISIBLE) and hides the count. A
                // non-empty result passes 8 (View.GONE), which shows the footer, count and button.
                if (result.size() == 0) {
                    HistoryPlayListBaseFragment.this.setEmptyVisibility(0);
                    HistoryPlayListBaseFragment.this.countView.setVisibility(View.GONE);
                }
                else {
                    HistoryPlayListBaseFragment.this.setEmptyVisibility(8);
                    HistoryPlayListBaseFragment.this.countView.setVisibility(View.VISIBLE);
                    HistoryPlayListBaseFragment.this.footerButton.setVisibility(View.VISIBLE);
                }
                historyAdapter.setData(result);
                historyAdapter.notifyDataSetChanged();
                dataLoaded = true;
                // The first event field is 1 only in playlist mode, so both album mode and the
                // default mode 0 report 2.
                EventBus.getDefault().post(new PlaylistCountEvent2(createFooterBackground() != 1 ? 2 : 1, getPageType()));
            }
        });
    }

    @Override
    public String getHistoryTitle() {
        // Returns null in any mode other than 1 or 2.
        return createFooterBackground() == 1 ? "清空最近播放的歌单列表？" : createFooterBackground() == 2 ? "清空最近播放的专辑列表？" : null;

    }

    public void onEvent(PlaylistRefreshEvent event) {
        // Only events whose type equals this fragment's media type reload, and they use the 500 ms
        // delayed path.
        if ((event != null) && (event.type == getMediaType())) {
            loadData(true);
        }
    }

    /**
     * EventBus delivers this on a background thread. An entry matches when its modified time
     * equals the playlist id and its stored name differs. Only the first match is renamed, both in
     * memory and in RecentPlaylistManager.
     */
    public void onEventBackgroundThread(PlaylistInfo info) {
        int datasize = historyAdapter.getDatas().size();
        ArrayList<TrackInfo> datas = historyAdapter.getDatas();
        // 找到名称已变化的同一歌单并同步新名称
        for (int i = 0; i < datasize; i++) {
            TrackInfo song = datas.get(i);
            if ((song.getModifiedTime() == info.getId()) && (!song.getHash().equals(info.getName()))) {
                song.setHash(info.getName());
                // Entries with codec 2 or 3 skip the playlist table update; the recent-history
                // record is updated for every match.
                if (song.getCodec() != 2 && song.getCodec() != 3) {
                    KGPlayListDao.updatePlaylistName(info.getId(), info.getName());
                }
                RecentPlaylistManager.updateSingerNameByUser(info.getId(), info.getName(), true);
                break;
            }
        }
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        // The footer, count and button end up opposite to the empty view. For example, passing 0
        // (VISIBLE) leaves all three GONE, and passing 8 (GONE) leaves them VISIBLE.
        super.setEmptyVisibility(visibility);
        if (footerView != null) {
            footerView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        if (countView != null) {
            countView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            footerButton.setVisibility(visibility);
        }
        if (footerButton != null) {
            footerButton.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {
        // Mode 1 records a playlist click; every other mode, including 0, records an album click.
        if (createFooterBackground() == 1)
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.RECENT_PLAYLIST_ITEM_CLICK));
        else
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.RECENT_ALBUM_ITEM_CLICK));
        TrackInfo entity = historyAdapter.getItem(position);
        if (entity == null)
            return;
        onItemClicked(entity);
    }
    
    @Override
    public void onDestroyView() {
        // Unregisters EventBus and the broadcast receiver and releases the exposure tracker,
        // matching the registrations made in onViewCreated and onActivityCreated.
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e) {}
        BroadcastHelper.unregisterReceiver(userActionReceiver);
        if (exposureHelper != null) {
            exposureHelper.release();
        }
    }

    /**
     * The mode value drives titles, hints, queries, tracing and count events; 0 here selects
     * neither playlists nor albums.
     */
    public int createFooterBackground() {
        return 0;
    }
    
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        // 子类实现
    }

    @Override
    public void onItemSelected(int position) {
        
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onMenuItemClick(MenuItem menu, int position, View anchor) {
        
    }
}
