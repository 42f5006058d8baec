package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.app.player.comment.topic.model.MvResultAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

/**
 * Search results of a topic picker (MVs, albums ...) for the keyword that TopicSearchManager
 * holds: the first page loads when the page shows, a new keyword (MvResultAdapter event) starts
 * over, and scrolling to the end loads the next page while the last one came full. A tap on a row
 * goes to onMediaItemClick. Subclasses load a page, make the row adapter and fill the empty text.
 */
public abstract class MediaListResultFragment<T> extends DelegateFragment {

    protected ListView listView;
    protected View emptyContainer;
    protected TextView emptyTextView;
    protected BaseTopicAdapter<T> adapter;

    private String keyword;
    private int page = 1;
    private boolean loading;
    private boolean hasMore;
    /** Answers still due for requests of a keyword that was replaced; they are dropped. */
    private int staleResponses;

    /** Loads one page (from 1) of results for keyword; the answer goes to onResultLoaded or onResultFailed. */
    protected abstract void loadData(String keyword, int page);

    protected abstract BaseTopicAdapter createAdapter();

    protected abstract void onMediaItemClick(int position, T data);

    /** Fills the text shown while there are no results. */
    public abstract void setupEmptyView(TextView textView);

    /** The number of results a full page holds; a shorter page is the last. */
    protected abstract int getPageSize();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered by DelegateFragment when the page is destroyed.
        safeRegistEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyContainer = view.findViewById(R.id.a8q);
        emptyTextView = (TextView) view.findViewById(R.id.dhz);
        listView = (ListView) view.findViewById(R.id.fvo);
        setupEmptyView(emptyTextView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position >= 0 && position < adapter.getCount()) {
                    onMediaItemClick(position, adapter.getItem(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        // The picker stores the keyword before this page is attached, so the first page loads
        // from the manager's keyword.
        startSearch(TopicSearchManager.getInstance().getKeyword());
    }

    /** A new keyword was set: the results start over from its first page. */
    public void onEventMainThread(MvResultAdapter event) {
        if (listView != null) {
            startSearch(event.getKeyword());
        }
    }

    private void startSearch(String newKeyword) {
        keyword = newKeyword;
        page = 1;
        hasMore = false;
        if (loading) {
            staleResponses++;
            loading = false;
        }
        adapter.setData(null);
        if (TextUtils.isEmpty(keyword)) {
            showEmpty(true);
            return;
        }
        loading = true;
        loadData(keyword, page);
    }

    private void loadNextPage() {
        if (loading || !hasMore || TextUtils.isEmpty(keyword)) {
            return;
        }
        loading = true;
        loadData(keyword, page + 1);
    }

    /** A page came: the first replaces the rows, a later one is added after them. */
    protected void onResultLoaded(ArrayList<T> data) {
        if (!isAlive() || adapter == null) {
            return;
        }
        if (staleResponses > 0) {
            staleResponses--;
            return;
        }
        loading = false;
        int size = data == null ? 0 : data.size();
        if (adapter.getCount() == 0) {
            page = 1;
            adapter.setData(data);
        } else if (size > 0) {
            page++;
            adapter.addData(data);
        }
        hasMore = size >= getPageSize();
        showEmpty(adapter.getCount() == 0);
    }

    /** The page failed: rows already shown stay; with none the empty text shows. */
    protected void onResultFailed(Exception error) {
        if (!isAlive() || adapter == null) {
            return;
        }
        if (staleResponses > 0) {
            staleResponses--;
            return;
        }
        loading = false;
        showEmpty(adapter.getCount() == 0);
    }

    private void showEmpty(boolean empty) {
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
