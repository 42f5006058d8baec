package com.zaltatro.android.app.miniapp.main.page;

import android.os.Bundle;
import android.support.v4.app.FragmentCompat;

/**
 * Navigation of one mini-app page, as its menu and delegates drive it: back, close, opening the
 * about page from a fragment, and opening another page at a position.
 */
public interface PageNavigator {

    void goBack();

    void close();

    /** Opens the current app's about page from fragment. */
    void attachFragment(FragmentCompat fragment);

    void openPage(int pagePos, Class<? extends FragmentCompat> fragmentClass, Bundle args);
}
