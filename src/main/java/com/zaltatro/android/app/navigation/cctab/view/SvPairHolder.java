/*
 * Binds a row of up to two short-video cards by wrapping the row's two child views in SvItemHolder
 * instances. bind takes a list, fills the first card from element 0 and the second from element 1,
 * and hides the second card when the list has fewer than two items. Spacing flags and the click
 * listener are forwarded to both cards; bindItem reads the flags, so they must be set before bind
 * runs.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import java.util.List;

public class SvPairHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;

    private SvItemHolder first;
    private SvItemHolder second;

    @Override
    public void refresh(Object o, int position) {
        // The object must be a list of SvpLvItem. The cast is unchecked, so a wrong element type
        // fails only when an element is read.
        bind((List<SvpLvOpus.SvpLvItem>) o, position);
    }

    public SvPairHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        View firstView = itemView.findViewById(R.id.mjp);
        View secondView = itemView.findViewById(R.id.mjq);

        first = new SvItemHolder(firstView, this.fragment, 0);
        // The second card gets a different sourceType than the first, and writes it onto its
        // toggle button tag on each bind.
        second = new SvItemHolder(secondView, this.fragment, 0x40000000);
    }

    public void setClickListener(View.OnClickListener clickListener) {

        first.setClickListener(clickListener);
        second.setClickListener(clickListener);
    }

    public void bind(List<SvpLvOpus.SvpLvItem> sl, int position) {
        // Elements beyond the second are ignored.
        if (sl.size() >= 2) {
            SvpLvOpus.SvpLvItem item = sl.get(0);
            first.show();
            first.bindItem(item, position);

            SvpLvOpus.SvpLvItem item2 = sl.get(1);
            second.show();
            // Both cards get the same row position; their sourceType tags tell them apart.
            second.bindItem(item2, position);
        } else {
            // The list must hold at least one item, because get(0) throws on an empty list. No
            // show call is needed for the first card, since this class only ever hides the second
            // one.
            SvpLvOpus.SvpLvItem item2 = sl.get(0);
            first.bindItem(item2, position);
            // hide uses INVISIBLE, so the empty slot still takes up its space in the row.
            second.hide();
        }
    }

    public void setBottomSpaced(boolean bottomSpaced) {
        first.setBottomSpaced(bottomSpaced);
        second.setBottomSpaced(bottomSpaced);
    }

    public void setTopSpaced(boolean topSpaced) {
        first.setTopSpaced(topSpaced);
        second.setTopSpaced(topSpaced);
    }

    public void setFirstRow(boolean firstRow) {
        first.setFirstRow(firstRow);
        second.setFirstRow(firstRow);
    }

    @Override
    public KGRecyclerView checkIfIsKGRecyclerView(View view) {
        // Same lookup as SvItemHolder: the view argument is ignored, and the fragment's recycler
        // view is returned, or null when there is no delegate.
        return getRecyclerView();
    }

    protected KGRecyclerView getRecyclerView() {
        KGRecyclerView kgRecycler = null;
        if (fragment.getRecyclerViewDelegate() != null) {
            kgRecycler = fragment.getRecyclerViewDelegate().getRecyclerView();
        }
        return kgRecycler;
    }
}
