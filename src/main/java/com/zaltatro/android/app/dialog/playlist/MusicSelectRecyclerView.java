package com.zaltatro.android.app.dialog.playlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The list of a pick dialog: a tap on a row hands the row's item (the tag its adapter set on the
 * row's view) to the item click listener.
 */
public class MusicSelectRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    private OnItemClickListener onItemClickListener;

    public MusicSelectRecyclerView(Context context) {
        super(context);
    }

    public MusicSelectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicSelectRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v.getTag());
                }
            }
        });
    }
}
