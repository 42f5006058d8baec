/*
 * Shows the songs of one playlist for multi-device selection, acting as the PlaylistView of a
 * MultiRoomSongPresenter built in onCreate from the arguments. The presenter supplies the selected
 * songs for the bar and the title. loadData shows the loading state and calls presenter.start, and
 * showSongs and refreshSongs are the view callbacks that fill and redraw the list. Row taps add a
 * song through the selected-music bar or remove it and post the bar's list as a MultiRoomPlaylist
 * event. A SelectedEvent closes the fragment.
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
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 多设备在线 指定歌单添加歌曲
 */
@FragmentId(id = 378486955)
public class MultiRoomPlayListFragment extends DelegateFragment implements PlaylistContract.PlaylistView {

    private DarkLoadingLayout loadingLayout;
    private DarkLoadFailureView1 loadFailureView;
    private View emptyView;
    private RecyclerView recyclerView;
    private LoadInfo loadInfo;
    private MultiRoomSelectedMusicBar selectedMusicBar;
    private SongListAdapter adapter;
    /**
     * Set in onCreate; onCreateView and onActivityCreated read it, so they rely on onCreate having
     * run first.
     */
    private PlaylistContract.PlaylistPresenter presenter;

    @Override
    public void setPresenter(PlaylistContract.PlaylistPresenter presenter) {
        // Goes through the same single assignment as onCreate; a later call replaces the presenter
        // built there.
        attachPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault()
                .register(this);
        // A missing id reads as 0 and a missing name or selection as null; these values are passed
        // to the presenter as they are.
        int playlistId = getArguments().getInt("arg_play_list_id");
        String playlistName = getArguments().getString("arg_play_list_name");
        ArrayList<KGMusic> selectedSongs = getArguments().getParcelableArrayList("selected_music");
        MultiRoomSongPresenter presenter = new MultiRoomSongPresenter(this, playlistId, playlistName, selectedSongs);
        attachPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ctc, container, false);
        selectedMusicBar = (MultiRoomSelectedMusicBar) rootView.findViewById(R.id.msr);
        loadingLayout = (DarkLoadingLayout) rootView.findViewById(R.id.c75);
        loadFailureView = (DarkLoadFailureView1) rootView.findViewById(R.id.d5u);
        emptyView = rootView.findViewById(R.id.a8s);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.c39);
        loadFailureView.setOnClickListener(new View.OnClickListener() {

            public void onRetry(View v) {
                loadData();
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
        // The bar starts from the presenter's selection rather than from the arguments directly.
        selectedMusicBar.setSelectedMusic(presenter.getSelectedSongs());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setTitleBarColor(getContext().getResources().getColor(R.color.a44));
        // The title comes from the presenter, which holds the name read in onCreate.
        getTitleDelegate().setTitle((CharSequence) presenter.getPlaylistName());
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Used both for the first load and by the retry click; each call takes a new loading token
     * before the presenter starts.
     */
    private void loadData() {
        showLoading();
        presenter.start();
    }

    private void showLoading() {
        loadInfo = LoadingHelper.showLoading(loadingLayout, loadFailureView);
    }

    private void showList() {
        LoadingHelper.showView(loadingLayout, loadInfo, recyclerView);
    }

    private void showEmpty() {
        LoadingHelper.showView(loadingLayout, loadInfo, emptyView);
    }

    @Override
    public void showSongs(List<SongListAdapter.SongItem2> models) {
        if (models == null || models.isEmpty()) {
            showEmpty();
            return;
        }
        showList();
        adapter = new SongListAdapter(models, itemClickListener, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refreshSongs() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike refreshSongs, this does not check for null; it is reached from row taps, which need
     * an existing adapter.
     */
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    public void attachPresenter(PlaylistContract.PlaylistPresenter presenter) {
        this.presenter = presenter;
    }

    public void onEventMainThread(MultiRoomSelectedMusicBar.SelectedEvent event) {
        finish();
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


    /**
     * Same toggle as the list's other screens. Adding waits for the bar's result and redraws the
     * row; removing updates the item, the bar and the row at once, then posts the bar's list.
     */
    private SongListAdapter.OnItemClickListener itemClickListener = new SongListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(SongListAdapter.SongItem2 model, int position) {
            if (!model.isSelected()) {
                selectedMusicBar.addMusic(model, position, new MultiRoomSelectedMusicBar.OnSelectCallback() {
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
                        refreshItem(position);
                        long audioId = model.getMusic().getAudioId();
                        // svar1 is "成功" on success and "失败-付费歌曲" on failure; svar2 is the audio id
                        // in decimal.
                        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_16045).setSvar1(isSuccess ? "成功" : "失败-" + "付费歌曲").setSvar2(String.valueOf(audioId)));
                    }
                });
            } else {
                model.setSelected(false);
                selectedMusicBar.removeMusic(model.getMusic());
                refreshItem(position);
                EventBus.getDefault().post(new MultiRoomPlaylist(selectedMusicBar.getMusicsList()));
            }
        }
    };
}
