package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The list of the long-audio screens: a KGRecyclerView whose rows are {@link BookRecViewHolder}s that an adapter binds
 * with one data item each.
 */
public class KGBookRecRecyclerView extends KGRecyclerView {

    public KGBookRecRecyclerView(Context context) {
        super(context);
    }

    public KGBookRecRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGBookRecRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A row of the list: the adapter hands it its item through {@link #bind}; it keeps the last item and position
     * so that it can be bound again when the data behind it changes.
     */
    public static class BookRecViewHolder<T> extends RecyclerView.ViewHolder {
        protected T data;
        protected int position = -1;

        public BookRecViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(T data, int position) {
            this.data = data;
            this.position = position;
        }

        /** The adapter's way in: hands the row its item, which onBind shows. */
        public void bindData(T data, int position) {
            onBind(data, position);
        }

        /** Shows the item; a row that overrides it calls super to keep the item and position. */
        public void onBind(T data, int position) {
            bind(data, position);
        }

        public T getData() {
            return data;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            return (V) itemView.findViewById(id);
        }

        public Context getContext() {
            return itemView.getContext();
        }
    }
}
