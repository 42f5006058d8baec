/*
 * Shows a search box over the user's playlists and filters an in-memory copy of them as the user
 * types, highlighting the matched text in each result. onViewCreated reads the arguments, wires
 * the views and adapter, then loads the playlists on a computation thread before focusing the box
 * and opening the keyboard. Each query runs searchPlaylists on an io thread, which fills
 * highlightSpans and returns the sorted matches; the main thread hands both to the adapter.
 * Broadcasts and EventBus events reload the playlists and rerun the current query. Tapping a
 * result opens a detail fragment, shows a toast, or asks to delete the playlist, depending on its
 * flags.
 */
package com.zaltatro.android.mymusic.playlist.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.RightMenuBuilder;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description 歌单搜索
 */
@FragmentId(624422491)
public class PlaylistSearchFragment extends DelegateFragment implements View.OnClickListener {

    private ImageView clearButton;
    private EditText searchEdit;
    private View searchBar;
    /**
     * Value of the "from" argument. It picks which playlists loadPlaylists gathers (1, 2 or 3),
     * sets the adapter display mode, and is passed to the sort helpers.
     */
    private int fromType;
    /**
     * Value of the "source" argument. Source 2 sets the "isfromnav" path to the My tab, and the
     * value is also passed to buildSpecialListBundleNoKey.
     */
    private int source;
    /**
     * Size of the unsorted match list. It is written on the io thread in searchPlaylists and read
     * on the main thread when the header count is shown.
     */
    private int resultCount;
    private PlaylistSearchAdapter adapter;
    /**
     * Filled from the "multilist" argument when from is 1 or 2, and only read after that.
     */
    private ArrayList<Playlist> multiPlaylists = new ArrayList<>();
    private ArrayList<Playlist> netPlaylists = new ArrayList<>();
    /**
     * Maps a list id to two spans, [name, origin name], and either span may be null. The adapter
     * is given this map after each search.
     */
    protected HashMap<Long, List<SpannableString>> highlightSpans = new HashMap();
    private boolean needsRefresh = true;
    /**
     * The search corpus. loadPlaylists replaces it as a whole on a background thread, and each
     * search iterates whatever list is current.
     */
    private ArrayList<Playlist> allPlaylists = new ArrayList<>();
    private WeakScrollListener scrollListener;
    /**
     * Kept so a running search can be cancelled before a new one starts and when the view is
     * destroyed.
     */
    private Subscription searchSubscription;
    private Subscription initSubscription;
    private Subscription reloadSubscription;
    private View headerView;
    private TextView countText;
    private View headerDivider;
    private View touchArea;

    /**
     * Holds the fragment only through a WeakReference, so this listener does not keep the fragment
     * alive. Callbacks are forwarded only while the fragment still exists and isAlive() is true.
     */
    private static class WeakScrollListener extends RecyclerView.OnScrollListener {
        private WeakReference<PlaylistSearchFragment> fragmentRef;

        public WeakScrollListener(PlaylistSearchFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().onListScrollStateChanged(view, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                // Every scroll step goes to onScrollIdle, which hides the keyboard while
                // needsRefresh is set.
                this.fragmentRef.get().onScrollIdle();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aj5, null);
    }

