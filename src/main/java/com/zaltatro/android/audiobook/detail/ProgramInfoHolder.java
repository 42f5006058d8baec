package com.zaltatro.android.audiobook.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * A text row of a program's chapter list (a heading, an update note, the last-listened line): its
 * title, and its subtitle when the row's layout has one and the item carries one.
 */
public class ProgramInfoHolder extends KGRecyclerView.ViewHolder<ProgramItemInfo> {

    protected final TextView titleView;
    protected final TextView subtitleView;

    public ProgramInfoHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.program_item_title);
        subtitleView = (TextView) itemView.findViewById(R.id.program_item_subtitle);
    }

    @Override
    public void refresh(ProgramItemInfo data, int position) {
        super.refresh(data, position);
        if (data == null) {
            return;
        }
        titleView.setText(getTitle(data));
        if (subtitleView != null) {
            subtitleView.setText(data.subtitle);
            subtitleView.setVisibility(TextUtils.isEmpty(data.subtitle) ? View.GONE : View.VISIBLE);
        }
    }

    /** The row's title; a heading row may build it from the item's other fields. */
    protected CharSequence getTitle(ProgramItemInfo data) {
        return data.title;
    }
}
