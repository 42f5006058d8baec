/*
 * Shows paged playlist search results for one keyword and hands the rows to a
 * CompactPlaylistAdapter. The keyword comes from the "key_keyword" argument on activity creation,
 * on retry and whenever the fragment is unhidden, or from a type-2 SearchEvent. Each request
 * passes the shared page field to TopicSearchManager.loadClassificationBills. Replies are filtered
 * by removeHidden and mapped through toItems and toPlaylist into PlaylistItem rows. findViews must
 * run before any show method or request, since those use the view fields it sets.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.addplaylist.adapter.AddPlaylistBaseAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.adapter.CompactPlaylistAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.app.common.comment.addplaylist.event.SearchEvent;
import com.zaltatro.android.app.player.comment.topic.highlight.TopicSearchManager;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.DataCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for search results.
 */
@FragmentId(id = 553989388)
public class APSearchResultFragment extends AbsAPBaseFragment
        implements AddPlaylistBaseAdapter.SelectionObserver {

    protected View rootView;
    protected View loadingView;
    protected View retryView;
    protected View emptyView;
    protected TextView emptyText;
    protected LoadMoreRecyclerView recyclerView;
    protected AddPlaylistBaseAdapter adapter;
    /**
     * Current search text; replaced from the arguments by refreshResults and by type-2 events, and
     * checked by onLoadMore before paging.
     */
    protected String keyword;
    /**
     * 1-based page of the last request; raised by loadNextPage, lowered by handleError, reset to 1
     * for every fresh search, and read by handleResult to choose between replacing and appending.
     */
    protected int page = 1;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a1t, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so SearchEvents reach
        // onEventMainThread only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before showLoading and refreshResults run, because both dereference
        // them.
        findViews();
        showLoading();
        refreshResults();
    }

    /** Locate the views */
    private void findViews() {
        View loading = rootView.findViewById(R.id.c75);
        View retry = rootView.findViewById(R.id.d5n);
        View empty = rootView.findViewById(R.id.a90);
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.e0c);
        emptyTextView.setText(getResources().getString(R.string.bg1));
        LoadMoreRecyclerView list = (LoadMoreRecyclerView) rootView.findViewById(com.zaltatro.common.R.id.recycler_view);

        loadingView = loading;
        retryView = retry;
        emptyView = empty;
        emptyText = emptyTextView;
        recyclerView = list;
        // The adapter reports selections back to this fragment through the SelectionObserver
        // interface it implements.
        adapter = new CompactPlaylistAdapter(this);
        adapter.setSelectionObserver(this);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addLoadMoreFooter();
        // Any scroll state change hides the soft keyboard, provided the fragment is still attached
        // to an activity.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                FragmentActivity context = getActivity();
                if (context != null) {
                    DisplayUtils.hideSoftInput(context);
                }
            }
        });
        list.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Without a keyword or without network the load is ended at once with
                // onLoadComplete(false, true) and page is left unchanged; only a passing check
                // moves on to loadNextPage.
                if (TextUtils.isEmpty(keyword)) {
                    recyclerView.onLoadComplete(false, true);
                    return;
                }
                if (checkNetworkAvailable(true)) {
                    loadNextPage();
                } else {
                    recyclerView.onLoadComplete(false, true);
                }
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any Throwable from tracking is caught and ignored so touch handling continues.
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable t) {
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        FragmentActivity context = getActivity();
                        if (context != null) {
                            DisplayUtils.hideSoftInput(context);
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the root view's own handling
                // still runs; drags (ACTION_MOVE) also hide the keyboard.
                return false;
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                // Retry restarts from page 1 and rereads the keyword from the arguments, not from
                // the last SearchEvent.
                page = 1;
                showLoading();
                refreshResults();
            }
        });
    }

    /**
     * Hides all four state views; used when there is no keyword or a type-3 event arrives.
     */
    protected void hideAll() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Each show method makes exactly one of the four views visible and hides the other three.
     */
    protected void showResults() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    protected void showRetry() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /** Refresh the search results */
    private void refreshResults() {
        // Only the arguments supply the keyword here. With no arguments nothing is requested and
        // the views stay as the caller left them; an empty keyword hides everything instead of
        // searching.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("key_keyword");
            if (!TextUtils.isEmpty(keyword)) {
                requestSearch(keyword, page);
            } else {
                hideAll();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again it discards its results and searches
        // afresh.
        if (!hidden) {
            resetResults();
        }
    }

    /** Reset the view state */
    private void resetResults() {
        // Returns early before findViews has created the adapter, since the show methods would
        // otherwise hit unset views.
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() > 0) {
            // Cleared only when rows exist, which avoids a needless notify.
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        showLoading();
        refreshResults();
    }

    /** Run the actual search */
    private void requestSearch(String keyword, int page) {
        // The page parameter shadows the field; the callbacks below read the field itself at reply
        // time, not the value the request was sent with.
        TopicSearchManager.getInstance().loadClassificationBills(keyword, page, true, new DataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((ArrayList<AlbumSong>) o);
            }

            @Override
            public void onError(Object o) {
                handleError((Exception) o);
            }

            // A non-empty reply updates the list; a null or empty one shows the empty view on page
            // 1, or ends paging on later pages.
            public void handleResult(ArrayList<AlbumSong> result) {
                if (result != null && result.size() > 0) {
                    // The more-flag comes from the unfiltered size, before removeHidden, so a page
                    // of 20 or more keeps paging even if filtering shrinks it. Example: 20 results
                    // with 5 removed still pass true.
                    recyclerView.onLoadComplete(false, result.size() >= 20);
                    // Filtering must come before toItems, which maps every remaining entry.
                    removeHidden(result);
                    List<PlaylistItem> items = toItems(result);
                    // Page 1 replaces the adapter contents; later pages append. Example: after
                    // loadNextPage moves page from 1 to 2, these rows are added after the first
                    // page's rows.
                    if (APSearchResultFragment.this.page == 1) {
                        adapter.clearData();
                        adapter.setData(items);
                    } else {
                        adapter.addData(items);
                    }
                    adapter.notifyDataSetChanged();
                    showResults();
                } else {
                    if (APSearchResultFragment.this.page == 1) {
                        showEmpty();
                    } else {
                        // A later page that returns nothing ends paging with onLoadComplete(true,
                        // false) and leaves the current rows shown.
                        recyclerView.onLoadComplete(true, false);
                    }
                }
            }

            public void handleError(Exception error) {
                // Rolls the failed page back so the next load-more asks for it again. Example:
                // page 3 fails, page becomes 2, and loadNextPage then raises it to 3 and repeats
                // the request.
                if (APSearchResultFragment.this.page > 1) {
                    APSearchResultFragment.this.page -= 1;
                }
                // With no rows yet the full retry view replaces the list; otherwise the error is
                // reported on the list and the loaded rows stay.
                if (adapter.getCount() <= 0) {
                    showRetry();
                } else {
                    recyclerView.onLoadError(0, "");
                }
            }
        });
    }

    /** Remove items that are already selected */
    private void removeHidden(List<AlbumSong> result) {
        // Removes, in place, every non-null song for which isPlaylistSelected(displayName, 0)
        // returns true; null entries are skipped and kept.
        if (result != null && result.size() > 0) {
            Iterator<AlbumSong> iterator = result.iterator();
            while (iterator.hasNext()) {
                AlbumSong song = iterator.next();
                if (song == null) {
                    continue;
                }
                // The display name checked here is the value toPlaylist stores as the global id.
                boolean hidden = AbsAPShowSubBaseFragment.isPlaylistSelected(
                        song.getDisplayName(), 0);
                if (hidden) {
                    iterator.remove();
                }
            }
        }
    }

    /** Convert the data model */
    private List<PlaylistItem> toItems(ArrayList<AlbumSong> result) {
        // Returns null for null input and an empty list for an empty one; each song becomes a
        // type-1 row, left at the default selected state, with a fixed search source label.
        if (result == null) {
            return null;
        }
        List<PlaylistItem> items = new ArrayList<>();
        if (result.size() > 0) {
            for (int i = 0; i < result.size(); ++i) {
                Playlist playlist = toPlaylist(result.get(i));
                PlaylistItem item = new PlaylistItem();
                item.type = 1;
                item.playlist = playlist;
                item.trackCount = result.get(i).getTrackCount();
                item.title = result.get(i).getTitle();
                item.source = "搜索";
                items.add(item);
            }
        }
        return items;
    }

    /** Convert to a Playlist instance */
    private Playlist toPlaylist(AlbumSong album) {
        // Copies identity, name, cover and owner fields; the display name becomes the global id,
        // the key removeHidden filters on.
        Playlist playlist = new Playlist();
        playlist.setSpecialId(album.getSpecialId());
        playlist.setListName(album.getSpecialName());
        playlist.setGlobalId(album.getDisplayName());
        playlist.setIconUrl(album.getCoverUrl());
        playlist.setUserId(album.getUserId());
        playlist.setUserName(album.getUserName());
        return playlist;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActionClick(View view) {
        // The action click returns the list to its first row.
        recyclerView.scrollToPosition(0);
    }

    /** Load the next page of search results */
    private void loadNextPage() {
        // Raises page before the request; handleError lowers it again if the request fails.
        this.page += 1;
        requestSearch(keyword, page);
    }

    /** EventBus callback */
    public void onEventMainThread(SearchEvent event) {
        if (event == null) return;
        // Events arriving while a page is loading are dropped, not queued.
        if (recyclerView.isLoading()) return;
        // Type 2 starts a new search for the event text from page 1; type 3 hides every state
        // view; other types are ignored.
        if (event.type == 2) {
            page = 1;
            keyword = event.content.toString();
            showLoading();
            requestSearch(keyword, page);
        } else if (event.type == 3) {
            hideAll();
        }
    }
}
