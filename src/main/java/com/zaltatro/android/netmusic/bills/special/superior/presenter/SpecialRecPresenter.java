package com.zaltatro.android.netmusic.bills.special.superior.presenter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.loader.SpecialBillPresenter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistActionListener;

/**
 * The presenter of a recommended playlist's page (special type 2): its songs load and share as a
 * web playlist's do.
 */
public class SpecialRecPresenter extends SpecialBillPresenter {

    public SpecialRecPresenter(DelegateFragment fragment, PlaylistActionListener view) {
        super(fragment, view);
    }
}
