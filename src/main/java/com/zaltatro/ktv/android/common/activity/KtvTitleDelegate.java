package com.zaltatro.ktv.android.common.activity;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;

/**
 * The title bar of a K-song page: the app's title bar, with the K-song pages' own listeners, which
 * hear a tap on the title or on the search button without the view.
 */
public class KtvTitleDelegate extends TitleDelegate {

    public interface OnTitleClickListener {
        void onTitleClick();
    }

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    public KtvTitleDelegate(DelegateFragment fragment) {
        super(fragment);
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
                if (listener != null) {
                    listener.onTitleClick();
                }
            }
        });
    }

    public void setOnSearchClickListener(final OnSearchClickListener listener) {
        setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });
    }

    /** Shows the search button at the right of the bar. */
    public void showSearchIcon() {
        setSearchVisible(true);
    }
}
