package com.zaltatro.android.app.eq.fragment.virsurround;

import android.view.View;

/** Hands a click on to the page's own listener. */
class LegacyOnClickListener implements View.OnClickListener {
    private final View.OnClickListener target;

    LegacyOnClickListener(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClick(v);
    }
}