    /**
     * The order matters here. readArguments must run before setupRecyclerView and the background
     * load, because both read fromType and the two argument lists. The text watcher is wired
     * before the adapter exists, which is why clearSearchResults checks for null.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
        initDelegates();
        readArguments();
        initSearchViews(view);
        initTouchArea(view);
        registerReceiver();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.Callback() {
            public void onItemSelected(int viewType) {
            }

            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Rows with no playlist are ignored.
                Playlist rawItem = adapter.getPlaylist(position);
                if (rawItem != null) {
                    if (rawItem instanceof Playlist) {
                        Playlist item = rawItem;
                        // Rows the adapter reports as item type 1 do nothing on click.
                        if (adapter.getItemType(position) == 1) {
                            return;
                        }
                        // Offline and private playlists are not opened. The click asks for
                        // confirmation to delete them instead, and the adapter is passed along so
                        // the list can change.
                        if (PlaylistActions.isOfflinePlaylist(item) || PlaylistActions.isPrivatePlaylist(item)) {
                            PlaylistActions.deletePlaylistWithConfirm(getContext(), item, adapter, getPageKey(), getSourcePath());
                            return;
                        }
                        // Hides the keyboard and makes the field unfocusable before leaving, so it
                        // cannot take focus back. requestSearchFocus turns focusability on again.
                        hideSoftInput();
                        searchEdit.clearFocus();
                        searchEdit.setFocusable(false);
                        // Lists that are not collected, not droppable, and not reached with from 2
                        // open in MyCloudMusicListFragment. Every other list goes to the album or
                        // special detail page below.
                        if (!(item.isCollected() || PlaylistActions.isDroppablePlaylist(item) || fromType == 2)) {
                            // The new tag is cleared on the shared Playlist object only for flag
                            // type 2 with a non-zero new count.
                            if (item.isShowNewTag() && item.getNewCount() != 0 && item.getNewFlagType() == 2) {
                                item.setShowNewTag(false);
                            }
                            Bundle bundle = PlaylistActions.buildPlaylistBundle(item);
                            String str = "isfromnav";
                            if (source == 2) {
                                bundle.putString(str, "/我的tab/");
                            } else {
                                bundle.putString(str, "");
                            }
                            // When opened from the personal center, flags go on the entity: 1 for
                            // source type 0, 2 for source type 1, and 4 for list type 1 or 6. For
                            // example, a list with source type 1 and type 6 gets both 2 and 4.
                            GuestSpecialListEntity mEntity = getArguments().getParcelable("personal_center_list_data_");
                            if (mEntity != null) {
                                if (item.getSourceType() == 0) {
                                    mEntity.addFlag(1);
                                }
                                if (item.getSourceType() == 1) {
                                    mEntity.addFlag(2);
                                }
                                if (item.getType() == 1 || item.getType() == 6) {
                                    mEntity.addFlag(4);
                                }
                                // bundle2 is the same object as bundle, so these extras reach
                                // startFragment.
                                Bundle bundle2 = bundle;
                                bundle2.putBoolean("from_personal_center", true);
                                bundle2.putParcelable("personal_center_list_data_", mEntity);
                            }
                            startFragment(MyCloudMusicListFragment.class, bundle);
                        } else {
                            if (DebugLog.isDebug) {
                                String str2 = "zhpu_nav";
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("globalid: ");
                                stringBuilder.append(item.getGlobalId());
                                DebugLog.log(str2, stringBuilder.toString());
                            }
                            Bundle bundle2;
                            // Collect type 2 opens the album page with a guest bundle. The
                            // personal-center entity is not attached on this path.
                            if (item.getCollectType() == 2) {
                                bundle2 = PlaylistActions.buildGuestListBundle(item, null);
                                startFragment(AlbumDetailFragment.class, bundle2);
                            } else {
                                Bundle bundle3 = PlaylistActions.buildSpecialListBundleNoKey(source, false, item);
                                GuestSpecialListEntity mEntity2 = getArguments().getParcelable("personal_center_list_data_");
                                if (mEntity2 != null) {
                                    // Unlike the own-list path, this one also records the list id
                                    // and name on the entity before adding the same flags.
                                    mEntity2.setListInfo(item.getSpecialId(), item.getListName());
                                    if (item.getSourceType() == 0) {
                                        mEntity2.addFlag(1);
                                    }
                                    if (item.getSourceType() == 1) {
                                        mEntity2.addFlag(2);
                                    }
                                    if (item.getType() == 1 || item.getType() == 6) {
                                        mEntity2.addFlag(4);
                                    }
                                    // bundle2 aliases bundle3, so the extras travel with bundle3.
                                    bundle2 = bundle3;
                                    bundle2.putBoolean("from_personal_center", true);
                                    bundle2.putParcelable("personal_center_list_data_", mEntity2);
                                }
                                // Only collected lists with a negative list id are checked here. A
                                // published self-created list of type 1 or 6 opens at once;
                                // otherwise audit status 2 shows a rejected toast and any other
                                // status above -1 shows an under-review toast. For example, a
                                // self-created type 3 list with status 0 only gets the review
                                // toast, while status -1 falls through to the open call below.
                                if (item.getListId() < 0 && item.isCollected()) {
                                    if (item.isSelfCreated() && (item.getType() == 1 || item.getType() == 6)) {
                                        if (item.isPublished()) {
                                            startFragment(SpecialDetailFragment.class, bundle3);
                                            return;
                                        }
                                    }
                                    if (item.isSelfCreated() && item.getPostAuditStatus() == 2) {
                                        showToast("歌单未审核通过，请重新编辑");
                                        return;
                                    } else if (item.isSelfCreated() && item.getPostAuditStatus() > -1) {
                                        showToast("歌单正在审核中，请稍候");
                                        return;
                                    }
                                }
                                startFragment(SpecialDetailFragment.class, bundle3);
                            }
                        }
                    }
                }
            }

            // Returns false, so long presses are not consumed.
            public boolean onItemLongClick(int position) {
                return false;
            }

            public void onMenuItemClick(MenuItem rawItem, int position, View parentView) {
            }
        });
        initDelegates();
        setupRecyclerView();
        initHeaderView(view);
        this.scrollListener = new WeakScrollListener(this);
        applySkinColors();
        // This listener only logs focus changes in debug builds.
        this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (DebugLog.isDebug) {
                    String str = "zhpu_key";
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(v.getClass().getName());
                    stringBuilder.append("onFocusChange ");
                    stringBuilder.append(hasFocus);
                    DebugLog.log(str, stringBuilder.toString());
                }
            }
        });
        // The first load runs off the main thread. After loadPlaylists fills allPlaylists and
        // waitForFragmentFirstStart returns, the main thread focuses the box and opens the
        // keyboard.
        this.initSubscription = Observable.just(null).subscribeOn(Schedulers.computation()).map(new Func1<Object, Object>() {
            public Object call(Object o) {
                loadPlaylists(fromType);
                waitForFragmentFirstStart();
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                                                    public void call(Object o) {
                                                        requestSearchFocus();
                                                        showSoftInput();
                                                    }
                                                });
    }

    /**
     * Posting with a 0 ms delay runs the focus change after the work already queued on the main
     * thread. It also restores the focusability that a result click removed.
     */
    private void requestSearchFocus() {
        this.searchEdit.postDelayed(new Runnable() {
            public void run() {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
            }
        }, 0);
    }

