/*
 * Shows the 可备份 tab of the music cloud: a local music entry, a self-built playlist header and the
 * self-built playlists. On a background thread, loadPlaylists builds the list, hands it to the
 * adapter and then starts updateCounts. updateCounts works out, for each real playlist, how many
 * songs can still be uploaded, and stores the result in MusicCloudManager. Reloads come from
 * EventBus events and from a broadcast receiver, and a five-second throttle limits them.
 * Subscriptions, the event registration and the receiver are set up in onViewCreated and released
 * in onDestroyView.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudRefreshEvent;
import com.zaltatro.android.musiccloud.bean.CloudSyncEvent;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 云盘「可备份」页：本地音乐和自建歌单
 */
@FragmentId(436573426)
public class MusicCloudTabBackupFragment extends MusicCloudTabBaseFragment {

    private PlaylistAdapter adapter;
    private KGRecyclerView recyclerView;
    /**
     * 底部历史备份栏
     */
    private View footerView;
    private View footerTitleContainer;
    private TextView backupTitleView;//历史备份标题

    /**
     * Filtered songs per playlist id. Only the initial count pass fills this map; later passes
     * read from it, and a playlist with no entry is skipped.
     */
    private HashMap<Integer, List<CloudMusicItem>> playlistSongs;

    // 防止频繁加载
    private long lastLoadTime;

