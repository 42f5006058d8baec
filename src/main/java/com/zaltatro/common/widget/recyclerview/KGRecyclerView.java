package com.zaltatro.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A RecyclerView with a header area above its items and a footer area below them, and item click
 * listeners in the manner of a ListView. The header area and the footer area each take one
 * adapter position while they hold views; {@link #headerAreaCount()} tells how many positions come
 * before the first item.
 */
public class KGRecyclerView extends RecyclerView {

    static final int TYPE_HEADER_AREA = Integer.MIN_VALUE + 1;
    static final int TYPE_FOOTER_AREA = Integer.MIN_VALUE + 2;

    private LinearLayout mHeaderArea;
    private LinearLayout mFooterArea;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public KGRecyclerView(Context context) {
        this(context, null);
    }

    public KGRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderArea = makeArea(context);
        mFooterArea = makeArea(context);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    private static LinearLayout makeArea(Context context) {
        LinearLayout area = new LinearLayout(context);
        area.setOrientation(LinearLayout.VERTICAL);
        area.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return area;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof Adapter) {
            ((Adapter) adapter).mRecyclerView = this;
        }
        super.setAdapter(adapter);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        LayoutManager lm = getLayoutManager();
        return lm instanceof LinearLayoutManager ? (LinearLayoutManager) lm : null;
    }

    // ---- header and footer areas

    public void addHeaderView(View view) {
        addToArea(mHeaderArea, view, true);
    }

    public void removeHeaderView(View view) {
        removeFromArea(mHeaderArea, view, true);
    }

    /** Takes every view out of the header area. */
    public void removeAllHeaderViews() {
        if (mHeaderArea.getChildCount() > 0) {
            mHeaderArea.removeAllViews();
            areaShown(true, false);
        }
    }

    public void addFooterView(View view) {
        addToArea(mFooterArea, view, false);
    }

    public void removeFooterView(View view) {
        removeFromArea(mFooterArea, view, false);
    }

    /** 1 while the header area holds a view, else 0. */
    public int headerAreaCount() {
        return mHeaderArea.getChildCount() > 0 ? 1 : 0;
    }

    public int footerAreaCount() {
        return mFooterArea.getChildCount() > 0 ? 1 : 0;
    }

    /** The view with this id among the footer area's views, or null. */
    public View findViewInFooterArea(int id) {
        return mFooterArea.findViewById(id);
    }

    public LinearLayout getmHeaderArea() {
        return mHeaderArea;
    }

    public LinearLayout getmFooterArea() {
        return mFooterArea;
    }

    public int getHeaderHeight() {
        return headerAreaCount() == 0 ? 0 : mHeaderArea.getHeight();
    }

    private void addToArea(LinearLayout area, View view, boolean header) {
        if (view == null || view.getParent() == area) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        boolean wasEmpty = area.getChildCount() == 0;
        area.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (wasEmpty) {
            areaShown(header, true);
        }
    }

    private void removeFromArea(LinearLayout area, View view, boolean header) {
        if (view == null || view.getParent() != area) {
            return;
        }
        area.removeView(view);
        if (area.getChildCount() == 0) {
            areaShown(header, false);
        }
    }

    private void areaShown(boolean header, boolean shown) {
        RecyclerView.Adapter adapter = getAdapter();
        if (!(adapter instanceof Adapter)) {
            return;
        }
        int pos = header ? 0 : adapter.getItemCount() - (shown ? 1 : 0);
        if (shown) {
            adapter.notifyItemInserted(pos);
        } else {
            adapter.notifyItemRemoved(pos);
        }
    }

    // ---- item clicks

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    void bindItemClicks(final RecyclerView.ViewHolder holder, final Adapter adapter) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition() - headerAreaCount();
                    if (mOnItemClickListener != null && position >= 0 && position < adapter.getCount()) {
                        mOnItemClickListener.onItemClick(KGRecyclerView.this, v, position, adapter.getItemId(position));
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition() - headerAreaCount();
                    return mOnItemLongClickListener != null && position >= 0 && position < adapter.getCount()
                            && mOnItemLongClickListener.onItemLongClick(KGRecyclerView.this, v, position,
                                    adapter.getItemId(position));
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(KGRecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id);
    }

    /** A row's holder; {@link #refresh} shows one item in it. */
    public static class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void refresh(T data, int position) {
        }

        /** Shows one item, as the adapters that bind by this name call it; by default as refresh. */
        public void bindData(T data, int position) {
            refresh(data, position);
        }

        /** With something more from the adapter; by default the item alone is shown. */
        public void refresh(T data, int position, Object extra) {
            refresh(data, position);
        }

        /** The KGRecyclerView that holds the given view, found among its parents; null if none. */
        public KGRecyclerView checkIfIsKGRecyclerView(View view) {
            android.view.ViewParent parent = view == null ? null : view.getParent();
            while (parent != null && !(parent instanceof KGRecyclerView)) {
                parent = parent.getParent();
            }
            return (KGRecyclerView) parent;
        }
    }

    /**
     * The adapter of a KGRecyclerView: subclasses give the item count, make and bind the rows; the
     * header and footer areas of the view it is set on take the first and the last position.
     */
    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {

        KGRecyclerView mRecyclerView;

        public abstract ViewHolder onMakeViewHolder(ViewGroup parent, int viewType);

        public abstract void onBoundViewHolder(ViewHolder holder, int position);

        /** The number of items, without the header and footer areas. */
        public abstract int getCount();

        public int getItemType(int position) {
            return 0;
        }

        public KGRecyclerView getRecyclerView() {
            return mRecyclerView;
        }

        private int headers() {
            return mRecyclerView == null ? 0 : mRecyclerView.headerAreaCount();
        }

        private int footers() {
            return mRecyclerView == null ? 0 : mRecyclerView.footerAreaCount();
        }

        @Override
        public int getItemCount() {
            return headers() + getCount() + footers();
        }

        @Override
        public int getItemViewType(int position) {
            int h = headers();
            if (position < h) {
                return TYPE_HEADER_AREA;
            }
            if (position >= h + getCount()) {
                return TYPE_FOOTER_AREA;
            }
            return getItemType(position - h);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER_AREA || viewType == TYPE_FOOTER_AREA) {
                LinearLayout area = viewType == TYPE_HEADER_AREA ? mRecyclerView.mHeaderArea : mRecyclerView.mFooterArea;
                if (area.getParent() instanceof ViewGroup) {
                    ((ViewGroup) area.getParent()).removeView(area);
                }
                return new ViewHolder(area);
            }
            return onMakeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int h = headers();
            int type = holder.getItemViewType();
            if (type == TYPE_HEADER_AREA || type == TYPE_FOOTER_AREA) {
                return;
            }
            onBoundViewHolder(holder, position - h);
            if (mRecyclerView != null) {
                mRecyclerView.bindItemClicks(holder, this);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView instanceof KGRecyclerView) {
                mRecyclerView = (KGRecyclerView) recyclerView;
            }
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) lm;
                final GridLayoutManager.SpanSizeLookup items = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        if (type == TYPE_HEADER_AREA || type == TYPE_FOOTER_AREA) {
                            return grid.getSpanCount();
                        }
                        return items.getSpanSize(position - headers());
                    }
                });
            }
        }
    }
}
