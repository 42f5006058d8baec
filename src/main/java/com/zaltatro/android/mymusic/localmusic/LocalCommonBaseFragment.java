/*
 * Provides the shared base for the local-music list screens. Subclasses supply the list view,
 * adapter, list type and data refresh, while this class wires an optional search bar, sort header
 * and dialog, footer, empty state and side letter index. onViewCreated sets up search, sort items,
 * header and footer in that order, as the hasSearchBar, hasSortMenu and hasFooter hooks and a
 * non-empty searchHint allow, then sets viewCreated. While the list scrolls, the first visible row
 * is mapped to an index letter using pinyin and name-type fields chosen by list type and sortType;
 * touching the letter bar jumps the list through letterIndexMap.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.ActivityLauncher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegateManager;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.data.MyMusicDataProvider;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalMusicListAdapter;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalSongAdapter;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher.BackupRecoveryLauncher;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.android.netmusic.discovery.ui.ListScrollListener;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.mymusic.CloudStateReporter;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.util.SettingLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.tencent.kcsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements View.OnClickListener so header, footer and sort clicks all pass through onClick to
 * onViewClicked. Implements OnLetterChangeListener so the letter bar accepts only letters that
 * have an entry in letterIndexMap.
 */
public abstract class LocalCommonBaseFragment extends DelegateFragment implements View.OnClickListener, LetterListViewNew.OnLetterChangeListener {

    /**
     * Title that updateEmptyView shows while LocalMusicController is enabled and the local song
     * list is empty; when it is null or empty, a fixed fallback text is shown instead.
     */
    protected String emptyHintText;

    /**
     * Assigned only by setSearchHint, and only when the hint is non-empty. It decides whether
     * initHeader shows the sort button and whether entering or leaving search mode toggles that
     * button.
     */
    protected boolean sortEnabled;
    protected String searchHint;

    /**
     * List kind codes used in this class: 0 reads LocalMusic rows while scrolling, and 1 to 4 read
     * folder rows. Type 1 also changes the empty-state text, 0 and 2 record letter-scroll traces,
     * and 4 changes which sort items are enabled.
     */
    public abstract int getListType();

    /**
     * Created by initSearchDelegate and used as the lock for the search callbacks, so it must
     * exist before any callback fires. It is cleared at the start of each text, keyword or clear
     * event.
     */
    protected HashMap<Long, List<SpannableString>> searchResultMap;
    protected SearchDelegate.SearchCallback searchCallback;
    protected LocalMusicListAdapter musicListAdapter;
    protected View headerView;
    protected View footerView;
    protected TextView footerTextView;
    protected Button footerButton;

    protected View emptyView;
    protected View searchClearView, searchSingerButton, sortView;
    protected View sortIconView;
    protected TextView searchTextView;
    protected LetterListViewNew letterView;
    private KGCommonButton scanButton;
    private KGCommonButton resumeButton;

    private ImageView emptyImageView;

    /**
     * When false, the scroll listener skips both letter bar state handling and letter
     * highlighting; setLetterVisible keeps it in step with the bar's visibility.
     */
    protected boolean letterEnabled = true;

    public void setLetterEnabled(boolean enabled) {
        this.letterEnabled = enabled;
    }

    /**
     * Set by enterSearchMode and cleared by exitSearchMode and closeSearch; isSearching reports it
     * only while a search delegate exists.
     */
    protected boolean searchMode;
    /**
     * Letter last highlighted by scrolling, so changeChosenLetter runs only when the first visible
     * row's letter differs from it.
     */
    protected String lastLetter = "";
    /**
     * Maps a lowercase index letter to an adapter index; the touch handler lowercases before
     * lookup, and getLetterPosition adds the header count. Nothing in this class fills it;
     * refreshLetterData hands its current content to the letter bar.
     */
    protected HashMap<String, Integer> letterIndexMap = new HashMap<String, Integer>();


    protected SortItem[] sortItems;
    protected SortDialog.SortDialogListener sortListener;
    protected SortDialog sortDialog;
    private TextView emptyTitleView;

    /**
     * Starts at 3, but setSortItems replaces it with getDefaultSortType, which is -1 unless
     * overridden; applySortItem later sets it to the chosen item's id. In the scroll handler, 3
     * selects the song's pinyin name over its sort pinyin.
     */
    protected int sortType = 3;

    protected boolean viewCreated = false;//onViewCreated 方法调用完成之后，表示页面布局初始化完成了
    private View backupRecoveryView;
    private TextView backupRecoveryTitle;
    private TextView backupRecoveryDesc;

