/*
 * Search screen for picking songs for multi-room playback. It acts as the view side of a
 * MultiRoomContract3 presenter, which onCreate builds from the songs already selected. Typing
 * sends the text to the presenter, and suggestions come back through showNames. The search button,
 * the keyboard search action, the failure view and a tapped suggestion all run doSearch, which
 * starts the query through presenter.showProgress. appendSongs replaces the result list, showSongs
 * appends further items, and tapping a result adds it to or removes it from the selected-music
 * bar; a SelectedEvent from that bar closes the screen.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.listener.LoadMoreListener;
import com.zaltatro.android.app.eq.util.LoadingHelper;
import com.zaltatro.android.app.eq.widget.MultiRoomSelectedMusicBar;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.base.KugouEditText;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 多房间播放 - 搜索歌曲
 */
@FragmentId(id = 184270412)
public class MultiRoomSearchFragment extends DelegateFragment implements View.OnClickListener, MultiRoomContract3.ContractView {
    private KugouEditText searchEditText;
    private Button searchButton;
    private View hintView;
    private View noResultView;
    private View clearButton;
    private LinearLayout hintLayout;
    private XCommonLoadingLayout loadingLayout;
    private KGLoadFailureCommonViewBase failureView;
    private ListView suggestionList;
    private MultiRoomSelectedMusicBar selectedMusicBar;
    private RecyclerView resultRecycler;
    private SongListAdapter resultAdapter;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Origin of the last search: 1 for typed input, the button or the failure view, and 2 for a
     * tapped suggestion.
     */
    private int searchType;
    /**
     * Keyword of the last search; the text watcher uses it to ignore the change caused when
     * doSearch writes the keyword back into the box, and any other edit clears it.
     */
    private String searchKeyword;

    private MultiRoomContract3.Presenter presenter;
    /**
     * Handle returned by LoadingHelper.showLoading, which is passed back when loading is hidden or
     * replaced by another view.
     */
    private LoadInfo loadingHelper;

