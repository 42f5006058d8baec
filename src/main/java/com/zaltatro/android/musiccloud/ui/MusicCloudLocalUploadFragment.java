/*
 * Shows the device's local songs as a checkable list, lets the user pick which ones to send to the
 * music cloud, and hands the picked songs to an upload queue before switching to the uploading
 * screen. onViewCreated sets up data, title and views, then fetchLocalAudio loads the songs on an
 * RxJava io thread. There it removes duplicates and sorts every index into missing, encrypted,
 * uploading or already-in-cloud lists, which updatePageData pushes to LocalMusicAdapter on the
 * main thread. Each selection change runs updateCount, which rebuilds the header texts, the
 * size-versus-quota line, the select-all checkbox and the upload button from the adapter's lists.
 * A side letter bar with a short-lived window overlay lets the user jump by first letter, and the
 * needClearData flag carries a post-upload reset across pausing and state saving.
 */
package com.zaltatro.android.musiccloud.ui;

/**
 * The page switches between three mutually exclusive states (loading, content, empty) through
 * showLoading, showContent and showError. Every fetch, whether first load, broadcast, cloud event
 * or post-upload clear, goes through fetchLocalAudio.
 */
@com.zaltatro.common.base.FragmentId(id = 824346285)
public class MusicCloudLocalUploadFragment extends com.zaltatro.android.common.delegate.DelegateFragment implements android.view.View.OnClickListener {
    private static final java.lang.String TAG = "MusicCloudLocalUploadFragment";
    public static java.lang.String selectAllKey = "key_is_need_select_all";
    /**
     * Bundle key under which onSaveInstanceState stores needClearData and onActivityCreated
     * restores it, so a pending post-upload reset survives recreation of the fragment.
     */
    private static java.lang.String IS_NEED_CLEAR_DATA = "key_is_need_clear_data";
    /**
     * Obtained lazily from the "window" system service by addOverlayText or removeOverlay,
     * whichever runs first.
     */
    private android.view.WindowManager mOverlayManager;
    /**
     * Set to this in onActivityCreated and used where an inner callback needs the fragment itself,
     * for example as the host of the upgrade dialog.
     */
    private com.zaltatro.android.common.delegate.DelegateFragment selfFragment;
    private android.view.View mSelectBar;
    private android.widget.TextView mSelectBarText;
    private android.view.View mSelectBarCloseIcon;
    private android.widget.ListView mListView;
    /**
     * Text of the select bar; filled in initData, which must run before initSelectBar reads it.
     */
    private java.lang.String tips;
    private com.zaltatro.android.musiccloud.ui.LocalMusicAdapter mAdapter;
    private android.widget.TextView mViewHeaderText;
    private android.view.View mContentView;
    private android.view.View mEmptyView;
    private android.view.View mLoadingView;
    private com.zaltatro.common.widget.LetterListViewNew mLetterListView;
    /**
     * Sort setting read from SettingPreferences in initData. Values 3 and 1 enable the letter bar,
     * and in the scroll listener 3 picks the pinyin song name while any other value picks the
     * pinyin singer.
     */
    private int sortType;
    private com.zaltatro.common.widget.button.KGCommonButton mUploadButton;
    private android.widget.TextView mViewHeaderTotalSizeText;
    private com.zaltatro.common.skinpro.widget.SkinCustomCheckbox mAllSelectBtnIcon;
    private android.view.View mAllSelectBtnContainer;
    /**
     * When true, the next updatePageData selects all rows once and then resets the flag; initData
     * starts it at false.
     */
    private boolean needSelectAll;
    /**
     * True only while mOverlayText is attached to the window manager; it decides whether
     * showOverlayText must add the view again.
     */
    private boolean mOverlay;
    private android.widget.TextView mOverlayText;
    private com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.OverlayHandler mOverlayHandler;
    private com.zaltatro.android.common.subscription.SubscriptionManager2 mSubscriptions;
    /**
     * Last non-empty, deduplicated list delivered by a fetch; also the source list for refresh
     * fetches and the test the broadcast receiver uses.
     */
    private java.util.List<com.zaltatro.android.common.entity.LocalMusic> mLocalAudios;
    /**
     * Set just before a successful upload hands off to the uploading screen. onFragmentPause
     * consumes it to clear the selection and reload.
     */
    private boolean needClearData;
    private android.widget.TextView subTitleView;
    /**
     * Maps a lowercase letter (or "#") to a row index without list headers. It is only replaced
     * with the provider's map when sortType is 3 or 1, and otherwise stays empty.
     */
    private java.util.HashMap<java.lang.String, java.lang.Integer> letterIndexMap = new java.util.HashMap<>();
    private boolean letterBarEnabled = true;
    /**
     * Starts empty so the first qualifying scroll always highlights a letter; afterwards it
     * suppresses repeated changeChosenLetter calls for the same letter.
     */
    private java.lang.String mLastLetter = "";
    private final android.content.BroadcastReceiver mReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Reacts to the local-audio-change broadcast only while nothing has been loaded yet.
            // Once mLocalAudios holds songs, later changes reach the page through CloudChangeEvent
            // or the post-upload reset instead.
            if ("com.zaltatro.android.action.local_audio_change".equals(intent.getAction()) && (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLocalAudios == null || com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLocalAudios.size() == 0)) {
                com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.refreshMusic();
            }
        }
    };

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater layoutInflater, android.view.ViewGroup viewGroup, android.os.Bundle bundle) {
        return layoutInflater.inflate(com.zaltatro.android.remix.R.layout.arh, viewGroup, false);
    }

    /**
     * Order matters: initListView creates mListView, mAdapter and the select bar, which
     * initLetterListView then uses for its scroll listener and setLetterBarEnabled. The loading,
     * content and empty views must exist before fetchLocalAudio calls the show methods. EventBus
     * registration here is undone in onDestroyView.
     */
    private void initViews() {
        initListView();
        initLetterListView();
        initLoadingView();
        initMainContentView();
        initEmptyView();
        initSelectAllBtn();
        initUpdateBtn();
        initReceivers();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    private void createOverlayText() {
        // Inflated with no parent because the view is later added straight to the window manager
        // rather than to the fragment's layout.
        this.mOverlayText = (android.widget.TextView) android.view.LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.c5r, (android.view.ViewGroup) null);
        this.mOverlayText.setVisibility(android.view.View.GONE);
    }

    private void addOverlayText() {
        try {
            // WRAP_CONTENT in both directions, window type 2 (TYPE_APPLICATION), flags 24
            // (FLAG_NOT_FOCUSABLE plus FLAG_NOT_TOUCHABLE) so touches pass through to the letter
            // bar, and TRANSLUCENT pixel format; gravity 17 is CENTER.
            android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams(-2, -2, 2, 24, -3);
            layoutParams.gravity = 17;
            if (this.mOverlayManager == null) {
                this.mOverlayManager = (android.view.WindowManager) getContext().getSystemService("window");
            }
            this.mOverlayManager.addView(this.mOverlayText, layoutParams);
            this.mOverlay = true;
        } catch (java.lang.Exception e) {
            com.zaltatro.common.utils.DebugLog.logError(e);
            this.mOverlayText = null;
            this.mOverlay = false;
        }
    }

    private void removeOverlay() {
        if (this.mOverlayManager == null) {
            this.mOverlayManager = (android.view.WindowManager) getContext().getSystemService("window");
        }
        if (this.mOverlayText != null) {
            this.mOverlayText.setVisibility(android.view.View.GONE);
            // removeViewImmediate throws for a view the window manager does not hold, so removal
            // is only tried while the text still has a parent. The flag is cleared either way.
            if (this.mOverlayText.getParent() != null) {
                this.mOverlayManager.removeViewImmediate(this.mOverlayText);
            }
        }
        this.mOverlay = false;
    }

    private void initReceivers() {
        android.content.IntentFilter intentFilter = new android.content.IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
        // Registered as part of initViews and unregistered in onDestroyView, so it is active
        // exactly while the view exists.
        com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(this.mReceiver, intentFilter);
    }

    private java.util.List<com.zaltatro.android.common.entity.LocalMusic> getLocalMusicData() {
        return com.zaltatro.android.mymusic.localmusic.LocalMusicHelper.getLocalMusicList();
    }

    @Override
    public void onActivityCreated(android.os.Bundle bundle) {
        super.onActivityCreated(bundle);
        // Restores a reset that was still pending when the fragment was saved, so onFragmentPause
        // can still clear the selection.
        if (bundle != null) {
            this.needClearData = bundle.getBoolean(IS_NEED_CLEAR_DATA, false);
        }
        this.selfFragment = this;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initData must come first: it sets sortType, tips and mOverlayHandler, which initViews
        // and the letter listener rely on.
        initData();
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setShowBackButton(false);
        getTitleDelegate().setTitle((java.lang.CharSequence) "本地音乐");
        this.subTitleView = (android.widget.TextView) findViewById(com.zaltatro.common.R.id.common_title_bar_text_sub);
        this.mViewHeaderText = (android.widget.TextView) findViewById(com.zaltatro.android.remix.R.id.i0p);
        getTitleDelegate().setOnTitleClickListener(new com.zaltatro.android.common.delegate.TitleDelegate.OnTitleClickListener2() {
            // Tapping the title jumps the list back to its first row.
            @Override
            public void onTitleClick(android.view.View view2) {
                if (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mListView != null) {
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mListView.setSelection(0);
                }
            }
        });
        initViews();
        // false marks a first load, which shows the loading view and reads the full local list
        // instead of reusing mLocalAudios.
        fetchLocalAudio(false);
    }

    private void initSelectBar() {
        this.mSelectBar = findViewById(com.zaltatro.android.remix.R.id.i0r);
        // Hidden until updatePageData finds at least one missing or encrypted song.
        this.mSelectBar.setVisibility(android.view.View.GONE);
        this.mSelectBarText = (android.widget.TextView) this.mSelectBar.findViewById(com.zaltatro.android.remix.R.id.kj1);
        this.mSelectBarText.setText(this.tips);
        this.mSelectBarCloseIcon = this.mSelectBar.findViewById(com.zaltatro.android.remix.R.id.l99);
    }

    private void showSelectBar() {
        if (this.mSelectBar != null) {
            this.mSelectBar.setVisibility(android.view.View.VISIBLE);
        }
    }

    private void hideSelectBar() {
        if (this.mSelectBar != null) {
            this.mSelectBar.setVisibility(android.view.View.GONE);
        }
    }

    private void initData() {
        this.sortType = com.zaltatro.framework.setting.comment.SettingPreferences.getInstance().getLocalAudioSortType();
        this.needSelectAll = false;
        this.mOverlayHandler = new com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.OverlayHandler(this);
        // Select-bar text saying that VIP songs and songs whose files are missing cannot be
        // uploaded to the cloud yet.
        this.tips = "VIP歌曲和文件不存在的歌曲暂不支持上传云盘";
    }

    /**
     * z is true for refreshes, which keep the current content on screen instead of switching to
     * the loading view. If MyMusicDataProvider has no cached songs, the empty view is shown and
     * nothing is loaded.
     */
    private void fetchLocalAudio(boolean z) {
        if (com.zaltatro.android.mymusic.data.MyMusicDataProvider.getCachedMusicList() != null && !com.zaltatro.android.mymusic.data.MyMusicDataProvider.getCachedMusicList().isEmpty()) {
            if (!z) {
                showLoading(true);
            }
            fetchLocalMusicResultWithRxDemo(z);
        } else {
            showError(true);
        }
    }

    /**
     * First classification pass. An invalid song goes to unFindIndexs, and a valid song whose file
     * is encrypted audio goes to selectOKIndex, which the adapter treats as VIP positions. Null
     * entries are skipped and fall into no list. Example: index 0 invalid and index 1 encrypted
     * give unFindIndexs [0] and selectOKIndex [1], with both flags true.
     */
    private void checkMusicState(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list, UpdateBeanRx updateBeanRx) {
        for (int i = 0; i < list.size(); i++) {
            com.zaltatro.android.common.entity.LocalMusic localMusic = list.get(i);
            if (localMusic != null) {
                if (!localMusic.isValid()) {
                    updateBeanRx.hasUnFind = true;
                    updateBeanRx.unFindIndexs.add(java.lang.Integer.valueOf(i));
                } else if (com.zaltatro.framework.scan.ScanFilterUtil.isEncryptedAudio(localMusic.getFilePath())) {
                    updateBeanRx.hasProtected = true;
                    updateBeanRx.selectOKIndex.add(java.lang.Integer.valueOf(i));
                }
            }
        }
    }

    /**
     * Last pass, so it can rely on the other three lists already being filled: a song already in
     * the cloud counts only if none of them holds its index. Continuing the example with index 2
     * uploading and index 3 in the cloud gives [3]. The result is passed to setUploadedPositions.
     */
    private java.util.List<java.lang.Integer> findSelectedIndexs(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list, UpdateBeanRx updateBeanRx) {
        java.util.List<java.lang.Integer> arrayList = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            com.zaltatro.android.common.entity.LocalMusic localMusic = list.get(i);
            if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isLocalMusicInCloud(localMusic) && !updateBeanRx.updatingIndexs.contains(i) && !updateBeanRx.selectOKIndex.contains(i) && !updateBeanRx.unFindIndexs.contains(i)) {
                arrayList.add(java.lang.Integer.valueOf(i));
            }
        }
        return arrayList;
    }

    /**
     * Second pass, run after checkMusicState: collects indexes whose song isUploadedLocal and that
     * are not already marked missing or encrypted. The hasUnFind and hasProtected checks only skip
     * the contains lookup when a list is known to be empty. In the running example, index 2 lands
     * here.
     */
    private java.util.List<java.lang.Integer> checkUpdatingMusic(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list, UpdateBeanRx updateBeanRx) {
        java.util.List<java.lang.Integer> arrayList = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            com.zaltatro.android.common.entity.LocalMusic localMusic = list.get(i);
            if ((!updateBeanRx.hasUnFind || !updateBeanRx.unFindIndexs.contains(i)) && (!updateBeanRx.hasProtected || !updateBeanRx.selectOKIndex.contains(i)) && com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isUploadedLocal(localMusic)) {
                arrayList.add(java.lang.Integer.valueOf(i));
            }
        }
        return arrayList;
    }

    /**
     * Returns ids of songs that isInCloudNoLoad reports as present but
     * isLocalMusicInCloudWithCheck (called with false) does not confirm. A non-empty result sends
     * uploadLocalMusic through the asynchronous checkUploadable path.
     */
    private java.util.List<java.lang.Long> collectUpdateIds(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list) {
        java.util.List<java.lang.Long> arrayList = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            com.zaltatro.android.common.entity.LocalMusic localMusic = list.get(i);
            if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isInCloudNoLoad((com.zaltatro.android.common.entity.KGMusic) localMusic) && !com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isLocalMusicInCloudWithCheck(localMusic, false)) {
                arrayList.add(java.lang.Long.valueOf(localMusic.getId()));
            }
        }
        return arrayList;
    }

    /**
     * The two map steps and the classification run on the io scheduler, and the subscriber runs on
     * the main thread, where touching views and mAdapter is allowed. The subscription is kept by
     * SubscriptionManager2 so onDestroyView can cancel it before the result reaches destroyed
     * views.
     */
    private void fetchLocalMusicResultWithRxDemo(final boolean z) {
        rx.Subscription fetchLocalMusicResultSubscribe = rx.Observable.just(java.lang.Boolean.valueOf(z)).map(new rx.functions.Func1<java.lang.Boolean, java.util.List<com.zaltatro.android.common.entity.LocalMusic>>() {
            @Override
            public java.util.List<com.zaltatro.android.common.entity.LocalMusic> call(java.lang.Boolean bool) {
                return loadMusicList(bool);
            }

            private java.util.List<com.zaltatro.android.common.entity.LocalMusic> loadMusicList(java.lang.Boolean bool) {
                if (bool.booleanValue()) {
                    // On refresh, a copy of mLocalAudios is used, so the duplicate removal on the
                    // io thread edits a new list rather than the one the adapter is showing. With
                    // nothing loaded yet, it falls back to a full read.
                    return (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLocalAudios == null || com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLocalAudios.isEmpty()) ? com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.getLocalMusicData() : new java.util.ArrayList<>(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLocalAudios);
                }
                return com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.getLocalMusicData();
            }
        }).map(new rx.functions.Func1<java.util.List<com.zaltatro.android.common.entity.LocalMusic>, com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.UpdateBeanRx>() {
            @Override
            public UpdateBeanRx call(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list) {
                return buildUpdateBean(list);
            }

            private UpdateBeanRx buildUpdateBean(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list) {
                // Duplicates are removed before any index is recorded, so every index in the bean
                // refers to a position in the same deduplicated list that is later given to the
                // adapter.
                com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.checkClassification(list);
                UpdateBeanRx updateBeanRx = new UpdateBeanRx();
                updateBeanRx.unFindIndexs = new java.util.ArrayList<>();
                updateBeanRx.selectOKIndex = new java.util.ArrayList<>();
                updateBeanRx.updatingIndexs = new java.util.ArrayList<>();
                updateBeanRx.canSelectIndexs = new java.util.ArrayList<>();
                // The three passes must run in this order, since each later pass excludes the
                // indexes found by earlier ones.
                com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.checkMusicState(list, updateBeanRx);
                updateBeanRx.updatingIndexs = com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.checkUpdatingMusic(list, updateBeanRx);
                updateBeanRx.canSelectIndexs = com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.findSelectedIndexs(list, updateBeanRx);
                updateBeanRx.localMusics = list;
                return updateBeanRx;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.UpdateBeanRx>() {
            @Override
            public void call(UpdateBeanRx updateBeanRx) {
                // An empty or null result shows the empty view and keeps the previous
                // mLocalAudios. Only a non-empty list replaces it and reaches the adapter.
                if (updateBeanRx.localMusics != null && !updateBeanRx.localMusics.isEmpty()) {
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLocalAudios = updateBeanRx.localMusics;
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.updatePageData(updateBeanRx);
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.showContent(true);
                } else {
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.showError(true);
                }
            }
        });
        getSubscriptions().add(fetchLocalMusicResultSubscribe);
    }

    // Removes entries that share the same unique key, keeping the first one.
    private void checkClassification(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list) {
        // Keys come from LocalMusicHelper.getId, and the list is edited in place through its
        // iterator. The list must therefore support remove, and null entries stay in it untouched.
        if (list != null && !list.isEmpty()) {
            java.util.Map hashMap = new java.util.HashMap<>();
            java.util.ListIterator<com.zaltatro.android.common.entity.LocalMusic> listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                com.zaltatro.android.common.entity.LocalMusic next = listIterator.next();
                if (next == null) {
                    continue;
                }
                long uniqueKey = com.zaltatro.android.mymusic.localmusic.LocalMusicHelper.getId(next);
                if (hashMap.containsKey(uniqueKey)) {
                    listIterator.remove();
                    continue;
                }
                hashMap.put(uniqueKey, next);
            }
        }
    }

    /**
     * All position lists are set on the adapter before the single notifyDataSetChanged, so rows
     * are drawn once with consistent states. updateCount and the letter bar run after that,
     * because both read the adapter's new contents.
     */
    private void updatePageData(UpdateBeanRx updateBeanRx) {
        this.mAdapter.setMusicList(updateBeanRx.localMusics);
        com.zaltatro.android.musiccloud.MusicCloudHelper.setTitleSubVisibility(getTitleDelegate().getTitleView(), this.subTitleView, 0);
        // Subtitle shows the number of songs in the deduplicated list, formatted through the
        // kg_musiccloud_local_update_count string.
        com.zaltatro.android.musiccloud.MusicCloudHelper.setTitleSubText(getTitleDelegate().getTitleView(), this.subTitleView, java.lang.String.format(getString(com.zaltatro.common.R.string.kg_musiccloud_local_update_count), java.lang.Integer.valueOf(updateBeanRx.localMusics.size())));
        this.mAdapter.setUploadedPositions(updateBeanRx.canSelectIndexs);
        this.mAdapter.setUploadingPositions(updateBeanRx.updatingIndexs);
        this.mAdapter.setMissingPositions(updateBeanRx.unFindIndexs);
        this.mAdapter.setVipPositions(updateBeanRx.selectOKIndex);
        if (this.needSelectAll) {
            this.needSelectAll = false;
            if (!this.mAdapter.isAllSelected()) {
                this.mAdapter.toggleSelectAll();
            }
        }
        this.mAdapter.notifyDataSetChanged();
        // The select bar explaining unsupported songs is shown only when some song is encrypted or
        // missing.
        if (!updateBeanRx.hasProtected && !updateBeanRx.hasUnFind) {
            hideSelectBar();
        } else {
            showSelectBar();
        }
        updateCount();
        upDateLetterBarView();
    }

    /**
     * Gives the letter bar the current row count and the letter map. The map is empty unless
     * sortType was 3 or 1 when initLetterListView ran.
     */
    protected void upDateLetterBarView() {
        if (this.mAdapter != null) {
            int count = this.mAdapter.getCount();
            if (this.mLetterListView != null) {
                this.mLetterListView.setListDataCount(count);
                this.mLetterListView.setLetters(this.letterIndexMap);
            }
        }
    }

    /**
     * Always a refresh (true), so the page is not switched to the loading view and an existing
     * mLocalAudios is reused as the source.
     */
    private void refreshMusic() {
        fetchLocalAudio(true);
    }

    private void selectAllMusic() {
        // toggleSelectAll decides between selecting and clearing, based on the adapter's current
        // state.
        this.mAdapter.toggleSelectAll();
        this.mAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void uploadLocalMusic() {
        // checkFragment gates the whole upload. It runs again just before the hand-off, since the
        // checkUploadable callback may arrive later.
        if (!com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().checkFragment(this)) {
            return;
        }
        java.util.List selectedMusics = this.mAdapter.getSelectedMusics();
        // The third argument is 3 when every row is selected, 2 for more than one song and 1 for a
        // single song. For example, 5 of 20 selected gives 2.
        final com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams musicCloudUploadParamsCreateFromLocal = com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams.createFromLocal(2, 3, this.mAdapter.isAllSelected() ? 3 : selectedMusics.size() > 1 ? 2 : 1, selectedMusics, getSourcePath());
        // Copy of the selection, so the checks and the queue work on a list that later adapter
        // changes do not alter.
        java.util.ArrayList musicList = new java.util.ArrayList<>(selectedMusics);
        java.util.List<java.lang.Long> listCollectUpdateIds = collectUpdateIds(musicList);
        if (listCollectUpdateIds != null && !listCollectUpdateIds.isEmpty()) {
            // Some songs need a server-side check first. The callback then repeats the quota test
            // and hand-off on the list that checkUploadable returns, with i unused.
            com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().checkUploadable(getContext(), musicList, listCollectUpdateIds, new com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.CheckCallback() {
                @Override
                public void onCheckResult(java.util.List<com.zaltatro.android.common.entity.LocalMusic> list, int i) {
                    if (com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().isQuotaInsufficient(list)) {
                        // Without enough cloud space, super VIP users only get a toast, while
                        // other users get the upgrade dialog; nothing is queued in either case.
                        if (com.zaltatro.common.environment.UserPrefs.isSuperVip()) {
                            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.showToast("云盘可用容量不足");
                        } else {
                            com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper.getInstance().showUpgradeDialog(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.selfFragment, 2);
                        }
                    } else {
                        if (!com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().checkFragment(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this)) {
                            return;
                        }
                        // Setting needClearData before replaceFragment makes the following
                        // onFragmentPause clear the selection and reload the list for the user's
                        // return.
                        com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.needClearData = true;
                        android.os.Bundle bundle = new android.os.Bundle();
                        bundle.putString("key_add_to_list_hint", "已添加到上传队列");
                        com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().addToUploadQueue(list, musicCloudUploadParamsCreateFromLocal);
                        com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.replaceFragment(com.zaltatro.android.musiccloud.ui.MusicCloudUploadingFragment.class, bundle);
                    }
                }
            });
        } else if (com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().isQuotaInsufficient(musicList)) {
            if (com.zaltatro.common.environment.UserPrefs.isSuperVip()) {
                showToast("云盘可用容量不足");
            } else {
                com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper.getInstance().showUpgradeDialog(this.selfFragment, 2);
            }
        } else {
            if (!com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().checkFragment(this.selfFragment)) {
                return;
            }
            this.needClearData = true;
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("key_add_to_list_hint", "已添加到上传队列");
            com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().addToUploadQueue(musicList, musicCloudUploadParamsCreateFromLocal);
            replaceFragment(com.zaltatro.android.musiccloud.ui.MusicCloudUploadingFragment.class, bundle);
        }
    }

    /**
     * 0 disables the upload button and any other value enables it; updateCount passes 0 only when
     * no row is selected.
     */
    private void setUpdateBtnEnable(int i) {
        if (i == 0) {
            this.mUploadButton.setEnabled(false);
        } else {
            this.mUploadButton.setEnabled(true);
        }
    }

    /**
     * Recomputes all selection-dependent UI from the adapter's lists. It must run after every
     * change to the selection or to the position lists, which is why onItemClick, selectAllMusic
     * and updatePageData each end with it.
     */
    private void updateCount() {
        int count = this.mAdapter.getCount();
        int size = this.mAdapter.getSelectedPositions().size();
        int size2 = this.mAdapter.getMissingPositions().size();
        int size3 = this.mAdapter.getUploadingPositions().size();
        int size4 = this.mAdapter.getVipPositions().size();
        int size5 = this.mAdapter.getUploadedPositions().size();
        java.util.List<java.lang.Integer> selectedPositions = this.mAdapter.getSelectedPositions();
        java.util.List<java.lang.Integer> unFindIndexs = this.mAdapter.getMissingPositions();
        java.util.List<java.lang.Integer> unselectableIndex = this.mAdapter.getUploadingPositions();
        // Missing and uploading counts are lowered by each selected row they contain, so the sum
        // below counts unselected rows of those kinds.
        if (!unFindIndexs.isEmpty()) {
            java.util.Iterator<java.lang.Integer> it = selectedPositions.iterator();
            while (it.hasNext()) {
                if (unFindIndexs.contains(it.next())) {
                    size2--;
                }
            }
        }
        if (!unselectableIndex.isEmpty()) {
            java.util.Iterator<java.lang.Integer> it2 = selectedPositions.iterator();
            while (it2.hasNext()) {
                if (unselectableIndex.contains(it2.next())) {
                    size3--;
                }
            }
        }
        // Total bytes of the selected songs, summed from each song's file size; null items add
        // nothing.
        long fileSize = 0;
        java.util.Iterator<java.lang.Integer> it3 = selectedPositions.iterator();
        while (it3.hasNext()) {
            com.zaltatro.android.common.entity.LocalMusic localMusic = (com.zaltatro.android.common.entity.LocalMusic) this.mAdapter.getItem(it3.next().intValue());
            if (localMusic != null) {
                fileSize += localMusic.getSongInfo().getFileSize();
            }
        }
        // Number of items that cannot be selected
        int i = size2 + size3 + size4 + size5;
        java.lang.StringBuilder selectedText;
        java.lang.String suffix;
        if (size == 0) {
            selectedText = new java.lang.StringBuilder();
            selectedText.append("已选");
            selectedText.append(size);
            suffix = "首歌";
        } else {
            selectedText = new java.lang.StringBuilder();
            selectedText.append("已选");
            selectedText.append(size);
            suffix = "首歌共";
        }
        selectedText.append(suffix).toString();
        // str3 is the selected size followed by a slash, and str4 puts it before the remaining
        // cloud quota; for instance 4MB selected against 100MB gives "共4MB/100MB".
        java.lang.String str3 = com.zaltatro.android.musiccloud.MusicCloudHelper.formatSize(fileSize) + "/";
        java.lang.String str4 = "共" + str3 + com.zaltatro.android.musiccloud.MusicCloudHelper.formatSize(com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getRemainingQuota());
        // Example: 3 of 10 selected gives "全选 (3/10首)". The span from index 2 colors everything
        // after the first two characters with the skin's secondary text color; flag 34 is
        // SPAN_EXCLUSIVE_INCLUSIVE.
        java.lang.String str5 = "全选 (" + size + "/" + this.mAdapter.getCount() + "首)";
        android.text.SpannableStringBuilder spannableStringBuilder = new android.text.SpannableStringBuilder();
        spannableStringBuilder.append(str5);
        spannableStringBuilder.setSpan(new android.text.style.ForegroundColorSpan(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT)), 2, str5.length(), 34);
        this.mViewHeaderText.setText(spannableStringBuilder);
        // When the selection fits the quota, the plain text is shown. Otherwise the selected-size
        // part, found with lastIndexOf, is colored red: for instance a 5-character str3 starting
        // at index 1 colors characters 1 to 6.
        if (fileSize <= com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getRemainingQuota()) {
            this.mViewHeaderTotalSizeText.setText(str4);
        } else {
            android.text.SpannableStringBuilder spannableStringBuilder2 = new android.text.SpannableStringBuilder();
            spannableStringBuilder2.append(str4);
            int iLastIndexOf = str4.lastIndexOf(str3);
            spannableStringBuilder2.setSpan(new android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#E9443E")), iLastIndexOf, str3.length() + iLastIndexOf, 34);
            this.mViewHeaderTotalSizeText.setText(spannableStringBuilder2);
        }
        // When every row falls into one of the four unselectable kinds, the select-all area stops
        // taking clicks and its checkbox is shown unchecked and marked not checkable. Otherwise
        // the checkbox mirrors isAllSelected.
        if (i == count) {
            if (com.zaltatro.common.utils.DebugLog.enabled) {
                com.zaltatro.common.utils.DebugLog.log(TAG, "mAllSelectBtnContainer.setEnabled(false)");
            }
            this.mAllSelectBtnContainer.setClickable(false);
            this.mAllSelectBtnIcon.setIsNotCheck(true);
            this.mAllSelectBtnIcon.setChecked(false);
        } else {
            if (com.zaltatro.common.utils.DebugLog.enabled) {
                com.zaltatro.common.utils.DebugLog.log(TAG, "mAllSelectBtnContainer.setEnabled(true)");
            }
            this.mAllSelectBtnContainer.setClickable(true);
            this.mAllSelectBtnIcon.setIsNotCheck(false);
            if (this.mAdapter.isAllSelected()) {
                this.mAllSelectBtnIcon.setChecked(true);
            } else {
                this.mAllSelectBtnIcon.setChecked(false);
            }
        }
        if (size == 0) {
            setUpdateBtnEnable(0);
        } else {
            setUpdateBtnEnable(1);
        }
    }

    /**
     * Visibility 0 is VISIBLE and 8 is GONE; loading hides the content and empty views.
     */
    private void showLoading(boolean z) {
        this.mLoadingView.setVisibility(z ? 0 : 8);
        this.mContentView.setVisibility(z ? 8 : 0);
        this.mEmptyView.setVisibility(z ? 8 : 0);
    }

    /**
     * The empty state also hides the title subtitle, which showContent shows again.
     */
    private void showError(boolean z) {
        this.mEmptyView.setVisibility(z ? 0 : 8);
        this.mContentView.setVisibility(z ? 8 : 0);
        this.mLoadingView.setVisibility(z ? 8 : 0);
        com.zaltatro.android.musiccloud.MusicCloudHelper.setTitleSubVisibility(getTitleDelegate().getTitleView(), this.subTitleView, z ? 8 : 0);
    }

    private void showContent(boolean z) {
        this.mEmptyView.setVisibility(z ? 8 : 0);
        this.mContentView.setVisibility(z ? 0 : 8);
        this.mLoadingView.setVisibility(z ? 8 : 0);
        com.zaltatro.android.musiccloud.MusicCloudHelper.setTitleSubVisibility(getTitleDelegate().getTitleView(), this.subTitleView, z ? 0 : 8);
    }

    private void initListView() {
        this.mListView = (android.widget.ListView) findViewById(com.zaltatro.android.remix.R.id.i0s);
        this.mAdapter = new com.zaltatro.android.musiccloud.ui.LocalMusicAdapter(getContext());
        initSelectBar();
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView adapterView, android.view.View view, int i, long j) {
                try {
                    // Analytics failures are swallowed so that they can never block a selection.
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collectItemClick(adapterView, view, i, j);
                } catch (java.lang.Throwable th) {
                }
                // Positions from the ListView include header views, so the header count is
                // subtracted to get the adapter index. Taps on headers give negative values and
                // are ignored.
                int headerViewsCount = i - com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mListView.getHeaderViewsCount();
                if (headerViewsCount >= 0) {
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.onItemClick(headerViewsCount);
                }
            }
        });
    }

    private void onItemClick(int i) {
        // Rows that are missing, uploading, encrypted or already in the cloud are expected to
        // report not selectable, so taps on them change nothing.
        if (!this.mAdapter.isSelectable(i)) {
            return;
        }
        this.mAdapter.toggleSelection(i);
        this.mAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void initLetterListView() {
        this.mLetterListView = (com.zaltatro.common.widget.LetterListViewNew) findViewById(com.zaltatro.android.remix.R.id.i0t);
        this.mLetterListView.setOnTouchingLetterChangedListener(new com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.LetterListener());
        this.mLetterListView.setOnLetterChangeListener(new com.zaltatro.common.widget.LetterListViewNew.OnLetterChangeListener() {
            @Override
            public boolean onLetterChange(java.lang.String str) {
                // Lets the letter bar accept only letters that have an entry in the map.
                return com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.letterIndexMap.containsKey(str);
            }
        });
        this.mListView.setOnScrollListener(new com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.ScrollListener());
        // Only sortType 3 or 1 uses the letter bar and loads the provider's letter map. Any other
        // sort hides the bar and keeps the empty map, which also makes onTouchingLetterChanged
        // skip scrolling.
        if (this.sortType != 3 && this.sortType != 1) {
            setLetterBarEnabled(false);
        } else {
            this.letterIndexMap = com.zaltatro.android.mymusic.data.MyMusicDataProvider.getLetterIndexMap();
            setLetterBarEnabled(true);
        }
        this.mLetterListView.setPercent(60);
    }

    /**
     * Returns before touching mListView or mAdapter if the letter bar is missing. When enabled, it
     * hides the list's own scroll bar, and the adapter reserves right-hand space for the bar.
     */
    protected void setLetterBarEnabled(boolean z) {
        if (this.mLetterListView == null) {
            return;
        }
        this.mListView.setVerticalScrollBarEnabled(!z);
        this.mLetterListView.setVisibility(z ? 0 : 8);
        this.letterBarEnabled = z;
        this.mAdapter.setRightSpaceEnabled(z);
    }

    private void initSelectAllBtn() {
        this.mAllSelectBtnIcon = (com.zaltatro.common.skinpro.widget.SkinCustomCheckbox) findViewById(com.zaltatro.android.remix.R.id.i0o);
        this.mAllSelectBtnContainer = findViewById(com.zaltatro.android.remix.R.id.i0n);
        this.mViewHeaderTotalSizeText = (android.widget.TextView) findViewById(com.zaltatro.android.remix.R.id.i0q);
        // The fragment itself handles clicks on both the select-all area and the upload button;
        // handleClick tells them apart by view id.
        this.mAllSelectBtnContainer.setOnClickListener(this);
    }

    private void initUpdateBtn() {
        this.mUploadButton = (com.zaltatro.common.widget.button.KGCommonButton) findViewById(com.zaltatro.android.remix.R.id.i0u);
        this.mUploadButton.setOnClickListener(this);
    }

    private void initMainContentView() {
        this.mContentView = findViewById(com.zaltatro.android.remix.R.id.i0l);
        this.mContentView.setVisibility(android.view.View.VISIBLE);
    }

    private void initEmptyView() {
        this.mEmptyView = findViewById(com.zaltatro.android.remix.R.id.i0w);
        this.mEmptyView.setVisibility(android.view.View.GONE);
    }

    private void initLoadingView() {
        this.mLoadingView = findViewById(com.zaltatro.android.remix.R.id.i0v);
        this.mLoadingView.setVisibility(android.view.View.GONE);
    }

    /**
     * Creates the text view on demand and attaches it if it is not attached yet. Text is set only
     * if both steps left a view, since a failed attach nulls it.
     */
    public void showOverlayText(java.lang.String str) {
        if (this.mOverlayText == null) {
            createOverlayText();
        }
        if (!this.mOverlay) {
            addOverlayText();
        }
        if (this.mOverlayText != null) {
            this.mOverlayText.setText(str);
            this.mOverlayText.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Any pending hide message is removed before a new one is posted, so the overlay disappears
     * 1000 ms after the last letter touch rather than after the first.
     */
    public void scheduleHideOverlay() {
        this.mOverlayHandler.removeMessages(1);
        this.mOverlayHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * Id i0n is the select-all area and i0u is the upload button; other ids are ignored.
     */
    public void handleClick(android.view.View view) {
        if (view.getId() == com.zaltatro.android.remix.R.id.i0n) {
            selectAllMusic();
            return;
        }
        if (view.getId() == com.zaltatro.android.remix.R.id.i0u) {
            uploadLocalMusic();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver, EventBus and Rx subscriptions set up by initViews and
        // fetchLocalAudio, so no callback touches the views after they are gone.
        com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(this.mReceiver);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (this.mSubscriptions != null) {
            this.mSubscriptions.unsubscribe();
        }
    }

    private int getLetterPosition(java.lang.String str) {
        // Adds the header count back because the map stores adapter indexes. Callers must check
        // containsKey first, since a missing key would unbox null.
        return this.letterIndexMap.get(str).intValue() + this.mListView.getHeaderViewsCount();
    }

    private com.zaltatro.android.common.subscription.SubscriptionManager2 getSubscriptions() {
        if (this.mSubscriptions == null) {
            // Fetched lazily, so a fragment that never starts a fetch never gets a manager.
            this.mSubscriptions = com.zaltatro.android.common.subscription.SubscriptionManager2.getInstance();
        }
        return this.mSubscriptions;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay lives in its own window outside the fragment's layout, so it is removed
        // whenever the fragment pauses.
        removeOverlay();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. It is ignored
     * until initViews has created the adapter, and otherwise reloads to reflect cloud changes.
     */
    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.CloudChangeEvent cloudChangeEvent) {
        if (this.mAdapter == null) {
            return;
        }
        refreshMusic();
    }

    @Override
    public void onFragmentPause() {
        // Runs the post-upload reset once and clears the flag, so later pauses keep the user's
        // selection.
        if (this.needClearData) {
            if (com.zaltatro.common.utils.DebugLog.enabled) {
                com.zaltatro.common.utils.DebugLog.log(TAG, "onFragmentRestart clearSelectData");
            }
            this.needClearData = false;
            clearSelectData();
        }
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle bundle) {
        // Stored before calling super so that the flag is part of the saved state.
        bundle.putBoolean(IS_NEED_CLEAR_DATA, this.needClearData);
        super.onSaveInstanceState(bundle);
    }

    private void clearSelectData() {
        if (this.mAdapter != null) {
            // Selection is cleared before the reload, so the rebuilt rows and counts start from
            // nothing selected.
            this.mAdapter.clearSelection();
            refreshMusic();
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skin changes only need the rows redrawn with the new colors; the data stays the same.
        if (this.mAdapter != null) {
            this.mAdapter.notifyDataSetChanged();
        }
    }

    private void onListStateChanged(android.widget.AbsListView absListView, int i) {
    }

    private void onListScrolled(android.widget.AbsListView absListView, int i, int i2, int i3) {
    }

    private void onScrollIdle(int i) {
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
    public void onClick(android.view.View view) {
        // Analytics failures are swallowed so that the click is always handled.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().collectClick(view);
        } catch (java.lang.Throwable th) {
        }
        handleClick(view);
    }

    /**
     * Result of one fetch. localMusics is the deduplicated list, and every index list refers to
     * positions in it. The flags record whether any song was missing or encrypted.
     */
    class UpdateBeanRx {
        java.util.List<com.zaltatro.android.common.entity.LocalMusic> localMusics;
        java.util.List<java.lang.Integer> canSelectIndexs;
        boolean hasProtected;
        java.util.List<java.lang.Integer> updatingIndexs;
        java.util.List<java.lang.Integer> unFindIndexs;
        java.util.List<java.lang.Integer> selectOKIndex;
        boolean hasUnFind;
    }

    /**
     * Holds the fragment weakly, so a hide message still waiting in the queue does not keep a
     * closed fragment alive. What 1 means hide the overlay, and it acts only while the fragment is
     * alive.
     */
    static class OverlayHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler {
        private final java.lang.ref.WeakReference<com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment> mFragmentRef;

        public OverlayHandler(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment musicCloudLocalUploadFragment) {
            this.mFragmentRef = new java.lang.ref.WeakReference<>(musicCloudLocalUploadFragment);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment musicCloudLocalUploadFragment = this.mFragmentRef.get();
            if (musicCloudLocalUploadFragment != null && musicCloudLocalUploadFragment.isAlive() && message.what == 1) {
                if (com.zaltatro.common.utils.DebugLog.enabled) {
                    com.zaltatro.common.utils.DebugLog.log(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.TAG, "MSG_UI_MSG_HIDE_OVERLAY");
                }
                if (musicCloudLocalUploadFragment.mOverlayText != null) {
                    musicCloudLocalUploadFragment.mOverlayText.setVisibility(android.view.View.GONE);
                    musicCloudLocalUploadFragment.removeOverlay();
                }
            }
        }
    }

    class LetterListener implements com.zaltatro.common.widget.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(java.lang.String str) {
            // The map uses lowercase keys, so touching "A" looks up "a", scrolls to its first row
            // and highlights it, while the overlay shows "A". The overlay appears even for letters
            // with no songs.
            java.lang.String lowerCase = str.toLowerCase();
            if (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.letterIndexMap.containsKey(lowerCase)) {
                com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mListView.setSelection(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.getLetterPosition(lowerCase));
                com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLetterListView.changeChosenLetter(lowerCase);
            }
            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.showOverlayText(lowerCase.toUpperCase());
            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.scheduleHideOverlay();
        }

        @Override
        public void onScrolledAndHandUp() {
        }
    }

    class ScrollListener extends com.zaltatro.android.netmusic.discovery.ui.ListScrollListener {
        @Override
        public void onScrollStateChanged(android.widget.AbsListView absListView, int i) {
            super.onScrollStateChanged(absListView, i);
            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.onListStateChanged(absListView, i);
            if (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLetterListView != null) {
                com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLetterListView.handleScrollState(i, 1);
            }
        }

        @Override
        public void onScroll(android.widget.AbsListView absListView, int i, int i2, int i3) {
            super.onScroll(absListView, i, i2, i3);
            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.onListScrolled(absListView, i, i2, i3);
            if (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mAdapter == null) {
                return;
            }
            // Tracks the current letter while scrolling. The first visible row, after subtracting
            // headers and clamping at 0, decides which letter the bar highlights.
            if (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.letterBarEnabled && com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mAdapter.getCount() > 0) {
                java.lang.String singerKey = null;
                int headerViewsCount = i - com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mListView.getHeaderViewsCount();
                if (headerViewsCount < 0) {
                    headerViewsCount = 0;
                }
                com.zaltatro.android.common.entity.LocalMusic localMusic = (com.zaltatro.android.common.entity.LocalMusic) com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mAdapter.getItem(headerViewsCount);
                int itemSortType;
                // A row with no song info gives -1, which leaves the highlighted letter and
                // mLastLetter unchanged.
                if (localMusic == null || localMusic.getSongInfo() == null) {
                    itemSortType = -1;
                } else {
                    if (com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.sortType == 3) {
                        singerKey = localMusic.getSongInfo().getPinyinName();
                    } else {
                        singerKey = localMusic.getSongInfo().getPinyinSinger();
                    }
                    itemSortType = com.zaltatro.framework.database.LocalMusicDao.songNameType(singerKey);
                }
                java.lang.String strValueOf = "#";
                // Only a key whose type from songNameType is 3 or 1 and whose first character is a
                // to z gives that letter. Anything else falls back to "#"; for example "zhou" of
                // type 1 gives "z", and "1999" gives "#".
                if (!android.text.TextUtils.isEmpty(singerKey) && (itemSortType == 3 || itemSortType == 1)) {
                    char cCharAt = singerKey.charAt(0);
                    if (cCharAt >= 'a' && cCharAt <= 'z') {
                        strValueOf = "" + cCharAt;
                    }
                }
                if (itemSortType != -1) {
                    // The bar is only redrawn when the letter actually changes between scroll
                    // callbacks.
                    if (!strValueOf.equals(com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLastLetter)) {
                        com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLetterListView.changeChosenLetter(strValueOf);
                    }
                    com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.mLastLetter = strValueOf;
                }
            }
        }

        @Override
        public void onScrollStateChange(int i) {
            com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment.this.onScrollIdle(i);
        }
    }
}
