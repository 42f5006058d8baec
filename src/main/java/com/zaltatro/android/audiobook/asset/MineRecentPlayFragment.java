/*
 * Shows the recently played program list inside a parent page, with loading, error and list
 * states, a header row offering to clear all records, and an empty footer with extra content when
 * there is no history. onViewCreated builds the views, then onActivityCreated registers on
 * EventBus, creates the presenter and the ProgramRecDelegate, starts both presenter loads and
 * registers the broadcast receiver; onDestroyView undoes these registrations. The presenter
 * answers through showChannels and showSelectedChannels, which fill the shared adapter and, once
 * both presenter pages report finished, choose between the header and the empty footer. Login,
 * history and playback broadcasts and several EventBus events trigger reloads, and an exposure
 * tracker follows the page's visibility callbacks.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.audiobook.contract.ChannelPickerContract;
import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter;
import com.zaltatro.android.audiobook.asset.main.ChannelListItem;
import com.zaltatro.android.audiobook.asset.main.RadioListPresenter;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudiobookSourcePaths;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.audiobook.recommend.ProgramRecDelegate;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.android.mymusic.playlist.multiselect.SongPage;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.audiobook.programselect.buy.ProgramRefreshEvent;
import com.zaltatro.android.netmusic.bills.singer.main.widget.KGTransLinearLayout;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.event.RadioChannelEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.model.KtvEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 最近播放 节目列表
 *
 */
@FragmentId(id = 764416237)
public class MineRecentPlayFragment extends BaseMineRadioFragment implements ChannelPickerContract.ChannelPickerView {

    /**
     * Loading, error and list views are switched as a group, so after each of showLoadingView,
     * showErrorView and showContentView exactly one of them is visible.
     */
    private View loadingView;
    private View errorView;
    /**
     * Created in initRecyclerView; it holds both the history rows and the selected channels, and
     * receives headerView only when showEmptyHeader runs.
     */
    private ChannelListAdapter adapter;
    protected TextView headerTipsView;
    protected KGTransLinearLayout headerLayout;
    private KGRecyclerView recyclerView;
    /**
     * Assigned in onActivityCreated; it runs both loads and reports back through the
     * ChannelPickerView methods of this class.
     */
    private ChannelPickerContract.ChannelPickerPresenter presenter;
    /**
     * Created in onActivityCreated with the recycler view; its footer is requested, shown or
     * hidden alongside the empty view.
     */
    private ProgramRecDelegate playlistHelper;
    /**
     * Exposure tracker bound to the recycler view; the lifecycle overrides forward visibility
     * changes to it and onDestroyView releases it.
     */
    private RecycleViewExposeDelegate statTracker;

    /** 头view */
    private View headerView;

    /** 空view */
    private View emptyView;

    /** 空view文字 */
    private TextView emptyTitleView;

    /** 空view按钮 */
    private KGCommonButton emptyActionButton;

