/*
 * Fragment that only inflates fragment_debug_player, reports that it has no playing bar and allows
 * vertical sliding.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;

/**
 * Uses the same fragment id as FlutterContainerFragment, and gives FragmentConfig the value 0,
 * which FlutterContainerFragment does not declare.
 */
@FragmentId(value = R.id.flutter_container_fragment)
@FragmentConfig(value = 0)
public class DebugPlayerFragment extends DelegateFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug_player, container, false);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean canVerticalSliding() {
        return true;
    }
}
