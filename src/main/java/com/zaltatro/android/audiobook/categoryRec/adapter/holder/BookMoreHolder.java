/*
 * Binds a BookContentItem as a more row and shows either the label or the secondary layout
 * depending on the data type. Clicks on the more layout are tracked first and then passed to an
 * optional ItemListener set through the chainable setListener.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.ItemListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class BookMoreHolder extends AudioBookBaseViewHolder {

    /**
     * Holds the same fragment passed to the base constructor, kept in this class's own field.
     */
    private DelegateFragment fragment;
    private Context context;
    private View rootView;
    private LinearLayout moreLayout;
    private TextView labelView;
    private LinearLayout secondaryLayout;

    private BookContentItem item;
    private ItemListener listener;


    @Override
    public void bind(Object o, int i) {
        bindData((RadioItem) o, i);
    }

    public BookMoreHolder(View view, DelegateFragment f) {
        super(view, f);
        this.fragment = f;
        this.rootView = view;
        this.context = rootView.getContext();

        moreLayout = (LinearLayout) rootView.findViewById(R.id.fwd);
        labelView = (TextView) rootView.findViewById(R.id.fwe);
        secondaryLayout = (LinearLayout) rootView.findViewById(R.id.c6p);
    }

    /**
     * Returns this for chaining; with no listener set, clicks are only tracked.
     */
    public BookMoreHolder setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public void bindData(RadioItem data, int pos) {
        super.bind(data, pos);
        item = (BookContentItem) data;
        // The label view carries the bound item as its tag.
        labelView.setTag(item);

        // Data type 31 shows only the label; any other type shows only the secondary layout.
        if (item.getDataType() == 31) {
            labelView.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind. It reads the item and listener fields when the click
        // happens, so it always uses the latest bound item and the latest listener.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            public void dispatchClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable ignored) {
                }
                dispatchClick(view);
            }
        });
    }
}
