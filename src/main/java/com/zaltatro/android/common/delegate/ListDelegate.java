package com.zaltatro.android.common.delegate;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of a page ({@link DelegateFragment#enableListDelegate}): the {@code android.R.id.list} of
 * the page's layout, its adapter, header and footer views; row clicks and long clicks go to the
 * page's {@link DelegateFactory.DelegateMenuListener} with positions of the adapter, headers left out.
 */
public class ListDelegate {

    protected final DelegateFragment fragment;
    protected final DelegateFactory.DelegateMenuListener listener;
    private ListView listView;

    /** The activity whose list this is, when the list is an activity's rather than a fragment's. */
    private final android.app.Activity activity;

    public ListDelegate(DelegateFragment fragment, DelegateFactory.DelegateMenuListener listener) {
        this.fragment = fragment;
        this.activity = null;
        this.listener = listener != null ? listener : new DelegateFactory.DelegateMenuListener() {
        };
    }

    /** The list of an activity ({@link DelegateActivity#enableListDelegate}). */
    public ListDelegate(android.app.Activity activity, DelegateFactory.DelegateMenuListener listener) {
        this.fragment = null;
        this.activity = activity;
        this.listener = listener != null ? listener : new DelegateFactory.DelegateMenuListener() {
        };
    }

    /** The sort that the list's header shows: the order's name, icon and direction. */
    public static class SortHeader {
        private String title;
        private int iconRes;
        private int sortOrder;
        private boolean enabled = true;
        private android.widget.TextView titleView;
        private android.widget.ImageView iconView;

        /** The views that show the sort; either may be null. */
        public void bind(android.widget.TextView titleView, android.widget.ImageView iconView) {
            this.titleView = titleView;
            this.iconView = iconView;
            show();
        }

        public void setSortInfo(String title, int iconRes, int sortOrder) {
            this.title = title;
            this.iconRes = iconRes;
            this.sortOrder = sortOrder;
            show();
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            show();
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        private void show() {
            int visibility = enabled ? View.VISIBLE : View.GONE;
            if (titleView != null) {
                titleView.setVisibility(visibility);
                titleView.setText(title);
            }
            if (iconView != null) {
                iconView.setVisibility(visibility);
                if (iconRes != 0) {
                    iconView.setImageResource(iconRes);
                }
            }
        }
    }

    /** The sort applied to the list: its sort type, the types under it and the direction. */
    public static class Sorter {
        private int key = -1;
        private int[] items = new int[0];
        private int order;

        public void applySort(int key, int[] items, int order) {
            this.key = key;
            this.items = items != null ? items : new int[0];
            this.order = order;
        }

        /** The sort type applied; -1 before any. */
        public int getKey() {
            return key;
        }

        public int[] getItems() {
            return items;
        }

        public int getOrder() {
            return order;
        }
    }

    private final SortHeader sortHeader = new SortHeader();
    private final Sorter sorter = new Sorter();

    public SortHeader getSortHeader() {
        return sortHeader;
    }

    public Sorter getSorter() {
        return sorter;
    }

    /** Whether the list's own sort header shows; a page that shows the sort in its own bar turns it off. */
    public void setHeaderEnabled(boolean enabled) {
        sortHeader.setEnabled(enabled);
    }

    /** The listener's menu clicks, as the song adapters take their rows' menu callback. */
    public com.zaltatro.android.common.adapter.CommentListCallback getMenuListener() {
        return listener::onMenuItemClick;
    }

    /** Finds the list in the page's views and joins its clicks to the listener. */
    public void init() {
        View root = fragment != null ? fragment.getView() : activity.findViewById(android.R.id.content);
        if (root != null && root.findViewById(android.R.id.list) instanceof ListView) {
            setListView((ListView) root.findViewById(android.R.id.list));
        }
    }

    public void setListView(final ListView list) {
        listView = list;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - list.getHeaderViewsCount();
                if (row >= 0) {
                    listener.onItemClick(list, view, row, id);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - list.getHeaderViewsCount();
                return row >= 0 && listener.canLongClick(row) && listener.onItemLongClick(row);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /** The adapter of the rows, without the header and footer views. */
    public ListAdapter getListAdapter() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    public void notifyAdapter() {
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void refreshAdapter(BaseAdapter adapter) {
        if (getListAdapter() != adapter) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    private ListAdapter detachedAdapter;

    /** Takes the rows' adapter off the list, so that header and footer views can be added before it comes back. */
    public void setupListView() {
        detachedAdapter = getListAdapter();
        listView.setAdapter(null);
    }

    /** Puts back the adapter that {@link #setupListView()} took off, now wrapped with the added views. */
    public void finishListSetup() {
        if (detachedAdapter != null) {
            listView.setAdapter(detachedAdapter);
            detachedAdapter = null;
        }
    }

    public void addHeaderView(View view, Object data, boolean selectable) {
        listView.addHeaderView(view, data, selectable);
    }

    public boolean removeHeaderView(View view) {
        return listView.removeHeaderView(view);
    }

    public void addFooterView(View view) {
        listView.addFooterView(view);
    }

    public void addFooterView(View view, Object data, boolean selectable) {
        listView.addFooterView(view, data, selectable);
    }

    public void insertFooterView(View view, Object data, boolean selectable) {
        addFooterView(view, data, selectable);
    }

    public boolean removeFooterView(View view) {
        return listView.removeFooterView(view);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        listView.setOnScrollListener(scrollListener);
    }

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        setOnScrollListener(scrollListener);
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    public void setSelectionFromTop(int position, int y) {
        listView.setSelectionFromTop(position, y);
    }

    /** The page is gone: the list lets go of its adapter and listeners. */
    public void release() {
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnScrollListener(null);
        }
    }

    /** Redraws the given rows: the same as refreshAdapter, which also sets them when the list shows others. */
    public void notifyAdapter(BaseAdapter adapter) {
        refreshAdapter(adapter);
    }
}