    /**
     * Label written onto the scan button by initEmptyViews.
     */
    protected final String discoverLabel = "发现好音乐";

    /**
     * Order matters: setSortItems runs before initHeader so the header icon reflects the default
     * sortType. The header is built only when setSearchHint accepts the stored searchHint, which
     * also reassigns sortEnabled to its current value.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化搜索
        if (hasSearchBar()) {
            initSearchDelegate();
        }
        //初始化排序列表
        if (hasSortMenu()) {
            setSortItems(sortItems);
        }
        if (setSearchHint(searchHint, sortEnabled))
            initHeader();

        if (hasFooter())
            initFooter();

        viewCreated = true;
    }

    /**
     * The map is created before the callback is registered because the callbacks synchronize on
     * it. The action button opens the backup recovery screen with the search page given as its
     * source label.
     */
    protected void initSearchDelegate() {
        searchResultMap = new HashMap<>();
        searchCallback = new SearchCallbackAdapter();
        enableSearchDelegate(searchCallback, 4);

        getSearchDelegate().setActionListener(new SearchDelegate.SearchActionListener() {
            @Override
            public void onActionClick() {
                BackupRecoveryLauncher.launch(LocalCommonBaseFragment.this, "backup_recovery_refresh", "本地音乐/搜索/恢复助手按钮", 0);
            }
        });
    }

    /**
     * Forwards search delegate events to the fragment's overridable hooks.
     */
    class SearchCallbackAdapter implements SearchDelegate.SearchCallback {

        @Override
        public void onTextUpdated(String charSequence) {
            synchronized (LocalCommonBaseFragment.this.searchResultMap) {
                searchResultMap.clear();
                ArrayList<LocalMusic> songList = new ArrayList<>();
                // An empty query pushes an empty result list and the cleared map to the delegate
                // so old matches vanish; the subclass hook still runs afterwards with the empty
                // text.
                if (TextUtils.isEmpty(charSequence))
                    getSearchDelegate().setSearchResult(songList, searchResultMap);

                onSearchTextUpdated(charSequence);
            }
        }

        @Override
        public void onKeywordChanged(String charSequence) {
            synchronized (LocalCommonBaseFragment.this.searchResultMap) {
                searchResultMap.clear();
                ArrayList<LocalMusic> songList = new ArrayList<>();
                // Same empty-query handling as onTextUpdated, but this path ends in
                // onSearchKeywordChanged instead of onSearchTextUpdated.
                if (TextUtils.isEmpty(charSequence))
                    getSearchDelegate().setSearchResult(songList, searchResultMap);

                onSearchKeywordChanged(charSequence);
            }
        }

        @Override
        public void onSearchClosed() {
            // Closing the search brings back the sort and singer-search buttons through
            // exitSearchMode.
            exitSearchMode();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic song) {
            onSongItemClick(parent, view, position, id, song);
        }

        @Override
        public void onSearchOpened() {

        }

        @Override
        public void onSearchCleared() {
            // Clearing calls onSearchKeywordChanged with an empty string, so subclasses treat a
            // clear like deleting the keyword; unlike the other paths, no empty result list is
            // pushed here.
            synchronized (LocalCommonBaseFragment.this.searchResultMap) {
                searchResultMap.clear();
                onSearchKeywordChanged("");
            }
        }
    }

    /**
     * Default does nothing for taps on search results; subclasses override it.
     */
    protected void onSongItemClick(AdapterView<?> parent, View view, int position, long id, LocalMusic stag) {

    }

    /**
     * Both overlay calls are ignored when the subclass returns no ListCallback. The delay is
     * passed through unchanged; the letter touch handler uses 1000.
     */
    public void scheduleHideLetter(int delay) {
        if (getListCallback() != null)
            getListCallback().hideLetterOverlay(delay);
    }

    public void showLetterOverlay(String letter) {
        if (getListCallback() != null)
            getListCallback().showLetterOverlay(letter);
    }

    protected void onSearchKeywordChanged(String keyword) {

    }

    protected void setFooterButtonVisibility(int visibility) {
        if (footerButton != null)
            footerButton.setVisibility(visibility);
    }

    protected void onSearchTextUpdated(String text) {

    }

    /**
     * Reruns the current query when isSearching is true, which needs both a delegate and
     * searchMode; otherwise it reloads through the subclass refreshData.
     */
    public void refreshSearch() {
        if (isSearching())
            searchCurrentText();
        else
            refreshData();

    }

