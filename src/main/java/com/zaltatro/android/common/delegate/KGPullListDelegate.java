package com.zaltatro.android.common.delegate;

import android.widget.ListView;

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

    /** Brings a stretched header back to its height. */
    public void hidePullHeader() {
        KGPullListView list = getListView();
        if (list != null) {
            list.restoreHeader();
        }
    }
}
