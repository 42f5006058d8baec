/*
 * Handles a tap on a row's play-next button. It records the click, then starts the insert-song
 * animation with a NextPlayCallback that plays the song when the animation ends. The song and
 * action are fixed at construction, and the fragment is read from the action's host at tap time.
 */
package com.zaltatro.android.common.uikit.songlist.action;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.common.datacollect.DataCollector;

/**
 * 下一首播按钮点击监听器
 */
class NextPlayClickListener implements View.OnClickListener {
    final KGMusic music;
    final NextPlayAction action;

    NextPlayClickListener(NextPlayAction action, KGMusic music) {
        this.action = action;
        this.music = music;
    }

    public void onItemClick(View view) {
        final DelegateFragment fragment = action.host.getFragment();
        NextPlayCallback animatorListener = new NextPlayCallback(this, fragment);
        ActionSheetHelper.animateInsertSong(fragment.getContext(), view, animatorListener);
    }

    @Override
    public void onClick(View v) {
        try {
            // Failures while recording the click are swallowed so the animation and playback still
            // run.
            DataCollector.getInstance().recordClick(v);
        } catch (Throwable t) {

        }
        onItemClick(v);
    }


}
