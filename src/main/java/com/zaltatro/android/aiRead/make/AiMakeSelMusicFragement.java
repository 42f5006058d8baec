/*
 * A background-music picker: a BgMusicListPresenter loads songs for getSourcePath() and feeds them
 * through the BgMusicView callbacks into an AIReadSongAdapter in a load-more list. Loading starts
 * in onFragmentInit and again on retry. Further pages are requested by the load-more listener only
 * when the network is up and the presenter allows more. A broadcast receiver stops any try-listen
 * preview once playback starts. On view destroy the receiver, preview, TryListenController and
 * presenter are released. Resuming and ShareSongEvent both refresh the adapter's share tags and
 * redraw.
 */
package com.zaltatro.android.aiRead.make;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.mvp.BgMusicContract;
import com.zaltatro.android.aiRead.make.songlist.AIReadSongAdapter;
import com.zaltatro.android.aiRead.presenter.BgMusicListPresenter;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

@FragmentId(id = 463680225)
public class AiMakeSelMusicFragement extends BaseDataDelegateFragment implements BgMusicContract.BgMusicView {
    private AIReadSongAdapter adapter;
    private BgMusicContract.Presenter presenter;
    private PlayStateReceiver receiver;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        presenter = new BgMusicListPresenter(this);
        // First load for the source path; loadMoreListener reuses the same path for later batches.
        presenter.loadSongs(getSourcePath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a35, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPageViews(view);
        setupRecyclerView();
        initPlaceholder();
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle((CharSequence) "背景音乐");
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                AudioBookCache.scrollToTop(recyclerView);
            }
        });
        restartRequest();
        showLoading();
        registerReceiver();
    }

    private void registerReceiver() {
        // The receiver holds the fragment only weakly, so a late broadcast cannot keep it
        // reachable; it is unregistered in onDestroyView.
        receiver = new PlayStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each resume registers this fragment with the controller; release in onDestroyView clears
        // it again.
        TryListenController.getInstance().setFragment(this);
        refreshAdapter();
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(receiver);
        // Any preview is stopped and the controller dropped before the presenter is released, so
        // no preview outlives the page.
        PlaybackServiceUtil.stopTryListen(false);
        TryListenController.release();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration spans attach to detach so ShareSongEvent reaches the fragment while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    private LoadMoreRecyclerView recyclerView;

    private void bindPageViews(View view) {
        recyclerView = (LoadMoreRecyclerView) view.findViewById(android.R.id.list);
        // Also exposes the list as the base class's contentView.
        this.contentView = recyclerView;
    }

    @Override
    public boolean hasAIMiniBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onDataLoaded(AIResponse books) {
        // Appends the loaded songs, then refreshes their share tags before redrawing.
        adapter.addData(books.getSongs());
        refreshAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataMoreLoaded(AIResponse books) {
    }

    @Override
    public void onWaitFirstStart() {
        waitForFragmentFirstStart();
    }

    @Override
    public void onLoadComplete(boolean more, boolean success) {
        this.recyclerView.onLoadComplete(more, success);
    }

    @Override
    public void onLoadError(int code, String message) {
        // The code argument is dropped; the list always gets 0 with the message.
        this.recyclerView.onLoadError(0, message);
    }

    @Override
    public void onNoData() {
        // Shows the page-level empty state, while onDataEmpty only tells the list itself.
        showEmpty(getContext().getString(com.zaltatro.android.remix.R.string.dk));
    }

    @Override
    public void onDataEmpty() {
        this.recyclerView.onDataEmpty();
    }

    @Override
    protected void onRetry2() {
        // A retry restarts the request state and loads from the same source path again.
        super.onRetry2();
        restartRequest();
        presenter.loadSongs(getSourcePath());
    }

    private void setupRecyclerView() {
        this.adapter = new AIReadSongAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.addLoadMoreFooter();
        this.recyclerView.setLoadMoreListener(this.loadMoreListener);
        recyclerView.setAdapter(adapter);
    }

    public void onEventMainThread(ShareSongEvent event) {
        refreshAdapter();
    }

    private void refreshAdapter() {
        adapter.refreshShareTag();
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, so it holds no implicit link to the fragment; broadcasts are ignored once the
     * fragment is collected or no longer alive.
     */
    static class PlayStateReceiver extends BroadcastReceiver {
        private final WeakReference<AiMakeSelMusicFragement> fragmentRef;

        public PlayStateReceiver(AiMakeSelMusicFragement fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AiMakeSelMusicFragement fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Acts only while the main player is playing; the preview is then stopped.
                if (PlaybackServiceUtil.isPlaying()) {
                    //正在播放，需停止试听
                    PlaybackServiceUtil.stopTryListen(false);
                }
            }
        }
    }

    /**
     * Checks run in order: without network an error goes to the list and loading stops; if the
     * presenter has no more data nothing happens; otherwise the next batch loads from the same
     * source path.
     */
    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
                // The error text comes from the common module's resources, read through the
                // application context.
                onLoadError(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                return;
            }
            if (!presenter.canLoadMore()) {
                return;
            }
            presenter.loadSongs(getSourcePath());
        }
    };

    private void initPlaceholder() {
    }
}