    /**
     * Kept so that a new load or count pass can cancel the one still running; both are cancelled
     * in onDestroyView.
     */
    private Subscription loadSubscription, countSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.arq, null);
    }

    /**
     * Order matters: initViews creates the adapter, and initFooter must build footerView before
     * the initial load's subscriber attaches it to the list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        initViews(view);
        registerActions();
        initFooter();
        loadPlaylists(true);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Rebinds the visible rows so they pick up the new skin before the base class handles the
     * change.
     */
    @Override
    protected void onSkinAllChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onSkinAllChanged();
    }

    /**
     * Undoes the registrations made in onViewCreated, so a destroyed view no longer receives
     * events or broadcasts and no longer gets async callbacks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        RxUtils.unsubscribe(loadSubscription, countSubscription);
        BroadcastHelper.unregister(changeReceiver);
    }

    private void initViews(View view) {
        playlistSongs = new HashMap<>();
        recyclerView = (KGRecyclerView) view.findViewById(R.id.i22);
        // 布局管理
        KGLinearLayoutManager mLayoutManager = new KGLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new PlaylistAdapter(this);
        recyclerView.setAdapter(adapter);
        // 传播路径标识
        final String sourcePath = getSourcePath();
        // getArguments() must not be null here. This same bundle is changed on each click and
        // passed to the started fragment, so keys written by one click remain for the next.
        getArguments().putString("key_identifier", sourcePath);

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Item type 2 opens a self-built playlist's upload page and type 3 opens local
                // music; any other type only reports the trace.
                int itemType = adapter.getItemType(position);
                Playlist playlist = adapter.getItem(position);
                // Returns before the trace is built, so empty entries are never reported.
                if (playlist.getSongCount() == 0) {
                    MusicCloudTabBackupFragment.this.showToast("暂无歌曲");
                    return;
                }

                EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_BACKUP_ITEM_CLICK);
                traceTask.setFt("可备份");
                switch (itemType) {
                    // 自建歌单
                    case 2:
                        getArguments().putBoolean(MusicCloudLocalUploadFragment.selectAllKey, false);
                        // Only this branch stores playlist_info; the local music branch leaves
                        // whatever value is already in the bundle.
                        getArguments().putParcelable("playlist_info", playlist);
                        getArguments().putBoolean("key_identifier_append_title", false);
                        getArguments().putBoolean("key_resume_page_identifier_append_title", false);
                        traceTask.setFo(sourcePath + "/自建歌单/" + playlist.getListName());
                        startFragment(MusicCloudCloudUploadFragment.class, getArguments());
                        traceTask.setSvar1("访问自建歌单详情页");
                        break;
                    // 本地音乐
                    case 3:
                        getArguments().putBoolean(MusicCloudLocalUploadFragment.selectAllKey, false);
                        getArguments().putBoolean("key_resume_page_identifier_append_title", true);
                        traceTask.setFo(sourcePath + "/" + playlist.getListName());
                        startFragment(MusicCloudLocalUploadFragment.class, getArguments());
                        traceTask.setSvar1("访问本地音乐");
                        break;
                    default:
                        break;
                }

                StatisticsReporter.report(traceTask);
            }

            // Collection errors are swallowed so the click is always handled.
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().collectItemClick(parent, view, position, id);
                } catch (Throwable e) {

                }
                handleItemClick(parent, view, position, id);
            }

        });
    }

    @Override
    public String getSourcePath() {
        return super.getSourcePath() + "/音乐云盘/可备份";
    }

    /**
     * Actions that changeReceiver does not match by name, such as play state or login changes,
     * only trigger adapter.notifyDataSetChanged and do not reload.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.check_cloud_music_changed");
        filter.addAction("com.zaltatro.android.action.download_list_refresh");
        filter.addAction("com.zaltatro.android.update_audio_list");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("com.zaltatro.android.action.offline_list_refresh");
        filter.addAction("com.zaltatro.android.update_playlist");
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction(RecyclerEditModeDelegate.BROADCAST_ACTIONS[3]);
        filter.addAction("com.zaltatro.android.update_playlist");
        filter.addAction("com.zaltatro.android.update_playlist_musics");
        filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        filter.addAction("com.zaltatro.android.mymusic.fav.cloudsycing");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.cloud_playlist_updateed");
        filter.addAction("com.zaltatro.android.action.local_audio_change");

        filter.addAction("com.zaltatro.android.user_logout");//登出
        filter.addAction("com.zaltatro.android.user_login_success");//登录
        filter.addAction("com.zaltatro.android.update_MusicCloudMainFragment");//刷新音乐云盘数据
        //播歌状态更新
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");

        BroadcastHelper.register(changeReceiver, filter);
    }

    /**
     * Only builds the footer; loadPlaylists attaches it to the list on the initial load.
     */
    private void initFooter() {
        footerView = getContext().getLayoutInflater().inflate(R.layout.c24, null);
        footerTitleContainer = footerView.findViewById(R.id.y9);
        backupTitleView = (TextView) footerView.findViewById(R.id.c4a);
        backupTitleView.setText(getString(com.zaltatro.common.R.string.kg_musiccloud_setting_backup_cloud));
        footerTitleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 加载歌单
     */
    private void loadPlaylists(final boolean initial) {
        // Calls within 5000 ms of the last accepted load are dropped, not delayed. Example: a load
        // at 0 ms, then a call at 3000 ms is ignored and a call at 6000 ms runs. Because
        // lastLoadTime starts at 0, the first call always passes.
        long curr = System.currentTimeMillis();
        if (curr - lastLoadTime < 5 * 1000) {
            if (DebugLog.enabled)
                DebugLog.info("qtr_init", "cia1:" + (curr - lastLoadTime));
            return;
        }
        if (DebugLog.enabled)
            DebugLog.info("qtr_init", "cia2:" + (curr - lastLoadTime));
        lastLoadTime = curr;
        // Cancels a load still in flight so an older result cannot overwrite a newer one.
        RxUtils.unsubscribe(loadSubscription);
        loadSubscription = Observable.just(null)
                .map(new Func1<Object, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(Object o) {
                        // Both inserts go to index 0, so with self-built playlists A and B the
                        // result is [本地音乐 (id -8), 自建歌单 header (id -1, count 2), A, B]; with none
                        // it is only [本地音乐].
                        ArrayList<Playlist> playlists = new ArrayList<>();
                        // 自建
                        ArrayList<Playlist> online = KGPlayListDao.queryPlaylists(2, true);
                        playlists.addAll(online);
                        if (online.size() > 0) {
                            // 自建歌单分组头
                            Playlist playlist = new Playlist();
                            playlist.setListName("自建歌单");
                            playlist.setListId(-1);
                            playlist.setListType(-1);
                            playlist.setSongCount(online.size());
                            playlists.add(0, playlist);
                        }
                        Playlist playlist = new Playlist();
                        playlist.setListId(-8);
                        playlist.setListType(-1);
                        playlist.setListName("本地音乐");
                        playlist.setSongCount(LocalMusicManager.MyMusicDataProvider.getLocalSongs().size());
                        playlists.add(0, playlist);
                        return playlists;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Playlist>>() {
                    @Override
                    public void call(ArrayList<Playlist> playlists) {
                        // The footer is added only on the initial load, so later reloads do not
                        // add it again.
                        adapter.setData(playlists);
                        if (initial) {
                            recyclerView.addFooterView(footerView);
                        }
                        adapter.notifyDataSetChanged();
                        // Runs after setData because it iterates adapter.getDatas().
                        updateCounts(initial);
                    }
                });
    }

    /**
     * 云盘刷新回调
     *
     * @param event
     */
    public void onEventMainThread(CloudRefreshEvent event) {
        loadPlaylists(false);
    }

    /**
     * 本地歌单变化时
     *
     * @param event
     */
    public void onEventMainThread(CloudChangeEvent event) {
        // Only change types 3, 5 and 6 reload; other types are ignored.
        if (event.type == 3
                || event.type == 6
                || event.type == 5) {
            loadPlaylists(false);
        }
    }

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.check_cloud_music_changed".equals(action)) {
                // The flag defaults to -1 when it is absent; only flag 1 reloads.
                int flag = intent.getIntExtra("flag", -1);
                switch (flag) {
                    case 1:
                        loadPlaylists(false);
                        break;
                }
            } else if ("com.zaltatro.android.action.download_list_refresh".equals(action)
                    || "com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                loadPlaylists(false);
            } else if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
                loadPlaylists(false);
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)) {
                loadPlaylists(false);
            } else if ("android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.cloud_music_delete_success".equals(action) || "com.zaltatro.android.action.myfav_fastcache_changed".equals(action)) {
                loadPlaylists(false);
            } else if ("com.zaltatro.android.update_MusicCloudMainFragment".equals(action)) {
                loadPlaylists(false);
            } else if ("com.zaltatro.android.update_playlist".equals(action)) {
                loadPlaylists(false);
            }
            // Runs for every received action, including those that did not reload, so rows are
            // rebound against the current data.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    // 更新 本地可备份 歌单 可导入歌曲数目
    private void updateCounts(final boolean initial) {
        // Cancels the previous pass and clears stored counts, so counts from the earlier data do
        // not remain while the new pass runs.
        RxUtils.unsubscribe(countSubscription);
        MusicCloudManager.getInstance().clearCanUploadCounts();
        countSubscription = Observable.from(adapter.getDatas())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Playlist, Void>() {
                    @Override
                    public Void call(Playlist playlist) {
                        // Only positive ids are counted, which skips the local music (-8) and
                        // self-built header (-1) entries.
                        if (playlist.getListId() > 0) {
                            List<CloudMusicItem> list = null;
                            if (initial) {
                                // Only the initial pass reads songs from the database and starts a
                                // fee refresh; later passes reuse the filtered lists cached in
                                // playlistSongs.
                                list = PlaylistSongDao.getSongs(playlist.getListId(), "");
                                FeesManager.getInstance().updateFees(list).load(false);
                            } else {
                                list = playlistSongs.get(playlist.getListId());
                            }
                            // On a later pass, a playlist that was not cached on the initial pass
                            // has no list and is skipped.
                            if (list == null) return null;
                            List<CloudMusicItem> cloudSongs = new ArrayList<>();
                            int inCloud = 0;
                            int uploaded = 0;
                            int forbidon = 0;
                            for (CloudMusicItem item : list) {
                                KGMusic song = item.getMusic();
                                if (song == null) continue;
                                // Blocked songs are counted only as forbidon and are left out of
                                // the cached list.
                                if (MusicFeeUtils.isBlocked(song.getPrivilege())) {
                                    forbidon++;
                                    continue;
                                }
                                if (MusicCloudManager.getInstance().isInCloud(song))
                                    inCloud++;
                                if (MusicCloudManager.getInstance().isUploadedMusic(song)) {
                                    uploaded++;
                                }
                                if (initial)
                                    cloudSongs.add(item);
                            }
                            if (initial)
                                playlistSongs.put(playlist.getListId(), cloudSongs);
                            // Example: 10 songs, 3 in the cloud, 2 blocked and 1 uploaded give can
                            // = 10 - 3 - 2 - 1 = 4. On later passes, list holds only the cached
                            // unblocked songs, so forbidon stays 0.
                            int can = list.size() - inCloud - forbidon - uploaded;
                            if (DebugLog.enabled)
                                DebugLog.info("qtr_mcloud", "name: " + playlist.getListName() + ", mcloudcount:" + inCloud + ", forbidon:" + forbidon + ", can:" + can);
                            // 可导入歌曲数目
                            MusicCloudManager.getInstance().setCanUploadCount(playlist.getListId(), can);
                            // 云盘中歌曲数目
                            MusicCloudManager.getInstance().setUploadCount(playlist.getListId(), inCloud);
                            // Posted from the io thread once for each counted playlist.
                            EventBus.getDefault().post(new CloudChangeEvent());
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Called once for each emitted playlist, headers included, so the rows
                        // refresh as counts arrive.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 云盘歌曲同步事件，此页无需处理
     * @param event
     */
    public void onEventBackgroundThread(CloudSyncEvent event) {
    }
}