    /**
     * Search type 1 reads the local search box and searches locally; any other type reads the main
     * search box and searches online.
     */
    protected void searchCurrentText() {
        if (getSearchDelegate() == null)
            return;

        if (getSearchDelegate().getSearchType() == 1) {
            getSearchDelegate().searchLocal(getSearchDelegate().getLocalSearchEdit().getText().toString());

        } else {
            getSearchDelegate().searchOnline(getSearchDelegate().getSearchEdit().getText().toString());
        }
    }

    protected abstract void refreshData();

    protected View contentView;

    /**
     * The content view is looked up once and cached. If the layout has no such id, the call does
     * nothing and the lookup is tried again next time.
     */
    public void setContentVisible(boolean isVisible) {
        if (contentView == null) {
            contentView = findViewById(R.id.content);
        }
        if (contentView != null) {
            contentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Records the scan click trace with this screen's source path before starting the scan
     * activity.
     */
    protected void openLocalScan() {
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_LOCAL_SCAN).setSource(
                getSourcePath()));
        ActivityLauncher.startScan(LocalCommonBaseFragment.this, true);
    }

    /**
     * Binds the empty-state views from the fragment layout. updateEmptyView runs it lazily the
     * first time, and every later empty-state update relies on the fields it sets.
     */
    protected void initEmptyViews() {
        emptyView = findViewById(com.zaltatro.android.remix.R.id.a8x);
        scanButton = (KGCommonButton) findViewById(com.zaltatro.android.remix.R.id.anr);
        scanButton.setText(discoverLabel);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先去埋点 有问题不往外走
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                openLocalScan();
            }
        });

        emptyTitleView = (TextView) findViewById(com.zaltatro.android.remix.R.id.e0c);
        emptyTitleView.setText("你还没有本地音乐");
        resumeButton = (KGCommonButton) findViewById(com.zaltatro.android.remix.R.id.dce);
        // The scan button text takes the skin's common widget color before updateSkin applies the
        // skin; onSkinAllChanged repeats updateSkin later.
        scanButton.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        scanButton.updateSkin();

        String resumeLocal = getResources().getString(com.zaltatro.common.R.string.backup_and_recovery_resume_local);
        resumeButton.setText(resumeLocal);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A failure in click tracking is swallowed so the recovery launch still
                    // happens.
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                BackupRecoveryLauncher.launch(LocalCommonBaseFragment.this, "backup_recovery_refresh", "本地音乐/空白页恢复助手按钮", 0);
            }
        });

        emptyImageView = (ImageView) findViewById(com.zaltatro.android.remix.R.id.ayh);
        // An OutOfMemoryError while setting the image is caught and ignored, leaving the view
        // without its image.
        try {
            emptyImageView.setImageResource(com.zaltatro.common.R.drawable.empty_icon);
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Chooses among the empty states. When CloudStateReporter is available, only the backup
     * recovery panel is shown. Otherwise there are three cases: list type 1 with local songs and
     * no scan shows the no-playlist title with the scan button only; an enabled controller with no
     * local songs shows the hint title and no buttons; any other case shows the no-music title
     * with both buttons. With showEmpty false, only the container is hidden.
     */
    public void updateEmptyView(boolean showEmpty) {
        if (emptyView == null) {
            initEmptyViews();
        }

        // The location view is hidden whenever the empty state is shown.
        if (getLocationViewDeleagate() != null && showEmpty) getLocationViewDeleagate().hideLocationView();

        if (emptyView != null) {
            if (showEmpty) {
                if (CloudStateReporter.getInstance().isAvailable()) {
                    emptyTitleView.setVisibility(View.GONE);
                    scanButton.setVisibility(View.GONE);
                    resumeButton.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.GONE);
                    setBackupRecoveryVisible(true);
                } else {
                    setBackupRecoveryVisible(false);
                    List list = MyMusicDataProvider.instance.getLocalMusicList();
                    // A null list counts as empty.
                    boolean isLocalSongEmpty = list == null || list.isEmpty();
                    boolean isListViewEmpty = getListType() == 1
                            && !isLocalSongEmpty;
                    // True when LocalMusicController is enabled and the local song list is empty;
                    // this case takes priority over the playlist case below.
                    boolean isScaning = LocalMusicController.getInstance().isEnabled() && isLocalSongEmpty;

                    emptyTitleView.setVisibility(View.VISIBLE);
                    emptyImageView.setVisibility(View.VISIBLE);

                    // Example: list type 1, five local songs, controller enabled. isLocalSongEmpty
                    // is false, so isScaning is false and isListViewEmpty is true; the playlist
                    // title shows with the scan button and the resume button is hidden.
                    if (isListViewEmpty && !isScaning) {
                        emptyTitleView.setText("你还没有本地歌单");
                        scanButton.setVisibility(View.VISIBLE);
                        resumeButton.setVisibility(View.GONE);
                    } else {
                        if (isScaning) {
                            if (TextUtils.isEmpty(emptyHintText))
                                emptyTitleView.setText("暂无相关歌曲");
                            else
                                emptyTitleView.setText(emptyHintText);

                            scanButton.setVisibility(View.GONE);
                            resumeButton.setVisibility(View.GONE);
                        } else {
                            emptyTitleView.setText("你还没有本地音乐");
                            scanButton.setVisibility(View.VISIBLE);
                            resumeButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Container visibility is applied in every case, including the cloud case where its
            // child views were hidden.
            emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called from the list scroll listener's onScrollStateChange; the default does nothing.
     */
    protected void onSortChanged(int sortType) {

    }

    /**
     * Turns an adapter index into a ListView position by adding the header rows; for example, a
     * letter at index 12 with one header gives selection 13. The touch handler checks containsKey
     * before calling this.
     */
    protected int getLetterPosition(String letter) {
        return letterIndexMap.get(letter) + getListView().getHeaderViewsCount();
    }

    /**
     * Returns a folder only for LocalSongItem2 rows. Any other item, or null, gives null, which
     * the scroll handler treats as a row without letter data.
     */
    protected FolderEntity2 getItemAt(int position) {
        Object item = getListAdapter().getItem(position);
        if (item == null)
            return null;
        if (item instanceof LocalSongAdapter.LocalSongItem2) {
            return ((LocalSongAdapter.LocalSongItem2) item).getFolder();
        } else
            return null;
    }

    /**
     * Needs the layout to contain the letter bar and getListView to return a list, since both are
     * used here without null checks.
     */
    protected void initListeners() {
        letterView = (LetterListViewNew) findViewById(com.zaltatro.android.remix.R.id.c2i);
        letterView.setOnLetterChangeListener(this);

        letterView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter is lowercased to match letterIndexMap keys and uppercased for the
                // overlay. The overlay is shown and scheduled to hide even when the letter has no
                // entry.
                s = s.toLowerCase();
                if (letterIndexMap.containsKey(s)) {
                    getListView().setSelection(getLetterPosition(s));
                    letterView.changeChosenLetter(s);
                }

                showLetterOverlay(s.toUpperCase());
                scheduleHideLetter(1000);
            }

            @Override
            public void onScrolledAndHandUp() {
                // Only list types 0 and 2 record a trace when the user lifts a finger after
                // dragging the letter bar.
                if (getListType() == 0) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LOCAL_SONG_LETTER_SCROLL).setSource(
                            getSourcePath()));
                } else if (getListType() == 2) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LOCAL_ARTIST_LETTER_SCROLL));
                }
            }
        });

        getListView().setOnScrollListener(new ListScrollListener() {
            @Override
            public void onScrollStateChange(int sortType) {
                LocalCommonBaseFragment.this.onSortChanged(sortType);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // The subclass hook runs before the letterEnabled check, so it receives every
                // state change even while the letter bar is off.
                onListScrollState(view, scrollState);

                if (!letterEnabled)
                    return;
                if (letterView != null)
                    letterView.handleScrollState(scrollState, 1);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);

                if (getListAdapter() == null) return;

                if (letterEnabled && getListAdapter().getCount() > 0) {
                    String str = null;
                    String str_pinying = "";
                    int sortFlag = -1;

                    // firstVisibleItem counts header rows, so subtracting the header count gives
                    // the adapter index. It is clamped to 0 while a header is still on screen.
                    int adapterFirstItemPositon = firstVisibleItem - getListView().getHeaderViewsCount();
                    if (adapterFirstItemPositon < 0)
                        adapterFirstItemPositon = 0;

                    // List type 0 reads song rows. Sort type 3 uses the song's pinyin name; any
                    // other type uses its sort pinyin.
                    if (getListType() == 0) {
                        LocalMusic localMusic = (LocalMusic) getListAdapter().getItem(adapterFirstItemPositon);
                        if (localMusic != null && localMusic.getSongInfo() != null) {
                            if (sortType == 3) {
                                str_pinying = localMusic.getSongInfo().getPinyinName();
                            } else {
                                str_pinying = localMusic.getSongInfo().getSortPinyin();
                            }
                            sortFlag = localMusic.getSongInfo().getNameType();
                        }
                    } else {
                        FolderEntity2 folder = getItemAt(adapterFirstItemPositon);
                        if (folder != null) {
                            // Folder list types choose their fields: 2 uses the artist, and 3 uses
                            // the artist when sortType is 12 and the name otherwise. Type 4 uses
                            // the cloud fields, and type 1 uses the name only when sortType is 20.
                            // Any other combination leaves sortFlag at -1.
                            if (getListType() == 2) {
                                str_pinying = folder.getArtistPinyin();
                                sortFlag = folder.getNameType();
                            } else if (getListType() == 3) {
                                if (sortType == 12) {
                                    str_pinying = folder.getArtistPinyin();
                                    sortFlag = folder.getArtistNameType();
                                } else {
                                    str_pinying = folder.getPinyinName();
                                    sortFlag = folder.getNameType();
                                }
                            } else if (getListType() == 4) {
                                str_pinying = folder.getCloudPinyin();
                                sortFlag = folder.getCloudNameType();
                            } else if (getListType() == 1 && sortType == 20) {
                                str_pinying = folder.getPinyinName();
                                sortFlag = folder.getNameType();
                                if (DebugLog.DEBUG) {
                                    DebugLog.d("LocalPlayListTab", "onScroll:  sortType: " + sortType + " nameType: " + sortFlag + " pinyinName: " + str_pinying);
                                }
                            }
                        }
                    }
                    // A letter is taken only when the name type is 1 or 3 and the pinyin starts
                    // with a to z. For example, pinyin "zhou" with type 1 gives "z", while a
                    // leading digit or type 2 gives "#".
                    if (!TextUtils.isEmpty(str_pinying) && (sortFlag == 3 || sortFlag == 1)) {
                        char c = str_pinying.charAt(0);
                        if (c >= 'a' && c <= 'z')
                            str = c + "";
                        else
                            str = "#";
                    } else
                        str = "#";


                    // The highlight changes only when sortFlag was set, so rows without usable
                    // data leave the bar as it was.
                    if (sortFlag != -1) {
                        if (!str.equals(lastLetter)) {
                            letterView.changeChosenLetter(str);
                        }
                        lastLetter = str;
                    }
                }

            }
        });
    }

    protected void onListScrollState(AbsListView view, int scrollState) {

    }

    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public abstract ListView getListView();

    public abstract BaseAdapter getListAdapter();

    /**
     * The list's own scroll bar is hidden whenever the letter bar shows, and letterEnabled follows
     * the same flag. Nothing happens until initListeners has bound letterView.
     */
    protected void setLetterVisible(boolean isVisible) {
        if (letterView != null) {
            getListView().setVerticalScrollBarEnabled(!isVisible);
            letterView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            letterEnabled = isVisible;
        }
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Reapplies the skin to whichever empty-state and recovery views exist; they are created
     * lazily, so each one is null-checked.
     */
    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (scanButton != null) {
            scanButton.updateSkin();
        }
        if (resumeButton != null) {
            resumeButton.updateSkin();
        }
        if (backupRecoveryDesc != null || backupRecoveryTitle != null) {
            updateTextColors();
        }
    }

    /**
     * Gives the recovery title and description the skin's primary text color.
     */
    private void updateTextColors() {
        int textColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        if (backupRecoveryDesc != null) {
            backupRecoveryDesc.setTextColor(textColor);
        }
        if (backupRecoveryTitle != null) {
            backupRecoveryTitle.setTextColor(textColor);
        }
    }

    /**
     * Accepts a letter only when letterIndexMap has it, so the bar ignores letters with no rows.
     */
    @Override
    public boolean onLetterChange(String letter) {
        return letterIndexMap.containsKey(letter);
    }

    public SearchDelegate createSearchDelegate() {
        return null;
    }

    /**
     * Hides the sort button only when sorting is enabled, and the singer-search button only when a
     * search bar exists; exitSearchMode shows them again under the same conditions.
     */
    protected void enterSearchMode() {
        searchMode = true;
        if (sortView != null && sortEnabled)
            sortView.setVisibility(View.GONE);
        if (searchSingerButton != null && hasSearchBar())
            searchSingerButton.setVisibility(View.GONE);
    }

    protected void exitSearchMode() {
        searchMode = false;
        if (sortView != null && sortEnabled)
            sortView.setVisibility(View.VISIBLE);
        if (searchSingerButton != null && hasSearchBar())
            searchSingerButton.setVisibility(View.VISIBLE);
    }

    public LocationDelegateManager getViewDelegate() {
        return null;
    }

    /**
     * Creates a fresh SortListener and resets sortType to getDefaultSortType, dropping any earlier
     * selection. onViewCreated passes the field's own value, so there it only resets sortType and
     * the listener.
     */
    protected void setSortItems(SortItem[] sortItems) {
        sortListener = new SortListener();
        this.sortItems = sortItems;
        this.sortType = getDefaultSortType();
    }

    protected int getDefaultSortType() {
        return -1;
    }

    /**
     * Stores the chosen id as sortType and updates the header icon, its description and its tint.
     * An id above 0 that differs from getDefaultSortIndex gets the common widget color, and any
     * other id gets the primary text color; for example, id 3 with default index 0 is tinted.
     */
    protected void applySortItem(SortItem selectItem) {
        sortType = selectItem.id;
        if (sortIconView != null && sortIconView instanceof SkinBasicIconImgView) {
            Drawable drawable = getResources().getDrawable(selectItem.iconRes);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            ((SkinBasicIconImgView) sortIconView).setImageDrawable(drawable);

            ((SkinBasicIconImgView) sortIconView).setmNormalColorType(selectItem.id > 0 && selectItem.id != getDefaultSortIndex() ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT);

            ((SkinBasicIconImgView) sortIconView).setContentDescription(selectItem.title);
            ((SkinBasicIconImgView) sortIconView).updateSkin();
        }
    }

    /**
     * Sends each dialog selection back through applySortItem.
     */
    class SortListener implements SortDialog.SortDialogListener {

        @Override
        public void onSortSelected(SortItem selectItem) {
            applySortItem(selectItem);
        }

    }

    /**
     * These three hooks default to false, so onViewCreated sets up nothing optional unless a
     * subclass overrides them; showSortDialog also returns early when hasSortMenu is false.
     */
    protected boolean hasSearchBar() {
        return false;
    }

    protected boolean hasSortMenu() {
        return false;
    }

    protected boolean hasFooter() {
        return false;
    }

    /**
     * May return null; the overlay calls then do nothing.
     */
    protected abstract ListCallback getListCallback();

    /**
     * Implemented by whatever shows the large letter overlay; hideLetterOverlay gets the delay
     * passed to scheduleHideLetter.
     */
    public interface ListCallback {
        void showLetterOverlay(String letter);

        void hideLetterOverlay(int amillis);
    }

    protected void onBeforeLoad() {

    }

    /**
     * Behaves like tapping the sort header: it does nothing without sort items and passes
     * getDefaultSortType as the selected index with source 1.
     */
    public void openSortDialog() {
        if (sortItems != null)
            showSortDialog(sortItems, getDefaultSortType(), 1);
    }

    /**
     * Dismisses a dialog that is still showing so only one is open, then sets which items can be
     * chosen before building and showing a new dialog.
     */
    protected void showSortDialog(SortItem[] sortIds, int defaultSortIndex, int from) {
        if (!hasSortMenu())
            return;
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
        }
        // Items 6 and 18 follow LocalMusicController. For list type 4, an available cloud state
        // turns them on; otherwise the first setting stands, because the second disable repeats
        // it.
        if (LocalMusicController.getInstance().isEnabled()) {
            updateSortItemsEnabled(true, sortIds);
        } else {
            updateSortItemsEnabled(false, sortIds);
        }
        if (getListType() == 4) {
            if (CloudStateReporter.getInstance().isAvailable()) {
                updateSortItemsEnabled(true, sortIds);
            } else if (!LocalMusicController.getInstance().isEnabled()) {
                updateSortItemsEnabled(false, sortIds);
            }
        }
        sortDialog = new SortDialog(getContext(), from, sortListener, defaultSortIndex, sortIds);
        sortDialog.setDialogTitle("排序方式");
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();

    }

    /**
     * Changes the enabled flag in place on the passed items, which are the sortItems entries, so
     * the flag stays set after the dialog closes. Only ids 6 and 18 are touched.
     */
    private void updateSortItemsEnabled(boolean enabled, SortItem[] sortIds) {
        for (SortItem sortItem : sortIds) {
            if (sortItem.id == 6 || sortItem.id == 18) {
                sortItem.enabled = enabled;
            }
        }
    }

    /**
     * Looks the id up in sortItems when that is set, otherwise in the list from LocalMusicActions.
     * Returns an empty string when no item matches, for example for sortType -1.
     */
    public String getSortTitle(int sortType) {
        if (sortItems != null) {
            for (SortItem sortitem : sortItems) {
                if (sortType == sortitem.id) {
                    return sortitem.title;
                }
            }
        } else {
            SortItem[] items = LocalMusicActions.getSortItems(getContext());
            if (items != null) {
                for (SortItem sortitem : items) {
                    if (sortType == sortitem.id) {
                        return sortitem.title;
                    }
                }
            }
        }

        return "";
    }

    /**
     * A null or empty hint leaves both fields untouched and returns false, which makes
     * onViewCreated skip the header.
     */
    protected boolean setSearchHint(String hint, boolean sortEnabled) {
        if (!TextUtils.isEmpty(hint)) {
            this.sortEnabled = sortEnabled;
            searchHint = hint;
            return true;
        }
        return false;
    }

    /**
     * A footer button click reaches onClick, where its id routes to openSearchPage. The footer is
     * only inflated here and is not attached to any list.
     */
    protected void initFooter() {
        footerView = getLayoutInflater(null).inflate(
                com.zaltatro.common.R.layout.kg_local_audio_list_item_footer2, null);
        footerTextView = (TextView) footerView.findViewById(com.zaltatro.android.remix.R.id.bcz);
        footerButton = (Button) footerView.findViewById(com.zaltatro.android.remix.R.id.bcy);
        footerButton.setOnClickListener(this);
    }

    /**
     * Needs initFooter to have run, since it uses the footer fields without null checks.
     */
    protected void setFooterText(String hint, boolean showFooterButton) {
        footerButton.setVisibility(showFooterButton ? View.VISIBLE : View.GONE);
        footerTextView.setText(hint);
    }

    /**
     * Inflates the search and sort header but does not add it to the list. The search text shows
     * searchHint and the clear button starts hidden; the sort icon is set only when sorting is
     * enabled.
     */
    protected void initHeader() {
        headerView = getLayoutInflater(null).inflate(
                com.zaltatro.android.remix.R.layout.an_, null);
        searchSingerButton = headerView
                .findViewById(com.zaltatro.common.R.id.btn_search_singer);
        searchSingerButton.setOnClickListener(this);
        sortView = headerView.findViewById(com.zaltatro.android.remix.R.id.hrb);
        sortIconView = headerView.findViewById(com.zaltatro.android.remix.R.id.hrc);
        sortView.setContentDescription(getString(com.zaltatro.common.R.string.accessibility_sort_mode));
        searchClearView = headerView.findViewById(com.zaltatro.android.remix.R.id.hrd);
        searchClearView.setVisibility(View.GONE);
        searchTextView = (TextView) headerView
                .findViewById(com.zaltatro.common.R.id.search_text);
        searchTextView.setText(searchHint);
        if (sortEnabled) {
            sortView.setOnClickListener(this);
            sortView.setVisibility(View.VISIBLE);
            if (sortIconView != null && sortIconView instanceof SkinBasicIconImgView) {
                int sortIconId = getSortIconRes(sortType);
                String sortIconContentDescription = getSortTitle(sortType);
                // An unknown sort type returns early and leaves the icon as inflated;
                // getSortIconRes gives -1 for such types, including the -1 default.
                if (sortIconId == -1) return;
                Drawable drawable = getResources().getDrawable(
                        sortIconId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                ((SkinBasicIconImgView) sortIconView).setImageDrawable(drawable);
                ((SkinBasicIconImgView) sortIconView).setmNormalColorType(sortType > 0 && sortType != getDefaultSortIndex() ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT);

                ((SkinBasicIconImgView) sortIconView).setContentDescription(sortIconContentDescription);
                ((SkinBasicIconImgView) sortIconView).updateSkin();
            }
        } else
            sortView.setVisibility(View.GONE);
    }

    /**
     * Maps sort type ids to icon drawables, and several ids share an icon. Ids 10 and 20 keep the
     * starting icon, and any unlisted id gives -1, which initHeader treats as no icon.
     */
    public int getSortIconRes(int sortType) {
        int sortIconId = com.zaltatro.android.remix.R.drawable.fas;
        switch (sortType) {
            case 0:
            case 16:
            case 19:
                sortIconId = com.zaltatro.android.remix.R.drawable.fau;
                break;
            case 1:
                sortIconId = com.zaltatro.android.remix.R.drawable.eno;
                break;
            case 2:
                sortIconId = com.zaltatro.android.remix.R.drawable.enn;
                break;
            case 3:
            case 8:
            case 12:
                sortIconId = com.zaltatro.android.remix.R.drawable.fkp;
                break;
            case 6:
            case 18:
                sortIconId = com.zaltatro.android.remix.R.drawable.enm;
                break;
            case 7:
                sortIconId = com.zaltatro.android.remix.R.drawable.fat;
                break;
            case 9:
            case 11:
            case 17:
            case 21:
                sortIconId = com.zaltatro.android.remix.R.drawable.fav;
                break;
            case 10:
            case 20:
                break;
            case 13:
                sortIconId = com.zaltatro.android.remix.R.drawable.enk;
                break;
            case 14:
                sortIconId = com.zaltatro.android.remix.R.drawable.enl;
                break;
            case 15:
                sortIconId = com.zaltatro.common.R.drawable.svg_kg_common_ic_localmusic_sort_folder_name;
                break;
            default:
                sortIconId = -1;
                break;
        }
        return sortIconId;
    }

    /**
     * Compared with the sort type to choose the header icon tint; returns 0 unless overridden.
     */
    public int getDefaultSortIndex() {
        return 0;
    }


    /**
     * Records the click, swallowing any tracking failure, before dispatching on the view id.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onViewClicked(v);
    }

    /**
     * The singer-search button enters search mode, the footer button opens the online search page,
     * and the sort view opens the sort dialog when items exist.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == com.zaltatro.common.R.id.btn_search_singer) {
            enterSearchMode();
        } else if (id == com.zaltatro.android.remix.R.id.bcy) {
            openSearchPage();
        } else if (id == com.zaltatro.android.remix.R.id.hrb) {
            if (sortItems != null)
                showSortDialog(sortItems, getDefaultSortType(), 1);
        }
    }


    /**
     * 打开搜索页面
     */
    protected void openSearchPage() {
        // For search type 2, the main search box text is forwarded as the search key with source
        // 2; otherwise only the from-local flag is sent. In both cases a trace is recorded with
        // this page's source path plus the search suffix.
        if (getSearchDelegate().getSearchType() == 2 && getSearchDelegate().getSearchEdit().getText() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("search_key", getSearchDelegate().getSearchEdit().getText().toString());
            bundle.putInt("search_key_source", 2);
            bundle.putBoolean("is_from_local", true);
            FragmentRouter.getInstance().startFragment("kugou@common@SearchMainFragment", bundle, true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_local", true);
            FragmentRouter.getInstance().startFragment("kugou@common@SearchMainFragment", bundle, true);
        }
        // 埋点统计
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.LOCAL_SEARCH_ONLINE).setSource(getSourcePath() + "/搜索"));
    }

    /**
     * Acts only while the search UI is showing, and clears searchMode itself before asking the
     * delegate to close.
     */
    public void closeSearch() {
        if (getSearchDelegate() != null && getSearchDelegate().isSearchShowing()) {
            searchMode = false;
            getSearchDelegate().closeSearch();
        }
    }

    public void hideSearchInput() {
        if (getSearchDelegate() != null && getSearchDelegate().isSearchShowing()) {
            getSearchDelegate().hideInput();
        }
    }

    /**
     * False whenever there is no search delegate, whatever searchMode holds.
     */
    public boolean isSearching() {
        return getSearchDelegate() != null ? searchMode : false;
    }

    @Override
    public String getIdentifier() {
        return "本地音乐";
    }

    /**
     * The recovery panel is inflated from its ViewStub the first time it is shown, and its texts
     * are colored then; later calls only toggle visibility. Hiding it before it was ever shown
     * does nothing.
     */
    private void setBackupRecoveryVisible(boolean show) {

        if (show) {
            if (backupRecoveryView == null) {
                ViewStub viewStub = (ViewStub) findViewById(com.zaltatro.android.remix.R.id.hr3);
                backupRecoveryView = viewStub.inflate();
                backupRecoveryTitle = (TextView) backupRecoveryView.findViewById(com.zaltatro.android.remix.R.id.hr5);
                backupRecoveryDesc = (TextView) backupRecoveryView.findViewById(com.zaltatro.android.remix.R.id.hr6);
                updateTextColors();
            }
            backupRecoveryView.setVisibility(View.VISIBLE);
        } else {
            if (backupRecoveryView != null) backupRecoveryView.setVisibility(View.GONE);
        }
    }

    /**
     * Only LocalSongAdapter and LocalMusicListAdapter report a data count; any other adapter gives
     * 0. The count and the current letterIndexMap go to the letter bar, which is skipped until
     * initListeners has bound it.
     */
    protected void refreshLetterData() {
        int listDataCount = 0;
        BaseAdapter baseAdapter = getListAdapter();
        if (baseAdapter instanceof LocalSongAdapter) {
            listDataCount = ((LocalSongAdapter) baseAdapter).getDataCount();
        } else if (baseAdapter instanceof LocalMusicListAdapter) {
            listDataCount = ((LocalMusicListAdapter) baseAdapter).getDataCount();
        }
        if (DebugLog.DEBUG) {
            SettingLog.log("refreshLetterViewData" + getClass().getName() + " listDataCount: " + listDataCount + " letterIndex: " + letterIndexMap.size());
        }
        if (letterView != null) {
            letterView.setListDataCount(listDataCount);
            letterView.setLetters(letterIndexMap);
        }
    }
}
