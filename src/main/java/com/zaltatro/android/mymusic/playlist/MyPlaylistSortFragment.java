/*
 * Shows the user's self-built playlists (type 1) or collected playlists (other types) in a
 * permanent edit mode, where they can be reordered by drag and deleted in batches. loadPlaylists
 * reads the lists on an IO thread, sorts them by their share-count value and renumbers it, then
 * hands them to PlaylistAdapter5. SortItemTouchCallback forwards drags to onItemMove, which swaps
 * the two items' share-count values, the data entries and the selected positions kept in
 * EnvManager; onItemDropped then marks the order as changed. On exit a changed order goes either
 * to cloud sync or to the local DAO. Deletion runs collectSelection, deleteSelectedPlaylists and a
 * confirmation dialog, and broadcasts trigger either a full reload or a song-count refresh.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.mymusic.playlist.postrecord.widget.CCSkinRoundedTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistSortThread;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncDispatcher;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的歌单排序
 */

@FragmentId(id = 956186076)
public class MyPlaylistSortFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Read from the "playlist_type" argument, default 1. It picks the title, the DAO query type (1
     * maps to 0, anything else to 1) and the renumbering base (3 or 1), and gates the restore
     * header and the post button.
     */
    private int playlistType;
    /**
     * Created in onViewCreated before any data has arrived; the load callback fills it through
     * setData.
     */
    private PlaylistAdapter5 adapter;
    /**
     * Started either by long press, when SortItemTouchCallback allows it, or directly through
     * adapterListener when the adapter reports a holder touch.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * showContentView, showEmptyView and showListView switch these views together; the save button
     * is visible only in the list state.
     */
    private View contentLayout;
    private View emptyLayout;
    private View saveButton;
    private View restoreView;
    private View loadingLayout;
    /**
     * Runs on the main looper; onDestroyView removes all of its pending callbacks and messages.
     */
    private Handler mainHandler;

    private View editModeBar;
    /**
     * updateSelectionState checks this box when the selected count equals the number of items in
     * the adapter.
     */
    private CheckBox selectAllBox;
    private TextView selectedCountText;

    /**
     * Replaced by each loadPlaylists result; a confirmed deletion removes the deleted items from
     * this list and from the adapter's list.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Built lazily on the first showSaveDialog call and reused after that, so its listener is set
     * only once.
     */
    private MessageDialog saveDialog;
    /**
     * Each of the three subscriptions is cancelled before its operation starts again and again in
     * onDestroyView, so only one run of each is active at a time.
     */
    private Subscription loadSubscription;
    private Subscription refreshSubscription;

    /**
     * Set to true only in onItemDropped when a drag ends at a position other than where it
     * started. Back navigation and saveAndExit use it to decide whether to prompt for or perform a
     * save.
     */
    private boolean isSortChanged = false;
    /**
     * True between ACTION_DOWN and ACTION_UP on the restore header; while it is true
     * SortItemTouchCallback turns off long-press drag.
     */
    private boolean isDragging;
    /**
     * Reset at the start of each load, set on the IO thread when any loaded playlist has a
     * non-zero pub type, and also written by checkPostPlaylists; setupPostButton shows or hides
     * the post layout from it.
     */
    private boolean hasPostPlaylist;

    private CCSkinRoundedTextView postButton;
    private FrameLayout postLayout;
    private Subscription deleteSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup and all wiring happen in onViewCreated.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.av1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.playlistType = getArguments().getInt("playlist_type", 1);
        // A SafeHandler bound to the main looper rather than the calling thread.
        mainHandler = new SafeHandler(Looper.getMainLooper());
        initViews(view);
        // Registered before the first load starts and unregistered in onDestroyView.
        registerReceiver();
        enableTitleDelegate();

        // The recycler delegate needs a callback, but on this screen taps do nothing and long
        // clicks return false, which leaves long press free for ItemTouchHelper dragging.
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View view) {
            }

            @Override
            public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // After either delete outcome the selection count and delete button are refreshed, with
        // isInit false so the button dims when nothing is left selected.
        enableRecyclerEditModeDelegate(new RecyclerEditModeDelegate.SimpleEditModeListener() {
            @Override
            public void onDeleteFinished(boolean isSoloDelete) {
                updateSelectionState(false);
            }

            @Override
            public void onDeleteMessage(String toastMsg) {
                updateSelectionState(false);
            }

            @Override
            public void onEnterEditMode() {
            }

            @Override
            public void onExitEditMode() {
            }
        });
        getRecyclerEditModeDelegate().setOnDeleteClickListener(new RecyclerEditModeDelegate.EditModeCallback() {
            @Override
            public void onDeleteClick() {
                // collectSelection returns null when nothing is selected, and deletePlaylists then
                // returns quietly without a toast.
                SortSelection selection = collectSelection();
                deletePlaylists(selection);
            }
        });
        // Runs after all three delegates are enabled, so the title, recycler and edit-mode
        // delegates exist for the calls below.
        initDelegates();
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setTitle((CharSequence) (playlistType == 1 ?
                "管理自建歌单" : "管理收藏列表"));
        // Attached only after initDelegates, because the recycler view comes from the recycler
        // delegate.
        itemTouchHelper = new ItemTouchHelper(new SortItemTouchCallback(this));
        itemTouchHelper.attachToRecyclerView(getRecyclerViewDelegate().getRecyclerView());
        adapter = new PlaylistAdapter5(this, playlists, adapterListener);
        // The content state is shown at once; loadPlaylists is asynchronous, so setAdapter below
        // runs before any data arrives.
        showContentView();
        loadPlaylists();
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().notifyAdapter(adapter);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // The save prompt needs a changed order and at least two items; with zero or one
                // item the screen just closes.
                if (isSortChanged && adapter != null && adapter.getCount() >= 2) {
                    showSaveDialog();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * A null selection means no positions were selected; the toast appears only when a selection
     * exists but yields no playlists.
     */
    private void deletePlaylists(SortSelection selection) {
        if (selection == null) {
            return;
        }
        final ArrayList<Playlist> selected = selection.getPlaylists();
        if (selected != null && !selected.isEmpty()) {
            deleteSelectedPlaylists(selection);
        } else {
            ToastUtils.showToast(getContext(), "请勾选所要删除的歌单");
        }
    }

    /**
     * Works in two stages. On an IO thread it gathers the local file ids of songs in the selected
     * playlists. On the main thread it builds the dialog texts and hands them to
     * deleteLocalAudioByFileId, whose BatchDialog.onConfirm deletes the playlists and updates the
     * list. An earlier deletion that has not finished is cancelled first.
     */
    private void deleteSelectedPlaylists(final SortSelection selection) {
        final ArrayList<Playlist> selected = selection.getPlaylists();
        if (selected == null || selected.isEmpty()) {
            return;
        }
        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
        showProgressDialog();
        // The emitted string is ignored; observeOn(Schedulers.io()) only moves the map step off
        // the main thread.
        deleteSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, long[]>() {
            @Override
            public long[] call(String lid) {
                ArrayList<KGSong> deleteSongs = new ArrayList<>();
                for (Playlist playlist : selected) {
                    List<CloudMusicItem> music_info = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), getSourcePath());
                    for (CloudMusicItem cm : music_info) {
                        if (cm == null) {
                            continue;
                        }
                        // Each song carries a single identity key: the mix id when positive,
                        // otherwise the item's own hash, otherwise the hash of its nested music.
                        // Items with none of these are skipped.
                        KGSong song = new KGSong("");
                        long mixId = cm.getMixId();
                        // For example, an item with mix id 123 is added with only that mix id, and
                        // its hashes are not read.
                        if (mixId > 0) {
                            song.setMixId(mixId);
                            deleteSongs.add(song);
                            continue;
                        }
                        if (TextUtils.isEmpty(cm.getHash())) {
                            if (cm.getMusic() != null
                                    && !TextUtils.isEmpty(cm.getMusic().getHash())) {
                                song.setHash(cm.getMusic()
                                        .getHash());
                                deleteSongs.add(song);
                            }
                        } else {
                            song.setHash(cm.getHash());
                            deleteSongs.add(song);
                        }
                    }
                }
                // Looks up local files that match the collected songs; only files with a positive
                // file id are offered for deletion.
                ArrayList<LocalMusic> lms = LocalMusicDao
                        .getSameMusicListInSongs(deleteSongs);
                ArrayList<Long> fids = new ArrayList<Long>();
                for (LocalMusic lm : lms) {
                    if (lm != null && lm.getFileId() > 0) {
                        lm.setSourcePath(getSourcePath());
                        fids.add((long) lm.getFileId());
                    }
                }
                // 记录将被删除的本地歌曲
                CommonStats.getInstance().putParcelables(10057, (Parcelable[]) lms.toArray(new LocalMusic[lms.size()]));
                // Copies the boxed ids into a primitive array, for example [5, 9] becomes
                // long[]{5, 9}, which is the form deleteLocalAudioByFileId takes.
                long[] fids_arr = new long[fids.size()];
                for (int i = 0; i < fids.size(); i++) {
                    fids_arr[i] = fids.get(i);
                }
                return fids_arr;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<long[]>() {
            @Override
            public void call(long[] fids_arr) {
                // The progress dialog is dismissed before the confirmation dialog opens, and shown
                // again by nothing until onConfirm ends.
                dismissProgressDialog();
                Bundle bundle = new Bundle();
                // These extras travel in the intent handed to the delete dialog, giving it the
                // secondary text colour and a gravity value.
                bundle.putInt("second_text_color", SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
                bundle.putInt("second_text_gravity", 1);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                int deleteCount = selected.size();
                // For one playlist the title is "删除歌单"; for three it is "确认删除3个歌单？", the same text
                // as the message.
                String delTitle = deleteCount == 1 ? "删除歌单" : "确认删除" + deleteCount + "个歌单？";
                String delMessage = "确认删除" + deleteCount + "个歌单？";
                int cloudCount = selection.getCloudCount();
                int privateCount = selection.getPrivateCount();
                int postCount = selection.getPostCount();
                // The counts are non-zero only for type 1 lists with a positive pub type. With
                // none counted the title is reset. A single counted playlist gets the
                // post-specific line through fillDeleteIntent. For several, the message uses the
                // summed count, for example cloud 1, private 0 and post 2 format the resource with
                // 3.
                if (cloudCount == 0 && privateCount == 0 && postCount == 0) {
                    delTitle = "删除歌单";
                } else if (selected.size() == 1) {
                    String postLine = KGCommonApplication.getContext().getResources()
                            .getString(com.zaltatro.common.R.string.kg_delete_post_playlist_line);
                    PlaylistActions.fillDeleteIntent(selected.get(0), intent, delMessage, postLine, "", true, 0L);
                    delTitle = "确认删除投稿歌单?";
                } else {
                    delMessage = getString(com.zaltatro.common.R.string.kg_delete_multi_post_playlist,
                            postCount + cloudCount + privateCount);
                }
                // The dialog offers the checkbox "同时删除已下载的本地文件" next to the file ids; the code
                // below runs only after the user confirms, and cancelling does nothing.
                KGSystemUtil.deleteLocalAudioByFileId(getContext(), fids_arr, 14, delTitle, delMessage, "同时删除已下载的本地文件", intent, new BatchDialog() {
                    @Override
                    public void onConfirm(Intent intent) {
                        // 歌单统计
                        ArrayList<Integer> ids = new ArrayList<>();
                        // One trace model is built per deleted playlist and passed along with the
                        // deletion call.
                        ArrayList<CloudFavTraceModel> listStatItems = new ArrayList<>();
                        for (Playlist playlist : selected) {
                            ids.add(playlist.getListId());
                            String srcModule = playlistType == 1 ? "自建歌单" : "收藏歌单";
                            CloudFavTraceModel model = null;
                            // Source 2 is traced as "专辑" with the type flag as album name. Other
                            // sources are traced as "歌单", and only a positive type flag adds the
                            // playlist name and the global id as source page.
                            if (playlist.getSource() == 2) {
                                model = CloudFavTraceModel.create(srcModule, getSourcePath(), "专辑",
                                        DownloadTraceTypes.EasyTraceSourceType.ALl, playlist.getSongCount(),
                                        "歌单底栏横条");
                                model.setAlbumName(String.valueOf(playlist.getTypeFlag()));
                            } else {
                                model = CloudFavTraceModel.create(srcModule, getSourcePath(), "歌单",
                                        DownloadTraceTypes.EasyTraceSourceType.ALl, playlist.getSongCount(),
                                        "歌单底栏横条");
                                int typeFlag = playlist.getTypeFlag();
                                if (typeFlag > 0) {
                                    model.setPlaylistName(String.valueOf(typeFlag));
                                    model.setSourcePage(playlist.getGlobalId());
                                }
                            }
                            model.setArtist(playlist.getListName());
                            model.setTag(String.valueOf(playlist.getFavoriteCount()));
                            listStatItems.add(model);
                        }
                        Initiator initiator = Initiator.create(getPageKey());
                        // The return value controls only the local list update; the
                        // recent-playlist entries below are removed whether or not this call
                        // succeeds.
                        boolean isSuccess = CloudPlaylistManager.getInstance().deletePlaylists(getContext(), initiator, selected,
                                2, listStatItems);
                        RecentPlaylistManager.deletePlaylistsByIds(ids);
                        if (isSuccess) {
                            // On success the deleted items leave the fragment list and the shared
                            // selection is cleared before the view state is picked, so
                            // updateSelectionState then reports zero selected.
                            playlists.removeAll(selected);

                            EnvManager.clearSelectedList();

                            if (playlists.isEmpty()) {
                                showEmptyView();
                            } else {
                                showListView();
                                if (adapter != null) {
                                    if (adapter.getDatas() != null) {
                                        // The adapter's data list is pruned separately before
                                        // notifying, so the rows disappear without a reload.
                                        adapter.getDatas().removeAll(selected);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            updateSelectionState(false);
                        }
                        // The post button is re-evaluated after every confirmed deletion, because
                        // a deleted playlist may have been the last posted one.
                        dismissProgressDialog();
                        checkPostPlaylists();
                    }

                    @Override
                    public void onCancel(Intent intent) {
                    }
                }, false);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failure in the file lookup only closes the progress dialog and prints the
                // trace; no dialog or toast follows.
                dismissProgressDialog();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Applies only to type 1. It asks the DAO on an IO thread whether any type 2 playlist exists,
     * then stores the answer and updates the post button on the main thread.
     */
    private void checkPostPlaylists() {
        if (playlistType != 1) {
            return;
        }
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        List<Playlist> postPlaylists = KGPlayListDao.getPlaylistsByType(2, 0);
                        return postPlaylists != null && postPlaylists.size() > 0;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasPostList) {
                        hasPostPlaylist = hasPostList;
                        setupPostButton();
                    }
                });

    }

    /**
     * Lets the adapter start a drag as soon as a holder is touched, without waiting for the long
     * press that SortItemTouchCallback would otherwise need.
     */
    private PlaylistAdapter5.ViewHolderTouchListener adapterListener = new PlaylistAdapter5.ViewHolderTouchListener() {
        @Override
        public void onViewHolderTouch(PlaylistAdapter5.PlaylistViewHolder newHolder) {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(newHolder);
            }
        }
    };

    private void showContentView() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    /**
     * Leaving edit mode here matters because turnToEditMode entered it against an adapter that now
     * has no rows.
     */
    private void showEmptyView() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        getRecyclerEditModeDelegate().exitEditMode();
    }

    private void showListView() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the data indexes held in EnvManager into playlists and counts them by publish status;
     * these are indexes into the adapter's data, not adapter positions, so the header is not
     * counted. Returns null when the adapter is empty or nothing is selected.
     */
    private SortSelection collectSelection() {
        int[] selectedP = EnvManager.getSelectedPositions();

        if (adapter == null || adapter.getCount() <= 0 || selectedP == null
                || selectedP.length <= 0) {
            return null;
        }
        SortSelection sel = new SortSelection();
        ArrayList<Playlist> selPlaylist = new ArrayList<Playlist>();
        int cloudCnt = 0, privateCnt = 0, postCnt = 0;
        for (int i = 0; i < selectedP.length; i++) {
            Playlist pl = adapter.getDatas().get(selectedP[i]);
            if (adapter.getDatas() == null || pl == null) {
                continue;
            }
            if (DebugLog.isLoggable()) {
                DebugLog.d("PlaylistSortLog", "delete name :" + pl.getListName() + "-----position :" + selectedP[i]);
            }
            // Only type 1 lists with a positive pub type are counted: status 1 is cloud, 0 is
            // private and 2 is post, and other statuses are left uncounted. Every non-null
            // playlist is still added. For example positions {0, 2}, where item 0 has pub type 1
            // and status 2 and item 2 has pub type 0, give post count 1 and both playlists.
            if (playlistType == 1 && pl.getPubType() > 0) {
                if (pl.getPubStatus() == 1) {
                    cloudCnt++;
                } else if (pl.getPubStatus() == 0) {
                    privateCnt++;
                } else if (pl.getPubStatus() == 2) {
                    postCnt++;
                }
            }

            selPlaylist.add(pl);
        }
        sel.setCloudCount(cloudCnt);
        sel.setPrivateCount(privateCnt);

        sel.setPostCount(postCnt);
        sel.setPlaylists(selPlaylist);
        return sel;
    }

    /**
     * The count comes from EnvManager's selected-id list and the total from the adapter data. The
     * delete layout in the activity status widget is enabled and fully opaque when isInit is true
     * or something is selected, and dimmed to 0.3 otherwise. onDestroyView passes true so the
     * button is left enabled after this screen.
     */
    private void updateSelectionState(boolean isInit) {
        int selectedCount = EnvManager.getSelectedIdsList().size();
        boolean isSelectedAll = selectedCount == adapter.getDatas().size();
        selectAllBox.setChecked(isSelectedAll);
        selectedCountText.setText(getContext().getString(
                com.zaltatro.common.R.string.cloud_playlist_edit_selected_count, selectedCount,
                adapter.getDatas().size()));
        LinearLayout deleteButton = ((MediaActivity) getActivity()).getStatusWidget().getDeleteLayout();
        if (deleteButton != null) {
            deleteButton.setEnabled(isInit || selectedCount > 0);
            deleteButton.setAlpha(isInit || selectedCount > 0 ? 1.0f : 0.3f);
        }
    }

    /**
     * Save, login, logout and cover-update actions lead to a full reload; the download, cache and
     * cache-clear actions only refresh song counts (see playlistReceiver).
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
        BroadcastHelper.registerReceiver(playlistReceiver, filter);
    }

    /**
     * The three download and cache actions keep the current order and only refresh counts through
     * reloadPlaylists. Any other action reloads from the database and re-sorts, which replaces the
     * list and its current order.
     */
    private BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                reloadPlaylists();
            } else {
                loadPlaylists();
            }
        }
    };

    /**
     * Reads, sorts and renumbers the playlists on an IO thread, then on the main thread installs
     * them into the adapter, adds the restore header once, enters edit mode and refreshes the
     * selection and post button. An empty or null result shows the empty state instead.
     */
    private void loadPlaylists() {
        hasPostPlaylist = false;
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = Observable.just("").observeOn(Schedulers.io()).map(new
                Func1<String, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(String lid) {
                        // The second query argument is 2 when a valid user is logged in and 1
                        // otherwise.
                        int pType = playlistType == 1 ? 0 : 1;
                        ArrayList<Playlist> datas = KGPlayListDao.getPlaylists(pType, UserPrefs.hasValidUser() ? 2 : 1, true, false);
                        // 按排序值升序，排序值相同时 getFavoriteCount 大的在前
                        Collections.sort(datas, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareFunc((Playlist) o1, (Playlist) o2);
                            }

                            // For example A (share 2, favorites 5), B (share 2, favorites 9) and C
                            // (share 1) sort as C, B, A; equal pairs compare as 0 and keep their
                            // order because Collections.sort is stable.
                            public int compareFunc(Playlist p1, Playlist p2) {
                                if (p1.getShareCount() > p2.getShareCount()) {
                                    return 1;
                                } else if (p1.getShareCount() < p2.getShareCount()) {
                                    return -1;
                                }
                                if (p1.getFavoriteCount() > p2.getFavoriteCount()) {
                                    return -1;
                                } else if (p1.getFavoriteCount() < p2.getFavoriteCount())

                                    return 1;
                                return 0;
                            }
                        });

                        // 重新编号排序值，自建歌单从 3 开始
                        int favBase = playlistType == 1 ? 3 : 1;
                        // Overwrites each share-count value with its list index plus the base, so
                        // four self-built lists get 3, 4, 5 and 6 whatever gaps or duplicates they
                        // had. onItemMove depends on these values being consecutive in list order
                        // when it swaps them.
                        for (int i = datas.size() - 1; i >= 0; --i) {
                            Playlist temp = datas.get(i);
                            if (DebugLog.DEBUG) {
                                DebugLog.logInfo("sort_cloud", "sort: " + temp.getListName() + "  " + temp.getFavoriteCount()
                                        + "  " + (favBase + i));
                            }
                            temp.setShareCount(favBase + i);
                            // This field is written on the IO thread and read by setupPostButton
                            // on the main thread after the result is delivered.
                            if (temp.getPubType() != 0) {
                                hasPostPlaylist = true;
                            }
                        }
                        // The IO step returns only after this call returns, so the result is
                        // delivered no earlier than that.
                        waitForFragmentFirstStart();
                        return datas;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Playlist>>() {
            @Override
            public void call(ArrayList<Playlist> pl) {
                playlists = pl;
                if (playlists != null && !playlists.isEmpty()) {
                    showListView();
                    adapter.setData(playlists);
                    // The restore header is created only once and only for type 1; later reloads
                    // reuse it. Its presence is why onItemMove subtracts the header count.
                    if (restoreView == null) {
                        if (playlistType == 1) {
                            createRestoreView();
                            getRecyclerViewDelegate().addHeaderView(restoreView);
                        }
                    }
                    // Edit mode is entered only when this fragment is the current one;
                    // onFragmentResume enters it again on return.
                    if (getCurrentFragment() instanceof MyPlaylistSortFragment) {
                        turnToEditMode();
                    }// 编辑模式
                    updateSelectionState(false);
                    getRecyclerViewDelegate().notifyAdapter(adapter);
                    setupPostButton();
                } else {
                    showEmptyView();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Load errors are only printed, so the view stays in whatever state it was in.
                throwable.printStackTrace();
            }
        });
    }


    /**
     * Applies only to type 1. It looks the views up and restyles them on every call (10 dp corner,
     * 0.4 factor), shows the layout when hasPostPlaylist is set, and wires the click to the post
     * record page with "管理自建歌单" as the source.
     */
    private void setupPostButton() {
        if (playlistType != 1) {
            return;
        }
        postLayout = (FrameLayout) findViewById(com.zaltatro.android.remix.R.id.i8f);
        postButton = (CCSkinRoundedTextView) findViewById(com.zaltatro.android.remix.R.id.i8g);
        postButton.applyRoundedStyle(DisplayUtils.dipToPx(10.0F), 0.4f);
        if (hasPostPlaylist) {
            postLayout.setVisibility(View.VISIBLE);
        } else {
            postLayout.setVisibility(View.GONE);
        }

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tracking failure is swallowed so the navigation below still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openPostRecord(v);
            }

            public void openPostRecord(View v) {
                PostRecordHelper.openRecord(v, MyPlaylistSortFragment.this, "管理自建歌单");

            }
        });
    }

    /**
     * Builds the header row for type 1 lists and keeps it in restoreView. A click opens the
     * restore-playlist page with the source path plus "/恢复歌单". The touch listener only records
     * press state in isDragging.
     */
    private View createRestoreView() {
        restoreView = getLayoutInflater(null).inflate(com.zaltatro.android.remix.R.layout.av0, null);

        SkinBasicTransText tv_tips = (SkinBasicTransText) restoreView.findViewById(com.zaltatro.common.R.id.tv_tips);
        tv_tips.setPressTrans(true);

        restoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                openRestorePage(v);
            }


            public void openRestorePage(View v) {
                NavigationUtils.startResumePlaylistFragment(MyPlaylistSortFragment.this, "收藏",
                        getSourcePath() + "/恢复歌单");
            }
        });

        restoreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return handleRestoreTouch(v, event);
            }


            public boolean handleRestoreTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isDragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                }
                // Returning false leaves the event unconsumed, so the header's click listener
                // still fires on a tap.
                return false;
            }
        });
        return restoreView;
    }

    @Override
    public void onFragmentResume() {
        // Each resume enters edit mode again, so the screen returns to edit mode after a page
        // opened from here is closed.
        super.onFragmentResume();
        turnToEditMode();
    }

    /**
     * Clears the shared selection first, so that updateSelectionState(true) reports zero selected
     * while still leaving the shared delete button enabled. Then it unregisters the receiver,
     * drops handler messages and cancels all three subscriptions.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EnvManager.clearSelectedList();
        updateSelectionState(true);
        BroadcastHelper.unregisterReceiver(playlistReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same save-prompt rule as the title bar. Otherwise, in edit mode, it both
        // leaves edit mode and closes the screen, since this screen has no other mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSortChanged && adapter != null && adapter.getCount() >= 2) {
                showSaveDialog();
                return true;
            }
            if (getRecyclerEditModeDelegate() != null
                    && getRecyclerEditModeDelegate().isInEditMode()) {
                getRecyclerEditModeDelegate().exitEditMode();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saving runs saveAndExit; leaving dismisses the dialog and closes the screen, so the dragged
     * order is lost.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new MessageDialog(this.getContext());
            saveDialog.setTitleVisible(true);
            saveDialog.setTitle("保存排序");
            saveDialog.setMessage("是否保存已修改的排序？");
            saveDialog.setPositiveHint("保存");
            saveDialog.setNegativeHint("离开");
            saveDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    saveAndExit();
                }

                @Override
                public void onNegativeClick() {
                    saveDialog.dismiss();
                    finish();
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {
                }
            });
        }
        saveDialog.show();
    }

    /**
     * Configures the shared edit-mode delegate with type 29, this screen's source path and the
     * "title_key" argument before entering edit mode on the current adapter and recycler view.
     */
    @Override
    public void turnToEditMode() {
        getRecyclerEditModeDelegate().setEditModeType(29);
        getRecyclerEditModeDelegate().setSourcePath(getSourcePath());
        getRecyclerEditModeDelegate().setTitle(getArguments().getString
                ("title_key"));
        getRecyclerEditModeDelegate().enterEditMode(adapter,
                getRecyclerViewDelegate().getRecyclerView());
    }

    /**
     * Looks up the state views and edit bar, hides several edit-bar parts and the skin line, shows
     * the selected-count text and sends save clicks to onClick.
     */
    private void initViews(View view) {
        contentLayout = view.findViewById(com.zaltatro.android.remix.R.id.c6p);
        emptyLayout = view.findViewById(com.zaltatro.common.R.id.common_empty);
        loadingLayout = view.findViewById(com.zaltatro.android.remix.R.id.gdf);
        ((TextView) emptyLayout.findViewById(com.zaltatro.android.remix.R.id.dhz)).setText("没有可管理的歌单");
        saveButton = view.findViewById(com.zaltatro.android.remix.R.id.i8e);
        editModeBar = view.findViewById(com.zaltatro.android.remix.R.id.w_);
        selectAllBox = (CheckBox) view.findViewById(com.zaltatro.android.remix.R.id.gn);
        editModeBar.findViewById(com.zaltatro.android.remix.R.id.c3d).setVisibility(View.GONE);
        editModeBar.findViewById(com.zaltatro.android.remix.R.id.zu).setVisibility(View.GONE);
        selectedCountText = (TextView) editModeBar
                .findViewById(com.zaltatro.android.remix.R.id.fbi);
        selectedCountText.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        View editModeBarLine = editModeBar.findViewById(com.zaltatro.common.R.id.editmode_bar_skin_line);
        editModeBar.findViewById(com.zaltatro.android.remix.R.id.fbk).setVisibility(View.GONE);
        editModeBarLine.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        // Tracking errors are swallowed so the click is still handled.
        handleClick(v);
    }

    public void handleClick(View v) {
        int id = v.getId();
        // Only the save button is handled; it goes straight to saveAndExit without the
        // confirmation dialog.
        if (id == com.zaltatro.android.remix.R.id.i8e) {
            saveAndExit();
        }
    }

    /**
     * With no order change it just closes. With a change it saves and closes only when a network
     * is available; otherwise it neither saves nor closes.
     */
    private void saveAndExit() {
        if (!isSortChanged) {
            finish();
            return;
        }
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            ArrayList<Playlist> data = adapter.getDatas();
            savePlaylistOrder(data);
            finish();
        }
    }

    /**
     * Sends the adapter's current order, whose share-count values were swapped during drags. A
     * logged-in user's order goes to the cloud sync dispatcher as a CloudPlaylistSortThread with
     * code 4; otherwise the DAO stores it and a "myplaylist_sort_success" broadcast goes out.
     */
    private void savePlaylistOrder(ArrayList<Playlist> datas) {
        CloudPlaylistSortThread thread = new CloudPlaylistSortThread(playlistType);
        thread.addPlaylists(datas);
        if (UserPrefs.hasValidUser()) {
            CloudSyncDispatcher.getInstance().dispatch(4, thread);
        } else {
            KGPlayListDao.saveSortOrder(datas);
            Intent intent = new Intent("com.zaltatro.android.myplaylist_sort_success");
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Holds the fragment through a WeakReference, so the touch helper does not keep it reachable.
     * Every callback goes through getFragment, which returns null once the fragment is collected
     * or no longer alive.
     */
    private static class SortItemTouchCallback extends ItemTouchHelper.Callback {

        private WeakReference<MyPlaylistSortFragment> fragmentRef;

        public SortItemTouchCallback(MyPlaylistSortFragment fragment) {
            fragmentRef = new WeakReference<MyPlaylistSortFragment>(fragment);
        }

        /**
         * fromPosition is taken when a drag starts and toPosition on each move; clearView resets
         * both after a drop.
         */
        private int fromPosition = RecyclerView.NO_POSITION;
        private int toPosition = RecyclerView.NO_POSITION;

        private MyPlaylistSortFragment getFragment() {
            if (fragmentRef.get() != null
                    && fragmentRef.get().isAlive()) {
                return fragmentRef.get();
            }
            return null;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // Only vertical drag directions and no swipe directions, so onSwiped is never
            // triggered.
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP,
                    0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            if (DebugLog.DEBUG) {
                DebugLog.logVerbose("sort_drag", "isLongPressDragEnabled");
            }
            if (getFragment() == null ||
                    getFragment().getRecyclerEditModeDelegate() == null) {
                return false;
            }
            // Long-press drag works only in edit mode and not while the restore header is pressed.
            return getFragment().getRecyclerEditModeDelegate().isInEditMode() && !getFragment().isDragging;
        }

        @Override
        public void onSwiped(
                RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            if (getFragment() != null) {
                // Stores the latest target, so after a drop toPosition holds the final position
                // and not each step.
                toPosition = to.getAdapterPosition();
                return getFragment().onItemMove(recyclerView, from, to);
            }
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                      int actionState) {
            // At drag start the holder's adapter position is recorded and an item animator is
            // installed for the drag.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                if (getFragment() != null) {
                    fromPosition = viewHolder.getAdapterPosition();
                    getFragment().disableItemAnimator(viewHolder);
                }
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            // Runs when the drag finishes; onItemDropped receives the recorded positions before
            // they are reset for the next drag.
            if (getFragment() != null) {
                getFragment().onItemDropped(viewHolder, fromPosition, toPosition);
                fromPosition = RecyclerView.NO_POSITION;
                toPosition = RecyclerView.NO_POSITION;
            }
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * Allows a move only when both positions lie inside the playlist rows, from headerCount up to
     * but not including itemCount minus footerCount. With one header, no footer and six items,
     * positions 1 to 5 map to data indexes 0 to 4. A move from 2 to 3 swaps indexes 1 and 2, their
     * share-count values (for example 4 and 5 become 5 and 4) and any selected entries pointing at
     * them.
     */
    private boolean onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        KGRecyclerView horizontalRecyclerView = (KGRecyclerView) recyclerView;
        int headerCount = horizontalRecyclerView.headerAreaCount();
        int footerCount = horizontalRecyclerView.footerAreaCount();
        int startPosition = headerCount - 1;
        int endPosition = recyclerView.getAdapter().getItemCount() - footerCount;
        if (from.getAdapterPosition() > startPosition && to.getAdapterPosition() > startPosition
                && from.getAdapterPosition() < endPosition && to.getAdapterPosition() < endPosition) {
            // 交换两项的排序值，并同步已选中的位置
            int fromIndex = from.getAdapterPosition() - headerCount;
            // The selection is kept by data index, so each selected index that points at one of
            // the two swapped rows is switched to the other index below, and the checkmark follows
            // the moved playlist.
            int toIndex = to.getAdapterPosition() - headerCount;
            Playlist fromPlaylist = adapter.getItem(fromIndex);
            Playlist toPlaylist = adapter.getItem(toIndex);
            int fromPosition = fromPlaylist.getShareCount();
            fromPlaylist.setShareCount(toPlaylist.getShareCount());
            toPlaylist.setShareCount(fromPosition);
            int[] selectP = EnvManager.getSelectedPositions();
            int changeFromIndex = -1, changeToIndex = -1;
            if (selectP != null && selectP.length > 0) {
                for (int i = 0; i < selectP.length; i++) {
                    if (selectP[i] == fromIndex) {
                        changeFromIndex = i;
                        break;
                    }
                }
                for (int i = 0; i < selectP.length; i++) {
                    if (selectP[i] == toIndex) {
                        changeToIndex = i;
                        break;
                    }
                }
            }
            // The matching entry is rewritten both in EnvManager's position list and in the array
            // read above, at the same slot.
            if (changeFromIndex >= 0) {
                java.util.List<Integer> selectPositions = EnvManager.getSelectedPositionList();
                selectPositions.remove(changeFromIndex);
                selectPositions.add(changeFromIndex, toIndex);
                selectP[changeFromIndex] = toIndex;
            }
            if (changeToIndex >= 0) {
                java.util.List<Integer> selectPositions = EnvManager.getSelectedPositionList();
                selectPositions.remove(changeToIndex);
                selectPositions.add(changeToIndex, fromIndex);
                selectP[changeToIndex] = fromIndex;
            }
            if (DebugLog.isLoggable()) {
                int k = 0;
                for (int selectP0 : EnvManager.getSelectedPositionList()) {
                    DebugLog.d("PlaylistSortLog", "changeFromIndex :" + changeFromIndex + "--to :" + toIndex + "-- from :" + fromIndex + "---selectP :" + selectP0 + "---k :" + k);
                    k++;
                }
            }
            // The data swap happens after the share-count swap, so list order and share-count
            // values stay consistent for savePlaylistOrder.
            Collections.swap(adapter.getDatas(), fromIndex, toIndex);
            // 通知itemsMove
            adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }
        return false;
    }

    /**
     * Despite its name, this installs a DefaultItemAnimator for the length of the drag;
     * onItemDropped removes it again.
     */
    private void disableItemAnimator(RecyclerView.ViewHolder holder) {
        // 拖动开始时设置默认的 item 动画
        getRecyclerViewDelegate().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Removes the animator and logs an IndexOutOfBoundsException if one is thrown. The order
     * counts as changed only when both positions are known and differ: a drag from 2 to 4 and back
     * to 2 leaves isSortChanged unset, as does a drag with no move.
     */
    private void onItemDropped(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition) {
        // 拖动结束后移除 item 动画
        try {
            getRecyclerViewDelegate().getRecyclerView().setItemAnimator(null);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.e(e);
        }
        if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION) {
            if (fromPosition != toPosition) {
                isSortChanged = true;
            }
        }
    }

    /**
     * Copies the adapter data into a new list holding the same playlist objects, updates their
     * song counts on an IO thread and then redraws on the main thread, leaving order and selection
     * untouched.
     */
    private void reloadPlaylists() {
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        refreshSubscription = Observable.just("").observeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                ArrayList<Playlist> datas = new ArrayList<Playlist>(adapter.getDatas());
                updateSongCounts(datas);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                getRecyclerViewDelegate().notifyAdapter(adapter);
            }
        });
    }

    @Override
    public String getSourcePath() {
        // When opened with "fromMyTab", the path is "我的tab/" plus the current title; otherwise the
        // inherited path is used.
        if (getArguments().getBoolean("fromMyTab")) {
            return "我的tab/" + getTitleDelegate().getTitle();
        }
        return super.getSourcePath();
    }

    /**
     * For each playlist with a non-negative id, collects the music of its songs and asks ScanUtil
     * for counts, using index 0 in offline mode and index 1 otherwise. The value is stored with
     * setType only when it lies between 1 and the song total: with 10 songs a count of 4 is
     * stored, while 0 or 12 leave the playlist unchanged.
     */
    private void updateSongCounts(ArrayList<Playlist> datas) {
        for (Playlist playlist : datas) {
            if (playlist.getListId() < 0) {
                continue;
            }
            List<CloudMusicItem> music_info = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), getSourcePath());
            List<KGMusic> infoList = new ArrayList<>();
            for (CloudMusicItem ci : music_info) {
                if (ci != null && ci.getMusic() != null) {
                    infoList.add(ci.getMusic());
                }
            }
            int[] counts = ScanUtil.getSongCounts(infoList);
            int advildeCrray = 0;
            if (DownloadStateUtils.isOfflineMode()) {
                advildeCrray = counts[0];
            } else {
                advildeCrray = counts[1];
            }
            if (advildeCrray > 0 && advildeCrray <= music_info.size()) {
                playlist.setType(advildeCrray);
            }
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Passes the result of collectSelection to the deletion code: the selected playlists plus the
     * cloud, private and post counts that choose the dialog text.
     */
    private static class SortSelection {

        public SortSelection() {
        }

        private ArrayList<Playlist> playlists;
        private int cloudCount;
        private int privateCount;

        public int getCloudCount() {
            return this.cloudCount;
        }

        public void setCloudCount(int cloudCount) {
            this.cloudCount = cloudCount;
        }

        public int getPrivateCount() {
            return this.privateCount;
        }

        public void setPrivateCount(int privateCount) {
            this.privateCount = privateCount;
        }

        public ArrayList<Playlist> getPlaylists() {
            return this.playlists;
        }

        public void setPlaylists(ArrayList<Playlist> playlists) {
            this.playlists = playlists;
        }

        private int postCount;

        public int getPostCount() {
            return this.postCount;
        }

        public void setPostCount(int postCount) {
            this.postCount = postCount;
        }
    }

    @Override
    public void onScreenStateChanged(int what) {
    }
}
