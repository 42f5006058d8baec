/*
 * Lists the songs of one playlist so the user can choose which to upload to the music cloud, and
 * then starts that upload. onViewCreated reads the playlist argument, sets up the views and calls
 * loadMusicList. loadMusicList reads and converts the songs on an io thread, sorts them by the
 * playlist's sort mode and sorts their positions into lists by cloud and fee status; on the main
 * thread those lists go to the adapter. Row clicks and the select-all control change the adapter's
 * selection, and refreshSelectionInfo then redraws the counts, sizes, select-all state and upload
 * button. A side letter bar scrolls the list and shows a floating letter toast, while EventBus
 * events and a broadcast receiver trigger reloads and upload dialogs until onDestroyView
 * unregisters them.
 */
package com.zaltatro.android.musiccloud.ui;

@com.zaltatro.common.base.FragmentId(value = 543784734)
public class MusicCloudCloudUploadFragment extends com.zaltatro.android.common.delegate.DelegateFragment implements android.view.View.OnClickListener {
    /**
     * Side letter bar; null until initLetterList runs, so letter code checks it before use.
     */
    private com.zaltatro.common.widget.LetterListViewNew letterListView;
    /**
     * Set by readArguments and read by the title, the database queries and getSourcePath, so
     * readArguments must run before any of them.
     */
    private com.zaltatro.android.common.entity.Playlist playlist;
    private android.view.View hintLayout;
    private android.widget.TextView hintText;
    private java.lang.String hintString;
    /**
     * Built on the first single-page upload event, then reused with new data for each later one.
     */
    private com.zaltatro.android.musiccloud.ui.batch.UploadConfirmDialog uploadDialog;
    private com.zaltatro.common.widget.recyclerview.KGRecyclerView recyclerView;
    private com.zaltatro.android.musiccloud.ui.CloudSongAdapter adapter;
    private android.widget.TextView totalSizeText;
    private android.widget.TextView selectedCountText;
    private android.view.View selectAllLayout;
    private com.zaltatro.common.skinpro.widget.SkinCustomCheckbox selectAllCheckbox;
    private com.zaltatro.common.widget.button.KGCommonButton uploadButton;
    private android.view.View contentView;
    private android.view.View loadingView;
    private android.view.View errorView;
    /**
     * Raw songs from the last database read. loadMusicList(false) reuses them instead of querying
     * again, and a lock on the fragment guards access from the io thread.
     */
    private java.util.List<com.zaltatro.android.common.entity.CloudMusicItem> musicList;
    /**
     * Read from the database only on full reloads; it picks the sort branch, whether the letter
     * bar shows, and which pinyin updateLetterHeader reads.
     */
    private int sortType;
    /**
     * Maps a lowercase letter to an adapter index. Keys are checked before lookup because
     * getLetterPosition unboxes the value directly.
     */
    protected java.util.HashMap<java.lang.String, java.lang.Integer> letterIndexMap = new java.util.HashMap<java.lang.String, java.lang.Integer>();
    /**
     * Last letter sent to the letter bar, so updateLetterHeader only calls changeChosenLetter when
     * the letter changes.
     */
    private java.lang.String lastLetter = "";
    private android.view.WindowManager windowManager;
    /**
     * Parameters of the most recent upload built in startUpload; null until then, and also handed
     * to the download receiver's helper.
     */
    private com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams uploadTask;
    private com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ScrollListener scrollListener;
    private android.widget.TextView toastView;
    /**
     * True while toastView is attached to the window; showToast only attaches it again when this
     * is false.
     */
    private boolean toastShown;
    /**
     * Created once in startUpload and reused for every submit, so the backup manager gets a
     * reference that does not keep the fragment alive.
     */
    private java.lang.ref.WeakReference<com.zaltatro.android.common.delegate.DelegateFragment> fragmentRef;
    /**
     * Set from the background upload handler; the download receiver passes it on, and it stays
     * null until that handler runs once.
     */
    private com.zaltatro.android.musiccloud.bean.CloudMusicLists currentSession;
    /**
     * The load in flight. It is cancelled before a new load starts and in onDestroyView, so a
     * stale result cannot overwrite newer data or touch destroyed views.
     */
    private rx.Subscription loadSubscription;
    /**
     * Passes the download action to CloudUploadHelper along with the current session and upload
     * task, either of which may still be null.
     */
    private final android.content.BroadcastReceiver addToDownloadReceiver = new android.content.BroadcastReceiver() {
        @java.lang.Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Putting the constant first means an intent with a null action simply fails the test.
            if ("com.zaltatro.android.add_to_download_manager".equals(intent.getAction())) {
                com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper.handleDownloadTraceUpload(MusicCloudCloudUploadFragment.this, intent, currentSession, uploadTask);
            }
        }
    };

    @java.lang.Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(com.zaltatro.android.remix.R.layout.arn, container, false);
    }

    /**
     * Order matters: initListViews creates recyclerView and adapter, which updateLetterVisibility
     * in initLetterList uses. The loading, content and error views must exist before onViewCreated
     * calls setLoadingVisible.
     */
    private void setupViews(android.view.View view) {
        this.initListViews(view);
        this.initLetterList();
        this.initLoadingView();
        this.initContentView();
        this.initErrorView();
        this.initPlaceholder();
        this.initUploadButton();
        this.registerDownloadReceiver();
        // From here on, onEventMainThread and onEventBackgroundThread receive events until
        // onDestroyView unregisters the fragment.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    private void createToastView() {
        // Inflated with no parent because it is added straight to the window as an overlay, not
        // into the fragment's view tree.
        this.toastView = ((android.widget.TextView) android.view.LayoutInflater.from(this.getContext()).inflate(com.zaltatro.android.remix.R.layout.c5r, null));
        this.toastView.setVisibility(android.view.View.GONE);
    }

    /**
     * Attaches the toast view to the window as a centered overlay. On any failure it logs the
     * error and drops the view, so the next showToast inflates a new one.
     */
    private void addToastToWindow() {
        try {
            android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(-2, -2, 2, 24, -3);
            lp.gravity = 17;
            if ((this.windowManager) == null) {
                this.windowManager = ((android.view.WindowManager) (this.getContext().getSystemService("window")));
            }
            // addView fails for a view that is already attached, which is why showToast checks
            // toastShown before calling this.
            this.windowManager.addView(this.toastView, lp);
            this.toastShown = true;
        } catch (java.lang.Exception e) {
            com.zaltatro.common.utils.DebugLog.error(e);
            this.toastView = null;
            this.toastShown = false;
        }
    }

    /**
     * Removes the overlay only when it has a parent, so calling it twice, as onPause and the
     * delayed hide can do, does not try to remove a detached view.
     */
    private void hideToastView() {
        if ((this.windowManager) == null) {
            this.windowManager = ((android.view.WindowManager) (this.getContext().getSystemService("window")));
        }
        if ((this.toastView) != null) {
            this.toastView.setVisibility(android.view.View.GONE);
            if ((this.toastView.getParent()) != null) {
                this.windowManager.removeViewImmediate(this.toastView);
            }
        }
        // Reset even when nothing was attached, so the next showToast attaches the view again.
        this.toastShown = false;
    }

    @java.lang.Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * readArguments comes first because the title uses playlist. The loading view then shows until
     * applyResult, and reload true forces a fresh database read.
     */
    @java.lang.Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.readArguments();
        this.enableTitleDelegate();
        this.initDelegates();
        // The title text is still set even though the bar is hidden.
        this.getTitleDelegate().setVisible(false);
        this.getTitleDelegate().setTitle(this.playlist.getListName());
        this.setupViews(view);
        this.setLoadingVisible(true);
        this.loadMusicList(true);
    }

    /**
     * The hint stays hidden until the first load result arrives and applyResult calls
     * showHintView.
     */
    private void initHintView() {
        this.hintLayout = this.findViewById(com.zaltatro.android.remix.R.id.i0r);
        this.hintLayout.setVisibility(android.view.View.GONE);
        this.hintText = ((android.widget.TextView) (this.hintLayout.findViewById(com.zaltatro.android.remix.R.id.kj1)));
        this.hintText.setText(this.hintString);
    }

    private void showHintView() {
        if ((this.hintLayout) != null) {
            this.hintLayout.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Expects arguments holding a "playlist_info" parcel; if it is missing, playlist stays null
     * and onViewCreated fails at getListName.
     */
    private void readArguments() {
        this.playlist = ((com.zaltatro.android.common.entity.Playlist) (this.getArguments().getParcelable("playlist_info")));
        this.hintString = this.getString(com.zaltatro.common.R.string.kg_musiccloud_setting_backup_cloud);
    }

    /**
     * Does all database reads, conversion, sorting and classification inside map on an io thread,
     * then applies the ClassifiedSongs result on the main thread. With reload false it only
     * re-sorts and re-classifies the cached musicList.
     */
    private void loadMusicList(final boolean reload) {
        // Cancels the earlier load so its result is never applied after this one.
        if ((this.loadSubscription) != null) {
            this.loadSubscription.unsubscribe();
        }
        // just(null) is only a trigger; the value passed through map is ignored.
        this.loadSubscription = rx.Observable.just(null).map(new rx.functions.Func1<java.lang.Object, java.lang.Object>() {
            @java.lang.Override
            public java.lang.Object call(java.lang.Object o) {
                return classify(o);
            }

            com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ClassifiedSongs classify(java.lang.Object o) {
                // Locking on the fragment keeps two overlapping loads from reading and replacing
                // musicList and sortType at the same time.
                synchronized (com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.this) {
                boolean isHC = !com.zaltatro.framework.musicfees.check.FeeGate.isHcDisabled();
                boolean isImplicitCheckEnabled = com.zaltatro.framework.musicfees.check.FeeGate.isImplicitCheckEnabled();
                // With reload true, or when no list has been loaded yet, the sort type and songs are
                // read from the database again. Otherwise, the musicList and sortType from the last
                // load are reused, and only the cloud and fee status is worked out again.
                if (reload || ((musicList) == null)) {
                    sortType = com.zaltatro.framework.database.KGPlayListDao.getSortMode(playlist.getListId());
                    musicList = com.zaltatro.framework.database.PlaylistSongDao.getSongs(playlist.getListId(), "");
                    // Asks FeesManager to update fee data for the list it just read, still on the
                    // io thread.
                    com.zaltatro.framework.musicfees.feesmgr.FeesManager.getInstance().updateFees(musicList).load(false);
                }
                // Sized to musicList because each cloud item becomes exactly one KGMusicForUI.
                java.util.List<com.zaltatro.android.common.entity.KGMusicForUI> songs = new java.util.ArrayList<com.zaltatro.android.common.entity.KGMusicForUI>(musicList.size());
                com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ClassifiedSongs result = new com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ClassifiedSongs();
                result.uploadedIndexes = new java.util.ArrayList<java.lang.Integer>();
                result.syncingIndexes = new java.util.ArrayList<java.lang.Integer>();
                result.feeLimitIndexes = new java.util.ArrayList<java.lang.Integer>();
                result.trialIndexes = new java.util.ArrayList<java.lang.Integer>();
                result.priceIndexes = new java.util.ArrayList<java.lang.Integer>();
                int count = musicList.size();
                for (int i = 0; i < count; i++) {
                    com.zaltatro.android.common.entity.CloudMusicItem cloudMusicItem = musicList.get(i);
                    com.zaltatro.android.common.entity.KGMusic kgMusic = cloudMusicItem.getMusic();
                    // The wrapper starts from the item's KGMusic and then takes each field from
                    // the cloud item; when a setter runs twice, the later value wins.
                    com.zaltatro.android.common.entity.KGMusicForUI kgMusicForUI = new com.zaltatro.android.common.entity.KGMusicForUI(kgMusic);
                    kgMusicForUI.setHash(cloudMusicItem.getHash());
                    kgMusicForUI.setAlbumId(cloudMusicItem.getAlbumId());
                    kgMusicForUI.setSongId(cloudMusicItem.getSongId());
                    kgMusicForUI.setFileId(cloudMusicItem.getFileId());
                    kgMusicForUI.setBitrate(cloudMusicItem.getBitrate());
                    kgMusicForUI.setDuration(cloudMusicItem.getDuration());
                    kgMusicForUI.setSize(cloudMusicItem.getFileSize());
                    kgMusicForUI.setExt(cloudMusicItem.getExt());
                    kgMusicForUI.setCreateTime(cloudMusicItem.getCreateTime());
                    kgMusicForUI.setUpdateTime(cloudMusicItem.getUpdateTime());
                    kgMusicForUI.setName(cloudMusicItem.getName());
                    kgMusicForUI.setPath(cloudMusicItem.getPath());
                    kgMusicForUI.setCover(cloudMusicItem.getCover());
                    kgMusicForUI.setSize(cloudMusicItem.getFileLength());
                    // Cloud info is looked up per song, so every load reflects the manager's
                    // current state.
                    kgMusicForUI.setCloudInfo(com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getCloudInfo(kgMusic));
                    songs.add(kgMusicForUI);
                }
                // Songs are sorted on every load, using the current sortType.
                    switch (sortType) {
                        // Any sort type other than 1, 2, 4, 5 and 6 keeps the order the database
                        // returned. Types 4 and 5 also pass letterIndexMap, and type 6 saves the
                        // list through DownloadCacheDao before sorting.
                        case 1 :
                            com.zaltatro.common.utils.SortUtils.sort(songs, 0);
                            break;
                        case 2 :
                            com.zaltatro.common.utils.SortUtils.sortBy(songs, 0);
                            break;
                        case 4 :
                            com.zaltatro.common.utils.SortUtils.sortBy(songs, letterIndexMap);
                            break;
                        case 5 :
                            com.zaltatro.common.utils.SortUtils.sort(songs, letterIndexMap);
                            break;
                        case 6 :
                            com.zaltatro.framework.database.DownloadCacheDao.saveList(songs);
                            com.zaltatro.common.utils.SortUtils.sort(songs);
                            break;
                        default :
                            break;
                    }
                // Runs after sorting, so each stored index is a position in the sorted list, which
                // matches the adapter's rows. The first matching test wins, so a position is in at
                // most one list: a song that is both uploaded and a fee song goes only to
                // uploadedIndexes.
                for (int i = 0; i < count; i++) {
                    com.zaltatro.android.common.entity.KGMusic kgMusic = songs.get(i);
                    if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isUploadedMusic(kgMusic)) {
                        result.uploadedIndexes.add(i);
                    } else if (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isInCloud(kgMusic)) {
                        result.syncingIndexes.add(i);
                    } else if (com.zaltatro.framework.musicfees.MusicFeeUtils.isFeeSong(kgMusic.getPrivilege())) {
                        result.feeLimitIndexes.add(i);
                    } else if (com.zaltatro.framework.musicfees.MusicFeeUtils.isTrial(kgMusic.getAlbumPrivilege())) {
                        result.trialIndexes.add(i);
                    } else if (isHC && isImplicitCheckEnabled) {
                        boolean inPriceRange = com.zaltatro.framework.musicfees.check.MusicFeesChecker2.checkPriceRange(kgMusic.getPriceType(), kgMusic.getFeeValue());
                        if ((!com.zaltatro.framework.musicfees.check.MusicFeesChecker2.checkTrial(kgMusic.getCopyrightFlag())) && inPriceRange) {
                            result.priceIndexes.add(i);
                        }
                    }
                }
                result.songs = songs;
                return result;
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<java.lang.Object>() {
            @java.lang.Override
            public void call(java.lang.Object o) {
                applyResult(((com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ClassifiedSongs) (o)));
            }

            // Gives all position lists to the adapter before refreshSelectionInfo reads them back.
            // notifyDataSetChanged comes last so the list redraws once with the complete state.
            void applyResult(com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ClassifiedSongs result) {
                adapter.setData(result.songs);
                adapter.setUploadingPositions(result.syncingIndexes);
                adapter.setUploadedPositions(result.uploadedIndexes);
                adapter.setNoCopyrightPositions(result.feeLimitIndexes);
                adapter.setPaidAlbumPositions(result.trialIndexes);
                adapter.setVipAlbumPositions(result.priceIndexes);
                com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.this.refreshSelectionInfo();
                showHintView();
                setContentVisible(true);
                // Uses the sortType of this load, which may have changed since initLetterList
                // first hid or showed the bar.
                com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.this.updateLetterVisibility(sortType);
                com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.this.updateLetterList();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @java.lang.Override
    public void onClick(android.view.View v) {
        // A tracking failure is caught and ignored, so the click is handled either way.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
        } catch (java.lang.Throwable e) {
        }
        this.handleClick(v);
    }

    /**
     * Toggles every row at once in the adapter, then redraws rows and summary so the checkbox and
     * counts match.
     */
    private void onSelectAllClicked() {
        this.adapter.toggleSelectAll();
        this.adapter.notifyDataSetChanged();
        this.refreshSelectionInfo();
    }

    private void startUpload() {
        // If the check fails, the method returns before the progress dialog, so no upload is started.
        if (!com.zaltatro.android.mymusic.localmusic.LocalMusicChecker.getInstance().checkAvailable(this)) {
            return;
        }
        // The progress dialog appears before the request is built and submitted.
        showProgressDialog();
        // 1: single song, 2: several songs, 3: every song selected
        int uploadType = 1;
        // For example, 5 selected rows out of 12 give 2, all 12 give 3, and one row keeps 1.
        if ((adapter.getSelectedSongs().size()) > 1) {
            uploadType = (adapter.isAllSelected()) ? 3 : 2;
        }
        java.lang.String sourcePath = this.getSourcePath();
        // The song list given here is empty; the selected songs go to submitMusicList separately
        // below.
        uploadTask = com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams.createFromPlaylist(3, 3, uploadType, new java.util.ArrayList<>(), sourcePath, playlist);
        uploadTask.traceTag = sourcePath;
        uploadTask.traceEnabled = false;
        if ((fragmentRef) == null) {
            fragmentRef = new java.lang.ref.WeakReference<com.zaltatro.android.common.delegate.DelegateFragment>(this);
        }
        // Hands over the weak reference together with the adapter's current selection and the
        // parameters just built.
        com.zaltatro.android.musiccloud.MusicCloudBackupManager.getInstance().submitMusicList(fragmentRef, 1, adapter.getSelectedSongs(), uploadTask);
    }

    /**
     * Any nonzero count enables the button; the only caller passes 0 or 1.
     */
    private void setUploadEnabled(int selectedCount) {
        if (selectedCount == 0) {
            uploadButton.setEnabled(false);
        } else {
            uploadButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the selection summary, size text, select-all state and upload button from the
     * adapter's position lists. It must run after every change to the selection or to those lists.
     */
    private void refreshSelectionInfo() {
        int allCount = adapter.getCount();
        int selectCount = adapter.getSelectedPositions().size();
        int uploadedCount = adapter.getUploadedPositions().size();
        int uploadingCount = adapter.getUploadingPositions().size();
        int noCopyRightCount = adapter.getNoCopyrightPositions().size();
        java.util.List<java.lang.Integer> selectedList = adapter.getSelectedPositions();
        java.util.List<java.lang.Integer> uploadedList = adapter.getUploadedPositions();
        java.util.List<java.lang.Integer> uploadingList = adapter.getUploadingPositions();
        // After these two loops the counts hold only uploaded or uploading rows that are not
        // selected: with 3 uploaded rows, one of them selected, uploadedCount ends at 2.
        if (!(uploadedList.isEmpty())) {
            for (java.lang.Integer i : selectedList) {
                if (uploadedList.contains(i)) {
                    uploadedCount--;
                }
            }
        }
        if (!(uploadingList.isEmpty())) {
            for (java.lang.Integer i : selectedList) {
                if (uploadingList.contains(i)) {
                    uploadingCount--;
                }
            }
        }
        // Adds getFileSize of every selected song; a position the adapter cannot resolve adds
        // nothing.
        long totalSize = 0L;
        for (java.lang.Integer position : selectedList) {
            com.zaltatro.android.common.entity.KGMusicForUI kgMusic = adapter.getSong(position);
            if (kgMusic != null) {
                long size = kgMusic.getFileSize();
                totalSize += size;
            }
        }
        // songs that cannot be selected
        int canSelectCount = (uploadedCount + uploadingCount) + noCopyRightCount;
        java.lang.String selected;
        // The two label forms differ only in their suffix, used when at least one song is
        // selected.
        if (selectCount == 0) {
            selected = (("已选" + selectCount) + "首歌") + "";
        } else {
            selected = (("已选" + selectCount) + "首歌共") + "";
        }
        // The trailing "/" separates the selected size from the available space, so upload reads
        // prefix, selected size, "/", available space.
        java.lang.String size = com.zaltatro.android.musiccloud.MusicCloudHelper.formatSize(totalSize) + "/";
        java.lang.String upload = ("共" + size) + com.zaltatro.android.musiccloud.MusicCloudHelper.formatSize(com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getAvailableSpace());
        java.lang.String selectedCountString = ("全选" + " (") + selectCount;
        selectedCountString = selectedCountString + "/";
        selectedCountString += adapter.getCount();
        selectedCountString += "首)";
        android.text.SpannableStringBuilder style = new android.text.SpannableStringBuilder();
        style.append(selectedCountString);
        android.text.style.ForegroundColorSpan span = new android.text.style.ForegroundColorSpan(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT));
        // The span starts at index 2 and runs to the end, coloring everything after the
        // two-character prefix, such as the "(3/10" count part.
        style.setSpan(span, 2, selectedCountString.length(), android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        selectedCountText.setText(style);
        // Past the available space, only the selected-size part is colored. lastIndexOf(size)
        // finds it because the available-space part has no "/": with upload as prefix + "12M/" +
        // "10M", index lands on "12M/".
        if (totalSize <= (com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().getAvailableSpace())) {
            totalSizeText.setText(upload);
        } else {
            android.text.SpannableStringBuilder uploadStyle = new android.text.SpannableStringBuilder();
            uploadStyle.append(upload);
            int index = upload.lastIndexOf(size);
            android.text.style.ForegroundColorSpan uploadSpan = new android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#E9443E"));
            uploadStyle.setSpan(uploadSpan, index, index + (size.length()), android.text.Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            totalSizeText.setText(uploadStyle);
        }
        if (canSelectCount == allCount) {
            selectAllLayout.setClickable(false);
            selectAllCheckbox.setIsNotCheck(true);
            selectAllCheckbox.setChecked(false);
        } else {
            selectAllLayout.setClickable(true);
            selectAllCheckbox.setIsNotCheck(false);
            // The checkbox mirrors the adapter's all-selected state instead of tracking clicks
            // itself.
            if (adapter.isAllSelected()) {
                selectAllCheckbox.setChecked(true);
            } else {
                selectAllCheckbox.setChecked(false);
            }
        }
        // Zero selected songs turns upload off; any other count turns it on.
        if (selectCount == 0) {
            setUploadEnabled(0);
        } else
            setUploadEnabled(1);

    }

    /**
     * With true, only the loading view is visible.
     */
    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility((visible ? android.view.View.VISIBLE : android.view.View.GONE));
        contentView.setVisibility((visible ? android.view.View.GONE : android.view.View.VISIBLE));
        errorView.setVisibility((visible ? android.view.View.GONE : android.view.View.VISIBLE));
    }

    /**
     * With true, only the content view is visible.
     */
    private void setContentVisible(boolean visible) {
        errorView.setVisibility((visible ? android.view.View.GONE : android.view.View.VISIBLE));
        contentView.setVisibility((visible ? android.view.View.VISIBLE : android.view.View.GONE));
        loadingView.setVisibility((visible ? android.view.View.GONE : android.view.View.VISIBLE));
    }

    /**
     * Finds the summary and select-all views, creates the hint view, and builds recyclerView and
     * adapter; the rest of setupViews depends on all of these.
     */
    private void initListViews(android.view.View view) {
        this.scrollListener = new com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.ScrollListener(this);
        this.selectedCountText = ((android.widget.TextView) (view.findViewById(com.zaltatro.android.remix.R.id.i1w)));
        this.totalSizeText = ((android.widget.TextView) (view.findViewById(com.zaltatro.android.remix.R.id.i1x)));
        this.selectAllCheckbox = ((com.zaltatro.common.skinpro.widget.SkinCustomCheckbox) (this.findViewById(com.zaltatro.android.remix.R.id.i0o)));
        this.selectAllLayout = this.findViewById(com.zaltatro.android.remix.R.id.i0n);
        this.selectAllLayout.setOnClickListener(this);
        this.initHintView();
        this.recyclerView = ((com.zaltatro.common.widget.recyclerview.KGRecyclerView) (view.findViewById(com.zaltatro.android.remix.R.id.i1y)));
        // Scroll events drive the letter bar and updateLetterHeader through the weakly held
        // ScrollListener.
        this.recyclerView.addOnScrollListener(scrollListener);
        com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager layoutManager = new com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new com.zaltatro.android.musiccloud.ui.CloudSongAdapter(this);
        this.adapter.setViewHolderPool(this.getContext().getFactoryManager());
        this.recyclerView.setAdapter(adapter);
        // onItemClick records the click, tracking errors ignored, then passes the raw adapter
        // position to onItemToggled through handleItemClick.
        this.recyclerView.setOnItemClickListener(new com.zaltatro.common.widget.recyclerview.KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(com.zaltatro.common.widget.recyclerview.KGRecyclerView parent, android.view.View itemView, int origItemPosition, long itemId) {
                com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.this.onItemToggled(origItemPosition);
            }

            @java.lang.Override
            public void onItemClick(com.zaltatro.common.widget.recyclerview.KGRecyclerView parent, android.view.View itemView, int origItemPosition, long itemId) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackItemClick(parent, itemView, origItemPosition, itemId);
                } catch (java.lang.Throwable e) {
                }
                handleItemClick(parent, itemView, origItemPosition, itemId);
            }
        });
    }

    /**
     * Rows the adapter reports as not selectable ignore clicks, so the selection, redraw and
     * summary stay as they were.
     */
    private void onItemToggled(int adapterPosition) {
        if (!(adapter.isSelectable(adapterPosition))) {
            return;
        }
        adapter.toggleSelect(adapterPosition);
        adapter.notifyDataSetChanged();
        refreshSelectionInfo();
    }

    private void initLetterList() {
        this.letterListView = ((com.zaltatro.common.widget.LetterListViewNew) (this.findViewById(com.zaltatro.android.remix.R.id.i0t)));
        // Touching a letter scrolls the list through LetterTouchListener; the change listener
        // reports whether that letter has an entry in letterIndexMap.
        this.letterListView.setOnTouchingLetterChangedListener(new com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.LetterTouchListener());
        this.letterListView.setOnLetterChangeListener(new com.zaltatro.common.widget.LetterListViewNew.OnLetterChangeListener() {
            @java.lang.Override
            public boolean onLetterChange(java.lang.String letter) {
                return letterIndexMap.containsKey(letter);
            }
        });
        // On first creation sortType is still 0, so the bar starts hidden until applyResult calls
        // this with the loaded sort type.
        this.updateLetterVisibility(sortType);
        this.letterListView.setPercent(60);
    }

    /**
     * Sends the current row count and letterIndexMap to the letter bar; applyResult calls it after
     * each load.
     */
    protected void updateLetterList() {
        if (this.adapter != null) {
            int size = this.adapter.getCount();
            if ((this.letterListView) != null) {
                this.letterListView.setListDataCount(size);
                this.letterListView.setLetters(this.letterIndexMap);
            }
        }
    }

    protected void updateLetterVisibility(int sortType) {
        // the letter index is only shown for sort types 4 and 5
        boolean visible = (sortType == 4) || (sortType == 5);
        if ((this.letterListView) != null) {
            recyclerView.setVerticalScrollBarEnabled(!visible);
            this.letterListView.setVisibility((visible ? android.view.View.VISIBLE : android.view.View.GONE));
            adapter.setCompactMode(visible);
        }
    }

    private void initUploadButton() {
        this.uploadButton = ((com.zaltatro.common.widget.button.KGCommonButton) (this.findViewById(com.zaltatro.android.remix.R.id.i0u)));
        this.uploadButton.setOnClickListener(this);
    }

    private void initContentView() {
        this.contentView = this.findViewById(com.zaltatro.android.remix.R.id.i0l);
        contentView.setVisibility(android.view.View.VISIBLE);
    }

    private void initErrorView() {
        this.errorView = this.findViewById(com.zaltatro.android.remix.R.id.i0w);
        errorView.setVisibility(android.view.View.GONE);
    }

    private void initLoadingView() {
        this.loadingView = this.findViewById(com.zaltatro.android.remix.R.id.i0v);
        loadingView.setVisibility(android.view.View.GONE);
    }

    /**
     * Creates and attaches the overlay only when needed. If attaching fails, toastView becomes
     * null and the text is skipped.
     */
    public void showToast(java.lang.String text) {
        if ((toastView) == null) {
            createToastView();
        }
        if (!(toastShown)) {
            addToastToWindow();
        }
        if ((toastView) != null) {
            toastView.setText(text);
            toastView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * Each call schedules its own hide one second later. The delay runs off the main thread, so
     * observeOn moves the view changes back onto it.
     */
    public void hideToastDelayed() {
        rx.Observable.just(null).delay(1L, java.util.concurrent.TimeUnit.SECONDS).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<java.lang.Object>() {
            @java.lang.Override
            public void call(java.lang.Object o) {
                if ((toastView) != null) {
                    toastView.setVisibility(android.view.View.GONE);
                    hideToastView();
                }
            }
        });
    }

    /**
     * Compares the clicked id with the upload button, then with the select-all layout; any other
     * id does nothing.
     */
    public void handleClick(android.view.View v) {
        int i = v.getId();
        if (i == (com.zaltatro.android.remix.R.id.i0u)) {
            startUpload();
        } else
            if (i == (com.zaltatro.android.remix.R.id.i0n)) {
                onSelectAllClicked();
            }

    }

    /**
     * Releases the adapter, cancels pending backup requests, unregisters the receiver and
     * EventBus, and cancels the load so no result reaches views that are gone.
     */
    @java.lang.Override
    public void onDestroyView() {
        super.onDestroyView();
        if ((adapter) != null) {
            adapter.release();
        }
        com.zaltatro.android.musiccloud.MusicCloudBackupManager.getInstance().cancelPendingRequests();
        com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(addToDownloadReceiver);
        com.zaltatro.android.app.fanxing.live.util.RxUtils.unsubscribe(loadSubscription);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Turns a letter's index into a list position by adding recyclerView's header count: index 5
     * with one header gives 6. The letter must be a key, or unboxing the null lookup throws.
     */
    private int getLetterPosition(java.lang.String letter) {
        int position = letterIndexMap.get(letter);
        position += recyclerView.headerAreaCount();
        return position;
    }

    /**
     * Static and holding only a weak reference, so the RecyclerView listener does not keep the
     * fragment alive.
     */
    private static class ScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {
        private java.lang.ref.WeakReference<com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment> fragmentRef;

        public ScrollListener(com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment f) {
            super();
            fragmentRef = new java.lang.ref.WeakReference<com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment>(f);
        }

        @java.lang.Override
        public void onScrollStateChanged(android.support.v7.widget.RecyclerView view, int scrollState) {
            // Sends every scroll state change to the letter bar.
            com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment f = fragmentRef.get();
            if ((f.letterListView) != null) {
                f.letterListView.handleScrollState(scrollState, 1);
            }
        }

        @java.lang.Override
        public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment f = fragmentRef.get();
            if (((this.fragmentRef) == null) || (f == null)) {
                return;
            } else if (!(f.isAlive())) {
                return;
            }
            com.zaltatro.common.widget.recyclerview.KGRecyclerView krv = ((com.zaltatro.common.widget.recyclerview.KGRecyclerView) (recyclerView));
            android.support.v7.widget.LinearLayoutManager layoutManager = krv.getLinearLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (com.zaltatro.common.utils.DebugLog.enabled) {
                com.zaltatro.common.utils.DebugLog.debug("dev_mcloud", ("cloud upload " + firstVisibleItem));
            }
            layoutManager.findLastVisibleItemPosition();
            f.updateLetterHeader((firstVisibleItem < 0 ? 0 : firstVisibleItem));
        }
    }

    /**
     * Picks the letter for the top visible row: artist pinyin when sortType is 4, title pinyin
     * otherwise. Only source types 1 and 3 whose pinyin starts with a to z get that first letter,
     * so "ni hao" with source 1 gives "n", while other cases give "#".
     */
    public void updateLetterHeader(int firstVisibleItem) {
        int listSize = adapter.getCount();
        if (listSize > 0) {
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            com.zaltatro.android.common.entity.KGMusicForUI music = adapter.getSong(firstVisibleItem);
            java.lang.String currentLetter = null;
            int songOrigin = -1;
            java.lang.String firstWord = null;
            if (music != null) {
                if ((sortType) == 4) {
                    currentLetter = music.getArtistPinyin();
                } else {
                    currentLetter = music.getTitlePinyin();
                }
                songOrigin = music.getSourceType();
            }
            if (((!(android.text.TextUtils.isEmpty(currentLetter))) && ((songOrigin == 3) || (songOrigin == 1))) && ((currentLetter.charAt(0)) >= 'a') && ((currentLetter.charAt(0)) <= 'z')) {
                firstWord = "" + (currentLetter.charAt(0));
            } else {
                firstWord = "#";
            }
            // When getSong returns null, songOrigin stays -1 and the letter bar is left as it was.
            if (songOrigin != (-1)) {
                if (!(firstWord.equals(lastLetter))) {
                    letterListView.changeChosenLetter(firstWord);
                }
                lastLetter = firstWord;
            }
        }
    }

    /**
     * Holds the result of one load. Each index list holds positions in songs after sorting,
     * matching the order the adapter shows.
     */
    private class ClassifiedSongs {
        java.util.List<com.zaltatro.android.common.entity.KGMusicForUI> songs;

        java.util.List<java.lang.Integer> uploadedIndexes;

        java.util.List<java.lang.Integer> syncingIndexes;

        java.util.List<java.lang.Integer> feeLimitIndexes;

        java.util.List<java.lang.Integer> trialIndexes;

        java.util.List<java.lang.Integer> priceIndexes;
    }

    /**
     * Lowercases the touched letter to match letterIndexMap keys and scrolls only when that key
     * exists. The uppercase toast shows either way and is hidden one second later.
     */
    class LetterTouchListener implements com.zaltatro.common.widget.OnTouchingLetterChangedListener {
        @java.lang.Override
        public void onTouchingLetterChanged(java.lang.String s) {
            s = s.toLowerCase();
            if (letterIndexMap.containsKey(s)) {
                int pos = getLetterPosition(s);
                recyclerView.getLayoutManager().scrollToPosition(pos);
                letterListView.changeChosenLetter(s);
            }
            showToast(s.toUpperCase());
            hideToastDelayed();
        }

        @java.lang.Override
        public void onScrolledAndHandUp() {
        }
    }

    /**
     * Event type 3 triggers a load without a database read, so only the cloud and fee status and
     * the sort are worked out again.
     */
    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.CloudChangeEvent event) {
        if (event.type == 3) {
            loadMusicList(false);
        }
    }

    @java.lang.Override
    public void onPause() {
        // The toast is hidden on pause so the overlay is not left in the window while the fragment
        // is paused.
        super.onPause();
        hideToastView();
    }

    @java.lang.Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @java.lang.Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    /**
     * Runs on a background thread and handles only pages whose total count is exactly 1. The
     * session it returns is kept for the download receiver. The callback switches to the UI thread
     * and checks the fragment is still alive before showing the dialog.
     */
    public void onEventBackgroundThread(com.zaltatro.android.musiccloud.bean.CloudSongPage page) {
        if ((page.getTotalCount()) != 1) {
            return;
        }
        currentSession = com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper.uploadMusics(this, page, true, new com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper.UploadCallback() {
            @java.lang.Override
            public void onUploadRequired(final com.zaltatro.android.common.delegate.DelegateFragment fragment, final com.zaltatro.android.musiccloud.bean.CloudMusicLists clouds, final com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams task, final com.zaltatro.android.musiccloud.collection.CloudSyncChecker.CheckResult checkResult) {
                runOnUiThread(new java.lang.Runnable() {
                    @java.lang.Override
                    public void run() {
                        if (!(fragment.isAlive())) {
                            return;
                        }
                        // The dialog is built once; later events dismiss it if it is showing, then
                        // replace its data rather than creating another.
                        if ((uploadDialog) == null) {
                            uploadDialog = new com.zaltatro.android.musiccloud.ui.batch.UploadConfirmDialog(com.zaltatro.android.musiccloud.ui.MusicCloudCloudUploadFragment.this, clouds, page.getFilter(), task);
                        } else {
                            if (uploadDialog.isShowing()) {
                                uploadDialog.dismiss();
                            }
                            uploadDialog.setData(clouds, page.getFilter(), task);
                        }
                        uploadDialog.setReplaceMode(true);
                        uploadDialog.showDialog();
                    }
                });
            }
        });
    }

    @java.lang.Override
    public void onFragmentPause() {
    }

    @java.lang.Override
    public boolean hasPlayingBar() {
        return false;
    }

    @java.lang.Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Paired with the unregister call in onDestroyView, so the receiver is active only while the
     * view exists.
     */
    private void registerDownloadReceiver() {
        android.content.IntentFilter intentFilter = new android.content.IntentFilter();
        intentFilter.addAction("com.zaltatro.android.add_to_download_manager");
        com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(addToDownloadReceiver, intentFilter);
    }

    @java.lang.Override
    public java.lang.String getSourcePath() {
        return (super.getSourcePath()) + "/自建歌单/" + this.playlist.getListName();
    }

    private void initPlaceholder() {
    }
}
