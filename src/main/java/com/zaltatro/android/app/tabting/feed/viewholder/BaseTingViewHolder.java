/*
 * Base for rows of the tab's recycler list. The constructor stores the fragment, its activity and
 * an inflater, and looks up optional header, footer, title, more and empty views for subclasses to
 * use.
 */
package com.zaltatro.android.app.tabting.feed.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.adapter.RecDataItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

public abstract class BaseTingViewHolder extends KGCommRecyclerView.ViewHolder<RecDataItem>
        implements View.OnClickListener {

    protected DelegateFragment fragment;
    protected Activity activity;
    protected LayoutInflater inflater;

    View headerView;

    View footerView;

    TextView titleView;

    View moreView;

    View emptyView;

    public BaseTingViewHolder(View rootView, DelegateFragment fragment) {
        super(rootView);
        this.fragment = fragment;
        this.activity = this.fragment.getActivity();
        this.inflater = LayoutInflater.from(this.fragment.getContext());
        headerView = findView(R.id.jyg);
        footerView = findView(R.id.h7g);
        titleView = (TextView) findView(R.id.jyh);
        moreView = findView(R.id.jyi);
        emptyView = findView(R.id.k39);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows a section of the listen tab's recommendation page (its page data) that the header
     * hands over; by default as the row's own item.
     */
    public void bindSpecialData(RecDataItem data, int position) {
        // Passes the same position on, so a subclass that does not override this behaves like a
        // normal bind.
        refresh(data, position);
    }

    public <T extends View> T findView(int id) {
        if (itemView != null) {
            // The cast is unchecked: the type is inferred at the call site, so a wrong target type
            // fails at the caller's assignment, and a missing id gives null.
            return (T) itemView.findViewById(id);
        }
        return null;
    }
}
