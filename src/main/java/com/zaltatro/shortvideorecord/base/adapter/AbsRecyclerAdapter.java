package com.zaltatro.shortvideorecord.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the short-video list adapters: it keeps the items in {@link #dataList}, and
 * binds each row by handing its item to a {@link BaseRecyclerHolder}. A tap on a row's view goes
 * to the adapter's {@link RecyclerListener} with the row's position, unless the holder gives its
 * view another click listener.
 */
public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears taps on rows. */
    public interface RecyclerListener {
        void onItemClick(View view, int position);
    }

    protected final List<T> dataList = new ArrayList<>();
    private RecyclerListener listener;

    public void setListener(RecyclerListener listener) {
        this.listener = listener;
    }

    public RecyclerListener getListener() {
        return listener;
    }

    /** The items shown, in order; the list itself, not a copy. */
    public List<T> getData() {
        return dataList;
    }

    /** Replaces the items with these; null clears them. */
    public void setData(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends these items; null or an empty list changes nothing. */
    public void addData(List<T> list) {
        if (list != null && !list.isEmpty()) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return dataList.isEmpty();
    }

    /** The item at this position, or null when the position is outside the items. */
    public T getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /** A holder with an empty view; subclasses create the holders of their own view types. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseRecyclerHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRecyclerHolder) {
            bindHolder((BaseRecyclerHolder) holder, position);
        }
    }

    /** Gives the holder this adapter's listener and the item at the position (null past the end). */
    public void bindHolder(BaseRecyclerHolder holder, int position) {
        holder.listener = listener;
        holder.bind(getItem(position));
    }

    /**
     * A row of the list. Its view, when tapped, reports the row's current position to the
     * listener the adapter gave at bind time.
     */
    public static class BaseRecyclerHolder<D> extends RecyclerView.ViewHolder {

        RecyclerListener listener;

        public BaseRecyclerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        public RecyclerListener getItemListener() {
            return listener;
        }

        /** Shows the item; by default passes it on to {@link #bindData(Object)}. */
        @SuppressWarnings("unchecked")
        public void bind(Object item) {
            bindData((D) item);
        }

        /** Shows the item; does nothing unless overridden. */
        public void bindData(D item) {
        }
    }
}
