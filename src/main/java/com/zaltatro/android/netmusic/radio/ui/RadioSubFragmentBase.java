package com.zaltatro.android.netmusic.radio.ui;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A tab page of the radio section. Each kind of tab tells how it is shown: 0 the plain list,
 * other values the kinds that the tabs define (the VIP tabs are 1).
 */
public abstract class RadioSubFragmentBase extends DelegateFragment {

    public int getDisplayType() {
        return 0;
    }
}