    /**
     * Tints the search field only when its background is a GradientDrawable. Solid and custom
     * skins use alpha factors 0.3 for the hint and 0.06 for the fill; other skins use 0.5 and 0.1.
     * In both cases the text and the clear icon use the full title colour.
     */
    private void applySkinColors() {
        if (this.searchEdit.getBackground() != null && (this.searchEdit.getBackground() instanceof GradientDrawable)) {
            GradientDrawable drawable = (GradientDrawable) this.searchEdit.getBackground();
            if (SkinUtils.isSolidSkin() || SkinUtils.isCustomSkin()) {
                int themeColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
                this.searchEdit.setHintTextColor(SkinColorUtils.applyAlpha(themeColor, 0.3f));
                drawable.setColor(SkinColorUtils.applyAlpha(themeColor, 0.060000002f));
                this.searchEdit.setTextColor(themeColor);
                this.clearButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            int themeColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
            this.searchEdit.setHintTextColor(SkinColorUtils.applyAlpha(themeColor, 0.5f));
            drawable.setColor(SkinColorUtils.applyAlpha(themeColor, 0.1f));
            this.searchEdit.setTextColor(themeColor);
            this.clearButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Missing "from" or "source" values read as 0. from 2 copies both "multilist" and "netlist",
     * from 1 copies only "multilist", and other values copy neither. Null lists are skipped.
     */
    private void readArguments() {
        this.fromType = getArguments().getInt("from");
        this.source = getArguments().getInt("source");
        if (DebugLog.isDebug) {
            String str = "zhpu_search";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("source: ");
            stringBuilder.append(this.source);
            DebugLog.log(str, stringBuilder.toString());
        }
        ArrayList list;
        if (this.fromType == 2) {
            list = getArguments().getParcelableArrayList("multilist");
            if (list != null) {
                this.multiPlaylists.addAll(list);
            }
            list = getArguments().getParcelableArrayList("netlist");
            if (list != null) {
                this.netPlaylists.addAll(list);
            }
        } else if (this.fromType == 1) {
            list = getArguments().getParcelableArrayList("multilist");
            if (list != null) {
                this.multiPlaylists.addAll(list);
            }
        }
    }

    /**
     * Touching this area hides the keyboard. It returns false so the touch still reaches normal
     * handling. Errors from the tracking call are swallowed, so they cannot stop the keyboard from
     * hiding.
     */
    private void initTouchArea(View view) {
        this.touchArea = findViewById(R.id.hht);
        this.touchArea.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable th) {
                }
                hideSoftInput();
                return false;
            }
        });
        setSearchHint();
    }

