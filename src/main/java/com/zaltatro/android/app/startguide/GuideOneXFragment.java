/*
 * Guide page that loads its own drawable into the card the base class set up, and removes itself
 * from its FragmentManager when its view is destroyed.
 */
package com.zaltatro.android.app.startguide;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.remix.R;

public class GuideOneXFragment extends GuideFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGuideImage(R.drawable.egk);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeFragment();
    }
}
