/*
 * Shows a titled list of songs related to the one given in the fragment arguments ("title",
 * "type", "mix_id", "hash"). After setup, the list is fetched and converted off the main thread,
 * then shown on the main thread as a list, an empty state or an error state, and the retry button
 * repeats the same load. A broadcast receiver registered in onActivityCreated and unregistered in
 * onDestroyView releases list resources whenever playback, avatar, cloud-music or favourites-cache
 * events arrive.
 */
package com.zaltatro.android.app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.related.RelatedMusicFetcher;
import com.zaltatro.android.app.player.rightpage.entity.RelatedMusicEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.scan.ScanUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RelatedMusicsFragment extends DelegateFragment {
    UIKitSongListView songListView;
    private View loadingView = null;
    private View emptyView = null;
    private View retryButton = null;
    private View errorView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_q, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        setupRetryButton();
        // The first load starts 300ms after setup, posted through the fragment's view, and always
        // after initViews has found the state views that showResult uses.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRelatedMusics();
            }
        }, 300);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.music.metachanged");
        intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
        intentFilter.addAction("com.zaltatro.android.music.avatarchanged");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        BroadcastHelper.registerReceiver(metaChangedReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same receiver instance registered in onActivityCreated, so each
        // registration is paired with one removal.
        BroadcastHelper.unregisterReceiver(metaChangedReceiver);
    }


    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the filter's six actions, so only those events release the song list's
            // resources.
            if ("com.zaltatro.android.music.metachanged".equals(action)
                    || "com.zaltatro.android.music.playstatechanged".equals(action)
                    || "com.zaltatro.android.music.avatarchanged".equals(action)
                    || "android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.cloud_music_delete_success".equals(action)
                    || "com.zaltatro.android.action.myfav_fastcache_changed".equals(action)
            ) {
                if (songListView != null)
                    songListView.releaseResources();
            }
        }
    };

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleStyle(0);
        getTitleDelegate().setTitle((CharSequence) getArguments().getString("title"));
        getTitleDelegate().setMenuVisible(false);
    }

    private void initViews() {
        initTitleBar();

        // initViews must run before any load result arrives, because showResult touches these
        // views without null checks.
        songListView = (UIKitSongListView) findViewById(R.id.eix);
        songListView.setFragment(this);
        songListView.setMenu(AnimationHelper.createMenu(this));
        loadingView = findViewById(R.id.c6p);
        emptyView = findViewById(R.id.d5n);
        retryButton = findViewById(R.id.ml);
        errorView = findViewById(R.id.h7k);
    }

    private void setupRetryButton() {
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                retry(view);
            }

            public void retry(View view) {
                loadRelatedMusics();
            }

        });
    }

    /**
     * Each call starts an independent load. The work runs on the io scheduler and the result is
     * delivered on the main thread; the raw Func1 and Action1 types make the result pass as Object
     * and get cast back.
     */
    private void loadRelatedMusics() {
        // type 3 merges the results of type 1 and type 2; null marks a failed load
        Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1() {

            @Override
            public Object call(Object obj) {
                ArrayList<RelatedMusicEntity> musics = new ArrayList<RelatedMusicEntity>();
                try {
                    // In the merged case, an exception from either fetch discards both halves and
                    // marks the load as failed.
                    if (getArguments().getInt("type") == 3) {
                        ArrayList<RelatedMusicEntity> relatedMusicEntities1 = new RelatedMusicFetcher().fetch(
                                getArguments().getLong("mix_id"), getArguments().getString("hash"), 1);
                        if (null != relatedMusicEntities1) {
                            musics.addAll(relatedMusicEntities1);
                        }
                        ArrayList<RelatedMusicEntity> relatedMusicEntities2 = new RelatedMusicFetcher().fetch(
                                getArguments().getLong("mix_id"), getArguments().getString("hash"), 2);
                        if (null != relatedMusicEntities2) {
                            musics.addAll(relatedMusicEntities2);
                        }
                    } else {
                        musics = new RelatedMusicFetcher().fetch(
                                getArguments().getLong("mix_id"),
                                getArguments().getString("hash"),
                                getArguments().getInt("type"));
                    }
                } catch (Exception e) {
                    // A null result is what showResult treats as an error, as opposed to an empty
                    // list.
                    return null;
                }
                ArrayList<KGMusic> result = new ArrayList<KGMusic>();
                // A fetch that returns null or nothing produces an empty list, so the user sees
                // the empty view rather than the error view.
                if (musics == null || musics.isEmpty()) {
                    return new ArrayList<KGMusic>();
                } else {
                    for (RelatedMusicEntity entity : musics) {
                        // Each entity is wrapped for the UI, tagged with this fragment's source
                        // path and keeps its rank; for example, 5 fetched entities give 5 list
                        // items in fetch order.
                        KGMusicForUI music = new KGMusicForUI(entity.music);
                        music.getMusic().setSourcePath(RelatedMusicsFragment.this.getSourcePath());
                        music.rank = entity.rank;
                        result.add(music);
                    }
                    // The converted songs are scanned with false as the second argument before
                    // they reach the list.
                    ScanUtils.scanSongs(result, false);

                }
                return result;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {

            @Override
            public void call(Object obj) {
                ArrayList<KGMusic> results = (ArrayList<KGMusic>) obj;
                showResult(results);
            }

            private void showResult(ArrayList<KGMusic> results) {
                // The loading view is hidden on every outcome. Exactly one of the list, the empty
                // view or the error view is then made visible: non-empty results show the list,
                // null shows the error view and an empty list shows the empty view.
                loadingView.setVisibility(View.GONE);
                if (results != null && results.size() > 0) {
                    songListView.setData(results);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    songListView.setVisibility(View.VISIBLE);
                } else if (results == null) {
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    songListView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    songListView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean hasMenu() {
        // Returns false so the fragment reports that it has no menu; initTitleBar also hides the
        // title menu.
        return false;
    }
}
