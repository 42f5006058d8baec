/*
 * Screen for searching singers and blocking one by tapping its result row. Text changes post a
 * debounced suggestion request to KeywordHandler, and a submitted search posts a paged result
 * request to the same handler. KeywordHandler performs the request and posts the outcome to
 * ResultHandler, which updates the suggestion list, the result list and the loading, no-result and
 * retry panels. The paging fields loading, pageIndex, totalCount, hasMore and searchKeyword are
 * used by both handlers and the UI listeners. Singer ids already in the blacklist are loaded at
 * start and given to the adapter.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.black;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.SearchRecAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.search.protocol.ItemInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.base.NavigationBarHeight;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.netmusic.protocol.request.SearchSuggestProtocol;
import com.zaltatro.framework.netmusic.entity.PlaylistDetail;
import com.zaltatro.framework.netmusic.entity.SearchItemData;
import com.zaltatro.framework.netmusic.entity.TagGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 631447669)
public class SearchSingerFragment extends DelegateFragment {
    private SkinBasicTransIconBtn clearButton;
    private KGAutoCompleteTextView searchEdit;
    private ListView suggestListView;
    private ListView resultListView;
    private SearchRecAdapter suggestAdapter;
    /**
     * Package-private so the result click listener SearchSingerFragment$10 can check blocked state
     * and read rows.
     */
    SingerAdapter singerAdapter;
    private LinearLayout emptyResultLayout;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private View loadMoreFooter = null;
    private View loadMoreProgress = null;
    private CommonLoadingView loadMoreLoadingView = null;
    /**
     * Built on the looper from getWorkLooper(); it carries out the suggestion and search requests.
     */
    private KeywordHandler keywordHandler;
    private ResultHandler resultHandler;
    /**
     * Trimmed text as of the last text change. A suggestion reply is accepted only when its title
     * equals this value, and the value is also the cache key.
     */
    private String currentKeyword;
    /**
     * Suggestion lists by keyword. KeywordHandler writes them and ResultHandler reads them, each
     * while synchronized on the map; doSearch empties it.
     */
    private HashMap<String, String[]> keywordResultCache = new HashMap<>();
    private String[] suggestions = new String[0];
    /**
     * Set from PlaylistDetail.getOffset() of the last page; zero also clears hasMore.
     */
    private int totalCount = 0;
    /**
     * Next page to request, starting at 1. It advances to page + 1 only when a page comes back
     * with rows.
     */
    private int pageIndex = 1;
    /**
     * Keyword of the search in progress. A worker reply for any other keyword is discarded and the
     * search restarts on this one.
     */
    private String searchKeyword = "";
    private String pendingKeyword = "";
    /**
     * True from posting a result request until ResultHandler applies its outcome; while true,
     * doSearch and scroll paging post nothing.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    /**
     * Set just before a programmatic setText, so the next text change runs a full search instead
     * of a suggestion request; onTextChanged clears it.
     */
    private boolean skipNextSearch = false;
    /**
     * True when the arguments carried a non-empty keyword; onFragmentResume then skips the
     * automatic focus.
     */
    private boolean hasGivenKeyword;
    /**
     * Automatic focus with keyboard happens at most once; the MSG_REQUEST_FOCUS case clears this.
     */
    private boolean needFocus = true;
    /**
     * Set on ACTION_DOWN in the search box, so ACTION_UP only counts after a press began there.
     */
    private boolean pressed = false;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b70, container, false);
    }

    /**
     * Order matters: views, lists and both handlers must exist before readArguments, because its
     * setText fires onTextChanged, which may call doSearch straight away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on empty space of the root view reaches the default branch of clickListener and
        // hides the keyboard.
        getView().setOnClickListener(this.clickListener);
        initViews();
        initSuggestList();
        initResultList();
        keywordHandler = new KeywordHandler(getWorkLooper(), this);
        resultHandler = new ResultHandler(this);
        readArguments();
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
    public void onFragmentResume() {
        if (DebugLog.enabled)
            DebugLog.log("SearchSingerFragment", "onFragmentResume");
        // The focus request goes through ResultHandler 300 ms later, and any pending one is
        // removed first, so repeated resumes leave a single request.
        if (needFocus && searchEdit != null && resultHandler != null && !hasGivenKeyword) {
            resultHandler.removeMessages(ResultHandler.MSG_REQUEST_FOCUS);
            resultHandler.sendEmptyMessageDelayed(ResultHandler.MSG_REQUEST_FOCUS, 300);
        }
        if (singerAdapter != null) {
            singerAdapter.notifyDataSetChanged();
        }
        super.onFragmentResume();
    }

    @Override
    public void onScreenStateChanged(int screenStatus) {
        super.onScreenStateChanged(screenStatus);
        // Any non-zero screen status drops focus from the search box.
        if (0 != screenStatus && searchEdit != null) {
            searchEdit.clearFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        keywordHandler.removeCallbacksAndMessages(null);
        resultHandler.removeCallbacksAndMessages(null);
    }

    private void initViews() {
        initTitleBar();
        findViewById(com.zaltatro.common.R.id.search_main_text).setOnClickListener(clickListener);

        RelativeLayout searchControlBar = (RelativeLayout) findViewById(R.id.hsm);
        clearButton = (SkinBasicTransIconBtn) findViewById(com.zaltatro.common.R.id.search_text_clear_button);
        searchEdit = (KGAutoCompleteTextView) findViewById(com.zaltatro.common.R.id.search_edit);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {

                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {

                }
                return handleEditTouch(v, event);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // A programmatic setText from a suggestion tap or a given keyword runs the full
                // search at once and skips suggestions.
                if (skipNextSearch) {
                    doSearch();
                    skipNextSearch = false;
                    return;
                }
                currentKeyword = getTrimmedText(searchEdit);
                // An empty or whitespace-only box just hides the suggestions.
                if (TextUtils.isEmpty(currentKeyword)) {
                    suggestListView.setVisibility(View.GONE);
                    return;
                }
                // Stale suggestions are dropped before the new request is scheduled.
                suggestions = new String[0];
                String networkType = DisplayUtils.getNetTypeName(getContext());
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }
                // Debounce delay by network name: 10 ms on wifi, 500 ms on 3G/4G/5G, and 1000 ms
                // on 2G or any other name. Example: typing "ab" quickly on 3G sends one request,
                // for "ab", 500 ms after the last key.
                int delay = 1000;
                if ("wifi".equals(networkType))
                    delay = 10;
                else if ("2G".equals(networkType)) {
                    delay = 1000;
                } else if ("3G".equals(networkType) || "4G".equals(networkType) || "5G".equals(networkType)) {
                    delay = 500;
                }
                sendSearchDelayed(currentKeyword, delay);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the caret at the end after every change, including programmatic setText.
                if (s != null && !s.toString().equals("")) {
                    searchEdit.setSelection(s.toString().length());
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });

        searchEdit.setHint("搜索歌手");
        clearButton.setOnClickListener(clickListener);
        searchControlBar.setOnClickListener(clickListener);
    }

    /**
     * Only the last keyword typed within the delay is requested, because any queued
     * MSG_SEARCH_SUGGEST is removed before posting. A request already running on the worker looper
     * is not cancelled.
     */
    private void sendSearchDelayed(String keyword, long delayedTime) {
        Message msg = new Message();
        msg.what = KeywordHandler.MSG_SEARCH_SUGGEST;
        msg.obj = keyword;
        keywordHandler.removeMessages(KeywordHandler.MSG_SEARCH_SUGGEST);
        keywordHandler.sendMessageDelayed(msg, delayedTime);
    }

    /**
     * Starts or continues a keyword search. A new keyword resets paging and clears the adapter.
     * For an unchanged keyword the paging state is kept, so the request is for the current
     * pageIndex.
     */
    private void doSearch() {
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }
        // The suggestion cache is emptied on every search attempt once the network check passes.
        synchronized (keywordResultCache) {
            keywordResultCache.clear();
        }
        String keyword = getTrimmedText(searchEdit);
        if (TextUtils.isEmpty(keyword)) {
            showToast(com.zaltatro.common.R.string.search_edit_toast, 16, 0, -40);
            return;
        }
        if (isFragmentFirstStartInvoked()) {
            hideSoftInput();
        }
        if (searchKeyword == null || !searchKeyword.equals(keyword)) {
            pageIndex = 1;
            totalCount = 0;
            hasMore = false;
            searchKeyword = keyword;
            singerAdapter.clearData();
        }
        if (keywordHandler != null) {
            // Only one result request at a time; the flag is cleared when ResultHandler applies
            // the outcome.
            if (loading) {
                return;
            }
            showLoadingState();
            loading = true;
            keywordHandler.removeMessages(KeywordHandler.MSG_SEARCH_RESULT);
            // arg1 carries the page number and obj the keyword, which fetchSearchResult compares
            // with searchKeyword when the reply comes back.
            Message msg = keywordHandler.obtainMessage(KeywordHandler.MSG_SEARCH_RESULT, pageIndex, 0, searchKeyword);
            msg.sendToTarget();
        }
    }

    /**
     * Full-screen loading: every other panel and the footer spinner are hidden.
     */
    private void showLoadingState() {
        setLoadMoreVisible(false);
        suggestListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        emptyResultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the trimmed text, or an empty string for a null view, null text or whitespace-only
     * text.
     */
    private String getTrimmedText(EditText view) {
        if (view != null && view.getText() != null && !view.getText().toString().trim().equals("")) {
            return view.getText().toString().trim();
        }
        return "";
    }

    /**
     * Marks the search box pressed on ACTION_DOWN. On ACTION_UP it requests focus only if a press
     * began and x lies between 0 and getRight() with y at most getBottom(). Every path returns
     * false, so the EditText still handles the touch itself.
     */
    protected boolean handleEditTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (pressed && x >= 0 && y <= v.getBottom() && x <= v.getRight()) {
                    requestEditFocus(true);
                    pressed = false;
                    v.setPressed(false);
                }
                return false;
            default:
                v.setPressed(false);
                return false;
        }
        // After DOWN or MOVE, leaving those bounds clears the pressed look.
        if (x < 0 || y > v.getBottom() || x > v.getRight()) {
            v.setPressed(false);
        }
        return false;
    }

    private void requestEditFocus(boolean focus) {
        if (focus) {
            searchEdit.requestFocus();
        }
    }

    private void initSuggestList() {
        suggestListView = (ListView) findViewById(R.id.ipj);
        suggestAdapter = new SearchRecAdapter(getActivity());
        suggestListView.setAdapter(suggestAdapter);
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {

                }
                // When offline, a tap only shows the offline tip.
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(getActivity());
                    return;
                }
                // Header rows come first in the list, so they are subtracted to get the adapter
                // index.
                position -= suggestListView.getHeaderViewsCount();
                String keyword = suggestAdapter.getItem(position);
                if (!TextUtils.isEmpty(keyword)) {
                    // setText then fires onTextChanged, which sees skipNextSearch and runs
                    // doSearch for the chosen suggestion.
                    skipNextSearch = true;
                    searchEdit.setText(keyword);
                }
            }
        });
        suggestListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                DisplayUtils.hideSoftInput(getActivity());
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        suggestListView.setVisibility(View.GONE);
        suggestListView.addFooterView(NavigationBarHeight.createFullWidth(getContext()));
    }

    private void initResultList() {
        resultListView = (ListView) findViewById(R.id.ipk);
        emptyResultLayout = (LinearLayout) findViewById(R.id.ipl);
        loadMoreFooter = getContext().getLayoutInflater().inflate(R.layout.amb, resultListView, false);
        loadMoreProgress = loadMoreFooter.findViewById(R.id.c6s);
        loadMoreLoadingView = (CommonLoadingView) loadMoreFooter.findViewById(R.id.c0n);
        loadMoreLoadingView.getLoadingPresenter().setTimeSpec(LoadingManager.timeSearch);
        // Added as non-selectable, so taps on the load-more row do not reach the item click
        // listener.
        resultListView.addFooterView(loadMoreFooter, null, false);
        setLoadMoreVisible(false);
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftInput();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the visible range reaches within two rows of the end, footers
                // included. Example: 20 rows plus 2 footers give totalItemCount 22, so it fires
                // once first + visible exceeds 20.
                if ((firstVisibleItem + visibleItemCount) > totalItemCount - 2) {
                    if (loading)
                        return;

                    // No page is requested once hasMore is cleared, the adapter already holds at
                    // least totalCount rows, or it holds more than 1000.
                    if (singerAdapter != null && (!hasMore || totalCount <= singerAdapter.getCount()
                            || singerAdapter.getCount() > 1000)) {
                        return;
                    }
                    // arg1 is the current pageIndex, which handleSearchResult advances after that
                    // page arrives with rows.
                    if (keywordHandler != null && MusicStoreUtils.checkNetwork(getContext())) {
                        setLoadMoreVisible(true);
                        keywordHandler.removeMessages(KeywordHandler.MSG_SEARCH_RESULT);
                        loading = true;
                        Message msg = keywordHandler.obtainMessage(KeywordHandler.MSG_SEARCH_RESULT, pageIndex, 0, searchKeyword);
                        msg.sendToTarget();
                    }
                }
            }
        });

        singerAdapter = new SingerAdapter(SearchSingerFragment.this);
        resultListView.setAdapter(singerAdapter);
        resultListView.setOnItemClickListener(new SearchSingerFragment$10(this));

        resultListView.addFooterView(NavigationBarHeight.createFullWidth(getContext()));
        loadingLayout = (LinearLayout) findViewById(R.id.c6p);
        CommonLoadingView loadingView = (CommonLoadingView) loadingLayout.findViewById(R.id.c75);
        loadingView.getLoadingPresenter().setTimeSpec(LoadingManager.timeSearch);
        // The retry button in this layout (id ml) reruns doSearch through clickListener; the
        // no-result layout's own click only hides the keyboard.
        emptyLayout = (LinearLayout) findViewById(R.id.d5n);
        ((Button) emptyLayout.findViewById(R.id.ml)).setOnClickListener(clickListener);
        emptyResultLayout.setOnClickListener(clickListener);
        resultListView.setVisibility(View.GONE);
        emptyResultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadSearchBlacklist();
    }

    /**
     * Reads the saved dislike items and keeps the singer id of each item that has a singer. It
     * gives that id list to the adapter so result rows can show blocked state.
     * DislikeHelper.loadDislikeItems() runs on the calling thread when Observable.just is built,
     * so only the mapping runs on io; errors are ignored.
     */
    private void loadSearchBlacklist() {
        Observable.just(DislikeHelper.loadDislikeItems()).map(new Func1<List<ItemContracts.RecommendSettingAbandonCommonItem>, List<Long>>() {
            @Override
            public List<Long> call(List<ItemContracts.RecommendSettingAbandonCommonItem> singerItems) {
                return toSingerIds(singerItems);
            }

            public List<Long> toSingerIds(List<ItemContracts.RecommendSettingAbandonCommonItem> singItems) {
                // A null item list maps to null, and that null is handed to setBlockedSingerIds
                // unchanged.
                if (singItems != null) {
                    List<Long> ids = new ArrayList<>();
                    for (int i = 0; i < singItems.size(); ++i) {
                        ItemContracts.RecommendSettingAbandonCommonItem singerItem = singItems.get(i);
                        if (singerItem.getSingerItem() != null) {
                            ids.add((long) singerItem.getSingerItem().getSingerId());
                        }
                    }
                    return ids;
                } else {
                    return null;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Long>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Long> singerIds) {
                updateBlacklist(singerIds);
            }

            public void updateBlacklist(List<Long> singerIds) {
                singerAdapter.setBlockedSingerIds(singerIds);
                singerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A non-empty given_key_word fills the search box, and skipNextSearch makes that change run a
     * full search at once. hasGivenKeyword then stops onFragmentResume from auto-focusing.
     */
    private void readArguments() {
        if (getArguments() != null) {
            String keyword = getArguments().getString("given_key_word");
            if (!StringUtils.isEmpty(keyword)) {
                hasGivenKeyword = true;
                skipNextSearch = true;
                searchEdit.setText(keyword);
            } else {
                hasGivenKeyword = false;
            }
        } else {
            hasGivenKeyword = false;
        }
    }

    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setRightVisible(false);
        getTitleDelegate().setTitle((CharSequence) "黑名单管理");
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls both lists back to the top.
                suggestListView.setSelection(0);
                resultListView.setSelection(0);
            }
        });
    }

    /**
     * Shows or hides only the spinner inside the load-more footer and starts or stops its
     * animation; the footer row stays in the list.
     */
    private void setLoadMoreVisible(boolean setVisibility) {
        if (setVisibility) {
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreLoadingView.getLoadingPresenter().startAnimWithTimer();
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreLoadingView.getLoadingPresenter().stopAnim();
        }
    }

    /**
     * Applies a successful reply. Page 1 replaces the adapter data, later pages append, and
     * pageIndex moves to page + 1 only when the page had rows. An empty page 1 shows the no-result
     * layout, while an empty later page keeps the list. totalCount and hasMore then come from
     * getOffset(), so an offset of 0 stops further paging.
     */
    private void handleSearchResult(PlaylistDetail result, int page) {
        if (result == null)
            return;
        ArrayList<SearchItemData> items = result.getItems();
        if (items != null && items.size() != 0) {
            if (page == 1) {
                singerAdapter.setData(items);
            } else {
                singerAdapter.addData(items);
            }
            pageIndex = page + 1;
            singerAdapter.notifyDataSetChanged();
            emptyResultLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        } else {
            if (page == 1) {
                emptyResultLayout.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
            } else {
                emptyResultLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
            }
        }
        totalCount = result.getOffset();
        hasMore = totalCount != 0;
        // Clears the loading, suggestion and retry panels and the footer spinner, leaving the
        // result or no-result view chosen above.
        showErrorState();
    }

    /**
     * A failed first page replaces the screen with the retry layout. A failed later page only
     * stops the loading indicators, so loaded rows stay visible.
     */
    private void showEmptyOrError(int page) {
        if (page == 1) {
            showEmptyLayout();
        } else {
            showErrorState();
        }
    }

    private void showEmptyLayout() {
        setLoadMoreVisible(false);
        suggestListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        emptyResultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does not touch the result list or the no-result layout, so callers set those themselves.
     */
    private void showErrorState() {
        setLoadMoreVisible(false);
        suggestListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the KeywordHandler looper. It requests a page, removes rows with a non-positive
     * singer id or an empty name, and posts the outcome to ResultHandler if the keyword still
     * equals searchKeyword. Otherwise it posts MSG_CHANGE_KEYWORD to clear the old rows, resets
     * paging, and calls itself for page 1 of the current searchKeyword on this same thread.
     */
    private void fetchSearchResult(String keyword, int page) {
        PlaylistDetail detail = null;
        try {
            // An exception leaves detail null, which takes the error path below.
            detail = ItemInfo.search(keyword, page, true);
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        // 需过滤数据, 没有singerId或singerName的排除该条数据
        if (detail != null) {
            ArrayList<SearchItemData> items = detail.getItems();
            if (items != null) {
                // Walks backwards so that removing index i does not shift the items still to be
                // checked.
                for (int i = items.size() - 1; i >= 0; --i) {
                    SearchItemData item = items.get(i);
                    if (item.getSingerId() <= 0 || TextUtils.isEmpty(item.getName())) {
                        items.remove(i);
                    }
                }
            }
        }

        if (keyword.equals(searchKeyword)) {
            waitForFragmentFirstStart();
            if (detail != null && detail.isSuccess()) {
                // Only the newest outcome of each kind stays queued; arg1 carries the page so the
                // UI knows whether to replace or append.
                resultHandler.removeMessages(ResultHandler.MSG_SHOW_RESULT);
                Message msg = resultHandler.obtainMessage(ResultHandler.MSG_SHOW_RESULT, page, 0, detail);
                msg.sendToTarget();
            } else {
                resultHandler.removeMessages(ResultHandler.MSG_HANDLE_ERROR);
                Message msg = resultHandler.obtainMessage(ResultHandler.MSG_HANDLE_ERROR, page, 0);
                msg.sendToTarget();
            }
        } else {
            waitForFragmentFirstStart();
            if (resultHandler != null) {
                resultHandler.removeMessages(ResultHandler.MSG_CHANGE_KEYWORD);
                resultHandler.sendEmptyMessage(ResultHandler.MSG_CHANGE_KEYWORD);
            }
            pageIndex = 1;
            totalCount = 0;
            hasMore = false;
            fetchSearchResult(searchKeyword, pageIndex);
        }
    }

    /**
     * A null or empty array only hides the suggestion list. Otherwise the suggestion list is shown
     * and every other panel is hidden.
     */
    private void showSuggestions(String[] suggestions) {
        if (suggestions == null || suggestions.length == 0) {
            suggestListView.setVisibility(View.GONE);
            return;
        }
        suggestAdapter.setData(Arrays.asList(suggestions));
        suggestAdapter.notifyDataSetChanged();
        // Makes the selector skip any running state animation, so a highlight left from an earlier
        // tap is not animated onto the new rows.
        DrawableCompat.jumpToCurrentState(suggestListView.getSelector());
        suggestListView.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
        emptyResultLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the two request kinds on the looper it is constructed with, and holds the fragment
     * through a weak reference.
     */
    private static class KeywordHandler extends SafeHandler {

        static final int MSG_SEARCH_RESULT = 1;
        static final int MSG_SEARCH_SUGGEST = 2;
        private final WeakReference<SearchSingerFragment> fragmentRef;

        public KeywordHandler(Looper looper, SearchSingerFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SearchSingerFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_SEARCH_SUGGEST:
                    String keyword = (String) msg.obj;
                    if (DebugLog.enabled) {
                        DebugLog.log("搜索", "keyword==" + keyword);
                    }
                    // The reply's title is compared with currentKeyword to accept it, so a reply
                    // for a keyword since edited is dropped.
                    TagGroup tag = new SearchSuggestProtocol().request(keyword);
                    if (tag == null) {
                        fragment.resultHandler.removeMessages(ResultHandler.MSG_SUGGEST_NO_RESULT);
                        fragment.resultHandler.sendEmptyMessage(ResultHandler.MSG_SUGGEST_NO_RESULT);
                    } else {
                        String[] dataList = tag.getTags();
                        String key = tag.getTitle();
                        //处理请求回来数据
                        if (DebugLog.enabled) {
                            DebugLog.log("搜索", "key==" + key);
                        }
                        // Example: typing "ab" and then "abc" before the "ab" reply arrives leaves
                        // title "ab" unequal to currentKeyword "abc", so the reply counts as no
                        // result and the list is hidden.
                        if (dataList != null && dataList.length > 0 && fragment.currentKeyword.equals(key)) {
                            synchronized (fragment.keywordResultCache) {
                                fragment.keywordResultCache.put(fragment.currentKeyword, dataList);
                            }
                            fragment.resultHandler.removeMessages(ResultHandler.MSG_SHOW_SUGGEST);
                            fragment.resultHandler.sendEmptyMessage(ResultHandler.MSG_SHOW_SUGGEST);
                        } else {
                            fragment.resultHandler.removeMessages(ResultHandler.MSG_SUGGEST_NO_RESULT);
                            fragment.resultHandler.sendEmptyMessage(ResultHandler.MSG_SUGGEST_NO_RESULT);
                        }
                    }
                    break;
                case MSG_SEARCH_RESULT:
                    String searchKeyword = (String) msg.obj;
                    // arg1 is the page number set by doSearch or the scroll listener.
                    fragment.fetchSearchResult(searchKeyword, msg.arg1);
                    break;
            }
        }
    }

    /**
     * Applies worker outcomes to the views; each message is ignored once the fragment is gone or
     * no longer alive.
     */
    private static class ResultHandler extends SafeHandler {

        static final int MSG_SHOW_RESULT = 1;
        static final int MSG_HANDLE_ERROR = 2;
        static final int MSG_CHANGE_KEYWORD = 4;
        static final int MSG_SHOW_SUGGEST = 5;
        static final int MSG_SUGGEST_NO_RESULT = 6;
        static final int MSG_REQUEST_FOCUS = 9;
        private final WeakReference<SearchSingerFragment> fragmentRef;

        public ResultHandler(SearchSingerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SearchSingerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_RESULT:
                    fragment.handleSearchResult((PlaylistDetail) msg.obj, msg.arg1);
                    // loading is cleared only after the page is applied, which lets paging and
                    // doSearch post again.
                    fragment.loading = false;
                    break;
                case MSG_HANDLE_ERROR:
                    fragment.showEmptyOrError(msg.arg1);
                    fragment.loading = false;
                    break;
                case MSG_CHANGE_KEYWORD:
                    if (fragment.singerAdapter != null) {
                        // Drops rows from the previous keyword while the worker fetches page 1 of
                        // the new one.
                        fragment.singerAdapter.clearData();
                    }
                    fragment.loading = false;
                    break;
                case MSG_SHOW_SUGGEST:
                    synchronized (fragment.keywordResultCache) {
                        // Read under the same lock the worker used to store the list. It can be
                        // null if doSearch has cleared the cache since, and then the list is
                        // hidden.
                        fragment.suggestions = fragment.keywordResultCache.get(fragment.currentKeyword);
                    }
                    if (fragment.suggestions != null && fragment.suggestions.length > 0) {
                        fragment.showSuggestions(fragment.suggestions);
                    } else {
                        fragment.showSuggestions(new String[0]);
                    }
                    break;
                case MSG_SUGGEST_NO_RESULT:
                    if (DebugLog.enabled) {
                        DebugLog.log("xyz", "no sesult");
                    }
                    fragment.showSuggestions(new String[0]);
                    break;
                case 3:
                    String keyword = (String) msg.obj;
                    if (null == keyword || TextUtils.isEmpty(keyword)) {

                    } else if (keyword.equals(fragment.pendingKeyword)) {
                        fragment.dismissProgressDialog();
                    }
                    if (fragment.singerAdapter != null) {
                        fragment.singerAdapter.notifyDataSetChanged();
                    }
                    if (msg.arg1 == 4) {
                        MusicStoreUtils.checkNetwork(fragment.getContext());
                    }
                    break;
                case MSG_REQUEST_FOCUS:
                    // Runs once: it shows the keyboard, focuses the box and clears needFocus.
                    if (fragment.needFocus) {
                        fragment.showSoftInput();
                        if (fragment.searchEdit != null) {
                            fragment.searchEdit.requestFocus();
                        }
                        fragment.needFocus = false;
                    }
                    break;
            }
        }
    }

    /**
     * Shared by the root view, search button, clear button, control bar, retry button and
     * no-result layout. Ids not matched below fall through to hiding the keyboard.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void handleClick(View v) {
            int id = v.getId();
            if (id == com.zaltatro.common.R.id.search_text_clear_button) {
                // Clearing the text fires onTextChanged, which hides the clear button; the
                // suggestion list is hidden here as well.
                searchEdit.setText("");
                suggestListView.setVisibility(View.GONE);
            } else if (id == R.id.ml) {
                doSearch();
            } else if (id == com.zaltatro.common.R.id.search_main_text) {
                doSearch();
            } else {
                hideSoftInput();
            }
        }

        @Override
        public void onClick(View v) {
            try {

                // Tracking failures are ignored so the click is still handled.
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {

            }
            handleClick(v);
        }
    };
}