    /**
     * 加载更多搜索结果
     */
    private LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public boolean isLoadMoreAllowed(int firstVisibleItem, int totalItemCount, RecyclerView recyclerView) {
            // Scroll-triggered loading is allowed only when the presenter reports the first
            // visible position as selectable.
            if (presenter.isSelectable(firstVisibleItem)) {
                return true;
            }
            return false;
        }
    };

    /**
     * 列表项点击事件
     */
    private SongListAdapter.OnItemClickListener resultClickListener = new SongListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final SongListAdapter.SongItem2 item, final int position) {
            // The selected-music bar adds an unselected item and reports back through the
            // callback; onStart and onResult wrap that call with a progress dialog.
            if (!item.isSelected()) { // 未选中：添加到已选列表
                selectedMusicBar.addMusic(item, position, new MultiRoomSelectedMusicBar.OnSelectCallback() {
                    @Override
                    public void onStart() {
                        setLoading(true);
                    }

                    @Override
                    public void onResult(int errCode, boolean success, String message) {
                        setLoading(false);
                        // A failed add shows the bar's message, and the row is refreshed in both
                        // cases so that it shows the outcome.
                        if (!success) {
                            ToastUtils.show(getContext(), message);
                        }
                        // 刷新列表
                        refreshItem(position);

                        long hashId = item.getMusic().getSongId();
                        // The report records success or failure along with the song id of the
                        // item's music.
                        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTI_ROOM_SEARCH_ADD_SONG)
                                .setSvar1(success ? "成功" : "失败-付费歌曲")
                                .setSvar2(String.valueOf(hashId)));
                    }
                });
            } else {
                // Removal takes effect immediately and needs no callback; the new selection is
                // then broadcast as a MultiRoomPlaylist so that listeners such as the playlist
                // list update their copy.
                item.setSelected(false);
                selectedMusicBar.removeMusic(item.getMusic());
                refreshItem(position);
                EventBus.getDefault().post(new MultiRoomPlaylist(selectedMusicBar.getMusicsList()));
            }
        }
    };

    /**
     * Assigns the field through bindPresenter; onCreate binds a presenter too, so whichever call
     * comes last wins.
     */
    @Override
    public void setPresenter(MultiRoomContract3.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Songs already chosen elsewhere arrive as the "selected_music" argument and seed the
        // presenter; arguments must be present or this call fails.
        ArrayList<KGMusic> selectedList = getArguments().getParcelableArrayList("selected_music");
        // From here on the presenter is set, which onCreateView depends on when it fills the bar
        // from presenter.getSongs.
        bindPresenter(new MultiRoomSongLoader(MultiRoomSearchFragment.this, selectedList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.cti, container, false);
        parentView.findViewById(R.id.mv0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors thrown by click tracking are swallowed so that they never stop the back
                // action.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                hideSoftInput();
                // finish runs 100 ms after the keyboard hide is requested, not at once.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100L);
            }
        });
        searchEditText = (KugouEditText) parentView.findViewById(R.id.mv2);
        clearButton = parentView.findViewById(R.id.mv4);
        searchButton = (Button) parentView.findViewById(R.id.mv1);
        hintLayout = (LinearLayout) parentView.findViewById(R.id.mv5);
        loadingLayout = (XCommonLoadingLayout) parentView.findViewById(R.id.mv6);
        failureView = (KGLoadFailureCommonViewBase) parentView.findViewById(R.id.mv7);
        noResultView = parentView.findViewById(R.id.mv8);
        hintView = parentView.findViewById(R.id.mv_);
        resultRecycler = (RecyclerView) parentView.findViewById(R.id.jmh);
        selectedMusicBar = (MultiRoomSelectedMusicBar) parentView.findViewById(R.id.msr);
        suggestionList = (ListView) parentView.findViewById(R.id.mva);

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME search action searches, with origin 1; returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = searchEditText.getText().toString().trim();
                    doSearch(keyWord, 1);
                    return true;
                }

                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String currKeyword = charSequence.toString().trim();
                // Skips the change caused when doSearch writes the searched keyword back into the
                // box, so a search does not immediately ask for suggestions again.
                if (!TextUtils.isEmpty(searchKeyword) && searchKeyword.equals(currKeyword)) {
                    return;
                }

                clearButton.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
                String key = searchEditText.getText().toString().trim();
                // Any other edit clears the remembered keyword, so that typing the same text later
                // counts as a change; the trimmed text then goes to presenter.showMessage, and
                // suggestions come back through showNames.
                searchKeyword = null;
                presenter.showMessage(key);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                String keyWord = searchEditText.getText().toString().trim();
                doSearch(keyWord, 1);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        resultRecycler.setLayoutManager(layoutManager);
        // The listener gets the layout manager before it starts receiving scroll callbacks.
        loadMoreListener.attach(layoutManager);
        resultRecycler.addOnScrollListener(loadMoreListener);

        suggestionAdapter = new SuggestionAdapter();
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable ignored) {
                }
                String name = suggestionAdapter.getItemText(position);
                // A tapped suggestion is searched with origin 2.
                doSearch(name.trim(), 2);
            }
        });
        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change of scroll state in the suggestion list hides the keyboard.
                DisplayUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // Suggestions start hidden, and onActivityCreated then switches to the suggestion view.
        suggestionList.setVisibility(View.GONE);
        // Fills the bar with the songs the presenter was seeded with in onCreate.
        selectedMusicBar.setSelectedMusic(presenter.getSongs());

        return parentView;
    }

    /**
     * 切换结果界面
     */
    private void switchResultView(boolean showSuggestion, boolean showHint) {
        // Suggestions win when both flags are true, and when both are false neither view changes.
        if (showSuggestion) {
            suggestionList.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
        } else if (showHint) {
            suggestionList.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //搜索布局适配沉浸式状态栏
        View titleBar = findViewById(R.id.fn3);
        int version = DisplayUtils.getSdkVersion();
        // On API 19 and above, a top margin of the status-bar height pushes the title bar below
        // the status bar; API 21 and above also sets the fullscreen layout flag.
        if (version >= 19) {
            if (version >= 21) {
                titleBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.oh));
            layoutParams.topMargin = DisplayUtils.getStatusBarHeight();
            titleBar.setLayoutParams(layoutParams);
        }

        switchResultView(true, false);
        // The presenter starts only after the views exist and the suggestion view is showing.
        presenter.start();
    }

    @Override
    public void onScreenStateChanged(int what) {
        super.onScreenStateChanged(what);
        // Any non-zero screen state removes focus from the search box.
        if (what != 0) {
            if (searchEditText != null) {
                searchEditText.clearFocus();
            }
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // The keyboard opens 50 ms after the first start, not immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 50L);
    }

    @Override
    public void showEmpty() {
        // The second flag hides the failure, no-result and hint views, shows the loading layout
        // and stores a new loadingHelper.
        updateLoadingState(false, true, false, false);
    }

    @Override
    public void hideLoading() {
        // The third flag ends loading by passing the stored handle to LoadingHelper.hideLoading.
        updateLoadingState(false, false, true, false);
    }

    @Override
    public void appendSongs(List<SongListAdapter.SongItem2> junkItems, int totalSize) {
        // A total of 0, or a null or empty item list, shows noResultView instead of a list.
        if (0 == totalSize || junkItems == null || junkItems.isEmpty()) {
            updateLoadingState(false, false, false, true);
            return;
        }

        // With results, the first flag passes hintView to LoadingHelper.showView; a new adapter
        // then replaces the old one, and the load-more listener is reset for the new result set.
        updateLoadingState(true, false, false, false);
        resultAdapter = new SongListAdapter(junkItems, totalSize, resultClickListener, true, true);
        loadMoreListener.reset();
        resultRecycler.setAdapter(resultAdapter);
    }

    @Override
    public void showSongs(List<SongListAdapter.SongItem2> delta) {
        // A null delta means the page failed: the listener is told loading finished, the adapter's
        // loading flag is cleared and a toast is shown. An empty delta only clears the flag.
        // resultAdapter must already exist from appendSongs.
        if (delta == null) {
            loadMoreListener.onLoadFinished();
            resultAdapter.setLoading(false);
            ToastUtils.show(getContext(), R.string.ccf);
            return;
        }

        resultAdapter.setLoading(false);
        if (!delta.isEmpty()) {
            resultAdapter.addItems(delta);
        }
    }

    @Override
    public void showContent() {
        // Turns on the adapter's loading flag; showSongs turns it off again.
        resultAdapter.setLoading(true);
    }

    /**
     * Redraws a single row after its selected state changes; it needs resultAdapter from
     * appendSongs.
     */
    public void refreshItem(int selectedIdx) {
        resultAdapter.notifyItemChanged(selectedIdx);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * 根据状态切换加载页、失败页与结果区域
     * @param showHint  加载结束后显示 hintView
     * @param showFail  为 true 时隐藏失败页、无结果页和 hintView 并开始加载
     * @param hasResult 为 true 时仅结束加载
     * @param noResult  加载结束后显示 noResultView
     */
    private void updateLoadingState(boolean showHint, boolean showFail, boolean hasResult, boolean noResult) {
        // Flags are checked in order: the second flag wins, then the third; otherwise showView
        // gets hintView if showHint is set, else noResultView if noResult is set, else null.
        if (showFail) {
            failureView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);

            loadingHelper = LoadingHelper.showLoading(loadingLayout, failureView);
        } else if (hasResult) {
            LoadingHelper.hideLoading(loadingLayout, loadingHelper);
        } else {
            LoadingHelper.showView(loadingLayout, loadingHelper, showHint ? hintView : (noResult ? noResultView : ((View) null)));
        }
    }

    @Override
    public void showSoftInput() {
        if (searchEditText != null) {
            // Focus moves to the search box before the base class shows the keyboard.
            searchEditText.requestFocus();
            searchEditText.setFocusable(true);
            searchEditText.findFocus();
        }
        super.showSoftInput();
    }

    @Override
    public void hideSoftInput() {
        super.hideSoftInput();
    }

    /**
     * Handles the two views that onCreateView registered with this listener: search runs with
     * origin 1, and clear empties the box and reopens the keyboard.
     */
    public void handleViewClick(View v) {
        switch (v.getId()) {
            case R.id.mv1: // 搜索
                String keyWord = searchEditText.getText().toString().trim();
                doSearch(keyWord, 1);
                break;
            case R.id.mv4: // 清空输入
                // Clearing the text fires the text watcher, which hides the clear button and sends
                // an empty key to presenter.showMessage.
                searchEditText.setText(null);
                showSoftInput();
                break;
        }
    }

    private void doSearch(String keyWord, int fromType) {
        // The keyboard is hidden even when the keyword is empty and only a toast follows.
        hideSoftInput();

        if (TextUtils.isEmpty(keyWord)) {
            ToastUtils.show(getContext(), "请输入歌曲名称");
            return;
        }

        // Switches from the suggestions to the hint and result area before the search starts.
        switchResultView(false, true);

        // searchKeyword is set before setText, so the text-watcher callback that setText triggers
        // finds a match and returns early.
        searchKeyword = keyWord;
        searchType = fromType;
        presenter.showProgress(keyWord, fromType); // 发起搜索
        searchEditText.setText(keyWord);
        searchEditText.setSelection(keyWord.length());

        StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTI_ROOM_SEARCH).setSvar2(searchKeyword));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The presenter is released after unregistering from EventBus.
        presenter.release();
    }

    public void bindPresenter(MultiRoomContract3.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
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
    public void showNames(String[] names) {
        switchResultView(true, false);
        suggestionAdapter.setItems(names);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        handleViewClick(v);
    }

    /**
     * A SelectedEvent from the bar closes the search screen; EventBus delivers it on the main
     * thread because of the method name.
     */
    public void onEventMainThread(MultiRoomSelectedMusicBar.SelectedEvent event) {
        finish();
    }

    /**
     * Caches the text view of one suggestion row in that row's tag.
     */
    private static class ResultHolder {
        public TextView textView;

        public ResultHolder(View v) {
            textView = (TextView) v.findViewById(R.id.j1o);
        }
    }

    /**
     * Backs the suggestion list with a plain string array, where null means zero rows.
     */
    private static class SuggestionAdapter extends BaseAdapter {
        private String[] items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int pos) {
            return getItemText(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ResultHolder holder;
            // Each row is inflated once and then reused with its cached holder.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ctj, parent, false);
                holder = new ResultHolder(view);

                view.setTag(holder);
            } else {
                holder = (ResultHolder) view.getTag();
            }

            String desc = getItemText(pos);
            holder.textView.setText(desc);

            return view;
        }

        /**
         * The array is kept by reference, and the list is then redrawn.
         */
        public void setItems(String[] items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public String getItemText(int pos) {
            // Returns null when no items are set; a position outside the array throws.
            return items == null ? null : items[pos];
        }
    }
}
