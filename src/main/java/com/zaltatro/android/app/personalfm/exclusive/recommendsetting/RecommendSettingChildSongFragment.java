/*
 * Fragment that shows the user's recommendation-source songs, with a lock switch, an add button
 * and a reset button. onActivityCreated builds SongModel and then the RecommendSettingPresenter on
 * top of it, restores the lock flag from preferences, shows the loading state and loads the list
 * on an io thread, then renders a list or empty view on the main thread. PositionInfo events from
 * EventBus rebuild the list, switch to the empty or error state, mark the list as changed, or
 * refresh the low-similarity tip. The lock state is shared through the static recommendLocked flag
 * and the "KEY_PERSONALFM_RMLOCK" preference, which the reset code also writes.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.personalfm.EmptyRecommendSourceEvent;
import com.zaltatro.android.app.personalfm.data.dao.FavoriteSongDao;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingPresenter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add.AddMainFragment;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingStore;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.model.RecommendSettingModel.RecommendSettingRecord;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.SongModel;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.mymusic.DislikeReporter;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.mymusic.personalfm.model.RecSongInfo;
import com.zaltatro.android.recommend.RecommendUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推荐源子页面 - 歌曲
 */
@FragmentId(id = 921271894)
public class RecommendSettingChildSongFragment extends RecommendSettingChildBaseFragment implements View.OnClickListener,
        BlackListSelectionHost.Provider {
    /**
     * Accessibility descriptions for the lock switch; loadLockState and the toggle branch pick one
     * of them from recommendLocked.
     */
    public static final String uncheckedDescription = "锁定推荐源未选中";
    public static final String checkedDescription = "锁定推荐源已选中";
    /**
     * Static, so it outlives this fragment instance; loadLockState reloads it from the preference,
     * and the reset path sets it back to false.
     */
    static boolean recommendLocked = false;
    /**
     * Serves both as the recycler adapter and as the presenter returned by getPresenter; it is
     * created with songModel, so songModel must exist first.
     */
    RecommendSettingPresenter adapter;
    SongModel songModel;
    /**
     * 加载tips
     */
    private View loadingView;
    /**
     * 加载失败
     */
    private View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onViewCreated.
        return inflater.inflate(R.layout.b0a, container, false);
    }

    /**
     * Container for the empty state; it is visible only after showEmptyState, and onSlideCallback
     * uses its visibility to tell the empty state apart from a shown list.
     */
    private View contentView;
    private View lockButton;
    private View listView;
    private View resetButton;
    /**
     * The lock switch; its clicks arrive in handleViewClick under R.id.ipt and flip
     * recommendLocked.
     */
    KGSlideMenuSkinLayout slideMenu;
    private View tipView;
    private TextView tipText;

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Reapplies the switch palette after a skin change, since the switch uses the special-page
        // palette.
        slideMenu.updateSkin();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.a8s);
        lockButton = view.findViewById(R.id.ipr);
        listView = view.findViewById(R.id.ipq);
        resetButton = view.findViewById(R.id.ips);
        lockButton.setOnClickListener(this);
        // Both buttons, the add button and the switch route through onClick, which tracks the
        // click and then calls handleViewClick.
        resetButton.setOnClickListener(this);

        slideMenu = (KGSlideMenuSkinLayout) view.findViewById(R.id.ipt);
        // The palette flag is set before the first updateSkin so the initial skin already uses it.
        slideMenu.setSpecialPagePaletteEnable(true);
        slideMenu.updateSkin();
        slideMenu.setOnClickListener(this);
        loadingView = view.findViewById(R.id.c6p);
        tipView = view.findViewById(R.id.ipn);
        errorView = view.findViewById(R.id.d5n);
        // This view reloads the list: it shows the loading state and reruns loadRecommendSongs.
        findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {

            private void reloadList(View v) {
                //刷一下新
                showLoadingState();
                loadRecommendSongs();
            }

            @Override
            public void onClick(View v) {
                // Click tracking is wrapped so that any Throwable from analytics cannot stop the
                // reload.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                reloadList(v);
            }
        });
        //添加按钮
        View addButton = view.findViewById(R.id.ipp);
        // tipText is null-checked by the tip methods, so they are harmless before this lookup.
        tipText = (TextView) view.findViewById(R.id.ipo);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: songModel before the presenter that wraps it, the presenter before
        // loadLockState (which calls adapter.setLocked), and needCurPlaying assigned before
        // showLoadingState dereferences it.
        super.onActivityCreated(savedInstanceState);
        //初始化数据
        songModel = new SongModel(this, this.getContext());
        enableTitleDelegate();
        //初始化RecyclerView
        initAdapterAndDelegates();

        initDelegates();


        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "推荐源歌曲");
        getTitleDelegate().refreshStyle();
        // Title clicks scroll the list to the top; a ListView uses setSelection(0), a
        // KGRecyclerView scrolls its layout manager, and any other view type is left alone.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                //列表回到顶部
                View listView = getListView();
                if (listView == null) return;

                if (listView instanceof ListView) {
                    ((ListView) listView).setSelection(0);
                } else if (listView instanceof KGRecyclerView) {
                    LinearLayoutManager layoutManager = ((KGRecyclerView) listView).getLinearLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(0);
                    }
                }

            }
        });
        initDelegates();
        // Clearing both listeners keeps rows from reacting to the recycler's own click and
        // long-click handling.
        getRecyclerViewDelegate().getRecyclerView().setOnItemLongClickListener(null);
        getRecyclerViewDelegate().getRecyclerView().setOnItemClickListener(null);
        // Pointing needCurPlaying at the recycler view makes every show*State method toggle it
        // alongside the other views.
        needCurPlaying = getRecyclerViewDelegate().getRecyclerView();
        // Registers for PositionInfo events; onDestroyView unregisters, so events stop arriving
        // once the view is gone.
        EventBus.getDefault().register(this);
        //初始化锁定状态
        loadLockState();
        //展示加载状态
        showLoadingState();
        //加载已存储的推荐源数据
        loadRecommendSongs();
        //已启用自定义推荐源时记录开始日期
        if (RecommendSettingPrefs.isCustomRecommendActivated(getContext())) {
            RecommendSettingPrefs.saveLastStartDate(getContext());
        }
    }

    /**
     * Reads the lock preference (defaulting to false) and pushes it into the adapter, the song
     * model and the switch, with its description and skin.
     */
    private void loadLockState() {
        recommendLocked = PreferenceUtils.getBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false);
        adapter.setLocked(recommendLocked);
        songModel.setLocked(recommendLocked);
        slideMenu.setChecked(recommendLocked);
        slideMenu.setContentDescription(recommendLocked ? checkedDescription : uncheckedDescription);
        slideMenu.updateSkin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the selection flag that turnToEditMode sets, so it does not stay set after the
        // view is destroyed.
        EnvManager.setSeleteIsUseID(false);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches clicks by view id: R.id.ipp (and R.id.ipr) opens the add page, R.id.ips resets to
     * defaults, and R.id.ipt toggles the lock.
     */
    public void handleViewClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ipr:
            case R.id.ipp:
                //添加
                Bundle bundle = new Bundle();
                List<ItemContracts.RecommendSettingItem> locked = songModel.getLockedItems(true);
                // A full source blocks adding. For example, 100 locked items shows the dialog and
                // returns before any navigation, while 99 continues to the add page.
                if (locked != null && locked.size() >= 100) {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setTitle("推荐源已满50首");
                    messageDialog.setMessage("删除部分歌曲后，再继续添加吧~");
                    messageDialog.setCanceledOnTouchOutside(false);
                    messageDialog.setButtonMode(1);
                    messageDialog.setPositiveHint("我知道了");
                    messageDialog.setOnDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            messageDialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOptionClick(DialogOption option) {
                        }
                    });
                    messageDialog.show();
                    return;
                }

                // Each locked item is cast to RecommendSettingSongCommonItem, so any other item
                // type throws ClassCastException. The copied list goes to AddMainFragment under
                // "search_bundle_locked_song".
                ArrayList<ItemContracts.RecommendSettingSongCommonItem> lockedList = new ArrayList<>();
                if (locked != null && locked.size() > 0) {
                    for (int i = 0; i < locked.size(); i++) {
                        lockedList.add((ItemContracts.RecommendSettingSongCommonItem) locked.get(i));
                    }
                }
                bundle.putParcelableArrayList("search_bundle_locked_song", lockedList);
                startFragment(AddMainFragment.class, bundle);
                BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.RECOMMEND_SETTING_ADD_SONG));
                break;
            // Reset checks whether any favorite songs exist; only then does it offer the
            // confirmation dialog, otherwise it shows a toast.
            case R.id.ips:
                //还原
                Observable.just(new FavoriteSongDao().queryAll().size() > 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                if ((Boolean) o) {
                                    MessageDialog messageDialog = new MessageDialog(getContext());
                                    messageDialog.setMessage("恢复默认推荐源，系统将根据你的历史行为进行推荐");
                                    messageDialog.setOnDialogClickListener(new DialogClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // A confirmed reset shows loading, clears prefs, the
                                            // lock and the store on an io thread, then unchecks
                                            // the switch and reloads on the main thread. The
                                            // dialog is dismissed as soon as this is subscribed.
                                            showLoadingState();
                                            Observable.just("")
                                                    .subscribeOn(Schedulers.io())
                                                    .map(new Func1() {
                                                        @Override
                                                        public Object call(Object o) {
                                                            // The lock preference and recommendLocked are
                                                            // cleared before the store, so the reload that
                                                            // follows sees an unlocked, empty source.
                                                            PreferenceUtils.putBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false);
                                                            RecommendSettingPrefs.clearRecommendPrefs(getContext());
                                                            recommendLocked = false;
                                                            adapter.setLocked(recommendLocked);
                                                            songModel.setLocked(recommendLocked);
                                                            RecommendSettingStore.clearAll();
                                                            RecommendUtil.saveSearchTagsToFile();
                                                            MyMusicHelper.reset();
                                                            return "";
                                                        }
                                                    })
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Action1() {
                                                        @Override
                                                        public void call(Object o) {
                                                            // The switch is unchecked here on the main thread
                                                            // because the io step changes only the flag and the
                                                            // models.
                                                            slideMenu.setChecked(false);
                                                            loadRecommendSongs();
                                                        }
                                                    });
                                            messageDialog.dismiss();
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }

                                        @Override
                                        public void onOptionClick(DialogOption option) {
                                            // Option clicks close the dialog; negative clicks do
                                            // nothing in this listener.
                                            messageDialog.dismiss();
                                        }
                                    });
                                    messageDialog.setCanceledOnTouchOutside(false);
                                    messageDialog.setTitleVisible(false);
                                    messageDialog.show();
                                } else {
                                    ToastUtils.showToast(KGCommonApplication.getContext(), "请先收藏几首歌");
                                }
                            }
                        });
                break;
            case R.id.ipt:
                //切换lock状态
                recommendLocked = !recommendLocked;
                slideMenu.setChecked(recommendLocked);
                slideMenu.setContentDescription(recommendLocked ? checkedDescription : uncheckedDescription);
                slideMenu.updateSkin();
                saveLockState();
                if (recommendLocked) songModel.saveItems();
                RecommendSettingPrefs.saveLastOperateDate(getContext());
                ToastUtils.showToast(getContext(), recommendLocked ? "推荐源已锁定，不再自动更新" : "推荐源已解锁，将自动更新");
                EventBus.getDefault().post(new PositionInfo(291));
                TaskDispatcher.post(new LockStateTask(getContext(), recommendLocked));
                //更新低相似度的提示显示与否
                if (lowSimilarity) showLowSimilarityTip();
                break;
        }
    }

    /**
     * Writes the flag to the preference and to the adapter; notifyDataSetChanged redraws rows that
     * depend on the lock.
     */
    private void saveLockState() {
        PreferenceUtils.putBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", recommendLocked);
        adapter.setLocked(recommendLocked);
        adapter.notifyDataSetChanged();

        songModel.setLocked(recommendLocked);
    }

    @Override
    public void onSlideCallback(boolean openMenu) {
        super.onSlideCallback(openMenu);
        if (openMenu) {
            if (contentView.getVisibility() == View.VISIBLE)
                EventBus.getDefault().post(new EmptyRecommendSourceEvent());
            else if (listChanged) {
                // The flag is cleared before the work is scheduled, so repeated openings report
                // only once per change.
                listChanged = false;
                ThreadUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every item is cast to RecommendSettingSongCommonItem; any exception,
                            // including a bad cast, is only logged, and the toast still appears.
                            List<ItemContracts.RecommendSettingItem> songItems = songModel.items;
                            ArrayList<ItemContracts.RecommendSettingSongCommonItem> list = new ArrayList<>();
                            for (int i = 0; i < songItems.size(); i++) {
                                ItemContracts.RecommendSettingSongCommonItem songItem = (ItemContracts.RecommendSettingSongCommonItem) songItems.get(i);
                                list.add(songItem);
                            }
                            DislikeReporter.report(list);
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                    }
                });
                ToastUtils.showSuccessToast(getContext(), "已重新为你推荐，下一首生效");
            }
        }
    }

    @Override
    public void turnToEditMode() {
        getRecyclerEditModeDelegate().setEditType(22);
        getRecyclerEditModeDelegate().setSourcePath(getSourcePath());
        getRecyclerEditModeDelegate().setTitle(getArguments().getString("title_key"));
        getRecyclerEditModeDelegate().setTitleCountFormat(com.zaltatro.common.R.string.kg_personal_fm_recommend_setting_song_edit_mode_title_count);
        getRecyclerEditModeDelegate().startEditMode(adapter, getRecyclerViewDelegate().getRecyclerView());
        ((MediaActivity) getActivity()).getStatusWidget().setClickListener(new FragmentWidgets.FragmentClickListener() {
            @Override
            public void onClick(View view) {
                songModel.onEditBarClick(view);
            }

            @Override
            public void onCancel() {

            }
        });
        EnvManager.setSeleteIsUseID(true);
    }

    @Override
    public void exitEditMode() {
        getRecyclerEditModeDelegate().exitEditMode();
    }

    @Override
    public View getListView() {
        return getRecyclerViewDelegate().getRecyclerView();
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    /**
     * Set to true when loadRecommendSongs starts and back to false when its list result is handled
     * on the main thread.
     */
    private volatile boolean loading = false;
    /**
     * Mirrors whether the low-similarity tip is showing; applySimilarityState sets it and the lock
     * toggle reads it.
     */
    private boolean lowSimilarity = false;

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    //显示低相似度tips
    public void showLowSimilarityTip() {
        if (tipText != null) {
            if (recommendLocked) {
                tipText.setText("当前推荐歌曲相似度低，建议解锁推荐源");
            } else {
                tipText.setText("当前推荐歌曲相似度低，建议多播放和收藏歌曲");
            }
            tipText.setVisibility(View.VISIBLE);
        }
    }


    public void hideLowSimilarityTip() {
        if (tipText != null) tipText.setVisibility(View.GONE);
    }

    @Override
    public void exitEditModeIfNeeded() {
        // Does nothing when the edit-mode delegate is absent or edit mode is off.
        if (getRecyclerEditModeDelegate() != null) {
            if (getRecyclerEditModeDelegate().isEditMode())
                getRecyclerEditModeDelegate().exitEditMode();
        }
    }

    @Override
    public RecommendSettingPresenter getPresenter() {
        return adapter;
    }

    /**
     * Delivered on the main thread by EventBus because of the method name; events are handled by
     * their rank.
     */
    public void onEventMainThread(PositionInfo event) {
        int positionTag = event.rank;
        switch (positionTag) {
            // Ranks 274 and 276 rebuild the list: locked items first, then unlocked items without
            // the song matching the payload hash, up to 100 items in total.
            case 274:
            case 276:
                RecommendSettingRecord record = (RecommendSettingRecord) event.payload;
                List<ItemContracts.RecommendSettingItem> locked = songModel.getLockedItems(true);
                List<ItemContracts.RecommendSettingItem> unlocked = songModel.getUnlockedItems(false);
                // With a null payload nothing is removed; otherwise only the first
                // case-insensitive hash match is dropped.
                if (record != null) {
                    for (int i = 0; i < unlocked.size(); i++) {
                        ItemContracts.RecommendSettingSongCommonItem item = (ItemContracts.RecommendSettingSongCommonItem) unlocked.get(i);
                        if (item.getSongHash().equalsIgnoreCase(record.getHash())) {
                            unlocked.remove(i);
                            break;
                        }
                    }
                }
                List<ItemContracts.RecommendSettingItem> all = new ArrayList<>();
                all.addAll(locked);
                // For example, with 30 locked and 90 unlocked items, ld is 70, so the first 70
                // unlocked items are added and the list holds 100.
                int ld = 100 - locked.size();
                all.addAll(unlocked.subList(0, ld > unlocked.size() ? unlocked.size() : ld));
                // An empty result shows the empty state, but songModel.items is still replaced and
                // saved, and the source is still marked as activated.
                if (all.size() > 0) {
                    adapter.setItems(all);
                    showResultList();
                } else {
                    showEmptyState();
                }
                songModel.items = all;
                songModel.saveItems();
                RecommendSettingPrefs.saveCustomRecommendActivated(getContext(), true);
                RecommendSettingPrefs.saveLastStartDate(adapter.model.getContext());
                break;
            // Rank 281 shows the empty state and clears both lists returned by the model.
            case 281:
                //空
                showEmptyState();
                songModel.getUnlockedItems(false).clear();
                songModel.getLockedItems(false).clear();
                break;
            // Rank 294 shows the error view.
            case 294:
                showErrorState();
                break;
        }
    }


    /**
     * Set by the rank-290 background event and cleared in onSlideCallback when the menu opens.
     */
    private boolean listChanged = false;
    private final String logTag = getClass().getSimpleName();

    /**
     * Delivered on a background thread by EventBus because of the method name; view work is still
     * moved to the main thread below.
     */
    public void onEventBackgroundThread(PositionInfo event) {
        int positionTag = event.rank;
        switch (positionTag) {
            case 290:
                listChanged = true;
                if (DebugLog.enabled)
                    DebugLog.debug(logTag, "修改过推荐列表了");
                break;
            case 295:
                // Rank 295 reads the playback service's current song on io and applies its
                // recommendation info to the adapter and the tip on the main thread.
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                KGSong curPlaySong = PlaybackServiceUtil.getCurKGSong();
                                return curPlaySong != null ? curPlaySong.getRecSongInfo() : null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                RecSongInfo info = (RecSongInfo) o;
                                adapter.setCurrentSongInfo(info);
                                applySimilarityState(info);
                            }
                        });
                break;
        }
    }

    /**
     * 依据推荐歌曲相似度设置提示状态
     *
     * @param recSongInfo 获取到的歌曲推荐信息
     */
    private void applySimilarityState(RecSongInfo recSongInfo) {
        // With no current middle-page song the tip is hidden. With a song, a null info or a
        // similarity equal to "低" shows the tip, and any other value hides it; lowSimilarity
        // follows the tip each time.
        DataChecks.verify();
        if (PersonalFmMiddlePage.getInstance().getCurrentSong() == null) {
            hideLowSimilarityTip();
            lowSimilarity = false;
        } else {
            if (recSongInfo == null || "低".equals(recSongInfo.getSimilarity())) {
                showLowSimilarityTip();
                lowSimilarity = true;
            } else {
                hideLowSimilarityTip();
                lowSimilarity = false;
            }
        }
    }

    /**
     * 初始化Adapter
     */
    private void initAdapterAndDelegates() {
        // The presenter is built with this fragment and songModel. The recycler callbacks ignore
        // clicks and selections, and a long click returns false, so it is not consumed.
        adapter = new RecommendSettingPresenter(this, songModel);

        recyclerViewListener = new RecyclerViewDelegate.Callback() {
            @Override
            public boolean onItemLongClick(int adapterPosition) {
                return false;
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
            }

            @Override
            public void onItemSelected(int adapterPosition) {

            }

            @Override
            public void onMenuItemClick(MenuItem item, int adapterPosition, View itemView) {
            }
        };
        enableRecyclerViewDelegate(this.recyclerViewListener);
        getRecyclerViewDelegate().setAdapter(this.adapter);

        // Leaving edit mode clears the selection flag and shows the tip view again.
        enableRecyclerEditModeDelegate(new RecyclerEditModeDelegate.EditModeListener() {
            @Override
            public void onExitEditMode() {
                EnvManager.setSeleteIsUseID(false);
                tipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTitleChanged(String desc) {
            }

            @Override
            public void onEnterEditMode() {
            }

            @Override
            public void onSelectAllChanged(boolean params) {
            }
        });
        getRecyclerViewDelegate().setAdapter(adapter);
    }

    /**
     * 加载列表
     */
    final void loadRecommendSongs() {
        // Runs two independent chains, each doing its work on io and delivering on the main
        // thread. They have no ordering, so the similarity tip and the list may update in either
        // order.
        loading = true;
        //获取当前播放歌曲的推荐状态
        Observable.just(Observable.empty())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // Uses the middle page's current song and emits null when there is none,
                        // which applySimilarityState then treats as no song playing.
                        KGSong kgSong = PersonalFmMiddlePage.getInstance().getCurrentSong();
                        return kgSong == null ? null : kgSong.getRecSongInfo();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        RecSongInfo info = (RecSongInfo) o;
                        adapter.setCurrentSongInfo(info);
                        applySimilarityState(info);
                    }
                });
        //加载推荐源列表
        Observable.just(Observable.empty())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // Copies the model's items into a new list; a null from loadItems would
                        // throw NullPointerException in addAll.
                        ArrayList<ItemContracts.RecommendSettingItem> list = new ArrayList<>();
                        List<ItemContracts.RecommendSettingItem> items = songModel.loadItems();
                        list.addAll(items);
                        return list;
                    }
                })
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        // Passes the list through unchanged.
                        ArrayList<ItemContracts.RecommendSettingItem> items = (ArrayList<ItemContracts.RecommendSettingItem>) o;
                        return items;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ArrayList<ItemContracts.RecommendSettingItem> list = (ArrayList<ItemContracts.RecommendSettingItem>) o;
                        // A non-empty list is shown. An empty list shows the empty state only
                        // while the model is not refreshing; otherwise the current views stay as
                        // they are. loading is cleared in every case.
                        if (list != null && list.size() > 0) {
                            showResultList();
                            adapter.setItems(list);
                        } else if (!songModel.refreshing) {
                            showEmptyState();
                        }
                        loading = false;
                    }
                });
    }

    /**
     * 加载中
     */
    final void showLoadingState() {
        // Each state method sets all six views, so they can be called in any order without
        // leftovers from the previous state.
        loadingView.setVisibility(View.VISIBLE);
        needCurPlaying.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * 加载错误
     */
    private void showErrorState() {
        loadingView.setVisibility(View.GONE);
        needCurPlaying.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * 展示空页面
     */
    @Override
    public void showEmptyState() {
        // Differs from showResultList only in showing contentView and hiding needCurPlaying.
        needCurPlaying.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示列表
     */
    private void showResultList() {
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        needCurPlaying.setVisibility(View.VISIBLE);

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
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleViewClick(v);
    }

    /**
     * Assigned in initAdapterAndDelegates and handed to the recycler view delegate there.
     */
    private RecyclerViewDelegate.Callback recyclerViewListener;
}
