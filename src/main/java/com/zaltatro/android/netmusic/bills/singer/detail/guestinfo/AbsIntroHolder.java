package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A section of a singer's or guest's information page: it makes its view from its layout (or takes a
 * view of the page) and binds its views once, in {@link #initViews()}; each section binds its own data.
 */
public abstract class AbsIntroHolder {

    protected final DelegateFragment fragment;
    /** The section's view. */
    protected final View songItemContent;

    public AbsIntroHolder(DelegateFragment fragment, int layoutId) {
        this(fragment, LayoutInflater.from(fragment.getActivity()).inflate(layoutId, null));
    }

    public AbsIntroHolder(DelegateFragment fragment, View convertView) {
        this.fragment = fragment;
        this.songItemContent = convertView;
        initViews();
    }

    /** Finds the section's views; sections call super first. */
    protected void initViews() {
    }

    public View getRootView() {
        return songItemContent;
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public Context getContext() {
        return songItemContent.getContext();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) songItemContent.findViewById(id);
    }
}
