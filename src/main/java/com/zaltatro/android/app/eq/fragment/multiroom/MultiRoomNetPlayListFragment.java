/*
 * Shows the songs of one online playlist, passed in the arguments, and lets the user pick songs
 * for multi-device playback. onCreate turns the Playlist into a SpecialPlaylistInfo and reads the
 * songs already selected. loadSongs asks a SpecialSongLoader for the tracks, marks each one
 * selected if its hash matches an earlier pick, starts a fee check and shows the list. Row taps
 * add songs through the selected-music bar or remove them from it, and a removal is broadcast as a
 * MultiRoomPlaylist event. A SelectedEvent closes the fragment, and onDestroy unregisters from the
 * bus and cancels the loader.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.util.LoadingHelper;
import com.zaltatro.android.app.eq.widget.DarkLoadFailureView1;
import com.zaltatro.android.app.eq.widget.DarkLoadingLayout;
import com.zaltatro.android.app.eq.widget.MultiRoomSelectedMusicBar;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialSongLoader;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialPlaylistInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 多设备在线 指定歌单添加歌曲
 */
@FragmentId(id = 144003756)
public class MultiRoomNetPlayListFragment extends DelegateFragment {

    private DarkLoadingLayout loadingLayout;
    private DarkLoadFailureView1 loadFailureView;
    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * Returned by LoadingHelper.showLoading and passed back to its hide and show calls, so each
     * load uses the token from the latest showLoading.
     */
    private LoadInfo loadInfo;
    /**
     * Read only when building list items; taps change the bar, not this list, so a reload marks
     * rows from the songs first passed in.
     */
    private ArrayList<KGMusic> selectedSongs;
    private MultiRoomSelectedMusicBar selectedMusicBar;
    private SongListAdapter adapter;

