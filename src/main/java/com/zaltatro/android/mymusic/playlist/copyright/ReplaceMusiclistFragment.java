package com.zaltatro.android.mymusic.playlist.copyright;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.confirmdialog.DeleteConfirmDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudDeleteTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudModifySongThread;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudSongPage;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 942773345)
public class ReplaceMusiclistFragment extends DelegateFragment implements
    View.OnClickListener, CopyrightSongAdapter.OnSongActionListener, CopyrightSongAdapter.OnSelectionChangedListener {

    private View listContainer;
    private KGLoadFailureCommonView1 errorView;
    private View emptyView;
    /**
     * Load reporter tied to errorView. It is rebuilt on each network load and cancelled in
     * onDestroyView.
     */
    private LoadInfo copyrightRequest;
    private View loadingView;
    private TextView emptyText;
    private KGTransTextView replaceTextView;
    private Button replaceButton;
    CopyrightSongAdapter adapter;
    int playlistId;
    private Playlist playlist;
    private String sourcePath;
    /**
     * Songs from the music_list argument. The background load changes their music metadata in
     * place, and the same list is handed to the adapter.
     */
    private ArrayList<CloudMusicItem> tracks = new ArrayList<>();
    /**
     * Replacement song per track, keyed by the track's mix id in decimal followed by its music
     * hash; mix id 42 and hash "ab" give "42ab". Whether it is empty decides the button and tip
     * texts.
     */
    private HashMap<String, KGMusic> replacementMap = new HashMap<>();
    private TextView tipText;
    private MessageDialog deleteDialog;
    /**
     * Song whose removal was confirmed in onItemAction. The delete-success broadcast drops it from
     * the list and then clears this field.
     */
    private CloudMusicItem pendingRemoveTrack;
    private boolean listChanged;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        initViews(view);
        enableTitleDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {

            @Override
            public void onMenuItemClick(MenuItem item, int position, View itemView) {

            }

            @Override
            public void onItemClick(KGRecyclerView recyclerView, View itemView, int position, long id) {

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onScrollStateChanged(int scrollState) {

            }
        });
        initDelegates();
        // Arguments must be read before loadReplaceableMusic, which sends tracks to the API and
        // needs playlistId for the existing-id lookup.
        loadArguments();
        registerMusicReceiver();
        getTitleDelegate().setMenuVisible(false);
        // The adapter must exist before loadReplaceableMusic, because its main-thread callback and
        // the broadcast receiver both write to it.
        adapter = new CopyrightSongAdapter(this, new ArrayList<CloudMusicItem>(), this);
        adapter.setSelectionListener(this);
        loadReplaceableMusic();
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().notifyAdapter(adapter);
    }

    private void loadArguments() {
        // The map is presized to the track count, since each track gets at most one replacement.
        tracks = getArguments().getParcelableArrayList("music_list");
        playlistId = getArguments().getInt("local_playlist");
        int size = tracks.size();
        replacementMap = new HashMap<String, KGMusic>(size);
        sourcePath = getArguments().getString("from_source");
        playlist = getArguments().getParcelable("from_playlist");
        updateTitle(size);
    }

    @Override
    public void onScreenStateChanged(int screenStatus) {

    }

    @Override
    public void turnToEditMode() {
    }

    /**
     * Returns the from_source argument. When that is empty, it falls back to getSourcePath() and
     * caches the result in sourcePath.
     */
    public String getSourceName(){
        if (TextUtils.isEmpty(sourcePath)) {
            sourcePath = getSourcePath();
        }
        return sourcePath;
    }

    /**
     * When no from_playlist argument was given, loads the playlist by playlistId and caches it,
     * then returns its special id, or 0 if none is found. getPlaylistName and getPlaylistCover use
     * the same lazy load and return the global id and list name, or an empty string. All three can
     * first run on the IO thread during loadReplaceableMusic.
     */
    public int getTrackCount(){
        if (playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(playlistId);
        }
        if (playlist != null) {
            return playlist.getSpecialId();
        }
        return 0;
    }
    public String getPlaylistName(){
        if (playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(playlistId);
        }
        if (playlist != null) {
            return playlist.getGlobalId();
        }
        return "";
    }
    public String getPlaylistCover(){
        if (playlist == null) {
            playlist = KGPlayListDao.getPlaylistById(playlistId);
        }
        if (playlist != null) {
            return playlist.getListName();
        }
        return "";
    }

    /**
     * Builds the title from the song count and enlarges to 14dp the first occurrence of the count
     * plus the one character after it. For size 12 the span covers "12" and the next character.
     */
    private void updateTitle(int size) {
        String title = getString(com.zaltatro.common.R.string.kg_copyright_replace_music_title, size);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
        SpannableStringBuilder style = new SpannableStringBuilder(title);
        int indexOf = title.indexOf(String.valueOf(size));
        style.setSpan(sizeSpan, indexOf, indexOf + 1 + String.valueOf(size).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getTitleDelegate().setTitle(style);
    }

    private void showList() {
        listContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showFailure() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        PlaylistActions.showLoadingRefresh(copyrightRequest, errorView);
    }

    private void showEmpty() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyText.setText("歌单内没有无版权歌曲");
        emptyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void showLoading() {
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Current background load. A new load or onDestroyView unsubscribes it, so a stale result does
     * not reach the views.
     */
    private Subscription loadSubscription;
    /**
     * Result of PlaylistSongDao.queryExistingMixIds for the replacement mix ids. It is written on
     * the IO thread and read on the main thread by the subscriber.
     */
    private HashMap<Long, Long> betterVersionIds;

    /**
     * Stops early without a network or when EnvManager reports offline, showing the error view.
     * Otherwise it rebuilds the load reporter, shows the loading view, cancels any earlier load
     * and starts a new one.
     */
    private void loadReplaceableMusic() {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
            showFailure();
            return;
        }

        if (!EnvManager.isOnline()) {
            showFailure();
            DisplayUtils.showOfflineHint(getContext());
            return;
        }
        setCopyrightRequest(errorView);
        showLoading();
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        // The just("") value only triggers the chain. The map step runs on Schedulers.io() and the
        // subscriber on the main thread.
        loadSubscription = rx.Observable.just("").observeOn(Schedulers.io())
            .map(new Func1<String, ArrayList<CloudMusicItem>>() {
                @Override
                public ArrayList<CloudMusicItem> call(String s) {
                    PlaylistCopyrightApi api = new PlaylistCopyrightApi();
                    CopyrightResponse response = api.fetchRecommendSongs(tracks, false);
                    // A null response or status 0 yields null, which the subscriber shows as a
                    // failure.
                    if (response == null || response.getStatus() == 0) {
                        return null;
                    }
                    // Replacements are keyed by position in tracks, so key i belongs to
                    // tracks.get(i). A track with no entry gets no replacement.
                    HashMap<Integer, KGMusic> musicMap = response.getMusicMap();

                    ArrayList<Long> ids = new ArrayList<>();
                    for (int i = 0; i < tracks.size(); i++) {
                        CloudMusicItem cmitem = tracks.get(i);
                        KGMusic music = musicMap.get(i);
                        // Every track, with or without a replacement, is tagged in place with the
                        // page source suffix, the playlist getters' values and cloudDrawable 1011.
                        // The replacement below gets the same tags except cloudDrawable.
                        cmitem.getMusic().setSource(getSourceName() + "/无版权歌曲页");
                        cmitem.getMusic().setSpecialId(getTrackCount());
                        cmitem.getMusic().setGlobalCollectionId(getPlaylistName());
                        cmitem.getMusic().setPlaylistName(getPlaylistCover());
                        cmitem.getMusic().cloudDrawable = 1011;

                        if (music != null) {
                            music.setSource(getSourceName() + "/无版权歌曲页");
                            music.setSpecialId(getTrackCount());
                            music.setGlobalCollectionId(getPlaylistName());
                            music.setPlaylistName(getPlaylistCover());

                            String mixId = cmitem.getMusic().getHashValue();
                            long fid = cmitem.getMixId();

                            // Key is the track's mix id followed by its hash. Each found
                            // replacement's mix id is also collected for the existing-id lookup.
                            replacementMap.put(fid + mixId, music);
                            ids.add(music.getMixId());
                        }
                    }
                    // Looks up which replacement mix ids this playlist already holds; the adapter
                    // receives the result.
                    betterVersionIds = PlaylistSongDao.queryExistingMixIds(playlistId, ids);
                    return tracks;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<CloudMusicItem>>() {
                @Override
                    public void call(ArrayList<CloudMusicItem> recommendSongResponse) {

                    // null means the API step failed. An empty track list still shows the list
                    // view, not the empty view.
                    if (recommendSongResponse == null) {
                        showFailure();
                    } else {
                        showList();
                        // The adapter gets the replacement map, the existing-id lookup and the
                        // data in this order. selectAllAvailable then preselects rows before the
                        // single redraw.
                        adapter.setMusicMap(replacementMap);
                        replaceButton.setText(replacementMap.size() == 0 ? "暂无其他版本可替换" : "歌曲替换为更优版本");
                        adapter.setBetterVersionIds(betterVersionIds);
                        adapter.setData(tracks);
                        adapter.selectAllAvailable();
                        adapter.notifyDataSetChanged();
                        updateTipText();
                    }
                }
            },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable message) {
                        // Any exception thrown in the IO step ends here and shows the error view.
                        message.printStackTrace();
                        showFailure();
                    }
                });
    }

    /**
     * Listens through BroadcastHelper for metadata changes, list changes, cloud success and cloud
     * delete success. The receiver is unregistered in onDestroyView.
     */
    private void registerMusicReceiver() {
        IntentFilter musicChangeFilter = new IntentFilter();
        musicChangeFilter.addAction("com.zaltatro.android.music.metachanged");
        musicChangeFilter.addAction("android.intent.action.cloudmusic.success");
        musicChangeFilter.addAction("com.zaltatro.android.music.listchanged");
        musicChangeFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        BroadcastHelper.registerReceiver(musicChangeReceiver, musicChangeFilter);
    }

    private final BroadcastReceiver musicChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Metadata or list changes only redraw rows; the list contents stay as they are.
            if ("com.zaltatro.android.music.metachanged".equals(action) || "com.zaltatro.android.music.listchanged".equals(action) || "com.zaltatro.android.music.music_hash_updated".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                // Acts only when a removal was confirmed in onItemAction and the broadcast's
                // playlistId extra equals this playlist; a missing extra reads as -1.
                // pendingRemoveTrack is cleared afterwards whether or not it matched.
                if (pendingRemoveTrack != null) {
                    long pid = intent.getLongExtra("playlistId", -1L);
                    if (playlistId == pid) {
                        if (adapter != null && tracks != null) {
                            tracks.remove(pendingRemoveTrack);
                            // Drops the track and its replacement, then recomputes the button
                            // text, title count and tip. It shows the empty state once the adapter
                            // has no rows.
                            replacementMap.remove(pendingRemoveTrack.getMusic().getMixId() + pendingRemoveTrack.getMusic().getHashValue());
                            replaceButton.setText(replacementMap.size() == 0 ? "暂无其他版本可替换" : "歌曲替换为更优版本");
                            int count = tracks.size();
                            updateTitle(count);
                            adapter.removeItem(pendingRemoveTrack);
                            adapter.notifyDataSetChanged();
                            updateTipText();
                            if (adapter.getCount() == 0) {
                                showEmpty();
                            }
                        }
                    }
                }
                pendingRemoveTrack = null;
            }
        }
    };

    /**
     * Runs before the adapter exists and before any load. The tip and button therefore start from
     * the empty replacementMap: the no-version tip and a disabled button.
     */
    private void initViews(View view) {
        listContainer = view.findViewById(R.id.c6p);
        errorView = view.findViewById(R.id.i8a);
        errorView.setOnClickListener(this);
        emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
        loadingView = view.findViewById(R.id.gdf);

        emptyText = emptyView.findViewById(R.id.dhz);
        replaceTextView = view.findViewById(R.id.ivb);
        replaceTextView.setOnClickListener(this);

        replaceButton = (Button) findViewById(R.id.i8_);
        replaceButton.setOnClickListener(this);

        tipText = (TextView) findViewById(com.zaltatro.common.R.id.tv_tips);
        updateTipText();

        updateReplaceButton(0);
    }

    private void updateTipText() {
        String tip = replacementMap.size() == 0 ? "这些歌曲的版权正在努力争取中～" : "歌曲版权正在争取中，为你匹配到歌曲的另一个更优版本";
        tipText.setText(tip);
    }

    /**
     * Click tracking is wrapped so that a failure in DataCollector never stops the click from
     * being handled.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable ignore) {
        }
        onButtonClick(v);
    }

    public void onButtonClick(View v) {
        switch (v.getId()) {
            // The error view retries the load.
            case R.id.i8a:
                loadReplaceableMusic();
                break;
            // The replace button rechecks connectivity, then asks for confirmation in a local
            // dialog. That dialog is separate from the per-song deleteDialog field.
            case R.id.i8_:
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.c2a);
                    return;
                }

                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineHint(getContext());
                    return;
                }

                final MessageDialog deleteDialog = new MessageDialog(getContext());
                deleteDialog.setMessage("确定替换歌单里面的这些歌曲吗？");
                deleteDialog.setTitleVisible(false);
                deleteDialog.setButtonMode(2);
                deleteDialog.setPositiveHint("确定");
                deleteDialog.setNegativeHint("取消");
                deleteDialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Collects the adapter's items to update and its better-version items to
                        // delete, and starts a worker task for each non-empty set. It then reports
                        // the combined count and closes the page without waiting for the tasks.
                        int allCount = 0;
                        Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
                        List<CloudMusicItem> deleteItems = adapter.getBetterVersionItems();
                        // update
                        boolean updated = false;
                        List<CloudMusicItem> updateItems = adapter.collectItemsToUpdate();
                        if (updateItems.size() > 0) {
                            allCount += updateItems.size();
                            // Saves the updated songs locally before the worker thread starts.
                            // setNotifyAfterUpdate asks the thread to notify once the update is
                            // done.
                            CloudModifySongThread modifyThread = new CloudModifySongThread(playlist, getContext(), updateItems, 2);
                            modifyThread.saveSongsLocally();
                            modifyThread.setNotifyAfterUpdate(true);
                            ThreadUtils.runOnWorkerThread(modifyThread);
                            updated = true;
                        }
                        // delete better versions
                        if (deleteItems.size() > 0) {
                            allCount += deleteItems.size();
                            CloudDeleteTask task = new CloudDeleteTask(deleteItems, playlist);
                            task.setShouldPostSync(true);
                            ArrayList<Long> cloudIds = new ArrayList<Long>();
                            for (int i = 0; i < deleteItems.size(); i++) {
                                cloudIds.add(deleteItems.get(i).getCloudId());
                            }
                            // When an update thread was started, the delete task does not post its
                            // own refresh.
                            if (!updated) {
                                task.setShouldPostRefresh(true);
                            }

                            // Removes the rows from the local database by cloud id, on this
                            // thread, before the cloud delete task is queued.
                            PlaylistSongDao.deleteSongs(playlist.getListId(), new ArrayList<Long>(), cloudIds);
                            ThreadUtils.runOnWorkerThread(task);
                        }

                        // allCount sums update and delete items; 3 updates and 2 deletions report
                        // 5.
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.COPYRIGHT_REPLACE_CONFIRM)
                            .setIvar1(String.valueOf(allCount))
                            .setSvar2(adapter.getPendingUpdateInfo()));

                        finish();
                    }

                    @Override
                    public void onNegativeClick() {
                        deleteDialog.dismiss();

                    }

                    @Override
                    public void onOptionClick(DialogOption dialogOption) {

                    }
                });
                deleteDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * With nothing checked, the button is disabled and its text says whether any replacement
     * exists. With any check, it is enabled.
     */
    private void updateReplaceButton(int checkedCount) {
        if (checkedCount == 0) {
            if (replacementMap.size() == 0) {
                replaceButton.setText("暂无其他版本替换");
            } else {
                replaceButton.setText("歌曲替换为更优版本");
            }
            replaceButton.setEnabled(false);
        } else {
            replaceButton.setText("歌曲替换为更优版本");
            replaceButton.setEnabled(true);
        }
    }

    /**
     * Releases everything registered in onViewCreated: the load subscription, EventBus, the load
     * reporter and the broadcast receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
        PlaylistActions.cancelLoading(copyrightRequest);
        BroadcastHelper.unregisterReceiver(musicChangeReceiver);
    }

    /**
     * The error view is the callback, so it receives this request's load state.
     */
    private void setCopyrightRequest(LoadCallback callback) {
        copyrightRequest = LoadReporter.newBuilder().setCallback(callback).build();
    }

    @Override
    public void onSelectionChanged() {
        // Only whether something is checked matters, so the count is collapsed to 1 or 0.
        int count = adapter.hasCheckedItems() ? 1 : 0;
        updateReplaceButton(count);
    }


    /**
     * EventBus delivers CloudSongPage events here on the main thread while the fragment is
     * registered. The adapter drops the listed ids, then the title, empty state and button follow
     * the new row count.
     */
    public void onEventMainThread(CloudSongPage page) {
        adapter.removeItemsByIds(page.getIds());
        listChanged = true;
        getRecyclerViewDelegate().notifyAdapter(adapter);
        int count = adapter.getCount();
        updateTitle(count);
        if (count == 0) {
            showEmpty();
        }
        onSelectionChanged();
    }

    @Override
    public void onItemAction(int position, final CloudMusicItem item) {
        // The removal is applied on screen only when the matching delete-success broadcast
        // arrives.
        // One dialog is reused for every song. Message and listener are replaced on each call, so
        // confirming always acts on the latest item.
        if (deleteDialog == null) {
            deleteDialog = new MessageDialog(getContext());
            deleteDialog.setButtonMode(2);
            deleteDialog.setPositiveHint("删除");
            deleteDialog.setNegativeHint("取消");
            deleteDialog.setTitleVisible(false);
        }
        deleteDialog.setMessage("从歌单中移除歌曲“" + item.getMusic().getDisplayName() + "”？");
        deleteDialog.setOnDialogClickListener(new DialogClickListener() {
                                                  @Override
                                                  public void onPositiveClick() {
                                                      // Set before the delete call so that the
                                                      // delete-success broadcast can match the removed
                                                      // song.
                                                      pendingRemoveTrack = item;
                                                      ArrayList<CloudMusicItem> cloudSong = new ArrayList<>();
                                                      cloudSong.add(item);
                                                      DeleteConfirmDialog.Params delegate = new DeleteConfirmDialog.Params();
                                                      delegate.deleteType = 1;
                                                      delegate.deleteSource = 1;
                                                      // The trace model's artist, playlist name and source
                                                      // page are filled from getPlaylistCover,
                                                      // getTrackCount and getPlaylistName.
                                                      CloudFavTraceModel model = CloudFavTraceModel.create("我喜欢", item.getMusic().getSource(), "单曲", DownloadTraceTypes.EasyTraceSourceType.Single, 1, "歌曲菜单");
                                                      model.setArtist(getPlaylistCover());
                                                      model.setPlaylistName(String.valueOf(getTrackCount()));
                                                      model.setSourcePage(getPlaylistName());
                                                      Initiator intiator = Initiator.create(getPageKey());
                                                      CloudMusicUtil.getInstance().deleteMusicsBySongs(getContext(), intiator, cloudSong, playlistId, true, true, null, model, true);
                                                  }

                                                  @Override
                                                  public void onNegativeClick() {
                                                  }

                                                  @Override
                                                  public void onOptionClick(DialogOption dialogOption) {

                                                  }
                                              }
        );
        deleteDialog.show();

    }
}
