/*
 * Screen that lists recommended songs for the music hash in its arguments and acts as the view for
 * RecommendSongPresenter. onViewCreated reads the arguments, wires the play-all and edit header
 * buttons and creates the presenter. onFragmentFirstStart then starts the first load. The show
 * methods switch between the loading view, the lazily inflated retry and empty views, and the song
 * list, so that only one of them is visible at a time. onDestroyView cancels any pending request
 * through presenter.destroy.
 */
package com.zaltatro.android.netmusic.search.recommendsong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.uikit.songlist.SongListMenu;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

/**
 * @description 推荐搜索歌曲
 */
@FragmentId(id = 447782197)
public class SearchRecommendSongFragment extends DelegateFragment implements SearchRecommendSongView {

    /**
     * Header row placed in front of the list in edit mode; it holds the play-all and edit buttons.
     */
    private View headerView, playAllView, editModeView;
    private UIKitSongListView songListView;

    private String musicHash;
    private String musicSource;
    /**
     * Set only by showSongs and read by play-all; it stays null until the first successful load.
     */
    ArrayList<KGMusic> recommendSongs;

    private View loadingView; // 加载状态
    private View retryView; // 错误状态
    private View emptyView; // 空状态
    /**
     * Inflated once by buildCountHeader and reused on later loads.
     */
    private View countHeaderView;

    private RecommendSongPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b9_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing key_music_hash gives an empty hash, which the presenter turns into the error
        // state without sending a request.
        musicHash = getArguments().getString("key_music_hash", "");
        musicSource = getArguments().getString("key_music_source", "");

        // Inflated with no parent because the song list view takes ownership of it as its
        // edit-mode header.
        headerView = getLayoutInflater().inflate(R.layout.b99, null);
        playAllView = headerView.findViewById(R.id.j65);
        editModeView = headerView.findViewById(R.id.j66);
        headerView.setBackground(null);

        loadingView = view.findViewById(R.id.j67);

        songListView = view.findViewById(R.id.eix);
        songListView.setFragment(this);
        songListView.setMenu(buildMenu());
        songListView.setEditModeHeaderFront(headerView);
        // The header is hidden between the list's onStart and onEnd state callbacks and shown
        // again afterwards.
        songListView.handleEvent(new SongListCallbacks.StateListener() {
            @Override
            public void onStart() {
                headerView.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                headerView.setVisibility(View.VISIBLE);
            }
        });
        editModeView.setOnClickListener(new View.OnClickListener() {
            public void onEditClick(View view) {
                songListView.setEditMode(1);
            }

            @Override
            public void onClick(View view) {
                // Click tracking is wrapped so that a failure there never stops the edit action
                // that follows.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {}
                onEditClick(view);
            }
        });

        playAllView.setOnClickListener(new View.OnClickListener() {
            public void onPlayAllClick(View view) {
                // With no network a toast is shown. If UserPrefs says the network is not ready, a
                // network tip is shown instead. Only after both checks pass does the play
                // animation run.
                if (!DisplayUtils.hasNetwork(getContext())) {
                    ToastUtils.show(getActivity(), R.string.c2a);
                    return;
                }
                if (!UserPrefs.isNetworkReady()) {
                    DisplayUtils.showNetworkTip(getActivity());
                    return;
                }
                ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {

                    @Override
                    public void onAnimationEnd() {
                        // Playback starts only when the animation ends, and it plays the whole
                        // recommendSongs list from index 0.
                        Initiator initiator = Initiator.fromPageKey(getPageKey());
                        PlaybackServiceUtil.playAll(getContext(), recommendSongs, 0, -3L, initiator, getContext().getMusicFeesDelegate());
                    }
                });
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {}
                onPlayAllClick(view);
            }
        });

        // The presenter must exist before onFragmentFirstStart calls loadRecommendSongs.
        setPresenter(new RecommendSongPresenter());
    }

    /**
     * The count text changes only for a non-empty list; with 30 songs it reads 共有30首歌曲, and an
     * empty list leaves the earlier text as it was.
     */
    private View buildCountHeader(ArrayList<KGMusic> list) {
        if (countHeaderView == null) {
            countHeaderView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
        }
        if (list.size() > 0) {
            ((TextView) countHeaderView.findViewById(R.id.c4a)).setText(
                    "共有" + list.size() + "首歌曲");
        }
        return countHeaderView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuEnabled(false);
        getTitleDelegate().setSearchEnabled(false);
        getTitleDelegate().setTitle("推荐歌曲");
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();

        // Runs once when the fragment first starts; later loads come only from the retry view.
        presenter.loadRecommendSongs(musicHash);
    }

    @Override
    public void showLoading() {
        // Hides the retry, empty and list views so that only the loading indicator is visible.
        loadingView.setVisibility(View.VISIBLE);
        setRetryVisible(false);
        setEmptyVisible(false);
        songListView.setVisibility(View.GONE);

    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showSongs(ArrayList<KGMusic> recommendSongList) {
        // The list is stored before it is shown so that play-all plays exactly the songs on
        // screen.
        this.recommendSongs = recommendSongList;
        // This changes the KGMusic objects in place, giving each the source string read from the
        // arguments.
        setMusicSource(recommendSongs);
        loadingView.setVisibility(View.GONE);
        setRetryVisible(false);
        setEmptyVisible(false);
        songListView.setVisibility(View.VISIBLE);
        songListView.setData(recommendSongList);
        // The count view built above is added as the list's footer.
        songListView.addFooterView(buildCountHeader(recommendSongList));

    }
    
    private void setMusicSource(ArrayList<KGMusic> list){
    	for(KGMusic music : list){
    		music.setSource(musicSource);
    	}
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        setRetryVisible(true);
        setEmptyVisible(false);
        songListView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        setRetryVisible(false);
        setEmptyVisible(true);
        songListView.setVisibility(View.GONE);
    }

    @Override
    public void setPresenter(RecommendSongPresenter presenter) {
        // The link goes both ways: the presenter keeps this fragment as its view.
        this.presenter = presenter;
        this.presenter.setView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes the pending request so its callbacks do not touch views that have been torn
        // down.
        this.presenter.destroy();
    }

    public void setRetryVisible(boolean visible) {
        // The retry layout is inflated from its ViewStub on first use only; a new click listener
        // is attached each time it is shown.
        if (visible) {
            if (retryView == null) {
                ViewStub retryLayoutStub = (ViewStub) findViewById(R.id.j68);
                retryView = retryLayoutStub.inflate();
            }
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(new View.OnClickListener() {
                public void onRetryClick(View v) {
                    // A retry reloads with the same hash read from the arguments.
                    presenter.loadRecommendSongs(musicHash);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {}
                    onRetryClick(v);
                }
            });
        } else if (retryView != null) retryView.setVisibility(View.GONE);
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            // The empty layout is inflated from its ViewStub on first use only; hiding before that
            // point does nothing.
            if (emptyView == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.j6_);
                emptyView = stub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public DelegateFragment getFragment() {
        // The presenter uses this for the application context of the request and for each song's
        // source path.
        return this;
    }

    /** The usual menu of an online song: play next, download, add to list, go hot, file info. */
    private android.view.Menu buildMenu() {
        return SongListMenu.create()
                .addMenuItem(R.id.czj)
                .addMenuItem(R.id.cz4)
                .addMenuItem(R.id.cz2)
                .addMenuItem(R.id.cyx)
                .addMenuItem(R.id.cyz)
                .addMenuItem(R.id.czr)
                .addMenuItem(R.id.cz8)
                .addMenuItem(R.id.cza)
                .getMenu();
    }
}
