package com.zaltatro.ktv.android.common.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A recycler adapter whose rows tell a listener when they are tapped or long-pressed: the row's view, its holder
 * and its position at the time of the tap.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Hears a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);

        /** A long press on the row; true when the listener took it. */
        boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /** Makes the holder's row tell the listener of taps and long presses; the adapter calls it for each new holder. */
    protected void bindItemClick(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemClickListener != null
                        && onItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
    }
}
