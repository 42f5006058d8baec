/*
 * Base for list tabs that show playlists to pick from. It inflates a shared layout, binds the
 * loading, empty and list views, and calls the subclass's loadPlaylists(true) once those views
 * exist. Subclasses switch between the three states with the show methods, build rows with the
 * newPlaylistItem helpers, and register Rx subscriptions through getSubscriptions so they are
 * dropped with the view. Which playlists count as selected is held in two static sets that every
 * instance reads through isPlaylistSelected.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.addplaylist.adapter.AddPlaylistBaseAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public abstract class AbsAPShowSubBaseFragment extends DelegateFragment {

    /**
     * Static, so the selection is shared by all instances and outlives any one fragment; it is the
     * lookup used whenever a name is given.
     */
    public static HashSet<String> selectedPlaylistNames = new HashSet<>();

    /**
     * Fallback for isPlaylistSelected when the name is empty; only ids above zero are looked up.
     */
    public static HashSet<Integer> selectedPlaylistIds = new HashSet<>();

    protected LoadMoreRecyclerView recyclerView;

    protected AddPlaylistBaseAdapter playlistAdapter;

    protected View loadingView, emptyView;

    protected CompositeSubscription subscriptions;

    protected TextView titleView;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a1t, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView = rootView.findViewById(R.id.c75);
        emptyView = rootView.findViewById(R.id.a90);
        titleView = rootView.findViewById(R.id.e0c);
        recyclerView = rootView.findViewById(com.zaltatro.common.R.id.recycler_view);
        // Any change of scroll state, including the start of a drag, closes the soft keyboard if
        // the fragment is still attached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    DisplayUtils.hideKeyboard(activity);
                }
            }
        });
        // Runs after all views are bound, so subclasses may use them during the first load.
        loadPlaylists(true);
    }

    protected void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * Each of the three show methods leaves exactly one of the loading, empty and list views
     * visible.
     */
    protected void showRecyclerView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    protected void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    public abstract void loadPlaylists(final boolean refresh);

    /**
     * Created lazily and reset to null in onDestroyView, so a call made after the view is
     * recreated gets a fresh container.
     */
    public CompositeSubscription getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        return subscriptions;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            // Cancels every subscription added while the view existed, so no late result touches
            // the released views.
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    /**
     * Builds a new Playlist from the bare fields; hasCollected becomes the row's initial selected
     * flag.
     */
    protected PlaylistItem newPlaylistItem(int type, String listName, int songCount, int listId,
            boolean hasCollected) {
        PlaylistItem item = new PlaylistItem();
        item.type = type;
        Playlist playlist = new Playlist();
        playlist.setListName(listName);
        playlist.setSongCount(songCount);
        playlist.setListId(listId);
        item.selected = hasCollected;
        item.playlist = playlist;
        return item;
    }

    /**
     * Wraps the given Playlist reference as is; keyword is stored as the item's source.
     */
    protected PlaylistItem newPlaylistItemFrom(int type, Playlist p, boolean hasSelected, String keyword) {
        PlaylistItem item = new PlaylistItem();
        item.type = type;
        item.selected = hasSelected;
        item.playlist = p;
        item.source = keyword;
        return item;
    }

    protected List<PlaylistItem> newPlaylistItems(int type, boolean hasSelected, List<Playlist> playlists,
            String keyword) {
        // Null and empty input both give a new empty list rather than null, so callers can iterate
        // or add to it directly. Otherwise every item gets the same type, selected flag and
        // keyword.
        if (playlists == null || playlists.size() <= 0) {
            return new ArrayList<>();
        }
        List<PlaylistItem> items = new ArrayList<>();
        for (Playlist playlist : playlists) {
            items.add(newPlaylistItemFrom(type, playlist, hasSelected, keyword));
        }
        return items;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * A non-empty name decides alone and the id is ignored, so ("A", 5) is false when only id 5 is
     * stored. With an empty name, an id above zero is looked up in the id set. With neither, as in
     * ("", 0), the result is true.
     */
    public static boolean isPlaylistSelected(String name, int id) {
        if (!TextUtils.isEmpty(name)) {
            return selectedPlaylistNames.contains(name);
        }
        if (id > 0) {
            return selectedPlaylistIds.contains(id);
        }
        return true;
    }
}
