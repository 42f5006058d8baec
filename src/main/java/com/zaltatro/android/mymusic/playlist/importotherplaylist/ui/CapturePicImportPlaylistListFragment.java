/*
 * Lets the user pick an existing playlist, or create a new one, as the target of a picture-based
 * playlist import. Playlists are queried on an IO thread with a placeholder entry (list id -1) put
 * first, then bound to the adapter on the main thread. Tapping a real playlist posts it on
 * EventBus as a PlaylistHolder and closes the page. Tapping the placeholder starts playlist
 * creation. PlaylistCloudPair events with code 3 insert a playlist into the shown list. The
 * EventBus registration and the load subscription are both released in onDestroyView.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.PlaylistHolder;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.PlaylistCloudPair;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.mymusic.cloudtool.ListTypeCode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 图片歌单导入，导入到已有的歌单
 */
@FragmentId(id = 840265597)
public class CapturePicImportPlaylistListFragment extends DelegateFragment {
    private KGRecyclerView recyclerView;
    private ImportPlaylistAdapter adapter;

    /**
     * Holds the running load. loadPlaylists cancels it before starting a new one, and
     * onDestroyView cancels it too, so a late result never touches a destroyed view.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a81, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle nullableSavedInstanceState) {
        super.onViewCreated(rootView, nullableSavedInstanceState);
        // Required for onEventMainThread(PlaylistCloudPair) to be called. onDestroyView balances
        // it with unregister.
        EventBus.getDefault().register(this);
        this.initBaseViews();
        this.initDelegates();
        getTitleDelegate().setTitle((CharSequence) "选择导入的歌单");
        getTitleDelegate().setTitleVisible(false);

        initRecyclerView(rootView);
        loadPlaylists();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        RxUtils.unsubscribe(subscription);
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (KGRecyclerView) rootView.findViewById(com.zaltatro.android.remix.R.id.gu2);
        KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Created with no data. Rows appear only once loadPlaylists calls setData.
        adapter = new ImportPlaylistAdapter(this, null, null);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                Playlist playlist = adapter.getPlaylistAt(position);
                // An id of -1 marks the placeholder that loadPlaylists puts at index 0. It opens
                // the create flow instead of being returned as a target.
                if (playlist.getListId() == -1) {
                    createNewPlaylist();
                    return;
                }
                int maxCount = CloudMusicUtil.getCloudMaxCount(playlist);
                // A full playlist is refused. For example, with a maximum of 1000, a playlist
                // holding 1000 songs gets the limit toast and the page stays open.
                if (playlist.getSongCount() >= maxCount) {
                    showToast("该歌单收藏歌曲超过上限" + maxCount + "，无法收藏，请删除后再添加。");
                    return;
                }
                // Hands the chosen playlist to EventBus subscribers before closing the page.
                EventBus.getDefault().post(new PlaylistHolder(playlist));
                finish();
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Any failure in click reporting is swallowed, so it can never block the selection
                // logic.
                try {
                    DataCollector.getInstance().reportItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                handleItemClick(parent, view, position, id);
            }
        });
    }

    public void onEventMainThread(PlaylistCloudPair pair) {
        // Ignores null pairs, pairs missing a playlist or cloud tool, and any cloud tool code
        // other than 3.
        if (pair == null || pair.getPlaylist() == null || pair.getCloudTool() == null
                || pair.getCloudTool().getCode() != 3) {
            return;
        }
        // Inserts at index 3, so the adapter list must already hold at least three entries.
        adapter.getDatas().add(3, pair.getPlaylist());
        adapter.notifyItemInserted(3);
    }

    /**
     * 加载列表
     */
    private void loadPlaylists() {
        RxUtils.unsubscribe(subscription);
        // The null item only triggers the chain. The query and the placeholder insertion run on
        // the IO scheduler.
        subscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, ArrayList<Playlist>>() {
            @Override
            public ArrayList<Playlist> call(Object aVoid) {
                ArrayList<Playlist> playlists = KGPlayListDao.queryPlaylists(2, true);
                // 首项为"新建歌单"入口
                Playlist playlist = new Playlist();
                playlist.setListId(-1);
                // Index 0 keeps the create-new entry first, above every queried playlist.
                playlists.add(0, playlist);
                return playlists;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object tracks) {
                // Runs on the main thread because of observeOn, so touching the adapter here is
                // allowed.
                showPlaylists((ArrayList<Playlist>) tracks);
            }

            public void showPlaylists(ArrayList<Playlist> tracks) {
                adapter.setData(tracks);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean hasMenu() {
        return false;
    }


    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * 新建歌单
     */
    private void createNewPlaylist() {
        // Without a valid user, this goes to login instead of creating anything.
        if (UserPrefs.hasValidUser()) {
            Initiator initiator = Initiator.create(getPageKey());
            // Creates an empty playlist of list type 3 with the success message from resources.
            // The action callback does nothing.
            CloudPlaylistManager2.getInstance().createPlaylist(getContext(), initiator, new ArrayList<>(),
                    getResources().getString(com.zaltatro.common.R.string.kg_my_cloud_playlist_activity_new_playlist_success_message), new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    }, null, false, new ListTypeCode(3), true);
        } else {
            NavigationUtils.startLoginFragment(getContext(), "其他");
        }
    }
}
