/*
 * Shows the audio-identify music history as a song list with a fixed item menu and a confirmation
 * dialog for deleting. HistoryMusicPresenter loads the records off the main thread and calls back
 * showHistory, then calls updateHistory after each confirmed removal; both switch between the list
 * and an empty-state message. A broadcast receiver is registered in onActivityCreated and
 * unregistered in onDestroyView. When the VIP state changes, it adds a pending search-play item to
 * the cloud if that item came from this page. The views are looked up in onViewCreated, which the
 * fragment lifecycle runs before onActivityCreated starts the load.
 */
package com.zaltatro.android.audioidentify.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.SongListMenu;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.statistics.kpi.QueryResponse;

import java.util.ArrayList;

@FragmentId(id = 667257411)
public class AudioIdentifyHistoryMusicFragment extends AudioIdentifyHistoryBaseFragment implements HistoryView {
    protected UIKitSongListView songListView;
    private TextView emptyText;
    private View emptyView;

    /**
     * Built from this instance's identity hash, so each fragment passes its own value to the cloud
     * playlist call.
     */
    private final String tag = String.valueOf(hashCode());
    private HistoryPresenter presenter;

    /**
     * Only the VIP state change action is handled; any other action that reaches this receiver is
     * ignored.
     */
    private BroadcastReceiver vipStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            if ("com.zaltatro.android.action.vip_state_change".equals(intent.getAction())) {
                Initiator initiator = Initiator.create(getPageKey());
                SearchPlayManager.SearchPlayItem currentPlayInfo = SearchPlayManager.getInstance().getPendingItem();
                // Nothing is pending, so there is nothing to add.
                if (currentPlayInfo == null) return;

                // The pending item records the page class that started it; only an item from this
                // fragment class is handled, and an item from any other page stays pending.
                if (currentPlayInfo.getPageClassName().equals(AudioIdentifyHistoryMusicFragment.this.getClass().getName())) {
                    ActionCallback actionCallback = new ActionCallback() {
                        @Override
                        public void onAction() {
                        }
                    };
                    // Adds the pending item's data to the cloud with -1L as the fourth argument
                    // and a callback that does nothing, tagged with this instance's tag.
                    CloudPlaylistManager2.getInstance().addToCloud(getContext(), initiator, currentPlayInfo.getData(), -1L, actionCallback, tag);
                    // Clearing the pending item keeps a later VIP broadcast from adding it a
                    // second time.
                    SearchPlayManager.getInstance().clearPendingItem();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.dr, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created here, after onViewCreated has already found the views it will
        // call back into.
        presenter = new HistoryMusicPresenter(this);

        enableRxLifeDelegate();
        registerReceiver();

        // Loading is asynchronous; the list appears only when showHistory is called on the main
        // thread.
        presenter.load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        songListView = (UIKitSongListView) findViewById(com.zaltatro.android.remix.R.id.eix);

        songListView.setFragment(this);
        songListView.setMenu(buildMenu());
        // A row's item action removes it only after the confirmation dialog in deleteItem.
        songListView.handleEvent(new SongListCallbacks.ItemActionListener() {
            @Override
            public void onItemAction(KGMusic item, int position, BatchDialog dialog) {
                deleteItem(position);
            }
        });

        songListView.handleEvent(new SongListCallbacks.CheckedListener() {
            @Override
            public void onCheckedChanged(int checkedCount, SparseArray<KGMusic> array) {
                // Any change in the checked set reports one statistics event; the count and
                // checked items are not used.
                QueryResponse response = new QueryResponse(getActivity(), 25);
                StatisticsManager.onEvent(response);
            }
        });

        songListView.setEditMode(0);

        // The empty-state container and its text are toggled by showEmpty together with the song
        // list.
        emptyView = getView().findViewById(com.zaltatro.common.R.id.common_empty);
        emptyText = (TextView) getView().findViewById(com.zaltatro.android.remix.R.id.dhz);
        emptyText.setTextColor(Color.parseColor("#777777"));
        emptyText.setText(getString(com.zaltatro.common.R.string.audio_identify_no_history));

    }

    private Menu buildMenu() {
        return SongListMenu.create()
                .addMenuItem(com.zaltatro.android.remix.R.id.czj)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz4)
                .addMenuItem(com.zaltatro.android.remix.R.id.cyz)
                .addMenuItem(com.zaltatro.android.remix.R.id.czr)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz8)
                .addMenuItem(com.zaltatro.android.remix.R.id.cza)
                .addMenuItem(com.zaltatro.android.remix.R.id.cz3)
                .addMenuItem(com.zaltatro.android.remix.R.id.czp)
                .getMenu();
    }

    /**
     * The song name is read from the list view's data at the position. On confirm, the same
     * position goes to the presenter, which indexes its own music list from the same load. E.g.,
     * row 2 shows item 2's name and calls presenter.remove(2); cancel does nothing.
     */
    @Override
    public void deleteItem(final int position) {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitle("删除音乐");
        dialog.setMessage("你确定删除歌曲 '" + songListView.getData().get(position).getSongName() + "'?");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                presenter.remove(position);
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }
        });
        dialog.show();
    }

    @Override
    public int getThisPage() {
        return 11;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onActivityCreated, so no VIP broadcast reaches a fragment
        // whose views are gone.
        BroadcastHelper.unregister(vipStateReceiver);
        // The null check covers a view destroyed before onActivityCreated created the presenter;
        // destroy detaches this view so pending loads or removals no longer call back.
        if (presenter != null) presenter.destroy();
    }

    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.zaltatro.android.action.vip_state_change");
        BroadcastHelper.register(vipStateReceiver, mFilter);
    }

    /**
     * Shows either the song list or the empty view with its text, never both; e.g. isEmpty true
     * hides the list and shows the message.
     */
    protected void showEmpty(boolean isEmpty) {
        songListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the music list is displayed and the wrapper list is unused here; a null or empty list
     * is still set, then the empty state is shown.
     */
    @Override
    public void showHistory(ArrayList<MusicWrapper> wrapper, ArrayList<KGMusic> music) {
        songListView.setData(music);
        showEmpty(music == null || music.size() == 0);
    }

    /**
     * Unlike showHistory, a null or empty list leaves the list view's data unchanged and only
     * hides it behind the empty state.
     */
    @Override
    public void updateHistory(ArrayList<KGMusic> music) {
        if (music != null && music.size() != 0) {
            showEmpty(false);
            songListView.setData(music);
        } else showEmpty(true);
    }
}
