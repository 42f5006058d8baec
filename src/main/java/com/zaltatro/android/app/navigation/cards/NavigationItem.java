package com.zaltatro.android.app.navigation.cards;

/**
 * An entry of the navigation list; its view type picks the holder that NavigationAdapter binds it
 * with.
 */
public interface NavigationItem {

    int getViewType();
}
