/*
 * Loads songs from a SongSource passed in the arguments, marks each as added or not by looking it
 * up in RecommendSettingStore, and lists them in a recycler view whose item clicks go to
 * AddSongFragment$1. Loading runs on an io thread, results arrive on the main thread, and the
 * subscription ends when the fragment is destroyed. A failed load shows an error view whose retry
 * button reloads.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.adapter.SongAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.base.NavigationBarHeight;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AddSongFragment extends DelegateFragment {

    private KGRecyclerView recyclerView;
    private View loadingView;
    SongAdapter adapter;
    private View errorView;
    private View emptyView;
    /**
     * Cleared and refilled on each load from the locked-song list argument; only the keys matter,
     * and the values are empty strings.
     */
    private Map<String, String> lockedSongHashes = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here.
        return inflater.inflate(R.layout.b08, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before loadSongs, which shows loadingView and later fills adapter;
        // enableRxLifeDelegate also comes before loadSongs, whose chain uses bindUntilEvent.
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        enableRxLifeDelegate();
        initViews();
        loadSongs();
    }

    private void initViews() {
        this.loadingView = findViewById(R.id.c6p);
        this.errorView = findViewById(R.id.d5n);
        // The error view starts hidden; only showError reveals it.
        this.errorView.setVisibility(View.GONE);
        this.emptyView = findViewById(R.id.hsm);
        this.recyclerView = (KGRecyclerView) findViewById(R.id.ipi);
        adapter = new SongAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener is built with this fragment, which the add and remove handlers reach to get
        // a context for their toasts.
        recyclerView.setOnItemClickListener(new AddSongFragment$1(this));
        recyclerView.addFooterView(NavigationBarHeight.createFullWidth(getContext()));
    }

    private void loadSongs() {
        // The loading view stays shown until a list arrives or an error ends the load.
        showLoading(true);

        Observable.OnSubscribe<List<SongSource.SongItem2>> onSubscribe = new Observable.OnSubscribe<List<SongSource.SongItem2>>() {
            @Override
            public void call(Subscriber<? super List<SongSource.SongItem2>> subscriber) {
                // Runs on the io thread; loadSongItems may throw, as PlaylistSongSource does when
                // offline, and the exception reaches onError.
                SongSource songSource = (SongSource) getArguments().getSerializable("BUNDLE_KEY_SONG_SOURCE");
                List<SongSource.SongItem2> songs = songSource.loadSongItems(AddSongFragment.this);
                // A null list emits no onNext, so showSongs is not called and the loading view is
                // left as it was.
                if (songs != null) {
                    subscriber.onNext(songs);
                }
                subscriber.onCompleted();
            }
        };
        // subscribeOn runs the load and this mapping on an io thread, bindUntilEvent drops results
        // after DESTROY, and observeOn delivers them on the main thread where the views are
        // touched.
        Observable.create(onSubscribe).map(new Func1<List<SongSource.SongItem2>, List<SongSource.SongItem2>>() {
            @Override
            public List<SongSource.SongItem2> call(List<SongSource.SongItem2> list) {
                // Cleared first because a retry runs this chain again on the same fragment.
                lockedSongHashes.clear();
                List<ItemContracts.RecommendSettingSongCommonItem> lockedSongs = getArguments()
                        .getParcelableArrayList("search_bundle_locked_song");

                // A missing locked-song argument makes this loop throw, which also ends in onError
                // and the error view.
                for (ItemContracts.RecommendSettingSongCommonItem lockedSong : lockedSongs) {
                    lockedSongHashes.put(lockedSong.getSongHash(), "");
                }
                // songs already stored in the recommend settings get status 3, all others 1
                for (SongSource.SongItem2 song : list) {
                    if (RecommendSettingStore.find(song.getSongHash()) != null) {
                        song.setStatus(3);
                    } else {
                        song.setStatus(1);
                    }

                }
                return list;
            }
        }).subscribeOn(Schedulers.io())
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SongSource.SongItem2>>() {
                    // Nothing to do here: the list was already shown in onNext.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e(e);
                        showError();
                    }

                    // Replaces the adapter data, redraws it, and hides the loading view and any
                    // earlier error view.
                    public void showSongs(List<SongSource.SongItem2> songItem2) {
                        adapter.setData(songItem2);
                        adapter.notifyDataSetChanged();
                        showLoading(false);
                        errorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<SongSource.SongItem2> songItem2) {
                        showSongs(songItem2);
                    }
                });

    }

    public void showError() {
        showLoading(false);
        errorView.setVisibility(View.VISIBLE);
        // A new listener is set each time an error is shown; it replaces the previous one.
        findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Wrapped so that a tracking failure cannot stop the retry.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking failures are ignored
                }
                retry(v);
            }

            void retry(View v) {
                // Hiding the error view before loadSongs leaves the loading view showing alone.
                errorView.setVisibility(View.GONE);
                loadSongs();
            }
        });
    }

    public void showLoading(boolean b) {
        loadingView.setVisibility(b ? View.VISIBLE : View.GONE);
    }


    private void initTitleBar() {
        enableTitleDelegate();
        enableSongSourceDelegate();
        initDelegates();
        // Read again here; a null source falls back to the default add-songs title.
        SongSource songSource = (SongSource) getArguments().getSerializable("BUNDLE_KEY_SONG_SOURCE");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle((CharSequence) (songSource == null ? "添加歌曲" : songSource.getTitle()));
        getTitleDelegate().setTitleClickable(true);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls the list back to the first row.
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public boolean hasFakeNavigationBar() {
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
}
