package com.zaltatro.android.app.fanxing.spv;

import android.view.View;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;

/**
 * One row of SpecialVideoRecAdapter: keeps the bound item on the row's view as its tag and hands
 * clicks on the row to the adapter's shared listener, which reads the item back from the tag.
 */
public class FanxingRoomViewHolder extends KGBookRecRecyclerView.BookRecViewHolder<Object> {

    private final View.OnClickListener clickListener;

    public FanxingRoomViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void onBind(Object data, int position) {
        super.onBind(data, position);
        itemView.setTag(data);
    }
}
