package com.zaltatro.android.common.delegate;

import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.widget.KGPullListView;

/**
 * The list of a page whose {@code android.R.id.list} is a {@link KGPullListView}: a list with a slide
 * header that a pull stretches ({@link DelegateFragment#enableKGPullListDelegate}).
 */
public class KGPullListDelegate extends ListDelegate {

    public KGPullListDelegate(DelegateFragment fragment, DelegateFactory.DelegateMenuListener listener) {
        super(fragment, listener);
    }

    @Override
    public KGPullListView getListView() {
        ListView list = super.getListView();
        return list instanceof KGPullListView ? (KGPullListView) list : null;
    }

    public KGPullListView getPullListView() {
        return getListView();
    }

    public KGPullListView getSlideListView() {
        return getListView();
    }

    /** Whether a pull stretches the header. */
    public void setPullEnabled(boolean enabled) {
        KGPullListView list = getListView();
        if (list != null) {
            list.setSlideEnable(enabled);
        }
    }

    /** The list when its rows can be dragged to a new place (a {@link DragSortListView}); else null. */
    public DragSortListView getDragSortListView() {
        ListView list = super.getListView();
        return list instanceof DragSortListView ? (DragSortListView) list : null;
    }

    /** The list that rows are dragged in (its drag bounds); null when its rows can't be dragged. */
    public DragSortListView getDragLayout() {
        return getDragSortListView();
    }

    public DragSortListView getDragListView() {
        return getDragSortListView();
    }

    /** For a row's own views: a tap on one is a click on its row. */
    public View.OnClickListener getSongClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView list = getListView();
                int row = rowOf(list, v);
                if (row >= 0) {
                    listener.onItemClick(list, v, row, list.getItemIdAtPosition(row + list.getHeaderViewsCount()));
                }
            }
        };
    }

    /** For a row's own views: a long press on one is a long click on its row. */
    public View.OnLongClickListener getSongLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int row = rowOf(getListView(), v);
                return row >= 0 && listener.canLongClick(row) && listener.onItemLongClick(row);
            }
        };
    }

    private static int rowOf(ListView list, View v) {
        if (list == null) {
            return -1;
        }
        int position = list.getPositionForView(v);
        return position == ListView.INVALID_POSITION ? -1 : position - list.getHeaderViewsCount();
    }

    /** Brings a stretched header back to its height. */
    public void hidePullHeader() {
        KGPullListView list = getListView();
        if (list != null) {
            list.restoreHeader();
        }
    }
}
