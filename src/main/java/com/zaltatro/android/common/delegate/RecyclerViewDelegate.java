package com.zaltatro.android.common.delegate;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The list of a page: the {@link KGRecyclerView} with the id {@code android.R.id.list} in the page's
 * view, its adapter, and the clicks on its rows handed to the page.
 */
public class RecyclerViewDelegate {

    /** What the page hears of its list's rows; each defaults to doing nothing. */
    public interface Callback {
        default void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        }

        default boolean onItemLongClick(int position) {
            return false;
        }

        default void onMenuItemClick(MenuItem item, int position, View view) {
            onMenuClick(item, position, view);
        }

        default void onMenuClick(MenuItem item, int position, View view) {
            onMenuItemSelected(item, position, view);
        }

        default void onMenuItemSelected(MenuItem item, int position, View view) {
            onItemMenuClick(item, position, view);
        }

        default void onItemMenuClick(MenuItem item, int position, View view) {
        }

        /** The row at position became the list's current one. */
        default void onPositionChanged(int position) {
        }

        /** Whether the row at position takes no taps. */
        default boolean isDisabled(int position) {
            return !isItemEnabled(position);
        }

        default boolean isItemEnabled(int position) {
            return canSelect(position);
        }

        default boolean canSelect(int position) {
            return isItemClickable(position);
        }

        default boolean isItemClickable(int position) {
            return isItemSelectable(position);
        }

        default boolean isItemSelectable(int position) {
            return true;
        }

        /** How many rows are selected now. */
        default void onSelectionChanged(int count) {
        }

        /** The count of the rows picked while the list picks rows changed. */
        default void onSelectChanged(int selectSize) {
        }

        /** A row was ticked while the list picks rows (its edit mode). */
        default void onItemSelected(int position) {
        }

        /** The menu button of the row at position was tapped: its menu opens or closes. */
        default void onItemMenuToggle(int position) {
        }

        /** The list's scroll state changed (RecyclerView.SCROLL_STATE_*). */
        default void onScrollStateChanged(int scrollState) {
        }
    }

    public interface ItemListener extends Callback {
    }

    private final DelegateFragment fragment;
    private final Callback callback;
    private View root;
    private KGRecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    private boolean menuEnabled = true;

    public RecyclerViewDelegate(DelegateFragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /** The list is looked up in this view instead of the page's own. */
    public void attachView(View view) {
        root = view;
    }

    /** Finds the list and gives it a vertical layout (unless it has one), the row clicks and the scroll state. */
    public void initRecyclerView() {
        if (findRecyclerView() == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        applyListeners();
        applyScrollState();
    }

    /**
     * After the page set its adapter: the found list gets a vertical layout (unless it has one)
     * and the row clicks, as initRecyclerView gives them; the scroll state is applyScrollState's.
     */
    public void setupLayout() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        }
        applyListeners();
    }

    /** Hands the list's row taps and long presses on to the callback. */
    public void applyListeners() {
        if (recyclerView == null || callback == null) {
            return;
        }
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View itemView, int position, long id) {
                if (!callback.isDisabled(position)) {
                    callback.onItemClick(parent, itemView, position, id);
                }
            }
        });
        recyclerView.setOnItemLongClickListener(new KGRecyclerView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(KGRecyclerView parent, View itemView, int position, long id) {
                return callback.onItemLongClick(position);
            }
        });
    }

    /** The found list animates its rows' changes with the default animator. */
    public void initItemAnimator() {
        if (recyclerView != null) {
            recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        }
    }

    /** Hands the list's scroll state on to the callback (once, however often it is called). */
    public void applyScrollState() {
        if (recyclerView == null || callback == null) {
            return;
        }
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    callback.onScrollStateChanged(newState);
                }
            };
        }
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** The callback that hears the list's rows (the page hands it on to its adapter). */
    public Callback getItemListener() {
        return callback;
    }

    /** The rows' menus as the adapters hear them: a chosen item goes on to the page's callback. */
    public CommentListCallback getItemDelegate() {
        return new CommentListCallback() {
            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View anchor) {
                if (callback != null && menuEnabled) {
                    callback.onMenuItemClick(menuItem, position, anchor);
                }
            }
        };
    }

    /** Whether the rows' menus hand a chosen item on to the page (they do unless turned off). */
    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    /** The list, found in the page's view on first need (pages reach it before initDelegates). */
    public KGRecyclerView getRecyclerView() {
        return recyclerView != null ? recyclerView : findRecyclerView();
    }

    private KGRecyclerView findRecyclerView() {
        View view = root != null ? root : fragment.getView();
        View list = view == null ? null : view.findViewById(android.R.id.list);
        recyclerView = list instanceof KGRecyclerView ? (KGRecyclerView) list : null;
        return recyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView == null ? null : recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /** Shows the adapter's data again: it becomes the list's adapter if it isn't yet. */
    public void refreshAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {
        notifyAdapter(getAdapter());
    }

    /** Lays the list out again, after its adapter or header rows changed. */
    public void notifyLayoutChanged() {
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public void addHeaderView(View view) {
        if (recyclerView != null) {
            recyclerView.addHeaderView(view);
        }
    }

    public void removeHeaderView(View view) {
        if (recyclerView != null) {
            recyclerView.removeHeaderView(view);
        }
    }

    /** Takes every header view off the list. */
    public void removeAllHeaders() {
        if (recyclerView != null) {
            recyclerView.removeAllHeaderViews();
        }
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    /** Lets the list scroll (true), or holds it where it is. */
    public void setScrollEnabled(boolean enabled) {
        if (recyclerView != null) {
            recyclerView.setLayoutFrozen(!enabled);
        }
    }

    /** Lets the list take touches (true) or not. */
    public void setEnabled(boolean enabled) {
        if (recyclerView != null) {
            recyclerView.setEnabled(enabled);
        }
    }
}
