/*
 * Binds a ListState to a row whose root view is a MineListTitleLayout. bindItem remembers the
 * state and passes it to the layout. bindListener makes a tap on the whole row report the current
 * state, and also gives the same listener to the layout for its inner item clicks. The row has no
 * click handling until bindListener is called.
 */
package com.zaltatro.android.app.navigation.cctab.view;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.app.minelist.widget.MineListTitleLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class MineListHolder extends KGRecyclerView.ViewHolder {

    private DelegateFragment fragment;
    private Context context;
    private Menu menu;

    private MineListTitleLayout titleLayout;
    /**
     * Replaced on every bind; a row tap reports whatever value is held here at tap time.
     */
    public ListState item;

    private MineItemClickListener itemClickListener;

    @Override
    public void refresh(Object o, int position) {
        // The object must be a ListState or null, or the cast throws.
        bindItem((ListState) o, position);
    }

    public MineListHolder(View itemView, DelegateFragment fragment) {
        super(itemView);

        this.fragment = fragment;
        context = fragment.getContext();
        // The root view itself must be a MineListTitleLayout for this cast to succeed.
        titleLayout = (MineListTitleLayout) itemView;
        menu = DisplayUtil.createMenu(context);
    }

    public void bindListener(final MineItemClickListener clickListener) {
        itemClickListener = clickListener;
        if (titleLayout != null) {
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    dispatchClick(v);
                }

                private void dispatchClick(View v) {
                    // clickListener must be non-null here. If bindItem has not run yet, item is
                    // null.
                    clickListener.onItemClick(item);
                }
            });

            // Accepted because MineItemClickListener extends the layout's own ItemClickListener.
            titleLayout.setItemClickListener(clickListener);
        }

    }

    public void bindItem(ListState listState, int position) {
        item = listState;
        titleLayout.setData(listState);
    }

    public interface MineItemClickListener extends MineListTitleLayout.ItemClickListener {

        void onItemClick(ListState item);
    }
}
