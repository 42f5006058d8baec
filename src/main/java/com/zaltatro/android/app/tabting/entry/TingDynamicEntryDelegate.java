package com.zaltatro.android.app.tabting.entry;

import android.os.Bundle;

import com.zaltatro.android.app.dynamicentry.delegate.DynamicEntryDelegate;
import com.zaltatro.android.app.dynamicentry.delegate.DynamicEntryHost;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The listen tab's dynamic entry: its target is a web page, opened in the app's web page over the
 * listen tab.
 */
public class TingDynamicEntryDelegate extends DynamicEntryDelegate {

    private final DelegateFragment fragment;

    public TingDynamicEntryDelegate(DelegateFragment fragment, DynamicEntryHost host) {
        super(host);
        this.fragment = fragment;
    }

    @Override
    protected void openTarget(String target) {
        DelegateFragment page = fragment != null ? fragment : host.getOwnerFragment();
        if (page == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", target);
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        page.startFragment(KGFelxoWebFragment.class, bundle);
    }
}
