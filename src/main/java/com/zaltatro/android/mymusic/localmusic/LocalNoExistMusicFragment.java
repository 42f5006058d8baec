/*
 * Shows the local tracks that LocalMusicHelper.loadNoExistMusics returns, and lets the user select
 * some or all of them to download or remove. onActivityCreated builds the views, registers a
 * broadcast receiver and starts loadData. loadData wraps the tracks as SelectableLocalMusic items
 * on an RxJava io thread and hands them to updateList on the main thread; onResume and matching
 * broadcasts reload the same way. The adapter holds the selection, and updateSelectState copies it
 * into the selected-count text and the select-all checkbox after each change. A load that returns
 * no items closes the page, and the title bar's right text starts a rescan and closes the page 500
 * ms later.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SelectableLocalMusic;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalMusicSelectAdapter;
import com.zaltatro.android.mymusic.localmusic.tabs.LocalMusicCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * View fields are assigned only in onCreateView and initAllViews, so every method that touches
 * views assumes onActivityCreated has already run.
 */
@FragmentId(397041859)
public class LocalNoExistMusicFragment extends DelegateFragment implements View.OnClickListener, LocalMusicCallback {
    /**
     * Lets only the first list delivered to updateList call selectAll; later reloads skip that
     * step.
     */
    private boolean mFirstLoad = true;
    private View mContentView;
    private View mEmptyView;
    private TextView mCountText;
    private View mListHeaderView;
    private SkinCustomCheckbox mSelectAllCheckbox;
    private LocalMusicSelectAdapter mAdapter;
    private View mBottomBar;
    private View mDeleteButton;
    private View mDownloadButton;
    private Handler mHandler;
    private TextView mSelectedCountText;
    private View mSelectAllLayout;
    private View mRootView;
    private View mSelectAllContainer;
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The list header is inflated on its own and attached to the recycler view in
        // initRecyclerView; mHandler runs on the main looper and is used by showToastDelayed.
        this.mRootView = layoutInflater.inflate(R.layout.ani, viewGroup, false);
        this.mListHeaderView = layoutInflater.inflate(R.layout.ang, viewGroup, false);
        this.mHandler = new Handler(Looper.getMainLooper());
        return mRootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initAllViews must come before loadData, because loadData(false) calls showEmptyView,
        // which uses mEmptyView and mContentView that initAllViews assigns.
        initAllViews();
        registerLocalAudioReceiver();
        loadData(false);
    }

    //本地歌曲通知的receiver
    private final BroadcastReceiver mLocalAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.log("TIMON", "local action:" + action);
            }
            // Reloads only for this action when change_tab is 0 or missing (getIntExtra defaults
            // to 0). It passes true, so the current list stays visible until new results arrive.
            if ("com.zaltatro.android.action.local_audio_change".equals(action) && intent.getIntExtra("change_tab", 0) == 0) {
                loadData(true);
            }
        }
    };


    private void registerLocalAudioReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        // Stays registered until onDestroy, so broadcasts still trigger reloads while the page is
        // paused.
        BroadcastHelper.registerReceiver(this.mLocalAudioReceiver, intentFilter);
    }

    private void initTitleBar() {
        initDelegates();
        TitleDelegate titleDelegate = getTitleDelegate();
        titleDelegate.initTitle();
        titleDelegate.setMenuVisible(false);
        titleDelegate.setTitle((CharSequence) "本地异常歌曲");
        titleDelegate.setRightTextVisible(true);
        titleDelegate.setOnRightClickListener(new TitleDelegate.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                startRescan();
            }
        });
        titleDelegate.setRightText("重新扫描");
        // The right text gets 12 dp of right padding, and width -2 is
        // ViewGroup.LayoutParams.WRAP_CONTENT, so the button sizes to its text.
        titleDelegate.getRightTextView().setPadding(0, 0, DisplayUtils.dip2px(getContext(), 12.0f), 0);
        titleDelegate.getRightTextView().getLayoutParams().width = -2;
    }

    private void initViews() {
        this.mSelectAllContainer = this.mRootView.findViewById(R.id.y6);
        this.mSelectAllLayout = this.mRootView.findViewById(R.id.xn);
        this.mSelectAllCheckbox = (SkinCustomCheckbox) this.mRootView.findViewById(R.id.gn);
        // The whole select-all row is the click target, not only the checkbox; onClick sends it to
        // toggleSelectAll through handleClick.
        this.mSelectAllLayout.setOnClickListener(this);
        this.mSelectedCountText = (TextView) this.mRootView.findViewById(R.id.hrq);
    }

    private void initAllViews() {
        // The content view id comes from a different R class than the rest of the layout;
        // showEmptyView and showContentView switch between this view and mEmptyView.
        this.mContentView = mRootView.findViewById(com.tencent.talvarix.R.id.content);
        initTitleBar();
        initViews();
        initRecyclerView();
        initEmptyView();
        initBottomBar();
    }

    private void initRecyclerView() {
        // The count text lives in the header inflated in onCreateView, so it can be found before
        // the header is attached below.
        initCountView();
        mAdapter = new LocalMusicSelectAdapter(this);
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            @Override
            public void onItemSelected(int i) {

            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }

            @Override
            public void onMenuItemClick(MenuItem menuItem, int i, View view) {

            }

            @Override
            public void onItemClick(KGRecyclerView kgRecyclerView, View view, int i, long j) {
                SelectableLocalMusic selectableLocalMusic = mAdapter.getItem(i);
                if (selectableLocalMusic != null && selectableLocalMusic.getLocalMusic() != null) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.hrs);
                    if (checkBox == null) {
                        return;
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                    long musicId = selectableLocalMusic.getLocalMusic().getMusicId();
                    mAdapter.toggleSelection(musicId);
                    updateSelectState();
                }
            }
        });
        getRecyclerViewDelegate().initRecyclerView();
        getRecyclerViewDelegate().addHeaderView(mListHeaderView);
        getRecyclerViewDelegate().setAdapter(mAdapter);
    }

    private void initEmptyView() {
        this.mEmptyView = this.mRootView.findViewById(R.id.c6p);
    }

    private void initCountView() {
        this.mCountText = (TextView) this.mListHeaderView.findViewById(R.id.hro);
    }

    private void initBottomBar() {
        this.mDeleteButton = this.mRootView.findViewById(R.id.mn);
        this.mDownloadButton = this.mRootView.findViewById(R.id.ky);
        this.mBottomBar = this.mRootView.findViewById(R.id.hrr);
        this.mDeleteButton.setOnClickListener(this);
        this.mDownloadButton.setOnClickListener(this);
        setBottomBarBackground();
    }

    /**
     * Three stacked layers: opaque white (-1), the skin headline color at alpha 66/255, and black
     * (-16777216) at alpha 91/255. onSkinChanged calls this again to pick up a new skin color.
     */
    public void setBottomBarBackground() {
        if (this.mBottomBar != null) {
            ColorDrawable colorDrawable = new ColorDrawable();
            colorDrawable.setColor(-1);
            colorDrawable.setAlpha(255);
            ColorDrawable colorDrawable2 = new ColorDrawable();
            colorDrawable2.setColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            colorDrawable2.setAlpha(66);
            ColorDrawable colorDrawable3 = new ColorDrawable();
            colorDrawable3.setColor(-16777216);
            colorDrawable3.setAlpha(91);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, colorDrawable2, colorDrawable3});
            this.mBottomBar.setBackgroundDrawable(layerDrawable);
        }
    }

    /**
     * z false means the first load, which shows the empty view before loading. Reloads from
     * onResume and broadcasts leave the screen as it is until results arrive. Each call starts its
     * own subscription, so when calls overlap, the last one to finish sets the list.
     */
    private void loadData(boolean z) {
        if (!z) {
            showEmptyView();
        }
        // Observable.just only starts the chain; buildItems ignores the value it receives.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<SelectableLocalMusic>>() {

                    public List<SelectableLocalMusic> buildItems(String str) {
                        ArrayList<LocalMusic> localMusics = LocalMusicHelper.loadNoExistMusics();
                        List<SelectableLocalMusic> selectableLocalMusics = new ArrayList();
                        // Null entries are skipped, so the list can be shorter than what
                        // loadNoExistMusics returns.
                        for (LocalMusic localMusic : localMusics) {
                            if (localMusic == null) {
                                continue;
                            }
                            SelectableLocalMusic withSelectMode = new SelectableLocalMusic();
                            // An item starts selected only when isDownloadable returns true for
                            // it. On the first delivered list, updateList then calls selectAll on
                            // top of this.
                            boolean selected = LocalMusicHelper.isDownloadable(localMusic);
                            withSelectMode.setLocalMusic(localMusic);
                            withSelectMode.setSelected(selected);
                            selectableLocalMusics.add(withSelectMode);
                        }
                        return selectableLocalMusics;
                    }

                    @Override
                    public List<SelectableLocalMusic> call(String str) {
                        return buildItems(str);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SelectableLocalMusic>>() {
                    public void applyItems(List<SelectableLocalMusic> selectableLocalMusics) {
                        // The io work can finish after the fragment is gone; isAlive stops the
                        // view updates in that case.
                        if (!isAlive()) {
                            return;
                        }
                        // This holds for reloads as well as the first load, so any load that finds
                        // nothing closes the page.
                        if (selectableLocalMusics == null || selectableLocalMusics.isEmpty()) {
                            finishFragment();
                            return;
                        }
                        showContentView();
                        updateList(selectableLocalMusics);
                    }

                    @Override
                    public void call(List<SelectableLocalMusic> selectableLocalMusics) {
                        applyItems(selectableLocalMusics);
                    }
                });
    }

    private void finishFragment() {
        finish();
    }

    private void updateList(List<SelectableLocalMusic> selectableLocalMusics) {
        if (selectableLocalMusics == null) {
            return;
        }
        // mFirstLoad is cleared only when an adapter exists. selectAll runs after setItems so that
        // it applies to the new items.
        if (this.mAdapter != null) {
            this.mAdapter.setItems(selectableLocalMusics);
            if (this.mFirstLoad) {
                this.mFirstLoad = false;
                this.mAdapter.selectAll();
            }
            this.mAdapter.notifyDataSetChanged();
        }
        // The header counts the delivered list, while updateSelectState reads the adapter's own
        // counts. For example, 5 items make the header read prefix + "5" + suffix.
        updateCountText(selectableLocalMusics.size());
        updateSelectState();
    }

    private void showEmptyView() {
        this.mEmptyView.setVisibility(View.VISIBLE);
        this.mContentView.setVisibility(View.GONE);
    }

    private void showContentView() {
        this.mEmptyView.setVisibility(View.GONE);
        this.mContentView.setVisibility(View.VISIBLE);
    }

    private void updateCountText(int i) {
        String str = "本地扫描检测到" + i;
        String str2 = str + "首异常歌曲";
        if (this.mCountText != null) {
            this.mCountText.setText(str2);
        }
    }

    private void updateSelectState() {
        if (this.mAdapter != null) {
            // Selected and total counts both come from the adapter. For example, 3 selected of 5
            // fills R.string.ar_ with "3" and "5" and leaves the box unchecked. With 0 items, 0 ==
            // 0 leaves the box checked.
            int selectedCount = this.mAdapter.getSelectedCount();
            int count = this.mAdapter.getCount();
            if (this.mSelectedCountText != null) {
                this.mSelectedCountText.setText(String.format(getString(R.string.ar_), String.valueOf(selectedCount), String.valueOf(count)));
            }
            if (this.mSelectAllCheckbox != null) {
                this.mSelectAllCheckbox.setChecked(selectedCount == count);
            }
        }
    }

    private void startRescan() {
        // Sends from=3 and a scan source path as extras. The page then finishes without animation
        // after 500 ms, on a new main-looper Handler rather than mHandler.
        Intent intent = new Intent(getContext(), ScanTypeFragment.class);
        intent.putExtra("from", 3);
        intent.putExtra("key_scan_source_path", "本地异常歌曲-右上角导航条-重新扫描");
        startActivity(intent);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithoutAnimation();
            }
        }, 500);
    }

    /**
     * The box state is read before it is flipped: unchecked leads to selectAll, checked leads to
     * resetSelection. updateSelectState then sets the box again from the adapter counts, so the
     * adapter, not the flip, decides the final state.
     */
    private void toggleSelectAll() {
        boolean isChecked = this.mSelectAllCheckbox.isChecked();
        this.mSelectAllCheckbox.setChecked(!isChecked);
        if (this.mAdapter != null) {
            if (!isChecked) {
                this.mAdapter.selectAll();
            } else {
                this.mAdapter.resetSelection();
            }
        }
        updateSelectState();
    }

    private void downloadSelected() {
        // The selected items are filtered again here: only non-null, selected items with a
        // LocalMusic go on to download. If none remain, a toast shows and nothing downloads. If
        // only some remain, those download and a second toast appears 500 ms later. For example, 4
        // selected with 1 dropped gives 3 < 4, so 3 download and the delayed toast is queued.
        List<SelectableLocalMusic> selectedItems = this.mAdapter.getSelectedItems();
        final ArrayList<LocalMusic> localMusics = new ArrayList<>();
        if (selectedItems == null || selectedItems.isEmpty()) {
            showTextToast("请选择歌曲");
            return;
        }
        for (SelectableLocalMusic selectableLocalMusic : selectedItems) {
            if (!(selectableLocalMusic == null || selectableLocalMusic.getLocalMusic() == null || !selectableLocalMusic.isSelected())) {
                localMusics.add(selectableLocalMusic.getLocalMusic());
            }
        }
        boolean z = true;
        if (localMusics.isEmpty()) {
            z = false;
            showTextToast("歌曲为第三方歌源，无法下载");
        } else if (localMusics.size() < selectedItems.size()) {
            final String str = "部分歌曲为第三方歌源，无法下载";
            showToastDelayed(str, 500);
        }
        if (z) {
            LocalMusicHelper.downloadMusics(localMusics, this);
        }
    }

    private void showToastDelayed(final String str, long j) {
        // Posted on mHandler, so the toast runs on the main looper after j milliseconds.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTextToast(str);
            }
        }, j);
    }

    private void deleteSelected() {
        final List<SelectableLocalMusic> selectedItems = this.mAdapter.getSelectedItems();
        final ArrayList arrayList = new ArrayList();
        if (selectedItems == null || selectedItems.isEmpty()) {
            showTextToast("请选择歌曲");
            return;
        }
        // Unlike downloadSelected, this loop does not check isSelected again; every non-null
        // LocalMusic from getSelectedItems is removed.
        for (SelectableLocalMusic selectableLocalMusic : selectedItems) {
            if (!(selectableLocalMusic == null || selectableLocalMusic.getLocalMusic() == null)) {
                arrayList.add(selectableLocalMusic.getLocalMusic());
            }
        }
        showProgressDialog();
        // The list is passed as Object to fit Func1<Object, Object> and cast back in call.
        // removeMusics runs on the io thread with 7 and true passed on unchanged, while the
        // progress dialog shown above stays up. The subscriber only shows a toast and dismisses
        // the dialog; it does not reload the list.
        Observable.just((Object) arrayList)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    public Object removeSelected(ArrayList<LocalMusic> arrayList) {
                        LocalMusicHelper.removeMusics(arrayList, LocalNoExistMusicFragment.this, 7, true);
                        return null;
                    }

                    @Override
                    public Object call(Object obj) {
                        return removeSelected((ArrayList) obj);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        showTextToast("已移除歌曲");
                        dismissProgressDialog();
                    }
                });
    }

    public void onDestroy() {
        super.onDestroy();
        // Paired with registerLocalAudioReceiver, which onActivityCreated calls.
        BroadcastHelper.unregisterReceiver(this.mLocalAudioReceiver);
    }

    public void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.ky) {
            downloadSelected();
        } else if (id == R.id.mn) {
            deleteSelected();
        } else if (id == R.id.xn) {
            toggleSelectAll();
        }
    }

    public boolean hasMenu() {
        return false;
    }

    public boolean hasPlayingBar() {
        return false;
    }

    public void onClick(View view) {
        // Any error from DataCollector is swallowed, so the click always reaches handleClick.
        try {
            DataCollector.getInstance().collect(view);
        } catch (Throwable unused) {

        }
        handleClick(view);
    }

    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so opening the page runs two loads: loadData(false)
        // there and loadData(true) here.
        loadData(true);
    }

    @Override
    public void onSkinChanged() {
        setBottomBarBackground();
    }

}