    private void initSearchViews(View view) {
        this.searchBar = view.findViewById(R.id.hhu);
        DisplayUtils.fitStatusBar(this.searchBar, getActivity());
        this.searchEdit = (EditText) view.findViewById(R.id.hhw);
        this.searchEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ex) {
                }
                requestSearchFocus();
            }
        });
        // afterTextChanged removes one trailing newline per change. For example, "rock\n" becomes
        // "rock", and that deletion fires the watcher again, which then finds "k" and stops.
        // onTextChanged runs a search on every non-null change; blank text also hides the clear
        // button and clears the results.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    int lenminus1 = editable.length() - 1;
                    if (editable.charAt(lenminus1) == '\n') {
                        editable.delete(lenminus1, lenminus1 + 1);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0 || TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    clearSearchResults();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (s != null) {
                    onQueryChanged(s.toString());
                }
            }
        });
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action id 3 is handled like a tap on the hhx search button and is
                // consumed. Other actions fall through.
                if (actionId == 3) {
                    onClick(findViewById(R.id.hhx));
                    return true;
                }
                return false;
            }
        });
        // The clear button (hhz), the back view (hhv) and the search button (hhx) all go through
        // onClick and then handleClick.
        this.clearButton = (ImageView) view.findViewById(R.id.hhz);
        this.clearButton.setOnClickListener(this);
        view.findViewById(R.id.hhv).setOnClickListener(this);
        view.findViewById(R.id.hhx).setOnClickListener(this);
    }

    /**
     * Reapplies the search field tints after a skin change, because they are computed from the
     * current skin colours.
     */
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applySkinColors();
    }

    /**
     * hhv closes the page. hhz empties the field, which makes the watcher clear the results; the
     * GONE set afterwards overrides the watcher's INVISIBLE. hhx only checks for empty text, so a
     * query of "  " passes here and is then trimmed to empty by onQueryChanged, which clears the
     * results.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.hhv:
                finish();
                return;
            case R.id.hhz:
                this.searchEdit.setText("");
                this.clearButton.setVisibility(View.GONE);
                return;
            case R.id.hhx:
                String query = this.searchEdit.getText().toString();
                if (TextUtils.isEmpty(query)) {
                    showToast("请输入关键字搜索歌单");
                    return;
                } else {
                    onQueryChanged(query);
                    hideSoftInput();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * RecyclerView scroll state 0 is the idle state. When the list stops moving, needsRefresh is
     * set and onScrollIdle hides the keyboard. The adapter display mode comes from fromType, so
     * readArguments must run first.
     */
    private void setupRecyclerView() {
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 0 && adapter != null) {
                    needsRefresh = true;
                    onScrollIdle();
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.adapter = new PlaylistSearchAdapter(this, null, "搜索", 3);
        this.adapter.setDisplayMode(this.fromType);
        getRecyclerViewDelegate().getRecyclerView().setAdapter(this.adapter);
    }

    /**
     * Runs on the io thread. Each playlist matches in at most one tier, checked in order: name or
     * origin name (the origin name only when source type is not 0), then authorName or splitName,
     * then sortKey or splitAuthor. Title matches are always kept. The other tiers keep an item
     * only if putMatchSpans can build a span. For example, query "ab" against the name "Tab"
     * matches the first tier, and characters 1 to 3 are highlighted.
     */
    private ArrayList<Playlist> searchPlaylists(String queryLower) {
        ArrayList<Playlist> result = new ArrayList();
        ArrayList<Playlist> searchResult1 = new ArrayList();
        ArrayList<Playlist> searchResult2 = new ArrayList();
        ArrayList<Playlist> searchResult3 = new ArrayList();
        queryLower = queryLower.toLowerCase();
        Iterator it = this.allPlaylists.iterator();
        while (it.hasNext()) {
            Playlist item = (Playlist) it.next();
            if (item != null) {
                String name = item.getListName();
                String lowerCaseOriginName = item.getSourceType() != 0 ? item.getOname() : "";
                String authorName = item.getAuthorName();
                String sortKey = item.getSortKey();
                String splitName = item.getSplitName();
                String splitAuthor = item.getSplitAuthor();
                if ((!TextUtils.isEmpty(name) && name.toLowerCase().contains(queryLower)) || (!TextUtils.isEmpty(lowerCaseOriginName) && lowerCaseOriginName.toLowerCase().contains(queryLower))) {
                    if (putTitleMatches(item.getListId(), name, lowerCaseOriginName, queryLower)) {
                        result.add(item);
                    }
                } else if ((!TextUtils.isEmpty(authorName) && authorName.toLowerCase().contains(queryLower)) || (!TextUtils.isEmpty(splitName) && splitName.toLowerCase().contains(queryLower))) {
                    if (putMatchSpans(item.getListId(), name, lowerCaseOriginName, queryLower, authorName, splitName, true)) {
                        result.add(item);
                    }
                } else if (((!TextUtils.isEmpty(sortKey) && sortKey.toLowerCase().contains(queryLower)) || (!TextUtils.isEmpty(splitAuthor) && splitAuthor.toLowerCase().contains(queryLower))) && putMatchSpans(item.getListId(), name, lowerCaseOriginName, queryLower, sortKey, splitAuthor, false)) {
                    result.add(item);
                }
            }
        }
        // Counted before sorting; the header shows this value.
        this.resultCount = result.size();
        return PlaylistActions.sortPlaylistsSimple(this.fromType, result);
    }

    /**
     * Cancels any running search so an older result cannot replace a newer one. The result
     * callback sets the span map and data, writes "共N个歌单" (N playlists in total) or the no-results
     * text, and shows the header and list.
     */
    private void runSearch(final String query, boolean isTyping) {
        if (!(this.searchSubscription == null || this.searchSubscription.isUnsubscribed())) {
            this.searchSubscription.unsubscribe();
        }
        this.searchSubscription = Observable.just("").map(new Func1<String, List<Playlist>>() {
            public List<Playlist> call(String s) {
                return searchPlaylists(query);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Playlist>>() {
            public void call(List<Playlist> list) {
                adapter.setHighlightMap(highlightSpans);
                adapter.setData(list);
                if (list.size() > 0) {
                    countText.setText("共" + resultCount + "个歌单");
                } else {
                    countText.setText("没有搜索到相关歌单");
                }
                headerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Trims and lowercases the query before anything else. For example, "  Rock " becomes "rock",
     * which is what the matchers expect. An empty result clears the list instead of searching.
     */
    private void onQueryChanged(String query) {
        query = query.trim().toLowerCase();
        if (TextUtils.isEmpty(query)) {
            clearSearchResults();
        } else {
            // Each search gets a new span map, so the adapter keeps the map it was given while
            // searchPlaylists fills the new one from the io thread.
            this.highlightSpans = new HashMap();
            runSearch(query, true);
        }
    }

    /**
     * Hides the keyboard while needsRefresh is true. Both scroll listeners call this.
     */
    private void onScrollIdle() {
        if (this.needsRefresh) {
            hideSoftInput();
        }
    }

    public void onListScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /**
     * The map is cleared in place, which is the same map the adapter was last given. The adapter
     * is null until setupRecyclerView runs, so text events before then do nothing here.
     */
    private void clearSearchResults() {
        if (!(this.adapter == null || this.highlightSpans == null)) {
            this.highlightSpans.clear();
        }
        if (this.adapter != null) {
            this.adapter.clearData();
            this.adapter.notifyDataSetChanged();
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        }
    }

    /**
     * Six actions are registered. myfav_fastcache_changed has no branch in the receiver, so that
     * intent is only logged.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.android.action.update_list_success_refresh");
        intentFilter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
        BroadcastHelper.registerReceiver(this.playlistReceiver, intentFilter);
    }

    /**
     * Each handled action reloads the playlists, and the reload then reruns the text currently in
     * the search box.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String str = "wwhLogFav";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("action : ");
            stringBuilder.append(action);
            DebugLog.d(str, stringBuilder.toString());
            String str2 = "android.intent.action.cloudmusic.success";
            if (str2.equals(action) || "com.zaltatro.android.add_net_fav_success".equals(action)) {
                reloadPlaylists();
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                reloadPlaylists();
            } else if ("com.zaltatro.android.action.update_list_success_refresh".equals(action)) {
                reloadPlaylists();
            } else if ("com.zaltatro.android.cloud_update_coverpic_success".equals(action)) {
                reloadPlaylists();
            }
        }
    };

    /**
     * Unregisters the receiver and EventBus and cancels all three subscriptions. This stops their
     * main-thread callbacks from touching views after the view is gone.
     */
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(this.playlistReceiver);
        EventBus.getDefault().unregister(this);
        if (!(this.searchSubscription == null || this.searchSubscription.isUnsubscribed())) {
            this.searchSubscription.unsubscribe();
        }
        RxUtils.unsubscribe(this.initSubscription, this.reloadSubscription);
    }

    /**
     * Runs on a background thread and replaces allPlaylists. from 3 reads the database only. from
     * 1 merges database rows, or an empty list when "only_search_post" is set, with
     * multiPlaylists. from 2 merges netPlaylists with multiPlaylists. Any other value leaves the
     * list unchanged, and it starts empty.
     */
    private void loadPlaylists(int fromType) {
        ArrayList emptyList = new ArrayList();
        if (fromType == 3) {
            this.allPlaylists = PlaylistActions.sortPlaylistsSimple(fromType, KGPlayListDao.queryPlaylists(2, true));
        } else {
            if (fromType == 1) {
                ArrayList arrayList;
                if (getArguments().getBoolean("only_search_post")) {
                    arrayList = emptyList;
                } else {
                    arrayList = KGPlayListDao.queryPlaylists(2, true);
                }
                this.allPlaylists = PlaylistActions.sortPlaylistsForDisplay(fromType, arrayList, this.multiPlaylists, true);
            } else if (fromType == 2) {
                this.allPlaylists = PlaylistActions.sortPlaylistsForDisplay(fromType, this.netPlaylists, this.multiPlaylists, true);
            }
        }
        // Names are split here and written back into the Playlist objects. authorName and sortKey
        // come from the name; splitName and splitAuthor the Playlist derives from the origin name.
        // searchPlaylists matches against authorName and sortKey, so it depends on this step.
        // Indexing [0] and [1] expects split to return at least two parts.
        Iterator it = this.allPlaylists.iterator();
        while (it.hasNext()) {
            Playlist item = (Playlist) it.next();
            String[] splitName = SongNameSplitter.split(item.getListName());
            item.setAuthorName(splitName[0]);
            item.setSortKey(splitName[1]);
        }
    }

    private void setSearchHint() {
        this.searchEdit.setHint("请输入关键字搜索歌单");
    }

    /**
     * Builds one span from the name and one from the origin name using the matched part. It fails
     * only when both spans are null. Null entries keep their slots, so index 0 is always the name
     * and index 1 the origin name. The lock is taken on the map that is current at call time.
     */
    protected boolean putMatchSpans(long listid, String name, String originName, String query, String splitAuthor, String splitName, boolean findName) {
        List<SpannableString> spans = new ArrayList();
        SpannableString nameSpan = LocalMusicHelper.buildHighlightSpan(name, query, splitAuthor, findName);
        SpannableString originalNameSpan = LocalMusicHelper.buildHighlightSpan(originName, query, splitName, findName);
        if (nameSpan == null && originalNameSpan == null) {
            return false;
        }
        spans.add(nameSpan);
        spans.add(originalNameSpan);
        synchronized (this.highlightSpans) {
            this.highlightSpans.put(Long.valueOf(listid), spans);
        }
        return true;
    }

    /**
     * Highlights only the first occurrence: for the name "Rock Rock" and query "rock", characters
     * 0 to 4 are coloured and the second "Rock" is not. Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. An empty name or origin name leaves a null slot, and the
     * method always returns true. The query must already be lowercase.
     */
    protected boolean putTitleMatches(long listid, String name, String originName, String query) {
        List<SpannableString> spans = new ArrayList();
        if (!TextUtils.isEmpty(name)) {
            SpannableString nameSpan = new SpannableString(name);
            if (name.toLowerCase().contains(query)) {
                int fromIndex = name.toLowerCase().indexOf(query);
                nameSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), fromIndex, query.length() + fromIndex, 33);
            }
            spans.add(nameSpan);
        } else {
            spans.add(null);
        }
        if (!TextUtils.isEmpty(originName)) {
            SpannableString originalNameSpan = new SpannableString(originName);
            if (originName.toLowerCase().contains(query)) {
                int fromIndex2 = originName.toLowerCase().indexOf(query);
                originalNameSpan.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), fromIndex2, query.length() + fromIndex2, 33);
            }
            spans.add(originalNameSpan);
        } else {
            spans.add(null);
        }
        synchronized (this.highlightSpans) {
            this.highlightSpans.put(Long.valueOf(listid), spans);
        }
        return true;
    }

    /**
     * Cancels any pending reload, reloads the playlists on a computation thread, then reruns the
     * current search text on the main thread. Errors are passed to an empty handler, so a failed
     * reload leaves the old list in place.
     */
    private void reloadPlaylists() {
        if (!(this.reloadSubscription == null || this.reloadSubscription.isUnsubscribed())) {
            this.reloadSubscription.unsubscribe();
        }
        this.reloadSubscription = Observable.just(null).subscribeOn(Schedulers.computation()).map(new Func1<Object, Object>() {
            public Object call(Object o) {
                loadPlaylists(fromType);
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            public void call(Object o) {
                onQueryChanged(searchEdit.getText().toString());
            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * EventBus delivers handlers named onEventBackgroundThread on a background thread.
     * reloadPlaylists does its own thread switching, so calling it here is fine.
     */
    public void onEventBackgroundThread(PlaylistChangedEvent event) {
        reloadPlaylists();
    }

    public void onEventBackgroundThread(RightMenuBuilder event) {
        reloadPlaylists();
    }

    /**
     * Returns false, so this page has no menu.
     */
    public boolean hasMenu() {
        return false;
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The count header stays hidden until the first search result arrives.
     */
    private void initHeaderView(View view) {
        this.headerView = getContext().getLayoutInflater().inflate(R.layout.c8x, null);
        this.headerDivider = this.headerView.findViewById(R.id.yr);
        this.countText = (TextView) this.headerView.findViewById(R.id.de3);
        this.headerView.setVisibility(View.GONE);
        this.touchArea = findViewById(R.id.hht);
        this.touchArea.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable th) {
                }
                hideSoftInput();
                return false;
            }
        });
        getRecyclerViewDelegate().addHeaderView(this.headerView);
    }

    /**
     * Returns false, so this page has no playing bar.
     */
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Handles clicks from the clear, back and search views and from the editor search action. A
     * failure in the tracking call is swallowed before the click is handled.
     */
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ex) {
        }
        handleClick(v);
    }

    /**
     * Passed to deletePlaylistWithConfirm when an offline or private playlist is tapped.
     */
    public String getSourcePath() {
        return super.getSourcePath();
    }
}
