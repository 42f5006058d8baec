/*
 * Shows one entry row that switches between a label and a normal layout according to the item's
 * data type, and forwards a click on its action area to the owning fragment. bindData casts the
 * item to RadioItem, and bindVipEntry narrows it further to BookContentItem, so only such items
 * may be bound here.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.mainv2.DisRadioFreeVipFragment;
import com.zaltatro.android.audiobook.mainv2.DisRadioVipFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class RecVipEntryViewHolder extends AudioBookBaseViewHolder {

    private LinearLayout actionLayout;
    private TextView labelView;
    private LinearLayout normalLayout;


    private BookContentItem data;
    private Context context;
    private View itemView;

    private DelegateFragment fragment;

    @Override
    public void bindData(Object object, int position) {
        bindVipEntry((RadioItem) object, position);
    }
    public RecVipEntryViewHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        fragment = delegateFragment;
        this.itemView = itemView;
        this.context = itemView.getContext();
        actionLayout = (LinearLayout) this.itemView.findViewById(R.id.fwd);
        labelView = (TextView) this.itemView.findViewById(R.id.fwe);
        normalLayout=(LinearLayout)this.itemView.findViewById(R.id.c6p);
    }

    public void bindVipEntry(RadioItem item, int index) {
        super.bindData(item, index);
        this.data = (BookContentItem) item;
        labelView.setTag(data);
        // Exactly one of the two views is shown: type 31 shows the label and hides the normal
        // layout, and any other type does the reverse.
        if (data.getDataType() == 31) {
           labelView.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        } else  {
            labelView.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }

        // The handler reads the data field at click time, so it acts on whatever item was bound
        // last. After logging, with errors ignored, the free-VIP fragment type is checked first,
        // so a fragment matching both types gets refreshItemStatus. Fragments of neither type
        // ignore the click.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collect(v);
                } catch (Throwable e) {
                }
                onItemClick(v);
            }
            public void onItemClick(View view) {
                if(fragment instanceof DisRadioFreeVipFragment) {
                    ((DisRadioFreeVipFragment) fragment).refreshItemStatus(data);
                } else if(fragment instanceof DisRadioVipFragment) {
                    ((DisRadioVipFragment) fragment).onLoadMoreItem(data);
                }
            }
        });
    }
}
