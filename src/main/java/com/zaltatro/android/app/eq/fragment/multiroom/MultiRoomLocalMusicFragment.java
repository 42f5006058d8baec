/*
 * Lists the user's local songs so they can be picked for multi-device playback, and keeps the
 * picks in a selected-music bar. After the activity is created, the songs are read from
 * LocalMusicDao on an IO thread and delivered on the main thread. Each song becomes an unselected
 * list item, and the list, its count and a tab-count event are published before a fee check
 * starts. Tapping a row either asks the bar to add the song or removes it from the bar. A removal
 * is broadcast as a MultiRoomPlaylist event, and events of that type also come back here to sync
 * the bar, between registration in onCreate and unregistration in onDestroy.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.widget.DarkLoadingLayout;
import com.zaltatro.android.app.eq.widget.MultiRoomSelectedMusicBar;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 多设备在线 添加歌曲 本地歌曲
 */
@FragmentId(id = 944277319)
public class MultiRoomLocalMusicFragment extends DelegateFragment {

    /**
     * Only one of the loading, empty and content views is meant to show at a time; each show
     * method hides the loading layout and reveals one view, but never hides the other.
     */
    private DarkLoadingLayout loadingLayout;
    private View emptyView;
    private RecyclerView recyclerView;
    private MultiRoomSelectedMusicBar selectedMusicBar;
    private View contentView;
    /**
     * Stays null until the load delivers a non-empty list, which is why refreshItem checks it.
     */
    private SongListAdapter adapter;
    private TextView countView;

    private SongListAdapter.OnItemClickListener itemClickListener = new SongListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(SongListAdapter.SongItem2 item, int position) {
            // Adding is left to the bar, which gets the item and position and reports back through
            // the callback; the callback wraps the work with the progress dialog.
            if (!item.isSelected()) {
                selectedMusicBar.addMusic(item, position, new MultiRoomSelectedMusicBar.OnSelectCallback() {
                    @Override
                    public void onStart() {
                        setProgressVisible(true);
                    }

                    @Override
                    public void onResult(int opType, boolean isSuccess, String remark) {
                        // The dialog is dismissed before anything else, so it closes on success
                        // and on failure alike.
                        setProgressVisible(false);
                        // 付费歌曲
                        if (!isSuccess) {
                            ToastUtils.show(getContext(), remark);
                        }
                        // 刷新列表
                        refreshItem(position);
                        long audioId = item.getMusic().getAudioId();
                        // svar1 is "成功" on success; on failure the concatenation binds inside the
                        // false branch, giving "失败-付费歌曲". svar2 is the audio id in decimal, e.g.
                        // 123 becomes "123".
                        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.EVENT_16045).setSvar1(isSuccess ? "成功" : "失败-" + "付费歌曲").setSvar2(String.valueOf(audioId)));
                    }
                });
            } else {
                // Deselecting is done here directly: the item, the bar and the row are updated,
                // then the bar's whole list is posted so subscribers can resync. This fragment is
                // itself a subscriber, so it gets the event back and reapplies the same list to
                // the bar.
                item.setSelected(false);
                selectedMusicBar.removeMusic(item.getMusic());
                refreshItem(position);
                EventBus.getDefault().post(new MultiRoomPlaylist(selectedMusicBar.getMusicsList()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must be matched by the unregister in onDestroy so the bus stops delivering
        // to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ct_, container, false);
        selectedMusicBar = (MultiRoomSelectedMusicBar) rootView.findViewById(R.id.msr);
        loadingLayout = (DarkLoadingLayout) rootView.findViewById(R.id.c75);
        emptyView = rootView.findViewById(R.id.a8s);
        contentView = rootView.findViewById(R.id.a1c);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.c39);
        countView = (TextView) rootView.findViewById(R.id.mu5);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableRxLifeDelegate();
        initDelegates();
        showLoading();
        // Emits one list and completes. bindUntilEvent ties the subscription to the DESTROY event,
        // so results that arrive late do not touch the views of a destroyed fragment.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<LocalMusic>>() {
            @Override
            public void call(rx.Subscriber<? super List<LocalMusic>> sub) {
                sub.onNext(LocalMusicDao.getUserAddAudioFromKGSongsSortedByFileName(3));
                sub.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new rx.functions.Action1<List<LocalMusic>>() {
                    @Override
                    public void call(List<LocalMusic> localMusics) {
                        // A null or empty result shows the empty view and leaves the adapter null.
                        if (localMusics == null || localMusics.isEmpty()) {
                            showEmpty();
                            return;
                        }
                        showContent();
                        ArrayList<SongListAdapter.SongItem2> models = new ArrayList<>();
                        int size = localMusics.size();
                        for (int i = 0; i < size; i++) {
                            LocalMusic lm = localMusics.get(i);
                            // Each LocalMusic is converted to a KGMusic, and its file info is
                            // copied over. Every item starts unselected, whatever the bar already
                            // holds.
                            KGMusic km = KGMusic.fromLocalMusic(lm);
                            km.setFileInfo(lm.getFileInfo());
                            models.add(new SongListAdapter.SongItem2(km, false));
                        }
                        adapter = new SongListAdapter(models, itemClickListener, true);
                        recyclerView.setAdapter(adapter);
                        // For example, 12 songs give the text "共12首".
                        countView.setText("共" + localMusics.size() + "首");
                        // 统计数量
                        EventBus.getDefault().post(new MultiRoomAddMusicFragment.TabCountEvent(0, localMusics.size()));
                        // The fee check runs over the raw local list. The adapter is already set
                        // at this point, so the listener can redraw the whole list without a null
                        // check.
                        FeesManager.getInstance().createRequest(localMusics).setListener(new com.zaltatro.framework.musicfees.feesmgr.FeeCallbacks.ResultListener() {
                            @Override
                            public void onFeesResolved(List<com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo> feesModels) {
                                adapter.notifyDataSetChanged();
                            }
                        }).start();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure during the load or the mapping falls back to the empty view.
                        showEmpty();
                    }
                });
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Redraws one row after a selection change; does nothing before the list has loaded.
     */
    private void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }


    public void setProgressVisible(boolean visible) {
        if (visible) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    // 同步已选歌曲
    public void onEventMainThread(MultiRoomPlaylist mp) {
        ArrayList<KGMusic> musics = mp.getMusics();
        selectedMusicBar.setSelectedMusic(musics);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