    /** 空view按钮点击 */
    private View.OnClickListener emptyActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
                // 统计失败不影响点击
            }
            onEmptyActionClick(v);
        }

        private void onEmptyActionClick(View v) {
            // Posts a MineListItem of type 12; this fragment's own MineListItem handler reacts
            // only to type 11, so another subscriber carries out the action.
            EventBus.getDefault().post(new MineListItem(12));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.b4n, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initEmptyView adds its view as a footer of recyclerView, so
        // initRecyclerView must already have assigned it.
        initViews();
        initRecyclerView();
        initEmptyView();
    }

    private void initViews() {
        loadingView = findViewById(R.id.c6p);
        errorView = findViewById(R.id.d5n);

        // The error view's retry button goes through onRefreshData, which returns to the loading
        // view and restarts both presenter loads.
        errorView.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                onRefreshClick(v);
            }

            private void onRefreshClick(View v) {
                onRefreshData();
            }
        });
    }

    protected void initEmptyView() {
        // Inflated with no parent so it can be added as a list footer; it stays GONE until
        // showContentList finds no history.
        emptyView = getContext().getLayoutInflater().inflate(R.layout.bwf, null);
        emptyTitleView = (TextView) emptyView.findViewById(R.id.kql);
        emptyActionButton = (KGCommonButton) emptyView.findViewById(R.id.kjj);
        emptyActionButton.setOnClickListener(emptyActionListener);
        emptyView.setVisibility(View.GONE);
        recyclerView.addFooterView(emptyView);

        emptyTitleView.setText("没有播放记录");
        emptyActionButton.setText("发现精彩电台");
    }

    /**
     * Starts presenter.onRefresh; the places that must restart everything call this together with
     * requestData.
     */
    private void reloadData() {
        presenter.onRefresh();
    }

    /**
     * Starts presenter.onReload, the second of the two loads.
     */
    private void requestData() {
        presenter.onReload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister in onDestroyView; the onEventMainThread methods of this class
        // are the subscribers.
        EventBus.getDefault().register(this);

        // loadingView already exists here because onViewCreated ran first; it stays visible until
        // a presenter callback shows the list.
        showLoadingView();
        presenter = new RadioListPresenter(this);
        // The delegate needs recyclerView, so it can only be created after initRecyclerView has
        // run.
        playlistHelper = new ProgramRecDelegate(this, recyclerView);

        // Both loads start here; checkDataLoaded waits until the presenter's first and next pages
        // are finished before choosing the empty state.
        reloadData();
        requestData();

        // Registered after presenter is assigned, because the receiver passes every intent to
        // presenter.
        registerReceiver();
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();

        // Same start sequence as onActivityCreated, without creating new objects.
        showLoadingView();
        reloadData();
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes registerReceiver and the EventBus registration made in onActivityCreated.
        BroadcastHelper.unregisterReceiver(dataChangeReceiver);

        EventBus.getDefault().unregister(this);

        // The null checks let teardown run even if onActivityCreated never created these objects.
        if (adapter != null) {
            adapter.clearListeners();
            adapter.reloadChannels();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (statTracker != null) {
            statTracker.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statTracker != null) {
            // Passes true only when this page is the selected one and the fragment is on top, so
            // exposures are counted just then.
            statTracker.onResume(selected && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (statTracker != null) {
            statTracker.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (statTracker != null) {
            statTracker.onFragmentResume(selected);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statTracker != null) {
            statTracker.onPause();
        }
    }

    @Override
    public void setSelected(Object data) {
        super.setSelected(data);
        if (statTracker != null) {
            // data is the page the parent selected; the tracker is told whether that page is this
            // fragment.
            statTracker.onParentPageSelect(data == this);
        }
    }

    @Override
    public String getSourcePath() {
        // Without a parent the base path is used; otherwise the parent's path gets this page's
        // title appended, so parent path P becomes P followed by a slash and the history title
        // string.
        if (getParentFragment() == null) {
            return super.getSourcePath();
        }

        return ((DelegateFragment) getParentFragment()).getSourcePath() + "/"
                + getString(com.zaltatro.common.R.string.kg_program_history_title);
    }

    @Override
    public String getIdentifier() {
        return super.getIdentifier();
    }

    private void initRecyclerView() {
        recyclerView = (KGRecyclerView) findViewById(com.zaltatro.common.R.id.recycler_view);
        // The adapter gets getSourcePath at construction, so its path reflects the parent attached
        // at this point.
        adapter = new ChannelListAdapter(this, getSourcePath(), new LoadCallback() {

            @Override
            public boolean isChannelShown(Channel channel) {
                // Shown state is answered by asking the presenter whether the channel is selected;
                // onEmptyResult does nothing here because empty handling goes through
                // checkDataLoaded.
                return presenter.isChannelSelected(channel);
            }

            @Override
            public void onEmptyResult() {

            }
        });

        enablePlayListenPartBarDelegate(recyclerView);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        PlayBarHelper.attach(this, recyclerView);
        // initHeaderView builds the header hidden; it reaches the adapter only through
        // showEmptyHeader.
        initHeaderView();
        // Position changes reported by the adapter are forwarded to presenter.onTabSelected.
        adapter.addListener(new PageSelectListener());
        adjustBottomPadding();

        // Exposure collection uses the same source path as the adapter.
        statTracker = new RecycleViewExposeDelegate();
        statTracker.attachCollector(new com.zaltatro.android.audiobook.mainv2.expose.NavMineRecentlyExposeCollector(
                getSourcePath()), recyclerView);
    }

    private void registerReceiver() {
        // Login, logout, deletion, download, history and playback state actions; all reach
        // presenter.onActivityResult, while only login and history additions also reload here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");//登陆
        filter.addAction("com.zaltatro.android.user_logout");//登出
        filter.addAction("com.zaltatro.android.delete_audio_over");
        filter.addAction("com.zaltatro.android.action.download_program_complete");//电台下载成功
        filter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");//普通下载成功
        filter.addAction("com.zaltatro.android.program.add_to_history");//添加播放历史
        filter.addAction("com.zaltatro.android.music.metachanged");//播放状态
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.music.playerror");
        filter.addAction("android.kugou.fm.playdata.complete.init");
        filter.addAction("com.zaltatro.android.action.clean_channel");
        filter.addAction("com.zaltatro.android.action.change_channel");
        BroadcastHelper.registerReceiver(dataChangeReceiver, filter);
    }

    private final BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (DebugLog.enabled) {
                DebugLog.log("MineRecentPlayFragment", "onReceive:" + action);
            }
            // After login the delegate's view is reset before the history reloads.
            if ("com.zaltatro.android.user_login_success".equals(action)) {//登陆成功后刷新数据
                if (playlistHelper != null) {
                    playlistHelper.resetView();
                }
                reloadData();
            } else if ("com.zaltatro.android.program.add_to_history".equals(action)) {//添加播放历史后刷新数据
                reloadData();
            }

            // Runs for every action in the filter, including the two handled above, so the
            // presenter sees each broadcast.
            presenter.onActivityResult(context, intent);
        }
    };

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Rebuilds the header button's background so its outline takes the new skin color.
        registerStateReceiver();
    }

    private void initHeaderView() {
        // Inflated against recyclerView for layout params but not attached; the adapter shows it
        // later as a header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.aey, recyclerView, false);
        // The header row itself is disabled; clicks go to headerLayout, which has its own
        // listener.
        headerView.setEnabled(false);
        headerTipsView = (TextView) headerView.findViewById(R.id.a7k);
        headerTipsView.setText(com.zaltatro.common.R.string.kg_program_history_records_tips);
        headerTipsView.setVisibility(View.VISIBLE);
        headerLayout = (KGTransLinearLayout) headerView.findViewById(R.id.h7q);
        // The clear button sits at 0.7 alpha normally and drops to 0.3 while pressed.
        headerLayout.setNormalAlpha(0.7f);
        headerLayout.setPressedAlpha(0.3f);
        headerLayout.setVisibility(View.VISIBLE);
        // headerLayout has just been assigned, so the null check in registerStateReceiver passes
        // and the outline is applied.
        registerStateReceiver();
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                    // 统计失败不影响点击
                }
                showClearDialog(v);
            }

            private void showClearDialog(View v) {
                // Title-less confirmation dialog; only the positive button acts, calling
                // clearAllRecords, while option and negative clicks do nothing.
                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessage(getString(com.zaltatro.common.R.string.dialog_delete_all_recent_play_program));
                dialog.setTitleVisible(false);
                dialog.setPositiveHint(getString(com.zaltatro.common.R.string.dialog_delete_all_recent_play_program_clear));
                dialog.setOnDialogClickListener(new DialogClickListener() {
                    @Override
                    public void onOptionClick(DialogOption dialogOption) {
                    }

                    @Override
                    public void onPositiveClick() {
                        clearAllRecords();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
                dialog.show();
            }
        });
        // Starts hidden; showEmptyHeader makes it visible once both loads finish and history is
        // present.
        headerView.setVisibility(View.GONE);
    }

    /**
     * The list is not cleared here directly: the presenter is detached and a MineListItem of type
     * 9 is posted for subscribers to act on.
     */
    final void clearAllRecords() {
        presenter.onDetach();
        EventBus.getDefault().post(new MineListItem(9));
    }

    private void adjustBottomPadding() {
        // getDimension returns pixels as a float and the cast truncates, so for example 52.5
        // becomes 52 pixels of bottom padding.
        int padding = (int) getResources().getDimension(com.zaltatro.common.R.dimen.kg_playing_bar_album_background_size);
        recyclerView.setPadding(0, 0, 0, padding);
    }

    protected void registerStateReceiver() {
        if (headerLayout != null) {
            headerLayout.setBackgroundDrawable(createBackgroundDrawable());
        }
    }

    private Drawable createBackgroundDrawable() {
        // A 1dp outline in the skin's basic widget color at 30% alpha, with a 45dp corner radius
        // and no fill color set.
        GradientDrawable drawable = new GradientDrawable();

        int colorInt = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        drawable.setStroke(DisplayUtils.dipToPx(1.0f), SkinColorUtils.withAlpha(colorInt, 0.3f));
        drawable.setCornerRadius(DisplayUtils.dipToPx(45.0f));
        return drawable;
    }

    /**
     * Program changes, song page events and program refresh events all reload; the refresh event
     * also restarts the second load.
     */
    public void onEventMainThread(ProgramEvent event) {
        reloadData();
    }

    public void onEventMainThread(SongPage event) {
        reloadData();
    }

    public void onEventMainThread(ProgramRefreshEvent event) {
        reloadData();
        requestData();
    }

    /**
     * Only type 11 hides the delegate's footer; types 9, 10 and 12, which this fragment posts
     * itself, arrive here too and are ignored.
     */
    public void onEventMainThread(MineListItem event) {
        if (event.getType() == 11) {
            playlistHelper.hideFooter();
        }
    }

    public void onEventMainThread(KtvEvent event) {
        // Disabled hides the footer; enabled requests content when the delegate has none yet and
        // otherwise shows its existing footer, matching showContentList.
        if (!event.isEnabled()) {
            playlistHelper.hideFooter();
        } else {
            if (playlistHelper != null && playlistHelper.isEmpty()) {
                playlistHelper.requestData();
            } else {
                playlistHelper.showFooter();
            }
        }
    }

    public void onEventMainThread(RadioChannelEvent event) {
        // A null channel is ignored. An extra of null or "0" makes the channel pending and clears
        // the selection; any other extra makes it selected and clears pending. Either way the
        // presenter then handles the click.
        if (event.channel != null) {
            if (event.channel.getExtra() == null || "0".equals(event.channel.getExtra())) {
                adapter.setPendingChannel(event.channel);
                adapter.setSelectedChannel(null);
            } else {
                adapter.setPendingChannel(null);
                adapter.setSelectedChannel(event.channel);
            }

            presenter.onChannelClick(event.channel);
        }
    }

    public void loadAudios(final SongItem2 playlistType) {
        // The fetch runs on an io thread and its result is delivered on the main thread.
        showLoading();
        Observable.just(playlistType)
                .subscribeOn(Schedulers.io())
                .map(new Func1<SongItem2, List<KGLongAudio>>() {

                    @Override
                    public List<KGLongAudio> call(SongItem2 playlistType) {
                        AlbumAudioResponse response = AudioBookUtils.fetchAudioBookPage(
                                playlistType, getPlaylistPath(playlistType));
                        // A null response yields a null list, which addToPlaylist treats like an
                        // empty one.
                        ArrayList<KGLongAudio> audios = response != null ? response.getAudios() : null;
                        // Called on the io thread after the fetch, so the result is passed on only
                        // when waitForFragmentFirstStart returns.
                        waitForFragmentFirstStart();
                        return audios;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGLongAudio>>() {

                    @Override
                    public void call(List<KGLongAudio> kgLongAudios) {
                        addToPlaylist(kgLongAudios, playlistType);
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // A failed fetch takes the same path as an empty result: loading is hidden
                        // and the album detail page opens.
                        addToPlaylist(null, playlistType);
                    }

                });
    }

    private String getPlaylistPath(SongItem2 playlistType) {
        // A null playlistType yields the bare path for tab 1; otherwise the title follows a slash,
        // so tab path T and title A give T/A.
        if (playlistType == null) {
            return ProgramTabPaths.buildTabPath(1);
        } else {
            return ProgramTabPaths.buildTabPath(1) +
                    "/" + playlistType.getTitle();
        }
    }

    private void addToPlaylist(List<KGLongAudio> audios, SongItem2 playlistType) {
        hideLoading();
        // Null or empty lists open the album detail with the item's total and title instead of
        // playing; non-empty lists are played directly.
        if (!CollectionUtils.isNotEmpty(audios)) {
            AudioBookNavigator.startAlbumDetail(playlistType.getTotal(), playlistType.getTitle(),
                    AudiobookSourcePaths.buildSourcePath(this, "最近播放"));
        } else {
            AudioBookUtils.playAudioBooks(this, audios, playlistType);
        }
    }

    @Override
    public void showChannels(List<SongItem2> channels) {
        // Fills the list with converted history rows and posts MineListItem type 10; the
        // empty-state choice waits in checkDataLoaded until both pages finish.
        showContentView();
        adapter.setDataList(convertToItems(channels));
        adapter.refreshState();
        checkDataLoaded();

        EventBus.getDefault().post(new MineListItem(10));
    }

    private void updateEmptyState(List<RadioItem> firstItems, List<RadioItem> nextItems) {
        // Both lists empty shows the empty footer and recommendations. Exactly one empty shows the
        // header with the clear button. Both non-empty also shows the header.
        if (!CollectionUtils.isNotEmpty(firstItems) && !CollectionUtils.isNotEmpty(nextItems)) {
            showContentList();
        } else {
            showEmptyHeader();
        }
    }

    @Override
    public void showSelectedChannels(List<Channel> channels) {
        showContentView();
        // Same flow as showChannels, except the adapter receives the selected channels through
        // setChannels.
        adapter.setChannels(channels);
        adapter.refreshState();
        checkDataLoaded();

        EventBus.getDefault().post(new MineListItem(10));
    }

    private void checkDataLoaded() {
        // The empty-state check runs only when both presenter loads have finished. A load still
        // running in either skips it.
        if (!presenter.getNextPage().isFinished() || !presenter.getFirstPage().isFinished()) {
            return;
        }

        // The adapter's data list and display list are the two lists judged by updateEmptyState.
        updateEmptyState(adapter.getDataList(), adapter.getDisplayList());
    }

    private List<ChannelListItem> convertToItems(List<SongItem2> channels) {
        // Null or empty input returns null rather than an empty list, and setDataList receives
        // that null as is.
        if (!CollectionUtils.isNotEmpty(channels)) {
            return null;
        }

        List<ChannelListItem> items = new ArrayList<ChannelListItem>();
        for (SongItem2 channel : channels) {
            // Null entries are skipped, so [a, null, b] becomes two rows, each carrying the item
            // as header, its add time as sequence and view type 4.
            if (channel == null) continue;
            ChannelListItem item = new ChannelListItem();
            item.setHeader(channel);
            item.setSequence(channel.getAddTime());
            item.setViewType(4);
            items.add(item);
        }
        return items;
    }

    @Override
    public ChannelListAdapter getController() {
        return adapter;
    }

    @Override
    public View getScrollableView() {
        return recyclerView != null ? recyclerView : null;
    }

    public interface LoadCallback {

        void onEmptyResult();

        boolean isChannelShown(Channel channel);

    }

    private class PageSelectListener implements ChannelListAdapter.OnPositionChangedListener {

        @Override
        public void onPositionChanged(int position) {
            presenter.onTabSelected(position);
        }

    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    /** The contract's content, loading and failure states are this page's views. */
    @Override
    public void showContent() {
        showContentView();
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void onResume2() {
        // The contract's onResume2 callback shows the error view, whose retry button restarts
        // loading.
        showErrorView();
    }

    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showContentView() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * 列表无数据：清空列表，隐藏头view，显示空view和推荐内容
     */
    private void showContentList() {
        // Rows are cleared and the header hidden before the empty footer appears; content is
        // requested only when the delegate holds none, otherwise its footer is shown again.
        adapter.setDataList(null);
        adapter.refreshState();
        headerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        if (playlistHelper.isEmpty()) {
            playlistHelper.requestData();
        } else {
            playlistHelper.showFooter();
        }
    }

    /**
     * 显示头view，隐藏空view和推荐内容
     */
    private void showEmptyHeader() {
        headerView.setVisibility(View.VISIBLE);
        // The header is handed to the adapter each time this runs and refreshState redraws; the
        // empty footer and the delegate's footer are then hidden.
        adapter.setHeaderView(headerView);
        adapter.refreshState();
        emptyView.setVisibility(View.GONE);
        playlistHelper.hideFooter();
    }
}
