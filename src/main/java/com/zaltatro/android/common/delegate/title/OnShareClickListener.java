package com.zaltatro.android.common.delegate.title;

import android.view.View;

import com.zaltatro.android.common.delegate.TitleDelegate;

/** Hears taps on the title bar's share button (TitleDelegate.setOnShareClickListener). */
public interface OnShareClickListener extends TitleDelegate.TitleBarCallback {
    @Override
    void onShareClick(View v);
}
