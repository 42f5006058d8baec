/*
 * Holder typed for FooterData that only captures the item view's context and adds no binding of
 * its own.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineContextViewHolder extends KGRecyclerView.ViewHolder<FooterData> {

    private Context context;

    public MineContextViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

    }


}
