/*
 * Runs a paged friend search and shows its results, follow buttons and the progress, empty and
 * no-result views. search() resets the paging state and calls loadSearchResult. That method
 * cancels any earlier request, loads the follow list on an IO thread the first time, fetches one
 * page through fetchUsers, and hands the result back on the main thread to onSearchSuccess,
 * showEmpty or onSearchFailed. Those three drop groups whose matchesKey fails for the current
 * keyword. The scroll listener asks for the next page while hasMore holds, with the loading flag
 * blocking duplicate requests. Batch-query results reach the adapter through SearchHandler, and
 * follow taps go through inviteCallback, which writes back into followStates.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.InviteBaseProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.BatchQueryHelper;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.LyricGroup;
import com.zaltatro.common.userCenter.LyricLine;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.UserCenterCache;
import com.zaltatro.common.userCenter.request.FollowListProtocol;
import com.zaltatro.common.userCenter.request.SearchFriendFetcher;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 添加好友-搜索好友界面
 */
public class SearchFriendFragment extends DelegateFragment implements View.OnClickListener, UserCenterAdapter.OnFollowClickListener {

    /**
     * Created on the main looper in onActivityCreated. It carries the delayed focus runnable and
     * the what 0/1 messages for handleMessage4, and onDestroy empties it.
     */
    protected SearchHandler handler;
    private EditText searchEdit;
    private View clearButton;
    protected ListView listView;
    private UserCenterAdapter adapter;
    protected View progressView;
    protected View contentView;
    protected View emptyView;
    protected View noResultView;
    protected TextView emptyTitle;

    //错误状态
    private String noResultText = "未找到相关用户";
    private String overLimitText = "今日搜索的手机号已达上限";

    //搜索分页状态
    private String keyword;
    /**
     * Starts true so the scroll listener ignores the list before the first search has answered. It
     * is set true whenever a page request starts and false in each result handler and in
     * showResultCount.
     */
    protected boolean loading = true;
    /**
     * Next page number to request. search() sets it to 1 and resetSearch() resets it to 1, and
     * only onSearchSuccess moves it forward.
     */
    protected int page = 1;
    /**
     * Taken from group.isExpanded() after each successful page. It decides whether reaching the
     * footer loads more or shows the total.
     */
    private boolean hasMore;
    /**
     * Adapter item count after the latest successful page, shown in the footer by showResultCount.
     */
    private int totalCount;
    /**
     * Lets onFragmentResume focus the input and open the keyboard only the first time the fragment
     * resumes.
     */
    private boolean firstResume =  true;

    //当前的搜索请求
    private Subscription subscription = null;

    /**
     * Screen width minus 70dp, passed with textSize to createLyricTasks for every result line. For
     * example, a 1080px-wide screen at density 3 gives 1080 − 210 = 870.
     */
    private int itemWidth;
    private int textSize;

