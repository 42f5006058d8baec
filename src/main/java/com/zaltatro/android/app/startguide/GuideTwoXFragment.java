/*
 * Second guide page: after the base class binds and sizes the card it loads its own drawable, and
 * it removes itself from its FragmentManager once its view is destroyed.
 */
package com.zaltatro.android.app.startguide;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.remix.R;

/**
 * 第二个
 */
public class GuideTwoXFragment extends GuideFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGuideImage(R.drawable.egl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeFragment();
    }


}
