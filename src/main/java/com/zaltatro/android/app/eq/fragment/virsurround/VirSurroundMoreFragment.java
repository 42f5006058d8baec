package com.zaltatro.android.app.eq.fragment.virsurround;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;

/** The page the custom mode opens to choose the custom scene's sounds; it shows none here. */
public class VirSurroundMoreFragment extends DelegateFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
