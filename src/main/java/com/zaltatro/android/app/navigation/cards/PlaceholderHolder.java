/*
 * Fixed-layout filler card with no data and no click handling; it relies on the base class's empty
 * bind.
 */
package com.zaltatro.android.app.navigation.cards;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

public class PlaceholderHolder extends BaseHolder {

    public static BaseHolder create(DelegateFragment fragment, ViewGroup vg) {
        return new PlaceholderHolder(fragment, inflate2(R.layout.bt9, vg));
    }

    public PlaceholderHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);
    }
}
