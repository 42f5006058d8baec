package com.zaltatro.android.common.delegate;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

/**
 * The callbacks that a page hands to its list delegates ({@code enableListDelegate},
 * {@code enableKGPullListDelegate}): clicks and long clicks on the rows, and the rows' menus. An
 * instance is a page's list delegate itself, for a part of a page that keeps its own list; it can
 * attach views below the rows (footers such as an ad) and detach them.
 */
public class DelegateFactory extends ListDelegate {

    public DelegateFactory(DelegateFragment fragment, DelegateMenuListener listener) {
        super(fragment, listener);
    }

    /** Puts the view below the list's rows. */
    public void attach(View view) {
        if (getListView() != null) {
            addFooterView(view);
        }
    }

    /** Takes a view that attach put below the rows away again. */
    public void detach(View view) {
        if (getListView() != null) {
            removeFooterView(view);
        }
    }

    /** Each call does nothing unless the page overrides it; a name hands on to its other name. */
    public interface DelegateMenuListener {
        /** A row was clicked: position counts the rows of the adapter, headers left out. */
        default void onItemClick(ListView listView, View view, int position, long id) {
            onListItemClick(listView, view, position, id);
        }

        default void onListItemClick(ListView listView, View view, int position, long id) {
        }

        /** A row was long clicked; true if the page took it. */
        default boolean onItemLongClick(int position) {
            return false;
        }

        /** Whether the row at the position may be long clicked at all: when its menu is enabled. */
        default boolean canLongClick(int position) {
            return isMenuEnabled(position);
        }

        /** Whether the row at the position has its menu (and so its long click); all rows by default. */
        default boolean isMenuEnabled(int position) {
            return true;
        }

        /** The menu button of the row at the position was tapped: its menu opens or closes. */
        default void onItemExpand(int position) {
        }

        /** An item of a row's menu was clicked. */
        default void onMenuItemClick(MenuItem item, int position, View view) {
            onMenuItemSelected(item, position, view);
        }

        default void onMenuItemSelected(MenuItem item, int position, View view) {
        }

        /** The menu of the row at the position opens. */
        default void onPrepareMenu(int position) {
        }

        default void onItemSelected(int position) {
        }

        /** The row at the list position (header rows counted) was selected, as for the playing song. */
        default void onPositionSelected(int position) {
        }

        /** Whether the row at the list position (header rows counted) may be selected; all by default. */
        default boolean isSelectable(int position) {
            return !isItemDisabled(position);
        }

        /** Whether the row at the list position (header rows counted) is disabled; none by default. */
        default boolean isItemDisabled(int position) {
            return false;
        }

        /** An operation of the given type was chosen for the list's rows. */
        default void onOperate(int operatorType) {
        }

        /** The rows' menu closed; displayCount is how many of its items it showed. */
        default void onMenuDismissed(int displayCount) {
        }
    }
}
