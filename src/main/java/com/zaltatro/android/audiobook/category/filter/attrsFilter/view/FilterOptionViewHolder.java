/*
 * Shows one filter option's name in a TextView and reports taps on it. bind remembers the option
 * and sets the text's selected state from the callback's isCurrentSelection; a tap records the
 * click with DataCollector and then passes the bound option to the callback's onItemSelected.
 */
package com.zaltatro.android.audiobook.category.filter.attrsFilter.view;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.category.filter.attrsFilter.SelectionCallback;
import com.zaltatro.android.audiobook.category.filter.attrsFilter.item.FilterOption;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class FilterOptionViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {

    private TextView textView;
    private FilterOption option;

    /**
     * Entry point used by the adapter's onBoundViewHolder; the object must be a FilterOption or
     * the cast throws.
     */
    @Override
    public void refresh(Object obj, int position) {
        bind((FilterOption) obj, position);
    }

    private SelectionCallback callback;

    public FilterOptionViewHolder(View itemView, SelectionCallback listener) {
        super(itemView);

        callback = listener;
        textView = (TextView) itemView.findViewById(R.id.gnc);
    }

    /**
     * The option is saved here so that a later click reports whichever option this recycled holder
     * shows now.
     */
    public void bind(FilterOption option, int position) {
        super.refresh(option, position);

        this.option = option;
        textView.setText(option.getName());
        if (callback != null) {
            textView.setSelected(callback.isCurrentSelection(option));
        }
        textView.setOnClickListener(this);
        textView.requestLayout();
    }

    public void onOptionClicked(View view) {
        if (callback != null) {
            callback.onItemSelected(option);
        }
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from click tracking is dropped so the selection below still runs.
        try {
        	DataCollector.getInstance().trackClick(view);
        } catch (Throwable t) {
        }
        onOptionClicked(view);
    }
}
