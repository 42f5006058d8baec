package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.delegate.search.SearchCallback;
import com.zaltatro.android.common.delegate.search.SearchListener;
import com.zaltatro.android.common.delegate.search.SearchStateListener;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationCallback;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.contract.DeleteSelectionListener;
import com.zaltatro.android.mymusic.playlist.data.load.DataCallback;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistInfo;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for a cloud song list. It supports keyword and T9 filtering with highlighted matches, a
 * letter sidebar for sort modes 4 and 5, drag sorting, and a search mode that swaps in a search
 * header.
 */
@FragmentId(value = 969347165)
@FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        DataCallback.LoadListener, CloudDeleteContract.View2,
        DeleteSelectionListener.Listener, PrimaryColorType, LocalMusicSortType, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
    private static final String logTag2 = null;
    String playlistName;
    private View loadingView;
    private int pageState;
    String listUserName;
    Playlist playlist;
    public TextView titleView;
    private View actionButton;
    private View headerLayout;
    private View footerLayout;
    private View contentView3;
    private View bottomBarView;
    protected ImageSaver loadingDialog;
    private View headerContainer;
    public View footerView2;
    private int sourceType2;
    public TextView countView;
    protected TextView floatLetterView;
    private UiHandler uiHandler;
    private PlaylistAdapter listAdapter;
    private SkinMainFramLyout headerLayout2;
    private View dragEnabledView;
    private WindowManager windowManager;
    protected int screenHeight;
    StatisticsHelper mStatisticsHelper;
    private View headerContainer2;
    private Boolean letterBarShown;
    private KGCommonButton actionButton2;
    private KGTransTextView fromUserView;
    ImageView coverImage3;
    private LetterListViewNew letterList;
    private PlaylistDataManager dataManager;
    private LinearLayout contentLayout;
    private MessageHandler messageHandler;
    private int playlistId;
    private final String playlistKey;
    private final List<KGMusicForUI> musicList;
    private List<KGMusicForUI> displayMusics;
    private long listId;
    int playlistType;
    private boolean dirty;
    boolean dialogDismissed;
    private boolean hasDefaultHead;
    private boolean isCloud;
    protected HashMap<String, Integer> indexMap;
    private boolean floatLetterShown;
    private int sortMode;
    private boolean isSearchMode;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private String currentFilter;
    private Space mFooterSpace;
    private int firstVisibleIndex;
    private boolean isScrolling;
    private boolean isEditMode2;
    private SearchListener searchListener;
    private SearchStateListener searchStateListener;
    private SearchCallback searchCallback;

    private static class FragmentHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Unlike UiHandler, this does not check isAlive(). A message is still handled while
            // the fragment is reachable, even after it stops being alive.
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleExposeMessage(message);
            }
        }
    }

    private static class DragRemoveListener implements DragSortListView.OnRemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A drag-to-remove gesture is routed into the same path as a long click on that row.
         */
        @Override
        public void onDragRemove(int index) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(index);
            }
        }

        @Override
        public void onDragFinished() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.OnDragStartListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStarted(int x, int y) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getSlideListView().setSlideEnable(false);
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.ScrollSpeedProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Returns 0 when the fragment is gone or not alive, so a drag that outlives the page stops
         * auto-scrolling.
         */
        @Override
        public float computeDragSpeed(float position, long speed) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(position, speed);
            }
            return 0.0F;
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the fragment in memory.
     * Messages are dropped once the fragment is collected or no longer alive.
     */
    private static class UiHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public UiHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(message);
            }
        }
    }

    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().dispatchMessage(message);
            }
        }
    }

    /**
     * The highlight cache is cleared before either branch. A forced reload returns after
     * requesting fresh data and posting message 18; it does not push musicList into the adapter.
     * Without force, the current musicList is shown at once.
     */
    private void reloadData(boolean forceReload) {
        if (listAdapter != null) {
            if (spannableCache != null) {
                spannableCache.clear();
            }
            contentView3.setVisibility(8);
            bottomBarView.setVisibility(0);
            if (forceReload) {
                refreshValidSongs();
                requestReload(musicList, playlistId, false);
                postUiMessage(18);
                return;
            }
            listAdapter.setHighlightMap(spannableCache);
            listAdapter.setData(musicList);
            refreshSongCount();
            refreshListLayout(musicList.size());
            messageHandler.obtainMessage(26, musicList).sendToTarget();
        }
    }

    /**
     * The same id y_ exists in both the fragment layout and headerLayout2, so both copies are
     * toggled together.
     */
    private void setEmptyVisible(boolean visible) {
        if (visible) {
            findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(0);
            headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(0);
            return;
        }
        findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(8);
        headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(8);
    }

    /**
     * When the list is in edit state, the search page is opened only after the close animation
     * ends, so both transitions do not run at once.
     */
    private void openSearch() {
        if (!listAdapter.isEditing()) {
            startSearchFragment();
        } else {
            // Close the editing state first, then open the search page once the animation ends
            listAdapter.closeEditing(new AnimationCallback() {
                @Override
                public int getType() {
                    return 0;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MyCloudMusicListFragment.this.startSearchFragment();
                }
            }, false);
        }
    }

    /**
     * This writes into getArguments(), so the fragment must have been created with arguments. The
     * typed text is forwarded only in search state 2. In any other state the search page opens
     * empty.
     */
    private void startSearchFragment() {
        if (getSearchDelegate() != null) {
            int searchState = getSearchDelegate().getSearchState();
            EditText editText = getSearchDelegate().getEditText();
            Bundle bundle = new Bundle();
            getArguments().putString("key_identifier", getSourcePath());
            getArguments().remove("key_custom_identifier");
            getArguments().putBoolean("key_identifier_append_title", false);
            if (searchState != 2 || editText.getText() == null) {
                startFragment(SearchMainFragment.class, bundle, true);
            } else {
                bundle.putString("search_key", editText.getText().toString());
                bundle.putInt("search_key_source", 13);
                bundle.putBoolean("is_from_local", true);
                startFragment(SearchMainFragment.class, bundle, true);
            }
            // Search mode is left after the new page is started, so returning here shows the
            // normal list.
            if (this.isSearchMode) {
                exitEditMode();
            }
        }
    }

    /**
     * isSearchMode must be set before updateDragEnabled and updateLetterBar-related calls, because
     * both read it to turn dragging and the letter bar off.
     */
    private void enterEditMode(boolean showKeyboard) {
        initSearchViews();
        isScrolling = true;
        isSearchMode = true;
        actionButton2.setText(getResources().getString(com.zaltatro.common.R.string.kg_my_fav_resume_playlist));
        if (showKeyboard) {
            getSearchDelegateWrap().show();
        } else {
            getSearchDelegate().show();
        }
        CloudSyncNotifier.getInstance().notifyChange(playlistType, playlistName, 33);
        updateDragEnabled();
        getKGPullListDelegate().setPullEnabled(false);
        setEmptyVisible(false);
        this.getLocationViewDeleagate().hideLocationView();
        headerLayout.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.GONE);
        updateButtonStates();
        updateFooterSpace(listAdapter.getSongCount());
        scrollToSelection(firstVisibleIndex, false, true);
        letterList.setVisibility(View.GONE);
        listAdapter.setLetterBarShown(false);
        listAdapter.setSearchMode(true);
    }

    /**
     * The search layouts are inflated and the delegates initialised only on the first entry.
     * isEditMode2 then stays true, so later entries reuse the same views.
     */
    private void initSearchViews() {

        if (!isEditMode2) {
            LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.qw,
                    (ViewGroup) findViewById(com.zaltatro.android.remix.R.id.i88), true);
            getSearchDelegate().setSearchType(1);
            getSearchDelegate().setSearchStateListener(searchStateListener);
            getSearchDelegate().setSearchListener(searchListener);
            getSearchDelegate().init();
            LayoutInflater.from(getContext()).
                    inflate(com.zaltatro.android.remix.R.layout.qw,
                            (ViewGroup) findViewById(com.zaltatro.android.remix.R.id.la7), true);
            headerLayout = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.yq);
            enableSearchDelegateWrap(searchCallback, 33);
            getSearchDelegateWrap().setSearchBarView(headerLayout);
            getSearchDelegateWrap().setSearchStateListener(searchStateListener);
            getSearchDelegateWrap().setSearchType(2);
            getSearchDelegateWrap().init();
        }

        isEditMode2 = true;
    }

    /**
     * isSearchMode is cleared before updateDragEnabled, so dragging comes back if the adapter is
     * still in sort mode. The footer space is collapsed to 0 height, and a forced reload restores
     * the full list after the filter.
     */
    private void exitEditMode() {
        isSearchMode = false;
        isScrolling = false;
        actionButton2.setText(getResources().getString(com.zaltatro.common.R.string.kg_my_fav_smart_select));
        setEmptyVisible(true);
        listAdapter.setSearchMode(false);
        updateDragEnabled();
        getKGPullListDelegate().setPullEnabled(true);
        if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isCurPagePlaying()) {
            getLocationViewDeleagate().showLocationView();
        }
        updateTitleBar();
        headerLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.VISIBLE);
        if (spannableCache != null)
            spannableCache.clear();
        updateButtonStates();
        AbsListView.LayoutParams coverParams = (AbsListView.LayoutParams) mFooterSpace.getLayoutParams();
        coverParams.height = 0;
        mFooterSpace.setLayoutParams(coverParams);
        reloadData(true);
        updateLetterBar(sortMode);
    }

    private void updateDragEnabled() {
        KGPullListView listView = getKGPullListDelegate().getListView();
        // Dragging is allowed only while the adapter is in sort mode and no search is active. A
        // null adapter also disables it.
        if (isSearchMode || listAdapter == null || !listAdapter.isSortMode()) {
            listView.setDragEnabled(false);
        } else {
            listView.setDragEnabled(true);
        }
    }

    final void hideSearchInput() {
        if (isSearchMode) {
            getSearchDelegate().hideSoftInput();
        }
    }

    private void searchByKeyword(String keyword) {
        this.currentFilter = keyword;
        if (listAdapter == null) {
            return;
        }
        // This shares its lock with both cacheHighlight overloads, so clearing the cache cannot
        // interleave with a filter pass that is writing highlights into it.
        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
                message.obj = keyword.toLowerCase();
                // The pending filter request is removed before a new one is queued 5 ms later, so
                // fast typing runs only the filter for the latest keyword. The keyword is
                // lowercased here because filterByKeyword compares it against lowercased names.
                messageHandler.removeMessages(18);
                messageHandler.sendMessageDelayed(message, 5L);
            } else {
                reloadData(false);
            }
        }
    }

    private void searchByT9(String keyword) {
        this.currentFilter = keyword;
        if (listAdapter == null) {
            return;
        }
        synchronized (spannableCache) {
            spannableCache.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 2;
                message.obj = keyword.toLowerCase();
                messageHandler.removeMessages(18);
                messageHandler.sendMessageDelayed(message, 5L);
            } else {
                reloadData(false);
            }
        }
    }

    // arg1 is 1 for a keyword search and 2 for a T9 search
    private void handleFilterMessage(Message message) {
        String keyword = (String) message.obj;
        int searchType = message.arg1;
        if (searchType != 1) {
            if (searchType == 2) {
                filterByT9(keyword);
            }
        } else {
            filterByKeyword(keyword);
        }
    }

    private void filterByT9(String keyword) {
        List<KGMusicForUI> list = musicList;
        if (list != null && list.size() > 0) {
            // The loop runs over a copy, so later changes to musicList do not affect this pass.
            // When musicList is null or empty, nothing is posted and the previous result stays in
            // place.
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(musicList);
            ArrayList<KGMusicForUI> matches = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI music : snapshot) {
                if (music == null) {
                    continue;
                }
                String nameT9 = music.getNameT9();
                String singerT9 = music.getSingerT9();
                String nameT9Initials = music.getNameT9Initials();
                String singerT9Initials = music.getSingerT9Initials();
                if (!TextUtils.isEmpty(nameT9Initials) && nameT9Initials.contains(keyword)
                        || !TextUtils.isEmpty(singerT9Initials) && singerT9Initials.contains(keyword)) {
                    if (cacheHighlight(music.getId(), music.getSongName(), music.getSingerName(), keyword,
                            nameT9Initials, singerT9Initials, true)) {
                        matches.add(music);
                    }
                    continue;
                }
                // The full T9 strings are checked only when neither initials string contains the
                // keyword. An initials match that yields no highlight still skips this check, and
                // the song is dropped.
                if ((!TextUtils.isEmpty(nameT9) && nameT9.contains(keyword)
                        || !TextUtils.isEmpty(singerT9) && singerT9.contains(keyword))
                        && cacheHighlight(music.getId(), music.getSongName(), music.getSingerName(), keyword,
                        nameT9, singerT9, false)) {
                    matches.add(music);
                }
            }
            postFilterResult(matches);
        }
    }

    private void filterByKeyword(String keyword) {
        List<KGMusicForUI> list = musicList;
        if (list != null && list.size() > 0) {
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(musicList);
            ArrayList<KGMusicForUI> matches = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI music : snapshot) {
                if (music == null) {
                    continue;
                }
                String songName = music.getSongName();
                String singerName = music.getSingerName();
                String namePinyin = music.getNamePinyin();
                String namePinyinInitials = music.getNamePinyinInitials();
                String singerPinyin = music.getSingerPinyin();
                String singerPinyinInitials = music.getSingerPinyinInitials();
                if (!TextUtils.isEmpty(songName) && songName.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerName) && singerName.toLowerCase().contains(keyword)) {
                    if (cacheHighlight(music.getId(), songName, singerName, keyword)) {
                        matches.add(music);
                    }
                    continue;
                }
                // The tiers are tried in order: plain name or singer, then full pinyin, then
                // pinyin initials. The first tier that contains the keyword decides. If that
                // tier's highlight fails, the `continue` drops the song and the later tiers are
                // never tried.
                if (!TextUtils.isEmpty(namePinyin) && namePinyin.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerPinyin) && singerPinyin.toLowerCase().contains(keyword)) {
                    if (cacheHighlight(music.getId(), songName, singerName, keyword, namePinyin, singerPinyin, false)) {
                        matches.add(music);
                    }
                    continue;
                }
                if ((!TextUtils.isEmpty(namePinyinInitials) && namePinyinInitials.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerPinyinInitials) && singerPinyinInitials.toLowerCase().contains(keyword))
                        && cacheHighlight(music.getId(), songName, singerName, keyword,
                        namePinyinInitials, singerPinyinInitials, true)) {
                    matches.add(music);
                }
            }
            postFilterResult(matches);
        }
    }

    /**
     * This always stores exactly two entries under the song id: index 0 for the song name and
     * index 1 for the singer. An empty field is stored as null. It always returns true. Only the
     * first occurrence is highlighted. For example, "Hello World" with keyword "wor" gives indexOf
     * 6 and a span over 6 to 9.
     */
    protected boolean cacheHighlight(long id, String songName, String singerName, String keyword) {
        List<SpannableString> list = new ArrayList<>();
        if (!TextUtils.isEmpty(songName)) {
            SpannableString string = new SpannableString(songName);
            if (songName.toLowerCase().contains(keyword)) {
                int indexOf = songName.toLowerCase().indexOf(keyword);
                // Flag 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge
                // of the span is not coloured.
                string.setSpan(new ForegroundColorSpan(SkinManager2.getInstance()
                        .getColor(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        if (!TextUtils.isEmpty(singerName)) {
            SpannableString string = new SpannableString(singerName);
            if (singerName.toLowerCase().contains(keyword)) {
                int indexOf = singerName.toLowerCase().indexOf(keyword);
                string.setSpan(new ForegroundColorSpan(SkinManager2.getInstance()
                        .getColor(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        synchronized (spannableCache) {
            spannableCache.put(id, list);
            return true;
        }
    }

    protected boolean cacheHighlight(long id, String songName, String singerName, String keyword,
                                     String nameMatch, String singerMatch, boolean initials) {
        List<SpannableString> list = new ArrayList<>();
        SpannableString nameString = LocalMusicHelper.createMatchSpan(songName, keyword, nameMatch, initials);
        SpannableString singerString = LocalMusicHelper.createMatchSpan(singerName, keyword, singerMatch, initials);
        // A song whose names contain the keyword can still be left out of the matches:
        // createMatchSpan returning null for both fields makes this method report no match.
        if (nameString == null && singerString == null) {
            return false;
        }
        list.add(nameString);
        list.add(singerString);
        synchronized (spannableCache) {
            spannableCache.put(id, list);
            return true;
        }
    }

    /**
     * displayMusics is replaced in full before the UI message is sent. Earlier pending message 30
     * is removed, so only the newest result is applied.
     */
    private void postFilterResult(ArrayList<KGMusicForUI> result) {
        displayMusics.clear();
        if (result != null && result.size() > 0) {
            displayMusics.addAll(result);
        }
        Message message = Message.obtain();
        message.what = 30;
        message.obj = result;
        uiHandler.removeMessages(30);
        uiHandler.sendMessageDelayed(message, 2L);
    }

    /**
     * listUserName must be non-null when this runs. Only an event for this list's id that carries
     * a different name updates the label.
     */
    public void onEventMainThread(PlaylistInfo playlistInfo) {
        if (playlistInfo.getId() == listId && !listUserName.equals(playlistInfo.getName())) {
            listUserName = playlistInfo.getName();
            fromUserView.setText(String.format(getString(com.zaltatro.common.R.string.kg_detail_from_user_new), listUserName));
            KuqunUtils.sendMessageUnique(messageHandler, 20, playlistInfo);
        }
    }


    /**
     * The letter sidebar is used only for sort modes 4 and 5. In those modes it is shown only when
     * the adapter has songs.
     */
    protected void initLetterList() {
        if (sortMode == 5 || sortMode == 4) {
            if (listAdapter != null && listAdapter.getSongCount() > 0) {
                letterList.setVisibility(View.VISIBLE);
            } else {
                letterList.setVisibility(View.GONE);
            }
            letterList.setOnLetterChangeListener(this);
            letterList.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String word) {
                    // indexMap keys are lowercase letters. Touching a letter with no entry still
                    // shows the floating letter but leaves the scroll position unchanged.
                    word = word.toLowerCase();
                    if (indexMap.containsKey(word)) {
                        // The target row is offset by the header bar height plus R.dimen.oh. From
                        // SDK 19 the status bar height is added too, so the row lands below the
                        // overlaid header instead of under it.
                        int extraHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.playlist_bar_header_bg_height)
                                + getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.oh);
                        if (DisplayUtils.getSdkInt() >= 19) {
                            extraHeight += DisplayUtils.getStatusBarHeight();
                        }

                        // The index map counts songs only, so the list's header views are added to
                        // get the real list position.
                        getListDelegate().setSelectionFromTop(indexMap.get(word) + getListDelegate().getListView().getHeaderViewsCount(), extraHeight);
                        letterList.changeChosenLetter(word);
                    }
                    showFloatLetter(word.toUpperCase());
                    // The floating letter hides 1000 ms after the last touch. Each touch restarts
                    // the delay because message 34 is removed before it is re-sent.
                    delayHideFloatLetter(1000);
                }

                @Override
                public void onScrolledAndHandUp() {
                }
            });
        } else {
            letterList.setVisibility(View.GONE);
        }

    }

    private void createFloatLetterView() {
        floatLetterView = (TextView) LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.c5r, null);
        floatLetterView.setVisibility(View.GONE);
    }

    public void showFloatLetter(String word) {
        if (floatLetterView == null)
            createFloatLetterView();
        // addFloatLetter can fail and set floatLetterView to null, so the view is checked again
        // before use.
        if (!floatLetterShown)
            addFloatLetter();
        if (floatLetterView != null) {
            floatLetterView.setText(word);
            floatLetterView.setVisibility(View.VISIBLE);
        }

    }

    public void delayHideFloatLetter(int delay) {
        uiHandler.removeMessages(34);
        uiHandler.sendEmptyMessageDelayed(34, delay);

    }

    private void removeFloatLetter() {
        if (windowManager == null)
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // removeViewImmediate is called only while the view has a parent, i.e. while it is
        // attached to the window.
        if (floatLetterView != null && floatLetterView.getParent() != null) {
            windowManager.removeViewImmediate(floatLetterView);
        }
        floatLetterShown = false;
    }

    /**
     * The window cannot take focus or touches, so the overlay never intercepts input meant for the
     * list or the sidebar.
     */
    private void addFloatLetter() {
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            if (windowManager == null)
                windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(floatLetterView, params);
            floatLetterShown = true;
        } catch (Exception e) {
            DebugLog.e(e);
            floatLetterView = null;
            floatLetterShown = false;
        }
    }

    private View getHeaderContainer() {
        if (headerContainer2 == null) {
            headerContainer2 = findViewById(com.zaltatro.android.remix.R.id.kk9);
        }
        return headerContainer2;
    }

    /**
     * The bar is shown only in sort modes 4 or 5, outside search and adapter sort mode, and with
     * at least one song.
     */
    protected void updateLetterBar(int sortMode) {
        boolean isShow = (sortMode == 4 || sortMode == 5) ? true : false;

        isShow = !(isSearchMode || listAdapter.isSortMode()) && listAdapter.getSongCount() > 0 && isShow;

        // letterBarShown is null until the first call, so the first call always applies the state.
        // After that the method returns early only when both the stored state and the real
        // visibility already match.
        if (letterBarShown != null) {
            if (letterBarShown == isShow && isShow == (letterList.getVisibility() == View.VISIBLE)) {
                return;
            }
        }

        letterBarShown = isShow;

        if (letterList != null) {
            // The list's own scrollbar is hidden while the sidebar is visible, so the two do not
            // overlap on the right edge.
            getListDelegate().getListView().setVerticalScrollBarEnabled(!isShow);
            letterList.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        // The adapter and margins are touched only when the adapter's flag actually changes.
        if (isShow == listAdapter.isLetterBarShown())
            return;

        listAdapter.setLetterBarShown(isShow);

        if (getHeaderContainer() != null) {
            RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) headerContainer2.getLayoutParams();
            headerParam.rightMargin = DisplayUtils.dip2px(0.0F);
            headerContainer2.setLayoutParams(headerParam);
        }
        setListRightMargin(isShow);
    }

}
