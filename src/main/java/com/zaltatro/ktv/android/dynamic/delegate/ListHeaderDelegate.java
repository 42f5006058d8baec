package com.zaltatro.ktv.android.dynamic.delegate;

import com.zaltatro.dto.sing.event.EventInfo;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.adapter.EventAdapter;
import com.zaltatro.ktv.android.common.widget.pulltorefresh.KtvPullToRefreshListView;

import java.util.List;

/**
 * A feed row of a pull-to-refresh list whose actions change the list itself: a row's event is
 * replaced (after a praise), removed (after a delete) or redrawn (after it was played).
 */
public abstract class ListHeaderDelegate extends BaseDynamicDelegate {

    /** The list the rows are shown in. */
    protected final KtvPullToRefreshListView pullToRefreshListView;

    public ListHeaderDelegate(KtvBaseFragment fragment, EventAdapter adapter, int itemType,
                              KtvPullToRefreshListView pullToRefreshListView) {
        super(fragment, adapter, itemType);
        this.pullToRefreshListView = pullToRefreshListView;
    }

    /** The opus of the row at the position was played: the row is drawn again. */
    public void notifyPlayed(int position) {
        itemSource.notifyDataSetChanged();
    }

    /** Shows the event in place of the row at the position. */
    public void updateItem(int position, EventInfo eventInfo) {
        List<EventInfo> items = itemSource.getItems();
        if (items != null && position >= 0 && position < items.size()) {
            items.set(position, eventInfo);
            itemSource.notifyDataSetChanged();
        }
    }

    /** Takes the row at the position out of the list. */
    public void removeItem(int position) {
        List<EventInfo> items = itemSource.getItems();
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            itemSource.notifyDataSetChanged();
        }
    }
}
