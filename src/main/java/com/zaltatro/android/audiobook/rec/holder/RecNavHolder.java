/*
 * A navigation row that shows either a title or a list layout, depending on the item's data type.
 * Tapping the title first goes through click collection, then tells a ProgramNavFragment host to
 * switch to the bound item's data type.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.ProgramNavFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class RecNavHolder extends AudioBookBaseViewHolder {

    private View view;
    private DelegateFragment fragment;

    private TextView titleView;
    private LinearLayout listLayout;

    private BookContentItem item;

    public RecNavHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        this.fragment = fragment;
        this.view = itemView;
        titleView = view.findViewById(R.id.fwe);
        listLayout = view.findViewById(R.id.c6p);
    }

    @Override
    public void bind(RadioItem data, int position) {
        super.bind(data, position);

        this.item = (BookContentItem) data;

        titleView.setTag(item);
        // Data type 31 shows only the title, and any other type shows only the list layout.
        if (item.getDataType() == 31) {
            titleView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }

        // A new listener is made on each bind. It reads the holder's item field at click time, so
        // it uses the latest bound item.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                onNavClick(v);
            }

            public void onNavClick(View view) {
                // Under any other host, the tap is only collected and does nothing more.
                if (fragment instanceof ProgramNavFragment) {
                    ((ProgramNavFragment) fragment).onDataTypeChanged(item);
                }
            }
        });
    }
}
