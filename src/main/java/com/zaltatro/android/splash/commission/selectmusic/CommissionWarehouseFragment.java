/*
 * Loads a song list, lets the user preview a song on the second player, and returns a chosen song
 * to the hosting activity. onViewCreated wires the views, asks CommissionWarehousePresenter for
 * songs and sets up the adapter listeners. The view callbacks onSongsLoaded and onLoadFailed
 * switch the ViewFlipper between the list page (child 0) and the failure page (child 1). A tap on
 * a row's play area resolves the song through SharePlayer and starts the second player, whose
 * prepared and completion events mark the playing row. A tap on the row's action button resolves
 * the song the same way and finishes the activity with it. Playback stops on pause, and the player
 * listener is cleared on destroy.
 */
package com.zaltatro.android.splash.commission.selectmusic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.share.SharePlayer;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.TraceStatistics;
import com.zaltatro.common.useraccount.utils.RequestItem;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.TraceTasks;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 194331937)
public class CommissionWarehouseFragment extends DelegateFragment implements CommissionWarehouseView {
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private View emptyView;
    private ViewFlipper viewFlipper;
    private CommissionWarehousePresenter presenter;

    private ShareSong selectedSong;

    /**
     * Installed by the hosting activity through setRetryCallback and run by the retry button. A
     * tap does nothing while it is still null.
     */
    private Runnable retryCallback;

    private View retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableRxLifeDelegate();
        viewFlipper = (ViewFlipper) view.findViewById(R.id.el4);
        emptyView = view.findViewById(R.id.fub);
        recyclerView = (RecyclerView) view.findViewById(R.id.fue);
        retryButton = view.findViewById(R.id.fud);

        // The tap is traced first, then the callback runs.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                TraceStatistics.onEvent(TraceTasks.COMMISSION_WAREHOUSE_BUTTON_CLICK);
                if (retryCallback != null) {
                    retryCallback.run();
                }
            }

            @Override
            public void onClick(View v) {
                // Click tracking must never block the click itself
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // Tints the retry button's background with the skin's widget color so it follows the
        // current skin.
        Drawable d = getResources().getDrawable(R.drawable.aqq);
        d.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET, 0.05f), PorterDuff.Mode.SRC_IN);
        retryButton.setBackground(d);

        presenter = new CommissionWarehousePresenter(this, this);
        presenter.loadSongs();
        // Reloads only while the failure page (child 1) is shown, so taps on the list page are
        // ignored.
        viewFlipper.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (viewFlipper.getDisplayedChild() == 1) {
                    presenter.loadSongs();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SongListAdapter(this);
        // A tap on a row's play area resolves the song and then starts the preview. On failure the
        // adapter's loading selection is cleared so that row's spinner goes back to the play
        // indicator.
        adapter.setItemClickListener(new RequestItem<ShareSong>() {
            @Override
            public void onResult(final ShareSong song) {
                new SharePlayer().play(song,"play",new SharePlayer.PlayCallback() {
                    @Override
                    public void onSuccess(KGMusicWrapper musicWrapper) {
                        startPlayback(song, musicWrapper);
                    }
                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getContext(), message);
                        adapter.clearSelection();
                    }
                });
            }
        });
        // A tap on the action button resolves the song the same way but hands it back to the
        // caller. On failure only the message is shown, because this path never sets a selection.
        adapter.setActionClickListener(new RequestItem<ShareSong>() {
            @Override
            public void onResult(final ShareSong song) {
                new SharePlayer().play(song,"play",new SharePlayer.PlayCallback() {
                    @Override
                    public void onSuccess(KGMusicWrapper musicWrapper) {
                        finishWithSelection(song, musicWrapper);
                    }
                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getContext(), message);
                    }
                });
            }
        });
    }

    /**
     * Both extras are read back by the caller under these keys. Nothing is returned once the
     * fragment has left its activity.
     */
    private void finishWithSelection(ShareSong song, KGMusicWrapper musicWrapper) {
        Intent result = new Intent();
        result.putExtra("bundle_key_select_sharesong", song);
        result.putExtra("bundle_key_select_kgmusicwarpper", musicWrapper);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Points the second player at the resolved song, registers a listener, and then starts
     * playback. The listener callbacks move to the UI thread before they touch the adapter.
     */
    private void startPlayback(final ShareSong song, KGMusicWrapper musicWrapper) {
        PlaybackServiceUtil.setKGSecondPlayerSource(musicWrapper);
        PlaybackServiceUtil.setKGSecondPlayerListener(new PlayerEventAdapter() {
            @Override
            public void onPrepared() throws RemoteException {
                super.onPrepared();
                Log.d("WarehouseFragment", "onPrepared: ");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Player events can arrive after the fragment has left its activity, so
                        // the adapter is updated only while the fragment is attached. Marking the
                        // song as playing also clears the adapter's selection for that same song,
                        // which replaces its spinner with the pause icon.
                        if (isAdded() && !isDetached()) {
                            adapter.setPlayingSong(song);
                        }
                    }
                });
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !isDetached()) {
                            // A null playing song puts every row back to the play icon.
                            adapter.setPlayingSong(null);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, int i1) throws RemoteException {
                super.onError(i, i1);
            }
        });

        PlaybackServiceUtil.startKGSecondPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview as soon as the fragment leaves the foreground, so it doesn't keep
        // sounding behind another screen.
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener so later player events no longer reach this fragment's adapter.
        PlaybackServiceUtil.setKGSecondPlayerListener(null);
    }

    private void stopPlayback() {
        PlaybackServiceUtil.stopKGSecondPlayer();
        selectedSong = null;
    }
    
    public void setRetryCallback(Runnable retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onSongsLoaded(List<KGSong> songs) {
        // The adapter is attached to the list only here, so the list stays empty until the first
        // load succeeds. An empty keyword matches at index 0 with a zero-length span, so no title
        // is highlighted.
        viewFlipper.setDisplayedChild(0);
        recyclerView.setAdapter(adapter);
        adapter.setSearchResults("", toShareSongs(songs));
    }

    /**
     * Never returns null: null or empty input gives a new empty list.
     */
    private List<ShareSong> toShareSongs(List<KGSong> songs) {
        List<ShareSong> shareSongs = new ArrayList<>();
        if (songs == null || songs.isEmpty()) {
            return shareSongs;
        }
        for (KGSong song : songs) {
            shareSongs.add(ShareSong.fromKGSong(song));
        }
        return shareSongs;
    }

    @Override
    public void onLoadFailed() {

        // Shows the failure page, whose tap triggers a reload.
        viewFlipper.setDisplayedChild(1);
    }
}