    private SongListAdapter.OnItemClickListener itemClickListener = new SongListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(SongListAdapter.SongItem2 item, int position) {
            if (!item.isSelected()) {
                // The bar decides whether the song is added and reports the outcome through the
                // callback, with the progress dialog shown in between.
                selectedMusicBar.addMusic(item, position, new MultiRoomSelectedMusicBar.OnSelectCallback() {
                    @Override
                    public void onStart() {
                        setProgressVisible(true);
                    }

                    @Override
                    public void onResult(int opType, boolean isSuccess, String remark) {
                        setProgressVisible(false);
                        // 付费歌曲
                        if (!isSuccess) {
                            ToastUtils.show(getContext(), remark);
                        }
                        // 刷新列表
                        adapter.notifyItemChanged(position);
                        long audioId = item.getMusic().getAudioId();
                        // svar1 is "成功" or "失败-付费歌曲", because the concatenation sits in the false
                        // branch; svar2 is the audio id in decimal.
                        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_16045).setSvar1(isSuccess ? "成功" : "失败-" + "付费歌曲").setSvar2(String.valueOf(audioId)));
                    }
                });
            } else {
                // Removal is immediate: the item is updated, the row redrawn, and the bar's
                // remaining list posted to the bus.
                item.setSelected(false);
                selectedMusicBar.removeMusic(item.getMusic());
                adapter.notifyItemChanged(position);
                EventBus.getDefault().post(new MultiRoomPlaylist(selectedMusicBar.getMusicsList()));
            }
        }
    };
    private SpecialPlaylistInfo specialInfo;
    private SpecialSongLoader loader;
    private Playlist playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments and the "key_play_list" entry are required; the Playlist fields are read
        // straight away below.
        playlist = getArguments().getParcelable("key_play_list");
        selectedSongs = getArguments().getParcelableArrayList("selected_music");
        // A missing selection list becomes empty, so the hash loop and the bar never get null.
        if (selectedSongs == null) {
            selectedSongs = new ArrayList<>();
        }
        loader = new SpecialSongLoader(this);

        // Playlist fields are mapped onto the loader's request: typeFlag to special id, oname to
        // description, objectId to user id, and the cover URL from getSourcePath().
        specialInfo = new SpecialPlaylistInfo();
        specialInfo.setGlobalCollectionId(playlist.getGlobalId());
        specialInfo.setSpecialId(playlist.getTypeFlag());
        specialInfo.setTitle(playlist.getListName());
        specialInfo.setDescription(playlist.getOname());
        specialInfo.setUserId(playlist.getObjectId());
        specialInfo.setType(playlist.getListType());
        specialInfo.setCoverUrl(getSourcePath());
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ctc, container, false);
        selectedMusicBar = (MultiRoomSelectedMusicBar) rootView.findViewById(R.id.msr);
        loadingLayout = (DarkLoadingLayout) rootView.findViewById(R.id.c75);
        loadFailureView = (DarkLoadFailureView1) rootView.findViewById(R.id.d5u);
        emptyView = rootView.findViewById(R.id.a8s);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.c39);
        // onRetry is a plain helper in the listener, not an override. onClick reports the click to
        // DataCollector and swallows any error from it, so the retry always runs.
        loadFailureView.setOnClickListener(new View.OnClickListener() {

            public void onRetry(View v) {
                loadSongs();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {}
                onRetry(v);
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.c39);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Seeds the bar with the earlier picks before any songs load.
        selectedMusicBar.setSelectedMusic(selectedSongs);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        // The title bar is set up after initDelegates and shows the playlist's name on the colour
        // set here, with the menu and right button hidden.
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setTitleBarColor(getContext().getResources().getColor(R.color.a44));
        getTitleDelegate().setTitle((CharSequence) playlist.getListName());
        loadSongs();
    }

    private void loadSongs() {
        showLoading();
        loader.load(new SpecialSongLoader.LoadCallback() {
            @Override
            public void onSuccess(List<KGMusicForUI> songs) {
                // A null or empty result shows the empty view, as onEmpty does.
                if (songs == null || songs.isEmpty()) {
                    showEmpty();
                } else {
                    ArrayList<SongListAdapter.SongItem2> models = new ArrayList<>();
                    for (KGMusicForUI music : songs) {
                        boolean isSelected = false;
                        // Linear scan by hash. For example, picks with hashes {A, B} and songs {A,
                        // C} give A selected and C unselected.
                        for (KGMusic selected : selectedSongs) {
                            if (selected.getHash().equals(music.getHash())) {
                                isSelected = true;
                                break;
                            }
                        }
                        models.add(new SongListAdapter.SongItem2(music, isSelected));
                    }
                    // The request starts before showSongs creates the adapter, so the listener
                    // checks for null and then redraws every row.
                    FeesManager.getInstance().createRequest(songs).setListener(new com.zaltatro.framework.musicfees.feesmgr.FeeCallbacks.ResultListener() {
                        @Override
                        public void onFeesResolved(List<com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo> feesModels) {
                            if(adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }).start();
                    showSongs(models);
                }
            }

            @Override
            public void onError(String error) {
                // Only the loading layout is hidden here; neither the list nor the empty view is
                // shown by this path.
                hideLoading();
            }

            @Override
            public void onEmpty() {
                showEmpty();
            }
        }, specialInfo);
    }

    /**
     * The list is replaced by a new adapter on each call, so a retry discards earlier row state.
     */
    private void showSongs(List<SongListAdapter.SongItem2> models) {
        if (models == null || models.isEmpty()) {
            showEmpty();
            return;
        }
        showList();
        adapter = new SongListAdapter(models, itemClickListener, true);
        recyclerView.setAdapter(adapter);
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    private void showLoading() {
        loadInfo = LoadingHelper.showLoading(loadingLayout, loadFailureView);
    }

    public void hideLoading() {
        LoadingHelper.hideLoading(loadingLayout, loadInfo);
    }

    private void showList() {
        LoadingHelper.showView(loadingLayout, loadInfo, recyclerView);
    }

    private void showEmpty() {
        LoadingHelper.showView(loadingLayout, loadInfo, emptyView);
    }

    /**
     * Any SelectedEvent on the bus closes this fragment.
     */
    public void onEventMainThread(MultiRoomSelectedMusicBar.SelectedEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the loader after unregistering keeps a pending load from calling back into
        // the destroyed fragment.
        loader.cancel();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }


}
