/*
 * Shows recently played long-audio records and radio channels together in one RecyclerView, with
 * multi-select deletion. onActivityCreated builds the adapter, exposure tracking, listeners,
 * EventBus registration and broadcast receiver, then creates ChannelListPresenter and asks it to
 * load records and channels. The presenter answers through showSongList and showChannelList, which
 * fill the adapter and switch between the empty view and the list. deleteItems hands the selected
 * entries to the presenter, and its outcome comes back through showSongs or updateChannels, which
 * reload both lists. The presenter field stays null until the end of onActivityCreated, and
 * onDestroyView undoes each registration made there.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter2;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookSourcePaths;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.MixRecentlyProgramExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.common.utils.GlideScrollListener;
import com.zaltatro.android.mymusic.event.PlaylistCountEvent2;
import com.zaltatro.android.mymusic.event.PlaylistRefreshEvent;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.android.mymusic.playlist.multiselect.ChannelListPresenter;
import com.zaltatro.android.mymusic.playlist.multiselect.ChannelPage;
import com.zaltatro.android.mymusic.playlist.multiselect.PlaylistCallbacks.ItemActions;
import com.zaltatro.android.mymusic.playlist.multiselect.PlaylistCallbacks.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.multiselect.PlaylistCallbacks.PlaylistHost;
import com.zaltatro.android.mymusic.playlist.multiselect.PlaylistMultiEditor;
import com.zaltatro.android.mymusic.playlist.multiselect.SongPage;
import com.zaltatro.android.mymusic.program.toast.ProgramToast;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.event.RadioChannelEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.program2.PlaylistDao;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 797301484)
public class HistoryProgramFragment extends HistoryBaseFragment implements ItemActions, PlaylistHost {
    /**
     * Returns recyclerView, which stays null until onActivityCreated has run.
     */
    @Override
    public View getListView() {
        return recyclerView;
    }

    @Override
    public int getPageType() {
        // Returns the adapter's item count, or 0 before the adapter exists; this is the number
        // posted in every PlaylistCountEvent2.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onRefresh() {
        // Clears both stores, the record store and the channel store, before emptying the adapter,
        // so a later reload cannot bring the removed entries back.
        PlaylistDao.clearAll();
        ChannelDao.getInstance().clearChannels();
        setEmptyVisibility(View.VISIBLE);
        adapter.clearData();
        adapter.notifyDataSetChanged();
        exitMultiEditMode();
        // Posted after clearData, so getPageType reports the emptied count, which is 0.
        EventBus.getDefault().post(new PlaylistCountEvent2(4, getPageType()));
        EventBus.getDefault().post(new MineListItem(2));
    }

    @Override
    public void exitMultiEditMode() {
        // Leaves edit mode only when the delegate exists and is in edit mode; restoreViewState
        // below runs in every case.
        if (this.getRecyclerEditModeDelegate() != null && this.getRecyclerEditModeDelegate().isEditMode()) {
            this.getRecyclerEditModeDelegate().exitEditMode();
        }

        restoreViewState();
    }

    /**
     * Resets the selection and footer state, then reloads the records; onDataChanged and
     * PlaylistRefreshEvent reach the reload through here, so the presenter must already exist.
     */
    public void createFooterBackground() {
        restoreViewState();
        presenter.loadInitial();
    }

    @Override
    public String getHistoryTitle() {
        return getString(R.string.dialog_delete_all_recent_play_program);
    }

    /**
     * 恢复页面状态
     */
    private void restoreViewState() {
        // Selection is cleared only while the adapter is in edit mode.
        if (this.adapter != null && this.adapter.isEditMode()) {
            itemDelegate.deselectAll();
        }
        // The footer button comes back only while countView is visible, which setEmptyVisibility
        // allows only when the list is not empty.
        if (countView != null && countView.getVisibility() == View.VISIBLE && this.footerButton != null) {
            this.footerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void appendAudios(List<KGLongAudio> audios, SongItem2 record) {
        // The progress dialog is dismissed first, whichever branch runs next.
        dismissProgressDialog();
        // A null or empty audio list opens the album detail page for the record, using its total
        // and title; otherwise the audios are played for that record.
        if (!CollectionUtils.isNotEmpty(audios)) {
            AudioBookNavigator.startAlbumDetail(record.getTotal(), record.getTitle(), "最近播放");
        } else {
            AudioBookUtils.playAudioBooks(this, audios, record);
        }
    }

    /**
     * Set from the "isSingleMode" argument in onCreate; it picks the layout, the title setup and
     * the path returned by getChannelPath.
     */
    private boolean singleMode = false;

    /**
     * The adapter asks canEditChannel whether a channel may be selected.
     */
    public interface ChannelCallback {
        boolean canEditChannel(Channel channel);

        void onSelectionChanged();
    }

    /**
     * 多选编辑模块
     */
    private PlaylistMultiEditor itemDelegate = new PlaylistMultiEditor();

    /**
     * 列表空视图
     */
    private View emptyView5;

    private ChannelListAdapter2 adapter;
    public KGRecyclerView recyclerView;
    private RecycleViewExposeDelegate listenController;
    private PlaylistActions presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate runs before this, so singleMode already holds the argument value.
        if (singleMode) {
            return inflater.inflate(com.zaltatro.android.remix.R.layout.ak0, container, false);
        }
        return inflater.inflate(com.zaltatro.android.remix.R.layout.ajz, container, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            singleMode = args.getBoolean("isSingleMode", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableSongSource();
        enableTitleDelegate();
        initDelegates();
        // In single mode the title is fixed and the back button is hidden.
        if (singleMode) {
            getTitleDelegate().setTitle((CharSequence) "最近播放");
            getTitleDelegate().setBackButtonVisible(false);
        }
        itemDelegate.setAnimated(false);
        emptyView5 = findViewById(com.zaltatro.android.remix.R.id.c6p);
        // canEditChannel reads presenter, which is assigned only near the end of this method, so
        // the adapter must not call it before then.
        adapter = new ChannelListAdapter2(this, singleMode, getSourcePath(), new ChannelCallback() {
            @Override
            public void onSelectionChanged() {
            }

            @Override
            public boolean canEditChannel(Channel channel) {
                return presenter.canSelectChannel(channel);
            }
        });
        recyclerView = (KGRecyclerView) findViewById(com.zaltatro.android.remix.R.id.gpp);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.onAttachedToRecyclerView(recyclerView);
        listenController = new RecycleViewExposeDelegate();
        // The exposure collector is tagged with this fragment's source path.
        listenController.attachCollector(new MixRecentlyProgramExposeCollector(getSourcePath()), recyclerView);

        initFooterView();
        TextView textView1 = (TextView) findViewById(R.id.play_history_empty_title);
        TextView textView2 = (TextView) findViewById(com.zaltatro.android.remix.R.id.cn9);
        textView1.setText(getResources().getString(R.string.play_history_empty_first_title));
        textView2.setText(R.string.kg_program_history_records_tips);
        // countView comes from the base class and is used right after initFooterView.
        countView.setText(R.string.kg_program_history_records_tips);
        enablePlayListenPartBarDelegate(recyclerView);
        ensurePlayListenPartBarFooter(recyclerView);
        setupListeners();

        // Exceptions from register, such as those thrown for a repeated registration, are
        // swallowed so setup carries on.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }

        // Hides the list and shows emptyView5 until the first data arrives.
        showEmptyView();

        //初始化数据
        itemDelegate.init(this, getView(), adapter, this);

        registerActionReceiver();

        // Created last so that its callbacks find the adapter, views and delegate ready;
        // loadInitial fetches records and loadChannels fetches channels.
        presenter = new ChannelListPresenter(this);
        presenter.loadInitial();
        presenter.loadChannels();
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login, logout and add-to-history reload the records; every action, these three
            // included, is then also passed to handleIntent.
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                presenter.loadInitial();
            } else if ("com.zaltatro.android.program.add_to_history".equals(action)) {
                presenter.loadInitial();
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                presenter.loadInitial();
            }
            presenter.handleIntent(context, intent);
        }
    };

    /**
     * 注册广播
     */
    private void registerActionReceiver() {
        // Only three of these actions are handled directly in onReceive; the presenter handles the
        // rest through handleIntent.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.delete_audio_over");
        intentFilter.addAction("com.zaltatro.android.action.download_program_complete");
        intentFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        intentFilter.addAction("com.zaltatro.android.program.add_to_history");
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.queuechanged");
        intentFilter.addAction("com.zaltatro.android.music.playerror");
        intentFilter.addAction("android.kugou.fm.playdata.complete.init");
        intentFilter.addAction("com.zaltatro.android.action.clean_channel");
        intentFilter.addAction("com.zaltatro.android.action.change_channel");

        BroadcastHelper.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setupListeners() {
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Failures in data collection are ignored so the click still reaches the delegate.
                try {
                    DataCollector.getInstance().collectItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                handleItemClick(parent, view, position, id);
            }

            public void handleItemClick(KGRecyclerView parent, View view, int position, long id) {
                itemDelegate.onItemClick(parent, view, position, id);
            }
        });

        recyclerView.setOnItemLongClickListener(new KGRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id) {
                // The footer button is hidden before the delegate handles the long press, and the
                // delegate's return value decides whether the event is consumed.
                if(footerButton!=null) {
                    footerButton.setVisibility(View.GONE);
                }
                return itemDelegate.onItemLongClick(parent, view, position, id);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // As with clicks, a collection failure must not block touch handling.
                try {
                    DataCollector.getInstance().collectTouch(v, event);
                } catch (Throwable ignored) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View view, MotionEvent event) {
                return itemDelegate.handleTouch(view, event);
            }
        });

        // Binds Glide requests to this fragment's lifecycle while the list scrolls.
        GlideScrollListener listener = new GlideScrollListener();
        listener.setRequestManager(com.bumptech.glide.Glide.with(this));
        recyclerView.addOnScrollListener(listener);
    }

    private void showEmptyView() {
        // setEmptyVisibility ends by hiding emptyView5, so emptyView5 must be made visible after
        // that call, never before.
        setEmptyVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView5.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView5.setVisibility(View.GONE);
    }

    @Override
    public void initFooterView() {
        super.initFooterView();
    }


    /**
     * 播放来源
     */
    private void enableSongSource() {
        enableSongSourceDelegate();
    }



    /**
     * Only refresh events flagged FLAG_FOUR reload the list; any other type, or a null event, is
     * ignored.
     */
    public void onEvent(PlaylistRefreshEvent event) {
        if (event != null && event.type == TrackInfo.FLAG_FOUR) {
            this.createFooterBackground();
        }
    }

    /**
     * countView and the footer button take the opposite of the empty state: VISIBLE hides both,
     * GONE shows both. emptyView5 is hidden in either case.
     */
    @Override
    public void setEmptyVisibility(int visibility) {
        super.setEmptyVisibility(visibility);
        if (countView != null) {
            countView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            this.footerButton.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        hideEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listenController != null) {
            // Exposure counts as visible only when the fragment is user-visible and on top.
            listenController.onResume(getUserVisibleHint() && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (listenController != null) {
            listenController.onFragmentResume(getUserVisibleHint());
        }
    }

    @Override
    public void onFragmentPause() {
        // The selection is cleared before the base pause runs.
        restoreViewState();
        super.onFragmentPause();
        if (listenController != null) {
            listenController.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listenController != null) {
            listenController.onPause();
        }
    }

    /**
     * Forwards to the base handler, and tells exposure tracking whether the page state equals 4.
     */
    public void handlePageState(int pageState) {
        super.onItemCountChanged(pageState);
        if (listenController != null) {
            listenController.onParentPageSelect(pageState == 4);
        }
    }

    @Override
    public void onDestroyView() {
        // Each teardown step below is null-checked so it can run even if setup stopped partway.
        super.onDestroyView();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }

        if (broadcastReceiver != null) {
            BroadcastHelper.unregisterReceiver(broadcastReceiver);
        }

        if (itemDelegate != null) {
            itemDelegate.onDestroy();
        }

        if (presenter != null)
            presenter.release();

        if (listenController != null) {
            listenController.release();
        }
    }

    public void onEventMainThread(RadioChannelEvent event) {
        // Events without a channel are ignored. A null or "0" extra makes the channel the clicked
        // one and clears the pending one; any other extra makes it pending and clears the clicked
        // one. The presenter is told in both cases.
        if (event.channel != null) {
            if (event.channel.getExtra() == null || "0".equals(event.channel.getExtra())) {
                adapter.setClickedChannel(event.channel);
                adapter.setPendingChannel(null);
            } else {
                adapter.setClickedChannel(null);
                adapter.setPendingChannel(event.channel);
            }
            presenter.onChannelSelected(event.channel);
        }
    }

    @Override
    public void onDataChanged() {
        this.createFooterBackground();
    }

    @Override
    public void deleteItems(List<RadioItem> items) {
        // The dialog is dismissed later by showSongs or updateChannels.
        showProgressDialog(true, getString(R.string.kg_longaudio_fav_del_ing));
        // The list is taken from the adapter's current selection.
        items = adapter.getSelectedItems();
        List<SongItem2> songItem2s = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        for (RadioItem item : items) {
            if (item instanceof ChannelListItem) {
                ChannelListItem channelItem = (ChannelListItem) item;
                // A selected item with a header is a play record and goes to the record list;
                // otherwise it is a channel.
                if (channelItem.getHeader() != null) {
                    songItem2s.add(channelItem.getHeader());
                    continue;
                }
                Channel channel = channelItem.getChannel();
                channels.add(channel);
                List<Channel> seenChannels = adapter.getSeenChannels();
                for (Channel seen : seenChannels) {
                    // Seen channels whose extra equals this channel's category id as text are
                    // deleted with it, so category 12 also pulls in a seen channel whose extra is
                    // "12".
                    if (TextUtils.equals(seen.getExtra(), "" + channel.getCategoryId())) {
                        channels.add(seen);
                    }
                }
            }
        }
        // Each list is handed to the presenter only when it is not empty, so a selection that
        // holds only records never touches channels.
        if (CollectionUtils.isNotEmpty(songItem2s)) {
            presenter.onListLoaded(songItem2s);
        }
        if (CollectionUtils.isNotEmpty(channels)) {
            presenter.onChannelsLoaded(channels);
        }
    }

    private String getChannelPath(SongItem2 entity) {
        // Single mode reuses the fragment's source path; otherwise the path is built with a "电台"
        // segment, and "/" plus the title is added when an entity is given.
        if (singleMode) {
            return getSourcePath();
        } else {
            String path = AudiobookSourcePaths.buildSourcePath(this, "电台");
            if (entity == null) {
                return path;
            } else {
                return path + "/" + entity.getTitle();
            }
        }
    }

    @Override
    public void onPlayEntity(SongItem2 songItem2) {
        showProgressDialog();
        // Reports the play with the entity's mode before asking the presenter to play it along
        // with its source path.
        StatisticsReporter.onEvent(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.HISTORY_PROGRAM_PLAY).
                setIvar1(String.valueOf(songItem2.getMode())).setFo("/最近播放/有声电台"));
        presenter.playEntity(songItem2, getChannelPath(songItem2));
    }

    @Override
    public void playAt(int position) {
        // The position is passed on to the presenter's showTab.
        presenter.showTab(position);
    }

    @Override
    public void showSongList(List<SongItem2> list) {
        if (DebugLog.isDebug) {
            DebugLog.debug("HistoryProgramFragment", "===onLoadHistoryFinished===");
        }
        // Records are wrapped as header items; the empty state is then judged from both the record
        // list and the channel list.
        adapter.setRadios(toAdapterItems(list));
        updateEmptyState(adapter.getRadioList(), adapter.getExtraList());
        adapter.refreshPlayState();
        // The count event is posted only when the presenter reports more channels.
        if (presenter.hasMoreChannels()) {
            EventBus.getDefault().post(new PlaylistCountEvent2(4, getPageType()));
        }
    }

    private List<ChannelListItem> toAdapterItems(List<SongItem2> songList) {
        // Returns null for a null or empty input; null entries are skipped, and each item is
        // ordered by its add time with view type 4.
        if (!CollectionUtils.isNotEmpty(songList)) {
            return null;
        }
        List<ChannelListItem> result = new ArrayList<>();
        for (SongItem2 song : songList) {
            if (song == null) {
                continue;
            }
            ChannelListItem item = new ChannelListItem();
            item.setHeader(song);
            item.setSequence(song.getAddTime());
            item.setViewType(4);
            result.add(item);
        }
        return result;
    }

    @Override
    public void showChannelList(List<Channel> list) {
        if (DebugLog.isDebug) {
            DebugLog.debug("HistoryProgramFragment", "===onLoadMusicProgramFinished===");
        }
        adapter.setChannels(list);
        updateEmptyState(adapter.getRadioList(), adapter.getExtraList());
        adapter.refreshPlayState();
        presenter.showChannels(list);
        if (presenter.hasMoreChannels()) {
            EventBus.getDefault().post(new PlaylistCountEvent2(4, getPageType()));
        }
    }

    private void updateEmptyState(List<RadioItem> musics, List<RadioItem> channels) {
        // The page counts as empty only when both lists are null or empty; a single channel is
        // enough to show the list.
        if (!CollectionUtils.isNotEmpty(musics) && !CollectionUtils.isNotEmpty(channels)) {
            setEmptyVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
        } else {
            setEmptyVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ChannelListAdapter2 getAssetFragment() {
        return adapter;
    }

    @Override
    public void showSongs(boolean success, List<SongItem2> list) {
        super.dismissProgressDialog();
        // On success a SongPage is posted, the selection is cleared and both lists reload; the
        // batch-delete toast is shown whether or not it succeeded.
        if (success) {
            EventBus.getDefault().post(new SongPage(list, getContainerId()));
            adapter.clearSelection();
            itemDelegate.deselectAll();
            adapter.refreshPlayState();
            presenter.loadInitial();
            presenter.loadChannels();
        }
        ProgramToast.showBatchDeleteResult(success);
    }

    @Override
    public void updateChannels(boolean success, List<Channel> list) {
        super.dismissProgressDialog();
        // Same flow as showSongs, but the result is posted as a ChannelPage.
        if (success) {
            EventBus.getDefault().post(new ChannelPage(list, getContainerId()));
            adapter.clearSelection();
            itemDelegate.deselectAll();
            adapter.refreshPlayState();
            presenter.loadInitial();
            presenter.loadChannels();
        }
        ProgramToast.showBatchDeleteResult(success);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // itemDelegate is created with the fragment, so this can run even before
        // onActivityCreated.
        itemDelegate.onHiddenChanged(!isVisibleToUser);
    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    @Override
    public void onItemCountChanged(int pageState) {
        try {
            // Page collection errors are ignored so the page-state handling below always runs.
            DataCollector.getInstance().collectPage((Object) this);
        } catch (Throwable ignored) {
        }
        handlePageState(pageState);
    }
}
