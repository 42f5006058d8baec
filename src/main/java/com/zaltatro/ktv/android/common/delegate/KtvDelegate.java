package com.zaltatro.ktv.android.common.delegate;

import android.view.View;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

/** A karaoke page delegate that binds its own views from the page's layout (initView) once it exists. */
public class KtvDelegate extends BaseDelegate {

    public KtvDelegate(KtvBaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        initView(view);
    }

    /** Binds the delegate's views from the page's layout. */
    public void initView(View layoutView) {
    }
}
