/*
 * Feeds navigation cards into a recycler list by turning each item's view type into one of eight
 * holder classes, each created with the fragment that owns the list. At bind time the adapter
 * hands the item at a position to the holder's bind method. The view type an item reports must
 * match a holder that accepts that item's class. The shown holders that read item data return
 * without changes when given another class.
 */
package com.zaltatro.android.app.navigation.adapter;

import android.view.ViewGroup;

import com.zaltatro.android.app.navigation.cards.BaseHolder;
import com.zaltatro.android.app.navigation.cards.ExpandableHolder;
import com.zaltatro.android.app.navigation.cards.FanStatsHolder;
import com.zaltatro.android.app.navigation.cards.IconTextHolder;
import com.zaltatro.android.app.navigation.cards.NavigationItem;
import com.zaltatro.android.app.navigation.cards.PlaceholderHolder;
import com.zaltatro.android.app.navigation.cards.QuestionViewHolder;
import com.zaltatro.android.app.navigation.cards.RecommendCloseHolder;
import com.zaltatro.android.app.navigation.cards.SingerEntryHolder;
import com.zaltatro.android.app.navigation.cards.TextActionHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class NavigationAdapter extends AbstractKGRecyclerAdapter<NavigationItem> {

    /**
     * Passed to every holder created here; holders use it for their context, their resources and
     * page navigation.
     */
    private DelegateFragment fragment;

    public NavigationAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemType(int position) {
        // The type comes straight from the item, so every item must report one of the values
        // handled in onMakeViewHolder.
        return getItem(position).getViewType();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup vg, int viewType) {
        // The fixed number-to-holder table: 0 question, 1 expandable, 2 singer entry, 3 recommend
        // close, 4 icon text, 5 fan stats, 6 placeholder, 7 text action.
        switch (viewType) {
            case 0:
                return QuestionViewHolder.create(fragment, vg);
            case 1:
                return ExpandableHolder.create(fragment, vg);
            case 2:
                return SingerEntryHolder.create(fragment, vg);
            case 3:
                return RecommendCloseHolder.create(fragment, vg);
            case 4:
                return IconTextHolder.create(fragment, vg);
            case 5:
                return FanStatsHolder.create(fragment, vg);
            case 6:
                return PlaceholderHolder.create(fragment, vg);
            case 7:
                return TextActionHolder.create(fragment, vg);
        }

        // Any type outside 0 to 7 reaches this line and yields no holder.
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int idx) {
        // Holders that are not BaseHolder subclasses get no data. For BaseHolder itself, bind is
        // empty, so only subclasses that override it react.
        if (holder instanceof BaseHolder) {
            ((BaseHolder) holder).bind(getItem(idx));
        }
    }
}
