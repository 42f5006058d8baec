package com.zaltatro.android.common.delegate;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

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
            attached.add(view);
        }
    }

    /** Takes a view that attach put below the rows away again. */
    public void detach(View view) {
        if (getListView() != null) {
            removeFooterView(view);
        }
        attached.remove(view);
    }

    /** The list shows the adapter's rows. */
    public void attach(ListAdapter adapter) {
        if (getListView() != null) {
            setAdapter(adapter);
        }
    }

    /** The adapter's rows go off the list again (as before header views are added); another adapter stays. */
    public void detach(ListAdapter adapter) {
        if (getListView() != null && getListAdapter() == adapter) {
            getListView().setAdapter(null);
        }
    }

    /** The views that attach put below the rows and that are still there. */
    private final List<View> attached = new ArrayList<>();
    private DelegateFragment boundFragment;
    private LocationDelegateManager.Listener locationListener;
    private LocationDelegateManager locationManager;

    /**
     * Binds this list delegate to a part of a page that keeps its own list: the list
     * (android.R.id.list) in the part's root view, and the part that hears of the list's edit mode.
     * delegate is the list delegate the part keeps for its rows (this one).
     */
    public void bind(DelegateFragment fragment, LocationDelegateManager.Listener listener,
                     DelegateFactory delegate, View rootView) {
        this.boundFragment = fragment;
        this.locationListener = listener;
        if (rootView != null && rootView.findViewById(android.R.id.list) instanceof ListView) {
            setListView((ListView) rootView.findViewById(android.R.id.list));
        }
    }

    /** The edit mode of the bound list, made once, telling the part bound with bind. */
    public LocationDelegateManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new LocationDelegateManager(boundFragment != null ? boundFragment : fragment,
                    locationListener);
        }
        return locationManager;
    }

    /** Takes every view that attach put below the rows away. */
    public void removeAll() {
        for (View view : new ArrayList<>(attached)) {
            detach(view);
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
            return isItemEnabled(position);
        }

        default boolean isItemEnabled(int position) {
            return true;
        }

        /** The menu button of the row at the position was tapped: its menu opens or closes. */
        default void onItemExpand(int position) {
            onItemMenuToggle(position);
        }

        default void onItemMenuToggle(int position) {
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
            return isItemSelectable(position);
        }

        default boolean isItemSelectable(int position) {
            return !isItemDisabled(position);
        }

        /** The row at the list position (header rows counted) was touched, before any click. */
        default void onItemTouched(int position) {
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
