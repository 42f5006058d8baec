/*
 * Finds the short-video player wrapper view in the root layout and binds it through
 * bindPlayerView. In debug builds it logs the player view id read from that wrapper after binding.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.app.player.shortvideo.view.SvPlayerWrapperView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

public class SvPlayerMainViewDelegate extends FragmentDelegate {


    public SvPlayerMainViewDelegate(Fragment mFragment) {
        super(mFragment);
    }

    public void initView(View rootView) {
        SvPlayerWrapperView svPlayerWrapperView=rootView.findViewById(R.id.lzv);
        bindPlayerView(svPlayerWrapperView);
        if (DebugLog.isDebug) DebugLog.d("SvPlayerMainViewDelegate","SvPlayerMainViewDelegate initView: "+svPlayerWrapperView.getSVPlayerViewID());
    }

}
