package com.zaltatro.android.netmusic.bills.special.superior.loader;

import android.view.View;

/**
 * The presenter of a playlist detail page, whichever kind of list it shows: the page has it load
 * the list and share it.
 */
public interface BillPresenter {
    void loadData();

    void share(View view);
}
