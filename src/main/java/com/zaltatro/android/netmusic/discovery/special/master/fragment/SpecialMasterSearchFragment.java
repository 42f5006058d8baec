/*
 * Serves the playlist-expert search page: a search box filters, in memory, a list of experts
 * passed in through the fragment arguments, and the matches are shown with the typed keyword
 * highlighted, each with a follow button. On view creation a computation-thread job prepares and
 * de-duplicates that list and fetches the user's follow list, then on the main thread hands the
 * followed users to the adapter and opens the keyboard. Each text change runs a new search on an
 * io thread and cancels the previous one. The search thread and the main thread share
 * highlightCache under its own lock. Follow state reaches the adapter from the follow buttons and
 * from EventBus events.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.FollowHelper;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.special.master.adapter2.MasterAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.netmusic.discovery.ui.PlaylistTagParser;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单达人搜索页fragment
 */
@FragmentId(id = 615831253)
public class SpecialMasterSearchFragment extends DelegateFragment implements
        View.OnClickListener {

    /**
     * Highlighted texts from the latest search, keyed by user id; each value holds two entries,
     * the nickname first and the playlist tag second, and either may be null. Every access locks
     * on the map, because the io thread fills it while the main thread may clear it.
     */
    protected HashMap<Long, List<SpannableString>> highlightCache = new HashMap<Long, List<SpannableString>>();

    private View searchBar;
    private EditText searchEditText;
    private ImageView clearButton;
    private KgListView listView;
    private MasterAdapter adapter;
    private View footerView;

    private View footerInnerView;
    private TextView emptyTextView;

    private View touchMask;
    /**
     * Number of items the most recent filter pass matched.
     */
    private int resultCount;
    /**
     * The open unfollow confirmation; kept so that a new one replaces it and so onDestroyView can
     * dismiss it.
     */
    private MessageDialog confirmDialog;
    /**
     * De-duplicated experts prepared by loadSpecialMasters; every search scans this list, so no
     * search can run before the background load has filled it.
     */
    private ArrayList<MasterListItem> specialMasterList;
    /**
     * The search in flight; it is unsubscribed before a new search starts or the results are
     * cleared, so a late result cannot overwrite newer ones.
     */
    private Subscription searchSubscription;

    /**
     * Gates hideKeyboardIfNeeded; the list's scroll-idle callback sets it back to true.
     */
    private boolean autoHideKeyboard = true;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,
                             android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aj9, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before the background job is started, so follow events that arrive
        // while the data loads still reach handleFollowChange, which returns early until the
        // adapter exists.
        EventBus.getDefault().register(this);
        enableTitleDelegate();

        // Delegates are set up before the title text and option state are set through
        // getTitleDelegate.
        initDelegates();

        initSearchBox(view);
        initListView(view);

        getTitleDelegate().setTitle((CharSequence) "歌单达人");
        getTitleDelegate().setOptionEnabled(false);

        // Must run after initSearchBox, because it tints clearButton and styles searchEditText,
        // and both are assigned there.
        applySearchBoxSkin();

        // already registered above (the served bus registers a subscriber once)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs on a computation thread: prepare the expert list, load the follow list, then wait
        // for the fragment's first start before returning. The result is delivered on the main
        // thread, where the adapter and views can be touched safely.
        Observable.just(null).subscribeOn(Schedulers.computation()).map(new Func1<Object, LongSparseArray<RoomUser>>() {

            @Override
            public LongSparseArray<RoomUser> call(Object o) {

                loadSpecialMasters();

                FollowListProtocol protocol = new FollowListProtocol();
                FriendListResult result = protocol.getFollowList(0);
                LongSparseArray<RoomUser> followedUsers = null;
                if (result != null) {
                    ArrayList<RoomUser> list = result.getUsers();
                    // Keys each followed user by id so the adapter can look up follow state by id.
                    // The capacity is at least 1, so an empty list still gives a valid map.
                    followedUsers = new LongSparseArray<RoomUser>(
                            Math.max(list.size(), 1));
                    for (RoomUser user : list) {
                        followedUsers.put(user.getUserId(), user);
                    }
                }
                // Blocks this worker thread until the fragment has started, so the main-thread
                // step below only runs on a started fragment.
                waitForFragmentFirstStart();
                return followedUsers;
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LongSparseArray<RoomUser>>() {
            @Override
            public void call(LongSparseArray<RoomUser> followedUsers) {

                // A null map means the follow list request returned nothing; the adapter then
                // keeps its current follow state, and focus and keyboard are still applied.
                if (followedUsers != null) {
                    adapter.setUserMap(followedUsers);
                }

                requestSearchFocus();
                showSoftInput();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a still-showing confirmation so it does not outlive the fragment's view.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread. This one encodes the follow
     * flag as 1 for followed and 2 for unfollowed, the codes handleFollowChange branches on.
     */
    public void onEventMainThread(SingerFollowEvent event) {
        ProgressRecord record = new ProgressRecord(event.getSingerId(),
                event.isFocus() ? 1 : 2,
                1);
        handleFollowChange(record);
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (getTitleDelegate() != null) {
            getTitleDelegate().updateSkin();
        }
    }

    /**
     * Row views carry a Long user id as their tag. Long.MIN_VALUE marks a row that ignores clicks;
     * a non-zero id opens that expert's playlist page; a null tag or an id of 0 shows a data-error
     * toast. For example, a tag of 123 opens the page for the SpecialMasterInfo stored under the
     * second tag key.
     */
    public void handleItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        Object tag = v.getTag();
        if (tag != null && (Long) (tag) == Long.MIN_VALUE) {
            return;
        }

        if (tag != null && (Long) (tag) != 0) {
            SpecialMasterInfo specialMaster = (SpecialMasterInfo) v.getTag(R.id.jby);
            // Stores the nickname in this fragment's own arguments under "key_custom_identifier"
            // before navigating.
            getArguments().putString("key_custom_identifier", specialMaster.getNickname());
            NavigationUtils.openSpecialMasterPlaylist(this, specialMaster, 40);
            return;

        }
        showToast("数据异常");
    }

    /**
     * Both report methods send the same page name and path, and the user id as a string; they run
     * only after a follow or unfollow has succeeded.
     */
    protected void reportFollowEvent(long userId) {
        StatisticsReporter.report(
                StatEventFactory.createFollowEvent(
                        "歌单达人", "歌单/关注/推荐达人/更多/搜索",
                        String.valueOf(userId)));
    }

    protected void reportUnfollowEvent(long userId) {
        StatisticsReporter.report(
                StatEventFactory.createUnfollowEvent(
                        "歌单达人",
                        "歌单/关注/推荐达人/更多/搜索",
                        String.valueOf(userId)));
    }

    private void initSearchBox(View view) {
        searchBar = view.findViewById(com.zaltatro.android.remix.R.id.hhu);
        // Adjusts the search bar for the status bar height.
        DisplayUtils.fitStatusBar(searchBar, getActivity());
        searchEditText = (EditText) view.findViewById(com.zaltatro.android.remix.R.id.hhw);
        // Tapping the box re-asserts focus. Tracking errors are swallowed so that analytics can
        // never block the tap.
        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                requestSearchFocus();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty or whitespace-only text hides the clear button and empties the list.
                // performSearch still runs afterwards, but it trims the text and ends in
                // clearSearchResults again, so no search starts.
                if (s == null || s.length() == 0
                        || TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    clearSearchResults();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (s != null) {
                    performSearch(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes a trailing newline typed into the box. Changing the Editable here makes
                // the TextWatcher callbacks run again, so the search is re-run on the text without
                // the newline.
                if (s.length() > 0) {
                    int len = s.length() - 1;
                    if (s.charAt(len) == '\n') {
                        s.delete(len, len + 1);
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                           KeyEvent event) {
                // The keyboard's search action goes through onClick with the search button view,
                // so it is tracked and handled exactly like a tap on that button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SpecialMasterSearchFragment.this.onClick(findViewById(R.id.hhx));
                    return true;
                }
                return false;
            }
        });
        clearButton = (ImageView) view.findViewById(com.zaltatro.android.remix.R.id.hhz);
        clearButton.setOnClickListener(this);
        view.findViewById(R.id.hhv).setOnClickListener(this);
        view.findViewById(R.id.hhx).setOnClickListener(this);
    }

    private void requestSearchFocus() {
        // Posting with a zero delay defers the focus request to the next message-loop turn, after
        // the current layout or click handling has finished, so the focus request is not lost.
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                searchEditText.findFocus();
            }
        }, 0);
    }

    /**
     * Handles the clear, back and search views. Clearing the text fires the TextWatcher, which
     * empties the results, before the clear button is set to GONE.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.hhz:
                searchEditText.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.hhv:
                finish();
                break;
            case R.id.hhx:
                String keyword = searchEditText.getText().toString();
                // Only a literally empty box shows the prompt toast; whitespace-only input passes
                // this check and is cleared by performSearch after trimming.
                if (TextUtils.isEmpty(keyword)) {
                    showToast("请输入关键词搜索歌单达人");
                } else {
                    performSearch(keyword);
                    hideSoftInput();
                }
        }
    }

    private void performSearch(String keyword) {
        // The keyword is trimmed and lower-cased once here, and every match in
        // filterSpecialMasters compares it against lower-cased fields, which makes the search
        // case-insensitive. For example, "  Rock " becomes "rock".
        keyword = keyword.trim().toLowerCase();
        if (!TextUtils.isEmpty(keyword)) {
            synchronized (highlightCache) {
                highlightCache.clear();
                searchInBackground(keyword);
            }
        } else {
            clearSearchResults();
        }
    }

    /**
     * Cancels any pending search first, so a result that arrives later cannot fill the list again.
     * It returns early before initListView has created the adapter, and it hides the whole list
     * including the footer.
     */
    private void clearSearchResults() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (null == adapter) {
            return;
        }
        if (null != highlightCache) {
            synchronized (highlightCache) {
                highlightCache.clear();
            }
        }
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.GONE);
    }

    /**
     * Replaces any running search. The io-thread step fills highlightCache and copies it into the
     * local map while still holding the lock, so the main-thread step gets a snapshot that later
     * clears of the shared cache cannot change.
     */
    private void searchInBackground(final String keyword) {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        final HashMap<Long, List<SpannableString>> highlights = new HashMap<Long, List<SpannableString>>();
        searchSubscription = Observable.just("").map(new Func1<String, ArrayList<MasterListItem>>() {
            @Override
            public ArrayList<MasterListItem> call(String value) {
                synchronized (highlightCache) {
                    highlightCache.clear();
                    ArrayList<MasterListItem> items = filterSpecialMasters(keyword);
                    highlights.putAll(highlightCache);
                    return items;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<MasterListItem>>() {
            @Override
            public void call(ArrayList<MasterListItem> newItems) {
                // Highlights go to the adapter before the items, so the rows redrawn by
                // notifyDataSetChanged below see both.
                adapter.setSpannableTexts(highlights);
                adapter.setItems(newItems);
                // Zero matches show the empty message in the footer; any match blanks it.
                if (newItems.size() > 0) {
                    emptyTextView.setText("");
                } else {
                    emptyTextView.setText("没有搜到相关达人");
                }
                listView.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            // Errors are ignored; the list keeps whatever it showed before.
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * 后台搜索内容
     */
    private ArrayList<MasterListItem> filterSpecialMasters(String keyword) {
        // Each expert is tested in three tiers, and the first tier that matches decides the
        // highlighting: nickname or playlist tag, then labels or feelings, then tags or styles.
        // For example, with the keyword "jazz", a nickname "JazzCat" matches tier one and is
        // always kept, while an expert with "jazz" only in its styles reaches tier three and is
        // kept only if highlighting succeeds.
        ArrayList<MasterListItem> items = new ArrayList<MasterListItem>();
        for (MasterListItem item : specialMasterList) {
            if (null == item) {
                continue;
            }
            SpecialMasterInfo specialMaster = (SpecialMasterInfo) item.getData();
            String masterName = specialMaster.getNickname();
            // The playlist tag is composed from the summary and url the same way
            // loadSpecialMasters does, so searches match the text that was split for display.
            String playlistTag = PlaylistTagParser.composeTitle(specialMaster.getSummary(),
                    specialMaster.getUrl());
            String labels = specialMaster.getLabels();
            String tags = specialMaster.getTags();
            String feelings = specialMaster.getFeelings();
            String styles = specialMaster.getStyles();

            if (!TextUtils.isEmpty(masterName) && masterName.toLowerCase().contains(keyword)
                    || !TextUtils.isEmpty(playlistTag) && playlistTag.toLowerCase().contains(keyword)) {
                // cacheNameHighlight always returns true, so a tier-one match is always kept;
                // continue stops later tiers from overwriting its highlight entry.
                if (cacheNameHighlight(specialMaster.getUserId(), masterName,
                        playlistTag, keyword)) {
                    items.add(item);
                }
                continue;
            }

            if (!TextUtils.isEmpty(labels) && labels.toLowerCase().contains(keyword)
                    || !TextUtils.isEmpty(feelings) && feelings.toLowerCase().contains(keyword)) {
                // Tier two passes labels and feelings with the highlight flag set to true; the
                // item is dropped if no highlight can be built from either of them.
                if (cacheHighlightedNames(specialMaster.getUserId(), masterName,
                        playlistTag, keyword, labels, feelings, true)) {
                    items.add(item);
                }
                continue;
            }

            // Tier three passes tags and styles with the flag set to false, and, as in tier two,
            // keeps the item only if a highlight was built.
            if ((!TextUtils.isEmpty(tags) && tags.toLowerCase().contains(keyword)
                    || !TextUtils.isEmpty(styles) && styles.toLowerCase().contains(keyword))
                    && cacheHighlightedNames(specialMaster.getUserId(), masterName,
                    playlistTag, keyword, tags, styles, false)) {
                items.add(item);
            }
        }

        resultCount = items.size();
        return items;
    }

    /**
     * 高亮搜索的内容
     *
     * @return 是否成功
     */
    protected boolean cacheHighlightedNames(long id, String masterName,
                                            String playlistTag, String lyric, String tag, String feeling,
                                            boolean isHighlight2) {
        // Builds one highlight from the nickname and tag, and one from the playlist tag and
        // feeling, both via LocalMusicHelper. It caches nothing and reports failure only when both
        // results are null; a single null is stored in the list as it is.
        List<SpannableString> spannableList = new ArrayList<SpannableString>();
        SpannableString nameString1 = LocalMusicHelper.buildHighlight(
                masterName, lyric, tag, isHighlight2);
        SpannableString nameString2 = LocalMusicHelper.buildHighlight(playlistTag,
                lyric, feeling, isHighlight2);
        if (nameString1 == null && nameString2 == null) {
            return false;
        }
        spannableList.add(nameString1);
        spannableList.add(nameString2);

        // Also locked here, because this runs on the io thread while the main thread may clear the
        // cache.
        synchronized (highlightCache) {
            highlightCache.put(id, spannableList);
        }
        return true;
    }

    /**
     * 昵称与歌单标签中的关键字都高亮显示
     */
    protected boolean cacheNameHighlight(long id, String masterName,
                                         String playlistTag, String lyric) {
        // Marks the first case-insensitive occurrence of the keyword in the nickname and in the
        // playlist tag with the headline skin color. A missing field adds a null entry so that the
        // two positions stay fixed. For example, "DJ Rock" with "rock" finds index 3 in "dj rock"
        // and colors characters 3 to 7.
        List<SpannableString> spannableList = new ArrayList<SpannableString>();
        if (!TextUtils.isEmpty(masterName)) {
            SpannableString foreSpanableString = new SpannableString(masterName);
            // The keyword is already lower-case, so comparing it with the lower-cased field gives
            // the match position in the original text; a field that does not contain the keyword
            // is kept without a span.
            if (masterName.toLowerCase().contains(lyric)) {

                int foreStart = masterName.toLowerCase().indexOf(lyric);
                ForegroundColorSpan foreGroudColorSpan = new ForegroundColorSpan(
                        SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                foreSpanableString.setSpan(foreGroudColorSpan, foreStart,
                        foreStart + lyric.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableList.add(foreSpanableString);
        } else {
            spannableList.add(null);
        }

        if (!TextUtils.isEmpty(playlistTag)) {
            SpannableString playlistSpanableString = new SpannableString(playlistTag);
            if (playlistTag.toLowerCase().contains(lyric)) {

                int playlistStart = playlistTag.toLowerCase().indexOf(lyric);
                ForegroundColorSpan playlistGroudColorSpan = new ForegroundColorSpan(
                        SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                playlistSpanableString.setSpan(playlistGroudColorSpan, playlistStart,
                        playlistStart + lyric.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableList.add(playlistSpanableString);
        } else {
            spannableList.add(null);
        }

        synchronized (highlightCache) {
            highlightCache.put(id, spannableList);
        }
        return true;
    }

    /**
     * Runs on the background thread from onViewCreated. It keeps only items of type 1 that carry
     * data, keeps the first item for each user id, and splits the nickname and the playlist tag
     * into head and tail parts for display. For example, two items with user id 42 keep only the
     * first.
     */
    @SuppressWarnings("unchecked")
    private void loadSpecialMasters() {
        // The list comes from the "special_master_list" argument; a missing argument would make
        // the loop below throw.
        ArrayList<MasterListItem> input = (ArrayList<MasterListItem>) getArguments().getSerializable("special_master_list");
        ArrayList<MasterListItem> newItems = new ArrayList<MasterListItem>();
        Set<Long> idSet = new HashSet<Long>();
        for (MasterListItem item : input) {
            if (null == item || item.getType() != 1) {
                continue;
            }
            SpecialMasterInfo specialMaster = (SpecialMasterInfo) item.getData();
            if (null == specialMaster) {
                continue;
            }
            long id = specialMaster.getUserId();
            if (idSet.contains(id)) {
                continue;
            }
            String masterName = specialMaster.getNickname();
            String[] split = SongNameSplitter.split(masterName);
            specialMaster.setNameHead(split[0]);
            specialMaster.setNameTail(split[1]);
            String playlistTag = PlaylistTagParser.composeTitle(
                    specialMaster.getSummary(), specialMaster.getUrl());
            split = SongNameSplitter.split(playlistTag);
            specialMaster.setTagHead(split[0]);
            specialMaster.setTagTail(split[1]);

            newItems.add(item);
            idSet.add(id);
        }

        // Reuses the existing list when there is one and fills it only after all items have been
        // prepared.
        if (specialMasterList == null) {
            this.specialMasterList = new ArrayList<MasterListItem>(newItems.size());
        } else {
            this.specialMasterList.clear();
        }
        this.specialMasterList.addAll(newItems);
    }

    /**
     * Styles the search box only when its background is a GradientDrawable. Custom and solid skins
     * use lighter tints of the title color (0.3 alpha for the hint, 0.06 for the fill) than other
     * skins (0.5 and 0.1). Text and the clear icon use the full color in both cases.
     */
    private void applySearchBoxSkin() {
        if (searchEditText.getBackground() != null
                && searchEditText.getBackground() instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) searchEditText.getBackground();
            if (SkinUtils.isCustomSkin() || SkinUtils.isSolidSkin()) {
                int color = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
                searchEditText.setHintTextColor(SkinColorUtils.withAlpha(color,
                        0.3f));
                gd.setColor(SkinColorUtils.withAlpha(color,
                        0.06f));
                searchEditText.setTextColor(color);
                clearButton.setColorFilter(color,
                        PorterDuff.Mode.SRC_IN);
            } else {
                int color = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
                searchEditText.setHintTextColor(SkinColorUtils.withAlpha(color,
                        0.5f));
                gd.setColor(SkinColorUtils.withAlpha(color,
                        0.1f));
                searchEditText.setTextColor(color);
                clearButton.setColorFilter(color,
                        PorterDuff.Mode.SRC_IN);


            }
        }
    }

    private void initListView(View view) {
        adapter = new MasterAdapter();
        // canFollowMasters decides whether follow buttons are enabled, and it is also checked
        // again on each click; subclasses can override it.
        adapter.setFollowEnabled(canFollowMasters());
        adapter.setOnFollowClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // The follow button's tag is the user id. A followed user gets a confirmation
                // before unfollowing; any other state follows at once. An id of 0 and views that
                // are not FollowTextView are ignored.
                Object tag = v.getTag();
                if (tag != null) {
                    Long userId = (Long) tag;
                    if (userId != 0 && v instanceof FollowTextView) {
                        boolean isFollowed = ((FollowTextView) v).isFollowed();
                        if (isFollowed && canFollowMasters()) {
                            showUnfollowDialog(userId.longValue());
                        } else {
                            followMaster(userId.longValue());
                        }
                    }
                }
            }
        });
        listView = (KgListView) view.findViewById(com.zaltatro.android.remix.R.id.h0x);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the keyboard is hidden again, re-arming autoHideKeyboard
                // first.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && adapter != null) {
                    autoHideKeyboard = true;
                    hideKeyboardIfNeeded();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                // Returning false lets the list still handle the touch for scrolling and clicks.
                hideKeyboardIfNeeded();
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position,
                                    long id) {
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, v, position, id);
                } catch (Throwable e) {
                }
                SpecialMasterSearchFragment.this.handleItemClick(adapterView, v, position, id);
            }
        });
        // The footer must be added before setAdapter, as older platform ListView versions require
        // footers to exist before an adapter is set.
        initFooterView(view);
        listView.setAdapter(adapter);
    }

    private void initFooterView(View view) {
        // Inflated with the list as parent but not attached, so it gets list layout parameters;
        // addFooterView attaches it later. It stays hidden until the first search result arrives.
        footerView = getContext().getLayoutInflater().inflate(
                com.zaltatro.android.remix.R.layout.c8x, listView, false);
        footerInnerView = footerView.findViewById(com.zaltatro.android.remix.R.id.yr);
        emptyTextView = (TextView) footerView.findViewById(com.zaltatro.android.remix.R.id.de3);
        footerView.setVisibility(View.GONE);

        touchMask = view.findViewById(com.zaltatro.android.remix.R.id.hht);
        // Touching the mask hides the keyboard; returning false lets the touch reach other views.
        touchMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                hideSoftInput();
                return false;
            }
        });

        // The footer is added as non-selectable, so tapping the empty message does not trigger the
        // list's item click.
        listView.addFooterView(footerView, null, false);
    }

    private void hideKeyboardIfNeeded() {
        if (autoHideKeyboard) {
            hideSoftInput();
        }
    }

    /**
     * At most one confirmation is kept; a still-showing one is dismissed before a new one replaces
     * it. Only the positive button acts.
     */
    private void showUnfollowDialog(final long userId) {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new MessageDialog(getContext());
        confirmDialog.setTitleVisible(false);
        confirmDialog.setMessage("确定对ta取消关注？");
        confirmDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                unfollowMaster(userId);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });
        confirmDialog.show();
    }

    private void unfollowMaster(final long userId) {
        // Success, or error code 31702, marks the user as not followed in the adapter and reports
        // the unfollow. Failures and null results leave the adapter unchanged.
        FollowHelper.unfollowUser(this, userId, new FollowHelper.UnfollowCallback() {
            @Override
            public void onSuccess(FollowResult2 result, long id) {
                if (result != null && (result.isSuccess() || result.getErrorCode() == 31702)) {
                    adapter.setUnfollowed(id);
                    adapter.notifyDataSetChanged();

                    reportUnfollowEvent(id);
                }
            }

            @Override
            public void onFailure(long id) {

            }
        });
    }

    protected void followMaster(long userId) {
        // Success, or error code 31702, adds a bare RoomUser holding only the id, which is enough
        // for the adapter to show the user as followed, and then reports the follow.
        FollowHelper.followUser(this, userId, 16, new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(FollowResult2 result, long id) {
                if (result != null && (result.isSuccess() || result.getErrorCode() == 31702)) {
                    RoomUser user = new RoomUser();
                    user.setUserIdNum(id);
                    adapter.addUser(user);
                    adapter.notifyDataSetChanged();

                    reportFollowEvent(id);
                }
            }

            @Override
            public void onFailure(long id) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; it goes to the same handler that
     * SingerFollowEvent uses.
     */
    public void onEventMainThread(ProgressRecord record) {
        handleFollowChange(record);
    }

    /**
     * The record's progress is the operation and its timestamp is the user id. Code 1 adds a
     * followed user and 2 marks the user as not followed; 0, any other code, or a call made before
     * the adapter exists does nothing.
     */
    private void handleFollowChange(ProgressRecord record) {
        int operation = record.getProgress();

        if (adapter == null || operation == 0) {
            return;
        }

        if (operation == 1) {
            RoomUser user = new RoomUser();
            user.setUserIdNum(record.getTimestamp());
            adapter.addUser(user);
            adapter.notifyDataSetChanged();
        } else if (operation == 2) {
            adapter.setUnfollowed(record.getTimestamp());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Always true here. It enables the follow buttons and decides whether a followed user gets the
     * unfollow confirmation.
     */
    protected boolean canFollowMasters() {
        return true;
    }

    @Override
    public String getSourcePath() {
        // Fixed source path for this page.
        return "/歌单/歌单达人/搜索";
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed so that the click is always handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }
}
