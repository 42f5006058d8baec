// Stand-in for the quick list-adapter library's base adapter under its obfuscated name (2.x API,
// served on no registry this build reaches). It keeps the items, an optional header and footer
// row, inflates one layout per item (or the holder a subclass makes) and hands each item to its
// subclass to bind. The plain names and the obfuscated ones (a, b, e, f, g) are the same members:
// a subclass binds in either a(holder, item) or convert(holder, item).
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.recyclerhelper.library.adapter.base.ItemViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class b_2<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Log tag. */
    protected static final String a = "BaseQuickAdapter";

    private static final int TYPE_HEADER = 0x111;
    private static final int TYPE_FOOTER = 0x333;

    private final int layoutResId;
    /** The items, in the order shown. */
    protected List<T> e = new ArrayList<>();
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;

    public b_2(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    // ---- items

    public List<T> getData() {
        return e;
    }

    public List<T> f() {
        return e;
    }

    public List<T> getItems() {
        return e;
    }

    public void setItems(List<T> items) {
        e = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void appendItems(Collection<? extends T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = e.size() + getHeaderCount();
        e.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** The item at that place of the list of items (not counting the header), or null. */
    public T getItem(int position) {
        return position >= 0 && position < e.size() ? e.get(position) : null;
    }

    public T b(int position) {
        return getItem(position);
    }

    // ---- header and footer

    public void addHeaderView(View view) {
        boolean added = headerLayout == null;
        if (added) {
            headerLayout = new LinearLayout(view.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        headerLayout.addView(view);
        if (added) {
            notifyItemInserted(0);
        }
    }

    /** The footer row shows this view alone. */
    public void setFooterView(View view) {
        boolean added = footerLayout == null;
        if (added) {
            footerLayout = new LinearLayout(view.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        footerLayout.addView(view);
        if (added) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public int getHeaderCount() {
        return headerLayout == null ? 0 : 1;
    }

    public int g() {
        return getHeaderCount();
    }

    private int getFooterCount() {
        return footerLayout == null ? 0 : 1;
    }

    // ---- rows

    @Override
    public int getItemCount() {
        return getHeaderCount() + e.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        if (position >= getHeaderCount() + e.size()) {
            return TYPE_FOOTER;
        }
        return getItemType(position - getHeaderCount());
    }

    /** The view type of an item row; one type unless a subclass tells them apart. */
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new c_2(headerLayout);
        }
        if (viewType == TYPE_FOOTER) {
            return new c_2(footerLayout);
        }
        return createItemViewHolder(parent, viewType);
    }

    protected ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, layoutResId);
    }

    protected ItemViewHolder createHolder(ViewGroup parent, int layoutResId) {
        return new c_2(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof ItemViewHolder) {
            onBindViewHolder((ItemViewHolder) holder, position, payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        bindHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    protected void bindHolder(RecyclerView.ViewHolder holder, int position) {
        a((K) holder, position);
    }

    /** Binds the item row at that adapter position; header and footer rows hold their own views. */
    public void a(K holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            return;
        }
        a(holder, (Object) getItem(position - getHeaderCount()));
    }

    /** Binds one item to its row: hands it to convert() unless a subclass binds here. */
    @SuppressWarnings("unchecked")
    protected void a(K holder, Object item) {
        if (holder instanceof ItemViewHolder) {
            convert((ItemViewHolder) holder, (T) item);
        }
    }

    protected void convert(ItemViewHolder holder, T item) {
    }
}