    //搜索结果的关注信息
    private LongSparseArray<Boolean> followStates = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biw, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before focusSearchInput posts to it and before any batch result is sent
        // through resultCallback.
        handler = new SearchHandler(Looper.getMainLooper(), this);
        initTitleAndList();
        bindViews(getView());
        initDimensions();
        // Paired with inviteCallback.stop() in onDestroy.
        inviteCallback.start();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Nothing to redraw before bindViews has created the adapter. When an adapter exists, the
        // shared cache is cleared and the rows are redrawn.
        if (adapter != null) {
            UserCenterCache.getInstance().clearAll();
            adapter.notifyDataSetChanged();
        }
    }

    public void initDimensions() {
        textSize = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.textExMediumSize);
        final int[] size = DisplayUtils.getScreenSize(getContext());
        // For example, a 720px-wide screen at density 2 gives 720 − 140 = 580px.
        itemWidth = size[0] - DisplayUtil.dipToPx(getContext(), 70.0F);
    }

    private void bindViews(View root) {
        progressView = root.findViewById(R.id.c6p);
        contentView = root.findViewById(com.tencent.talvarix.R.id.content);
        emptyView = root.findViewById(com.zaltatro.common.R.id.common_empty);
        noResultView = root.findViewById(R.id.d5n);

        // Decoding the empty-state image can throw OutOfMemoryError. It is logged so the rest of
        // view binding still runs, but emptyTitle is then left unset.
        try {
            //empty view
            ImageView icon = (ImageView) emptyView.findViewById(com.zaltatro.common.R.id.empty_icon);
            icon.setImageResource(com.zaltatro.common.R.drawable.search_noresult_img);
            icon.setVisibility(View.VISIBLE);

            emptyTitle = (TextView) emptyView.findViewById(com.zaltatro.common.R.id.empty_primary_title);
            emptyTitle.setText(noResultText);
            emptyTitle.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError oom) {
            DebugLog.error(oom);
        }

        adapter = new UserCenterAdapter(this);
        adapter.setOnFollowClickListener(this);
        listView = (ListView) root.findViewById(android.R.id.list);
        // ListView needs the footer added before setAdapter on older platform versions. The footer
        // also counts in getCount(), which the scroll check relies on.
        listView.addFooterView(createFooter());
        listView.setAdapter(adapter);


        // Retry re-runs search() with the stored keyword, not with the text currently in the input
        // box.
        root.findViewById(R.id.ml).setOnClickListener(new View.OnClickListener() {
            public void onSingleClick(View v) {
                search(keyword);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onSingleClick(v);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //滑到底部时显示总数或加载下一页
                if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() >= absListView.getCount() - 1) {
                        // A page is already being fetched, or no search has answered yet, so no
                        // second request is started.
                        if (loading) {
                            return;
                        }
                        if (!hasMore) {
                            showResultCount();
                        } else {
                            showLoadingMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        clearButton = findViewById(com.zaltatro.common.R.id.search_text_clear_button);
        clearButton.setVisibility(View.GONE);

        searchEdit = (EditText) findViewById(com.zaltatro.common.R.id.search_edit);
        searchEdit.setHint("乐听ID/手机号/繁星号");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFromInput();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null text is treated as empty. The clear button is shown only while the box
                // holds text.
                final String key = searchEdit.getText() != null ? searchEdit.getText().toString() : "";
                if (TextUtils.isEmpty(key)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // Any edit after a search wipes the results and the keyword but keeps the typed
                // text. Because keyword is emptied here, the next edit does not reset again.
                if (!TextUtils.isEmpty(keyword)) {
                    resetSearch(false);
                }
            }
        });

        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);

        final View main = findViewById(com.zaltatro.common.R.id.search_main_text);
        main.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        applySkin();
    }

    /**
     * 搜索输入框及其图标的皮肤
     */
    private void applySkin() {

        //关键字输入框的皮肤
        if (!SkinUtils.isSkinEnabled()) {
            searchEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.a0k));
            searchEdit.setHintTextColor(SkinColorUtils.adjustAlpha(Color.WHITE, 0.3f));
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            shape.setCornerRadius(DisplayUtils.dpToPx(27.0F));
            searchEdit.setBackgroundDrawable(shape);

            int menuPriColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
            searchEdit.setHintTextColor(SkinColorUtils.adjustAlpha(menuPriColor, 0.3f));
        }

        //EditText上图标的皮肤
        ColorFilter filter = SkinManager2.toColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        Drawable[] drawables = searchEdit.getCompoundDrawables();
        // mutate() gives each compound drawable its own state. This keeps the colour filter from
        // spreading to other users of the same drawable resource.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(filter);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (firstResume) {
            focusSearchInput();
            firstResume = false;
        }
    }

    private void focusSearchInput() {
        if (searchEdit != null) {
            // Posted through handler, so onDestroy's removeCallbacksAndMessages drops it if the
            // fragment is destroyed within the 300 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput();
                    searchEdit.requestFocus();
                }
            }, 300L);
        }
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
     * Messages are dropped once it has been collected.
     */
    private static class SearchHandler extends SafeHandler {

        private WeakReference<SearchFriendFragment> fragmentRef;

        public SearchHandler(Looper looper, SearchFriendFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            fragmentRef.get().handleMessage4(msg);
        }
    }

    public void initTitleAndList() {
        enableTitleDelegate();
        getTitleDelegate().setSearchEnabled(true);
        enableListDelegate(new DelegateFactory.DelegateMenuListener() {
            @Override
            public void onItemClick(ListView listView, View view, int position, long id) {
                // Opens the tapped user's profile, using the line's getSongId() as the user id.
                // The source is 55 for type 1 and 28 otherwise, the same mapping as
                // getContactsByType in InviteCallback.
                if (adapter.getItem(position) != null) {
                    hideSoftInput();
                    LyricLine group = (LyricLine) adapter.getItem(position);
                    final int source = group.getType() == 1 ? 55 : 28;
                    final String from = "添加好友-搜索";
                    NavigationUtils.openUserProfileFrom(SearchFriendFragment.this,
                            group.getSongId(), source, from);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

            @Override
            public void onMenuItemSelected(MenuItem menuId, int currentPosition, View view) {

            }

            @Override
            public void onPrepareMenu(int currentPosition) {

            }
        });
        initDelegates();
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle((CharSequence) "找朋友");
    }

    public void handleClick(View v) {
        int id = v.getId();
        // Only two ids are handled: the search text runs a search and records a trace event, and
        // the clear button resets everything including the input. Other ids are ignored.
        if (id != com.zaltatro.common.R.id.search_main_text) {
            if (id == com.zaltatro.common.R.id.search_text_clear_button) {
                resetSearch(true);
            }
        } else {
            searchFromInput();
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(getContext(), EasyTraceEvent.SEARCH_FRIEND_CLICK));
        }
    }

    /**
     * With clear false (called from the TextWatcher), the typed text is kept. With clear true,
     * setting the text to empty fires the TextWatcher again, but keyword is already empty by then,
     * so no second reset runs.
     */
    private void resetSearch(boolean clear) {
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        page = 1;
        keyword = "";
        adapter.clear();
        if (clear) {
            searchEdit.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }

    private void searchFromInput() {
        // A null text becomes an empty string, so trim() is safe. Whitespace-only input shows the
        // hint toast instead of searching.
        String key = searchEdit.getText() != null ? searchEdit.getText().toString() : null;
        if (key == null) {
            key = "";
        }
        if (TextUtils.isEmpty(key.trim())) {
            showToast("请输入乐听ID/繁星号");
        } else {
            search(key);
        }
    }

    private void search(String key) {
        // With no connection a toast is shown. With a connection that is not yet ready, network
        // settings are opened instead. Neither case changes the current results.
        if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
            showToast(R.string.c2a);
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.openNetworkSettings(getActivity());
            return;
        }
        // Set before anything else so the scroll listener cannot start a second page while the
        // first is pending. hasMore is set true until the answer says otherwise.
        loading = true;
        page = 1;
        keyword = key;
        hasMore = true;
        adapter.clear();
        progressView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        // Resets the footer to its loading text and spinner, since a previous count or failure
        // message may still be showing.
        footerText.setText(R.string.ar3);
        footerProgress.setVisibility(View.VISIBLE);
        searchEdit.clearFocus();
        hideSoftInput();
        loadSearchResult();
    }

    private View footerProgress;
    private TextView footerText;
    private View footerView = null;

    /**
     * Called once from bindViews, which sets the footer fields before search, showResultCount or
     * onSearchFailed use them.
     */
    protected View createFooter() {
        footerView = getContext().getLayoutInflater().inflate(com.zaltatro.common.R.layout.common_loading_layout2, listView, false);
        footerProgress = footerView.findViewById(R.id.dcl);
        footerText = (TextView) footerView.findViewById(R.id.d13);
        return footerView;
    }

    /**
     * Ends the footer's loading state. For example, totalCount 23 renders as "共23位".
     */
    private void showResultCount() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText(String.format("共%1$d位", totalCount));
    }

    /**
     * Requests the page number already stored in page, which the last success advanced.
     */
    private void showLoadingMore() {
        loading = true;
        footerText.setText(R.string.ar3);
        footerProgress.setVisibility(View.VISIBLE);
        loadSearchResult();
    }

    /**
     * Runs on the IO thread inside loadSearchResult. Status 1 counts as success, and every
     * returned user is stored as followed (true). Any other result gives null.
     */
    private static LongSparseArray loadFollowStates() {
        final FollowListProtocol protocol = new FollowListProtocol();
        final FriendListResult result = protocol.getFollowList(0);
        if (result != null && result.getStatus() == 1) {
            LongSparseArray<Boolean> states = new LongSparseArray<>();
            for (final RoomUser user : result.getUsers()) {
                states.put(user.getUserIdNum(), true);
            }
            return states;
        }
        return null;
    }

    /**
     * followStates is filled only when this request loaded the follow list; otherwise it stays
     * null. group stays null when loading the follow list failed.
     */
    private static final class SearchResult {
        public LyricGroup group;
        public LongSparseArray<Boolean> followStates;
    }

    private void loadSearchResult() {
        AppUtils.trace();

        // Cancelling the earlier request means only the newest one reaches the subscriber.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // Copies page and keyword now, because the fields can change on the main thread before the
        // IO work runs. The copied kw is later compared with keyword to spot stale errors.
        final int pageNo = page;
        final String kw = keyword;
        // hasFollowStates() is read on the main thread when the chain is built. The map step then
        // runs on an IO thread and the subscriber on the main thread.
        subscription = Observable.just(hasFollowStates())
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, SearchResult>() {
                    @Override
                    public SearchResult call(Boolean hasStates) {
                        SearchResult searchResult = new SearchResult();
                        if (!hasStates) {
                            LongSparseArray states = loadFollowStates();
                            // If the follow list cannot be loaded, the search itself is skipped
                            // and the result is returned with no group.
                            if (states == null) {
                                return searchResult;
                            }
                            searchResult.followStates = states;
                        }
                        //fetch user info
                        searchResult.group = fetchUsers(kw, pageNo, resultCallback);
                        return searchResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchResult>() {
                    @Override
                    public void onCompleted() {
                        subscription = null;
                    }

                    // Errors are logged and, for the current keyword, shown as a failed search.
                    @Override
                    public void onError(Throwable e) {
                        subscription = null;
                        if (DebugLog.enabled) {
                            DebugLog.print(e);
                        }
                        // Errors are shown only while the keyword is still the one this request
                        // used.
                        if (TextUtils.equals(kw, keyword)) {
                            onSearchFailed((LyricGroup) null);
                        }
                    }

                    @Override
                    public void onNext(SearchResult searchResult) {
                        if (searchResult == null) {
                            onSearchFailed((LyricGroup) null);
                        } else {
                            // Groups that fail isOrderOne go to onSearchFailed with the group
                            // attached. That lets it pick between the footer retry and the full
                            // no-result view.
                            if (!LyricGroup.isOrderOne(searchResult.group)) {
                                onSearchFailed(searchResult.group);
                            } else {
                                // Keeps the existing map when this request did not load the follow
                                // list.
                                if (searchResult.followStates != null) {
                                    followStates = searchResult.followStates;
                                }
                                LyricGroup group = searchResult.group;
                                if (group.isEmptyGroup()) {
                                    showEmpty(group);
                                } else {
                                    onSearchSuccess(group);
                                }
                            }
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        // Drops cached avatars and the shared cache, and cancels the running request so its
        // subscriber cannot touch views after destruction.
        adapter.clearAvatarCache();
        UserCenterCache.getInstance().clear();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Removes the pending focus runnable and any queued follow-state messages.
        handler.removeCallbacksAndMessages(null);
        inviteCallback.stop();
    }

    private boolean hasFollowStates() {
        return followStates != null;
    }

    /**
     * Runs on the IO thread. A page-1 answer that passes isOrderOne clears the shared cache before
     * its lines are prepared. Later pages add to the cache instead.
     */
    private LyricGroup fetchUsers(String keyword,
                                  final int pageNo,
                                  BatchQueryHelper.BatchResultCallback resultCallback) {
        SearchFriendFetcher fetcher = new SearchFriendFetcher();
        LyricGroup group = fetcher.searchFriends(keyword, pageNo);
        if (LyricGroup.isOrderOne(group)) {

            if (pageNo == 1) {
                UserCenterCache.getInstance().clear();
            }

            final ArrayList<LyricLine> lines = group.getItems();
            for (LyricLine line : lines) {
                line.createLyricTasks(keyword, itemWidth, textSize);
            }

            // Each non-empty page starts a batch query keyed by getSongId. Its results arrive
            // through resultCallback.
            if (!group.isEmptyGroup() && resultCallback != null) {
                new BatchQueryHelper<LyricLine>(group.getItems()) {
                    @Override
                    public long getBatchKey(LyricLine item) {
                        return item.getSongId();
                    }
                }.queryBatches(resultCallback);
            }
        }
        return group;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * Stale pages for another keyword are ignored. A type-one group replaces the list and shows
     * the content view, while any other group is appended. For example, a first page of 20
     * followed by one of 3 leaves totalCount at 23 and page at 3.
     */
    public void onSearchSuccess(LyricGroup group) {
        if (!group.matchesKey(keyword)) {
            return;
        }
        loading = false;
        page++;
        if (group.isTypeOne()) {
            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            setResults(group);
        } else {
            appendResults(group);
        }
        totalCount = adapter.getCount();
        // When no more pages exist, the footer switches to the total count at once instead of
        // waiting for a scroll.
        hasMore = group.isExpanded();
        if (!hasMore) {
            showResultCount();
        }
        adapter.notifyDataSetChanged();
        if (group.isTypeOne()) {
            // Only a replaced list scrolls back to the top, so appended pages keep the reading
            // position.
            listView.setSelection(0);
        }
        final ArrayList<LyricLine> lines = group.getItems();
        // Statistics are sent off the main thread, one event per shown result, labelled by the
        // line's type.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //statistics
                if (CollectionUtils.isNotEmpty(lines)) {
                    for (LyricLine item : lines) {
                        StatisticsReporter.report(
                                new EasyTraceTask(EasyTraceKeys.SEARCH_FRIEND_RESULT_SHOW)
                                        .setFo(LyricLine.getLabel(item.getType())));
                    }
                }
            }
        });
    }

    /**
     * A null group, such as from an error, or a type-one group replaces the screen with the
     * no-result view. Any other group leaves the list and puts a retry prompt in the footer.
     */
    public void onSearchFailed(LyricGroup group) {
        if (group != null && !group.matchesKey(keyword)) {
            return;
        }
        loading = false;
        if (group != null && !group.isTypeOne()) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("加载失败，点击重试");
            footerView.setOnClickListener(new View.OnClickListener() {
                public void onSingleClick(View v) {
                    // The listener removes itself first, so one failure allows one retry tap. The
                    // retry repeats the same network checks as search().
                    footerView.setOnClickListener(null);
                    //重试
                    if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    }
                    if (!UserPrefs.isNetworkReady()) {
                        DisplayUtils.openNetworkSettings(getActivity());
                        return;
                    }
                    showLoadingMore();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    onSingleClick(v);
                }
            });
        } else {
            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stale groups for another keyword are ignored. isSelected() picks the over-limit text, and
     * otherwise the plain no-result text is shown.
     */
    public void showEmpty(LyricGroup group) {
        if (!group.matchesKey(keyword)) {
            return;
        }
        loading = false;
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyTitle.setText(group.isSelected() ? overLimitText : noResultText);
        noResultView.setVisibility(View.GONE);
    }

    /** An empty answer: the plain no-result text in place of the list. */
    private void handleEmptyMessage() {
        loading = false;
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyTitle.setText(noResultText);
        noResultView.setVisibility(View.GONE);
    }

    /**
     * what 0 shows the empty state and what 1 applies a batch-query result. Any other value is
     * ignored.
     */
    public void handleMessage4(Message msg) {
        switch (msg.what) {
            case 0:
                handleEmptyMessage();
                break;
            case 1:
                updateFollowState((StarVipApi.StarVipResult) msg.obj);
                break;
        }
    }

    private void updateFollowState(StarVipApi.StarVipResult result) {
        if (adapter != null) {
            adapter.addRelationChecker(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only results where isStarVip() holds are forwarded. They go through handler so the adapter
     * is changed on the main thread.
     */
    private BatchQueryHelper.BatchResultCallback resultCallback = new BatchQueryHelper.BatchResultCallback() {

        @Override
        public void onResult(StarVipApi.StarVipResult result) {
            if (result.isStarVip()) {
                handler.obtainMessage(1, result).sendToTarget();
            }
        }
    };

    @Override
    public void onFollowRequested(LyricLine info) {
        // Taps are ignored while the invite request is still loading, so the follow call and its
        // trace event happen once per request.
        if (inviteCallback != null && !inviteCallback.isLoading()) {
            inviteCallback.loadData(info, true);

            StatisticsReporter.report(
                    new EasyTraceTask(EasyTraceKeys.SEARCH_FRIEND_FOLLOW)
                            .setFo(LyricLine.getLabel(info.getType())));
        }
    }

    /**
     * appendResults and setResults both re-apply followStates after changing the items, so new
     * rows show the right follow buttons.
     */
    protected void appendResults(LyricGroup searchResult) {
        adapter.appendItems(searchResult);
        adapter.setFollowStates(followStates);
    }

    protected void setResults(LyricGroup searchResult) {
        adapter.setItems(searchResult);
        adapter.setFollowStates(followStates);
    }

    /**
     * Handles follow requests started from onFollowRequested. On success it writes the new state
     * into followStates and redraws the list. Toasts are shown only for type 2.
     */
    private final class InviteCallback extends InviteBaseProtocol {

        private void showToast(String msg) {
            AbsBaseActivity activity = SearchFriendFragment.this.getContext();
            if (activity != null && !TextUtils.isEmpty(msg)) {
                activity.showToast(msg);
            }
        }

        @Override
        protected void onLoaded(long userId, boolean follow, int type) {
            // Without a loaded follow map there is nothing to update.
            if (!hasFollowStates()) {
                return;
            }

            followStates.put(userId, follow);

            adapter.setFollowStates(followStates);
            adapter.notifyDataSetChanged();

            final Context context = KGCommonApplication.getContext();
            if (type == 2) {
                String name = adapter.getNameByUserId(userId);
                if (!TextUtils.isEmpty(name)) {
                    // The success toast is shown only when the adapter still holds a name for that
                    // user id.
                    showToast(context.getString(com.zaltatro.common.R.string.search_friend_toast_follow_succeed, name));
                }
            }
        }

        @Override
        protected void onFailed(long userId, boolean follow, String msg, int type) {
            if (type == 2) {
                showToast(msg);
            }
        }

        @Override
        protected void onLogout() {
            super.onLogout();
            // Closes the screen when the invite protocol reports a logout.
            SearchFriendFragment.this.finish();
        }

        @Override
        protected int getContactsByType(int type) {
            // Same mapping as the profile source chosen in the item click: 55 for type 1,
            // otherwise 28.
            if (type == 1) {
                return 55;
            }
            return 28;
        }
    }

    /**
     * Created with the fragment, then started in onActivityCreated and stopped in onDestroy.
     */
    private InviteBaseProtocol inviteCallback = new InviteCallback();
}
