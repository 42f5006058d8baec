/*
 * Screen for choosing which local folders and self-built playlists are backed up automatically,
 * shown as switch rows, section headers and selectable items. When the view is created, it copies
 * the manager's two flags and two selection sets, registers for local-audio broadcasts and bus
 * events, and runs reloadItems. reloadItems builds every item on an io thread and hands the list
 * to the adapter on the main thread. Broadcasts and MusicCloudChangedEvent run the same reload.
 * When the view is destroyed, the screen stops the load, saves the manager's settings for the
 * current user, and posts a MusicCloudSelection that compares the copied flags with the manager's
 * current ones.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.MusicCloudSelection;
import com.zaltatro.android.musiccloud.bean.BaseCloudItem;
import com.zaltatro.android.musiccloud.bean.CloudCollectionItem;
import com.zaltatro.android.musiccloud.bean.CloudItem2;
import com.zaltatro.android.musiccloud.bean.PlaylistCloudItem;
import com.zaltatro.android.musiccloud.bean.SongCloudItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 244309722)
public class MusicCloudBackupSettingFragment extends DelegateFragment {
    private KGRecyclerView recyclerView;
    private MusicCloudListAdapter3 adapter;
    /**
     * Value of isWifiAvailable when the screen opened; compared with the live value when the
     * screen closes.
     */
    private boolean cloudFavoriteBackupEnabled; // 是否备份网络收藏
    /**
     * Value of isNetworkLimited when the screen opened; compared with the live value when the
     * screen closes.
     */
    private boolean localMusicBackupEnabled; // 是否备份本地文件
    /**
     * Copy of the manager's white list taken when the screen opened, left empty if
     * isNetworkLimited was false; posted as it stands in MusicCloudSelection.
     */
    private HashSet<String> selectedFolderPaths; // 选中备份的文件夹
    /**
     * Copy of the manager's integer set taken when the screen opened, left empty if
     * isWifiAvailable was false.
     */
    private HashSet<Integer> selectedPlaylistIds; // 选中备份的歌单
    private View footerView;
    /**
     * The most recent load started by reloadItems; each reload replaces it.
     */
    private Subscription loadSubscription;

    // 监听本地变化
    private final BroadcastReceiver localAudioChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.action.local_audio_change".equals(intent.getAction()))
                MusicCloudBackupSettingFragment.this.reloadItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.aj0, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        // Paired with the unregister in onDestroyView; the onEventMainThread methods receive bus
        // events on the main thread.
        EventBus.getDefault().register(this);
        getTitleDelegate().setTitle((CharSequence) "自动备份设置");
        getTitleDelegate().setMenuVisible(false);

        // The adapter and the copied sets must exist before the first reload, because the build
        // steps call clear() on the manager's white list and integer set.
        this.initRecyclerView(view);
        this.registerLocalAudioReceiver();
        this.reloadItems();
    }

    private void initRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.hiw);
        final KGLinearLayoutManager layoutManager = new KGLinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new MusicCloudListAdapter3(this);
        this.recyclerView.setAdapter(this.adapter);

        // 是否备份本地音乐
        this.localMusicBackupEnabled = MusicCloudManager.getInstance().isNetworkLimited();
        if (this.localMusicBackupEnabled) {
            this.selectedFolderPaths = new HashSet<String>(MusicCloudManager.getInstance().getWhiteList());
        } else {
            this.selectedFolderPaths = new HashSet<String>();
        }

        // 是否备份网络收藏
        this.cloudFavoriteBackupEnabled = MusicCloudManager.getInstance().isWifiAvailable();
        if (this.cloudFavoriteBackupEnabled) {
            this.selectedPlaylistIds = new HashSet<Integer>(MusicCloudManager.getInstance().getIntegerSet());
        } else {
            this.selectedPlaylistIds = new HashSet<Integer>();
        }

        // 添加底部
        this.footerView = new View(this.getContext());
        // A blank footer row as tall as the bottom bar offset lets the last items scroll clear of
        // the bar; -1 is MATCH_PARENT width.
        int offsetPx = PlayerUtils.getBottomBarOffset(this.getContext(), false, false, false);
        this.footerView.setLayoutParams(new LinearLayout.LayoutParams(-1, offsetPx));
        this.recyclerView.addFooterView(this.footerView);

    }

    private void registerLocalAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.local_audio_change");
        BroadcastHelper.registerReceiver(this.localAudioChangeReceiver, filter);
    }

    private void reloadItems() {
        // Builds on an io thread and delivers on the main thread. An error is dropped, and the
        // adapter keeps whatever data it already had.
        this.loadSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1() {
            public ArrayList<BaseCloudItem> buildAdapterItems(Object param) {
                // Sections are appended in display order: switch rows, then folders, then
                // playlists. A section whose flag is off adds nothing.
                ArrayList<BaseCloudItem> data = new ArrayList<BaseCloudItem>();
                /*
                 * 创建设置界面的列表Item
                 * */
                data.addAll(MusicCloudBackupSettingFragment.this.buildSettingItems());

                // 创建本地文件夹列表Items
                data.addAll(MusicCloudBackupSettingFragment.this.buildLocalFolderItems());

                // 创建自建歌单列表Items
                data.addAll(MusicCloudBackupSettingFragment.this.buildPlaylistItems());

                return data;
            }

            @Override
            public Object call(Object obj) {
                return buildAdapterItems(obj);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            public void updateAdapter(ArrayList<BaseCloudItem> data) {
                MusicCloudBackupSettingFragment.this.adapter.setData(data);
                MusicCloudBackupSettingFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void call(Object obj) {
                updateAdapter((ArrayList<BaseCloudItem>) obj);
            }
        }, new Action1() {
            public void ignoreError(Throwable throwable) {
            }

            @Override
            public void call(Object obj) {
                ignoreError((Throwable) obj);
            }
        });
    }

    private ArrayList<CloudItem2> buildSettingItems() {
        /* 获取备份本地音乐、备份网络收藏是否开启 */
        boolean isBackupLocalFile = MusicCloudManager.getInstance().isNetworkLimited();
        // Both flags are read live on each build rather than from the copies, so a reload reflects
        // changes made since the screen opened.
        boolean isBackupNetFavor = MusicCloudManager.getInstance().isWifiAvailable();
        ArrayList<CloudItem2> data = new ArrayList<CloudItem2>(4);
        // 添加备份开关
        CloudItem2.CloudItemBuilder itemBuilder = new CloudItem2.CloudItemBuilder();
        // Sort orders 1, 2 and 3 mark the three switch rows; each has type 1 and cannot be
        // selected.
        CloudItem2 localSetting = itemBuilder.withType(1).withSortOrder(1).withTitle("自动备份本地音乐")
                .withSelectable(false)
                .withVisible(isBackupLocalFile).build();
        itemBuilder = new CloudItem2.CloudItemBuilder();
        CloudItem2 netSetting = itemBuilder.withType(1).withSortOrder(2).withTitle("自动备份网络收藏")
                .withSubtitle(this.getString(com.zaltatro.common.R.string.kg_musiccloud_setting_backup_cloud))
                .withSelectable(false)
                .withVisible(isBackupNetFavor).build();
        data.add(localSetting);
        data.add(netSetting);

        // 添加使用流量备份开关
        if (isBackupNetFavor || isBackupLocalFile) {
            // The mobile-data row is added only when at least one of the two flags is on, and its
            // value comes from isUploadReady.
            itemBuilder = new CloudItem2.CloudItemBuilder();
            CloudItem2 ableSetting = itemBuilder.withSortOrder(3).withType(1).withSelectable(false)
                    .withVisible(MusicCloudManager.getInstance().isUploadReady())
                    .withTitle("使用手机流量备份").build();
            data.add(ableSetting);
        }

        return data;
    }

    /**
     * Synchronized on the fragment, like buildPlaylistItems, so these builders never run at the
     * same time, even across overlapping reloads.
     */
    private synchronized ArrayList<BaseCloudItem> buildLocalFolderItems() {
        ArrayList<BaseCloudItem> list = new ArrayList<BaseCloudItem>(1);
        /* 判断本地备份是否开启，开启则继续获取本地文件夹数据，没开启直接返回空数据*/
        boolean isNetWorkLimit = MusicCloudManager.getInstance().isNetworkLimited();
        // Returns an empty list, with no header, when the flag is off or no folders are cached.
        if(!isNetWorkLimit){
            return list;
        }
        /* 获取本地文件夹数据 */
        if (LocalMusicManager.FolderCache.getFolders().size() == 0) {
            return list;
        }
        // 标题Item
        list.add(new CloudCollectionItem.CloudCollectionItemBuilder().withType(2)
                .withTitle("\u9009\u62e9\u81ea\u52a8\u5907\u4efd\u7684\u672c\u5730\u6587\u4ef6\u5939") // 选择自动备份的本地文件夹
                .withEnabled(MusicCloudManager.getInstance().isNetworkLimited())
                .build());

        // An upload limit of 0 selects every folder, whatever the saved list holds.
        boolean isUploadLimited = MusicCloudManager.getInstance().getUploadLimit() == 0;// 为0时全部选中
        // Copied before the clear() below, so the selection still checks against the saved paths.
        HashSet<String> localIds = new HashSet<String>(MusicCloudManager.getInstance().getWhiteList());// 已选的备份文件夹
        MusicCloudManager.getInstance().getWhiteList().clear();

        Iterator<FolderEntity2> iter = LocalMusicManager.FolderCache.getFolders().iterator();
        while (iter.hasNext()) {
            FolderEntity2 folderEntity = iter.next();
            SongCloudItem folderItem = new SongCloudItem();
            folderItem.setType(3); // 本地文件夹Item
            folderItem.setSong(folderEntity);
            // For example, with a non-zero limit and a saved set holding only this folder's path,
            // this folder alone is selected.
            folderItem.setSelected(isUploadLimited || localIds.contains(folderEntity.getPath()));

            if (folderItem.isSelected()) {// 将会备份的文件夹
                // Each selected folder item is passed to the manager after its white list was
                // cleared above.
                MusicCloudManager.getInstance().isDownloadAllowed(folderItem);
            }

            list.add(folderItem);
        }
        return list;
    }

    private synchronized ArrayList<BaseCloudItem> buildPlaylistItems() {
        ArrayList<BaseCloudItem> list = new ArrayList<BaseCloudItem>();
        // The whole playlist section, header included, is left out when isWifiAvailable is false.
        if (!MusicCloudManager.getInstance().isWifiAvailable()) {
            return list;
        }

        list.add((new CloudCollectionItem.CloudCollectionItemBuilder()).withType(2)
                .withTitle("\u9009\u62e9\u81ea\u52a8\u5907\u4efd\u7684\u81ea\u5efa\u6b4c\u5355") // 选择自动备份的自建歌单
                .withEnabled(!MusicCloudManager.getInstance().isNetworkLimited()).build());
        // A download limit of 0 selects every listed playlist.
        boolean selectAll = MusicCloudManager.getInstance().getDownloadLimit() == 0;
        List<Playlist> playlists = KGPlayListDao.queryPlaylists(2, true);
        // Copied before clear() for the same reason as the folder paths.
        HashSet selectedIds = new HashSet(MusicCloudManager.getInstance().getIntegerSet());
        MusicCloudManager.getInstance().getIntegerSet().clear();
        Iterator playlistIterator = playlists.iterator();

        while (playlistIterator.hasNext()) {
            Playlist playlist = (Playlist) playlistIterator.next();
            // Playlists with a favorite count of 0 get no item.
            if (playlist.getFavoriteCount() > 0) {
                PlaylistCloudItem playlistItem = new PlaylistCloudItem();
                playlistItem.setType(4);
                playlistItem.setSelected(selectAll || selectedIds.contains(playlist.getListId()));
                playlistItem.setPlaylist(playlist);
                if (playlistItem.isSelected()) {
                    MusicCloudManager.getInstance().isAllowedByPolicy(playlistItem);
                }
                list.add(playlistItem);
            }
        }
        return list;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops any pending load so that a late result is not handed to the adapter of a destroyed
        // view.
        RxUtils.unsubscribe(this.loadSubscription);
        // Saves the manager's current settings under the valid user id before the change event is
        // built.
        MusicCloudManager.getInstance().saveSetting(UserPrefs.getValidUserId());
        this.postBackupChangedEvent();
        BroadcastHelper.unregisterReceiver(this.localAudioChangeReceiver);
        if (this.adapter != null) {
            this.adapter.releaseSubscription();
        }
    }

    private void postBackupChangedEvent() {
        // The event is posted from an io thread, so its flags are read there, after saveSetting
        // has run.
        Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1() {
            public void postEvent(String param) {
                // The first two arguments are true when a flag differs from its value when the
                // screen opened. For example, isWifiAvailable false at opening and true now gives
                // true for the first argument.
                EventBus.getDefault()
                        .post(new MusicCloudSelection(
                                MusicCloudBackupSettingFragment.this.cloudFavoriteBackupEnabled != MusicCloudManager.getInstance().isWifiAvailable(),
                                MusicCloudBackupSettingFragment.this.localMusicBackupEnabled != MusicCloudManager.getInstance().isNetworkLimited(),
                                MusicCloudBackupSettingFragment.this.selectedPlaylistIds,
                                MusicCloudBackupSettingFragment.this.selectedFolderPaths));
            }

            @Override
            public void call(Object obj) {
                postEvent((String) obj);
            }
        });
    }

    public void onEventMainThread(MusicCloudChangedEvent ignored) {
        this.reloadItems();
    }

    public void onEventMainThread(MusicFeeEvent event) {
        // Ignored before the footer exists, for a null event, or once the fragment is no longer
        // alive.
        if ((this.footerView == null) || (event == null) || (!this.isAlive())) {
            return;
        }
        // Recomputes the offset using event.isVisible, and resets the params only when the height
        // actually changes, so an unchanged height triggers no layout request.
        int offsetPx = PlayerUtils.getBottomBarOffset(this.getContext(), true, event.isVisible(), false);
        // The cast holds because initRecyclerView gave the footer LinearLayout params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
        if ((layoutParams != null) && (layoutParams.height != offsetPx)) {
            layoutParams.height = offsetPx;
            this.footerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }
}
